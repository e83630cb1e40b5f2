/*
 * Loads a delimited score file for one prediction database and turns it into miRNA-gene pairs
 * whose score beats an optional threshold. readConfig reads the score column and the threshold.
 * getMiRNAGenePairs caches the pairs and reads the file only while the database is selected. The
 * file pass keeps the smallest score per pair in scoreMap and derives median, max and min from
 * those scores, and filterByThreshold then picks the pairs. A threshold change refilters from
 * scoreMap without rereading the file; save writes the threshold back.
 */
package jp.elvera.plugins.findmirnatargets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.math3.stat.descriptive.rank.Max;
import org.apache.commons.math3.stat.descriptive.rank.Median;
import org.apache.commons.math3.stat.descriptive.rank.Min;

public class PredictionDatabase extends MiRNADatabase {

	/**
	 * Header name matched exactly against the file's first line to find the score column.
	 */
	String scoreColumn;

	/**
	 * Null means no threshold; otherwise only pairs with a score strictly below it are kept.
	 */
	Float scoreThreshold;

	/**
	 * Statistics over all per-pair scores before the threshold is applied: NaN when the file gave
	 * no scores, and 0 after a missing file or missing column.
	 */
	private float scoreMax;
	private float scoreMin;
	private float scoreMedian;

	// ミRNA-遺伝子名、切り捨て前のスコア
	Map scoreMap;

	final private transient Object listener = new PredictionDatabaseFinalizer(this);

	static final Logger logger = Logger.getLogger(PredictionDatabase.class.getName());

	private static final String SCORE_COLUMN_KEY = "scoreColumn";
	
	private static final String SCORE_THRESHOLD_KEY = "scoreThreshold";

	PredictionDatabase(String name) {
		super(name);
	}

	/**
	 * The score map is a copy of the source's, so a reload or the finalization of either object
	 * leaves the other's scores in place.
	 */
	PredictionDatabase(PredictionDatabase database) {
		super(database);
		scoreColumn = database.getScoreColumn();
		scoreThreshold = database.getScoreThreshold();
		scoreMax = database.getScoreMax();
		scoreMin = database.getScoreMin();
		scoreMedian = database.getScoreMedian();
		scoreMap = new HashMap(database.getScoreMap());
	}

	@Override
	protected void readConfig() {
		super.readConfig();

		// The score column falls back to the per-database default map. The threshold below has no
		// default and is left null when absent.
		Map defaultParameterMap = FindMiRNATargetsConfigUtilities.getDefaultParameterMap(getName());

		scoreColumn = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(makePropertyKey(SCORE_COLUMN_KEY),
				(String) defaultParameterMap.get(SCORE_COLUMN_KEY));

		// An empty or non-numeric value both mean no threshold, so a typo in the config disables
		// filtering rather than failing.
		String tmp = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(makePropertyKey(SCORE_THRESHOLD_KEY), "");
		if(StringUtils.isEmpty(tmp)) {
			scoreThreshold = null;
		}
		else {
			if(!NumberUtils.isNumber(tmp)) {
				// 数値でなったら閾値指定なしとする
				scoreThreshold = null;
			}
			else {
				scoreThreshold = Float.valueOf(tmp);
			}
		}

		// Each config read starts with an empty score map, so stale scores vanish until the file
		// is read again.
		scoreMap = new HashMap();
	}

	public Float getScoreThreshold() {
		return scoreThreshold;
	}

	public void setScoreThreshold(Float scoreThreshold) {
		Float oldValue = this.scoreThreshold;
		this.scoreThreshold = scoreThreshold;
		// Only already-loaded pairs are refiltered here; if nothing is cached yet, the new
		// threshold applies at the next file read.
		if (this.miRNAGenePairs != null) {
			this.miRNAGenePairs = filterByThreshold();
		}
		firePropertyChange(makePropertyKey(SCORE_THRESHOLD_KEY), oldValue, scoreThreshold);
	}

	public String getScoreColumn() {
		return scoreColumn;
	}

	@Override
	public MiRNAGenePair[] getMiRNAGenePairs() {
		// Cached pairs are returned even when the database is now unselected. When no pairs are
		// cached and it is unselected, the field stays as it was, which may be null.
		if (miRNAGenePairs != null) {
			return miRNAGenePairs;
		}

		if (isSelected()) {
			// データベースが選択されていたらファイルを読む
			miRNAGenePairs = getMiRNAGenePairFromFile();
		}

		return miRNAGenePairs;
	}

	public float getScoreMax() {
		return scoreMax;
	}

	public float getScoreMin() {
		return scoreMin;
	}

	public float getScoreMedian() {
		return scoreMedian;
	}
	
	public Map getScoreMap() {
		return scoreMap;
	}

	@Override
	@SneakyThrows
	protected MiRNAGenePair[] getMiRNAGenePairFromFile() {
		// Before throwing, the failure clears the pairs to an empty array, so later calls to
		// getMiRNAGenePairs return that cached empty array instead of retrying the file.
		File file = new File(getFilePath());
		if (!file.exists()) {
			miRNAGenePairs = new MiRNAGenePair[0];
			scoreMin = 0;
			scoreMedian = 0;
			scoreMax = 0;
			setFilePath("");
			throw new FindMiRNATargetsDatabaseFileException(file.getPath() + " is not found.");
		}
		BufferedReader br = null;
		String line = null;
		int miRNAIndex = -1;
		int geneNameIndex = -1;
		int scoreIndex = -1;
		boolean readMode = true;
		String[] split = null;
		String miRNA = "";
		String geneName = "";
		Float tmpScore = null;
		// The map is cleared in place rather than replaced, so copies made by the copy constructor
		// keep their own scores.
		scoreMap.clear();

		try {
			br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null) {
				// StringUtils.splitPreserveAllTokens keeps empty fields, so the later columns stay
				// in place.
				split = StringUtils.splitPreserveAllTokens(line, getSeparator());
				// Only the first line is treated as the header. Every following line is data,
				// including lines that repeat the header.
				if (readMode) {
					// 区切る
					// ヘッダーを探す
					readMode = false;
					int len = split.length;
					for (int i = 0; i < len; i++) {
						// The else-if chain gives a field one role at most, checked in order
						// miRNA, gene, score. The loop stops as soon as all three indexes are
						// found.
						if (StringUtils.equals(getMiRNAColumn(), split[i])) {
							miRNAIndex = i;
						}
						else if (StringUtils.equals(getGeneNameColumn(), split[i])) {
							geneNameIndex = i;
						}
						else if (StringUtils.equals(getScoreColumn(), split[i])) {
							scoreIndex = i;
						}
						if (miRNAIndex != -1 && geneNameIndex != -1 && scoreIndex != -1) {
							break;
						}
					}
					// Each missing column throws at once, so only the first missing one, in miRNA,
					// gene, score order, is reported.
					if (miRNAIndex == -1) {
						reportMissingColumn(getMiRNAColumn());
					}
					if (geneNameIndex == -1) {
						reportMissingColumn(getGeneNameColumn());
					}
					if (scoreIndex == -1) {
						reportMissingColumn(getScoreColumn());
					}
				}
				else {
					// 区切って予測データを生成する
					if (split.length <= miRNAIndex || split.length <= geneNameIndex || split.length <= scoreIndex) {
						continue;
					}
					// miRNA names are lower-cased and gene names upper-cased, so rows differing
					// only in case fall on the same pair key.
					miRNA = new String(split[miRNAIndex]).toLowerCase().trim();
					geneName = new String(split[geneNameIndex]).toUpperCase().trim();
					MiRNAGenePair miRNAGenePair = new MiRNAGenePair(miRNA, geneName);
					// ここで切り捨てない
					tmpScore = parseScore(split[scoreIndex]);
					Float currentScore = (Float) scoreMap.get(miRNAGenePair);
					// Keeps the smallest score per pair: rows for one pair scoring -0.3 and then
					// -0.5 leave -0.5. Rows whose score fails to parse add nothing.
					if (tmpScore != null
					  && (currentScore == null
					  || tmpScore < currentScore)) {
						scoreMap.put(miRNAGenePair, tmpScore);
					}
				}
			}

			// The statistics cover one score per distinct pair, not one per row.
			double[] array = toDoubleArray(scoreMap.values());
			logger.fine("calcurate median, max, min start");
			scoreMedian = computeMedian(array);
			scoreMax = computeMax(array);
			scoreMin = computeMin(array);
			logger.fine("calcurate median, max, min end");

		} catch (FileNotFoundException e) {
			String message = getFilePath() + " is not found.";
			logger.log(Level.WARNING, message, e);
			setFilePath("");
			throw new FindMiRNATargetsDatabaseFileException(message);
		} catch (IOException e) {
			logger.log(Level.WARNING, "An error occurred while reading " + getFilePath() + " .");
			throw new RuntimeException(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}

		// The returned array is freshly filtered from scoreMap; getMiRNAGenePairs caches it in
		// miRNAGenePairs.
		return filterByThreshold();
	}
	
	/**
	 * Zeroes the statistics and leaves an empty pair array before throwing, matching the
	 * missing-file path.
	 */
	private void reportMissingColumn(String column)
	throws FindMiRNATargetsDatabaseFileException {
		String message = String.format("\"%s\" column is not found in the file.", column);
		logger.warning(message);
		miRNAGenePairs = new MiRNAGenePair[0];
		scoreMin = 0;
		scoreMedian = 0;
		scoreMax = 0;
		throw new FindMiRNATargetsDatabaseFileException(message);
	}

	private double[] toDoubleArray(Collection collection) {
		double[] array = new double[collection.size()];
		int index = 0;
		for (Iterator i = collection.iterator(); i.hasNext();) {
			array[index++] = ((Float) i.next()).floatValue();
		}
		return array;
	}

	private float computeMedian(double[] array) {
		if (array == null || array.length == 0) {
			return Float.NaN;
		} else {
			return (float) new Median().evaluate(array);
		}
	}

	private float computeMax(double[] array) {
		if (array == null || array.length == 0) {
			return Float.NaN;
		} else {
			return (float) new Max().evaluate(array);
		}
	}

	private float computeMin(double[] array) {
		if (array == null || array.length == 0) {
			return Float.NaN;
		} else {
			return (float) new Min().evaluate(array);
		}
	}

	private MiRNAGenePair[] filterByThreshold() {
		Set set = new HashSet();
		Set keySet = scoreMap.entrySet();
		// With no threshold the cutoff is Float.MAX_VALUE, so every score below it passes.
		// Example: with threshold -0.2, a pair at -0.5 is kept and one at -0.1 is dropped.
		float threshold = scoreThreshold == null ? Float.MAX_VALUE : scoreThreshold.floatValue();
		for (Iterator i = keySet.iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			// scoreは値が小さい程、スコアがいいとする
			Float value = (Float) entry.getValue();
			if (value.floatValue() < threshold) {
				set.add(entry.getKey());
			}
		}
		// The set holds the map's keys, so the result has no duplicate pairs; its order follows
		// HashSet iteration and is not fixed.
		return (MiRNAGenePair[]) set.toArray(new MiRNAGenePair[0]);
	}

	@Override
	public void save() {
		// A null threshold is stored as an empty string, which readConfig reads back as null.
		FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(makePropertyKey(SCORE_THRESHOLD_KEY), scoreThreshold == null ? "" : scoreThreshold.toString());
		super.save();
	}

	private Float parseScore(String scoreString) {
		String cleaned = scoreString.trim();
		// Blanks around the number are trimmed first. A string that isNumber rejects, or that
		// parseFloat then fails on, gives null.
		if (!NumberUtils.isNumber(cleaned)) {
			return null;
		}
		Float scoreValue = null;
		try {
			scoreValue = Float.parseFloat(cleaned);
		} catch (Exception e) {
		}
		return scoreValue;
	}
	
}
