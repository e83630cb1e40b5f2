/*
 * Computes, for each measurement, a correlation between its per-sample-group signal values and the
 * scores of region entries near or overlapping it, then lets callers pick pairs by threshold.
 * calculateCorrelations drives a run: computeMeasurementScores builds one value per group,
 * collectRegionEntries gathers each measurement's region entries inside a window per region, and
 * correlate lines up one entry across every region and feeds both vectors to the chosen measure.
 * Results live in shared maps that the getters hand out directly. setThresholds reads
 * correlationResults, so it only has data after calculateCorrelations. scanOffset carries scan
 * state between window lookups over one sorted region array.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import jp.elvera.framework.math.DistanceMeasure;
import jp.elvera.framework.math.PearsonCorrelation;
import jp.elvera.framework.math.SpearmanCorrelation;
import jp.elvera.framework.math.StandardCorrelation;
import jp.elvera.framework.model.CorrelationsMethod;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.EntryEndComparator;
import jp.elvera.framework.model.EntryStartComparator;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.MeasurementGenomeTable;
import jp.elvera.framework.model.SignalType;
import jp.elvera.plugins.analysis.StrandTreat;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.stat.descriptive.moment.Mean;

public class FindCorrelatedRegionsModel {

	private static final Logger logger = Logger.getLogger(FindCorrelatedRegionsModel.class.getName());

	/**
	 * Keyed by MeasurementRegionEntryPair, holding the correlation as a Float; refilled by
	 * correlate.
	 */
	Map correlationResults;
	/**
	 * Measurement to float[] of one value per sample group; replaced, not cleared, on each run, so
	 * a map fetched earlier keeps old data.
	 */
	Map measurementScores;
	/**
	 * First-region entry to the float[] of its scores across the ordered regions, the vector that
	 * was correlated.
	 */
	Map regionEntryScores;
	/**
	 * Pairs chosen by setThresholds; rebuilt from scratch on each call.
	 */
	Set selection;

	/**
	 * Index in the current sorted region array where the next window scan starts; set by
	 * collectEntriesInWindow and reset by its callers.
	 */
	private int scanOffset;

	FindCorrelatedRegionsModel() {
		correlationResults = new HashMap();
		measurementScores = new HashMap();
		regionEntryScores = new HashMap();
		selection = new HashSet();
	}

	// public interface

	public Map getCorrelationResultMap() {
		// Returns the live field, so later runs change what the caller holds.
		return correlationResults;
	}

	public IMeasurementList getSelectedMeasurements() {
		// One add per selected pair, so a measurement paired with several entries is added once
		// for each of them.
		IMeasurementList list = new DefaultMeasurementList();

		for(Iterator iter = selection.iterator(); iter.hasNext(); ) {
			MeasurementRegionEntryPair pair = (MeasurementRegionEntryPair) iter.next();
			list.add(pair.getMeasurement());
		}

		return list;
	}

	public void setThresholds(Float lower, Float upper) {
		// A null bound switches off that side; with both null the selection ends up empty.
		selection.clear();

		for(Iterator iter = correlationResults.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry) iter.next();
			MeasurementRegionEntryPair pair = (MeasurementRegionEntryPair) entry.getKey();
			Float value = (Float) entry.getValue();

			// Strict comparisons: with lower -0.8 and upper 0.8, values -0.9 and 0.85 are selected
			// while -0.8 and 0.5 are not.
			if(lower != null && value.floatValue() < lower.floatValue()) {
				selection.add(pair);
			}
			else if(upper != null && value.floatValue() > upper.floatValue()) {
				selection.add(pair);
			}
		}
	}

	public Set getSelectionSet() {
		return selection;
	}

	public Map getMeasurementScoreMap() {
		return measurementScores;
	}

	public Map getRegionEntryScoreMap() {
		return regionEntryScores;
	}

	// subroutines for analysis

	public void calculateCorrelations(FindCorrelatedRegionsParameter param) {
		// Cleared before the readiness check, so an unready parameter leaves no stale results.
		correlationResults.clear();

		if(!param.isReady()) return;

		// Measurement scores must exist before correlate reads them.
		Map scores = computeMeasurementScores(param);
		measurementScores = scores;

		Map store = collectRegionEntries(param);

		correlate(param, store);
	}

	private void correlate(FindCorrelatedRegionsParameter param, Map store) {
		// Both maps are cleared here so results from an earlier store do not mix in.
		correlationResults.clear();
		regionEntryScores.clear();

		DistanceMeasure dMeasure = createMeasure(param.getCorrelationsMethod());

		// Regions are ordered by the dataset's sample-group order, skipping groups without a
		// region, so index i in currentScores always refers to the same region for every entry.
		List ordered = new ArrayList();
		Map regions = param.getSampleGroupRegionPairs();
		ISampleGroup[] groups = param.getDataset().getSampleGroups();
		for(int i = 0; i < groups.length; i++) {
			IRegion region = (IRegion) regions.get(groups[i]);
			if(region == null) continue;
			ordered.add(region);
		}

		// compute

		for(Iterator iter = store.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry) iter.next();

			IMeasurement measurement = (IMeasurement) entry.getKey();
			Map map = (Map) entry.getValue();
			// Entries found for the first region are the candidates; each must be matched in every
			// other region's list.
			List firsts = (List) map.get((IRegion) ordered.get(0));

			if(firsts == null) continue;

			for(Iterator iter2 = firsts.iterator(); iter2.hasNext(); ) {
				IBiologicalEntry first = (IBiologicalEntry) iter2.next();

				boolean allFound = false;
				float[] currentScores = new float[ordered.size()];
				currentScores[0] = first.getScore();
				{ // if size() == 1, it is negligence of exceptional case.
					int size = ordered.size();
					for(int i = 1; i < size; i++) {
						allFound = false;
						// A region with no list for this measurement ends the search for this
						// candidate.
						List found = (List) map.get(ordered.get(i));
						if(found == null) {
							break;
						}
						for(Iterator iter3 = found.iterator(); iter3.hasNext(); ) {
							IBiologicalEntry entry2 = (IBiologicalEntry) iter3.next();
							// Matching uses CorrelatedRegion equality, so the candidate's score is
							// paired with the equal entry's score in region i.
							if(first.equals(entry2)) {
								currentScores[i] = entry2.getScore();
								allFound = true;
								break;
							}
						}

						if(!allFound) {
							break;
						}
					}
				}

				// allFound is reset for each region and only set on a match, so reaching here true
				// means every later region had an equal entry.
				if(!allFound) continue;

				float[] xx = (float[]) measurementScores.get(measurement);

				// Any NaN group average or entry score excludes the pair rather than passing NaN
				// into the measure.
				if(hasNaN(xx) || hasNaN(currentScores)) continue;

				float corr = dMeasure.calc(xx, currentScores);
				if(Float.isNaN(corr)) continue;

				correlationResults.put(new MeasurementRegionEntryPair(measurement, first), new Float(corr));
				// Keyed by the first-region entry alone, so a later measurement sharing an equal
				// entry overwrites the stored vector.
				regionEntryScores.put(first, currentScores);
			}
		}
	}

	private boolean hasNaN(float[] xx) {
		for(float x : xx) {
			if(Float.isNaN(x)) return true;
		}

		return false;
	}

	/**
	 * For each measurement and each group that has a region, gathers the selected signal channel
	 * from every sample and reduces it to one value.
	 */
	private Map computeMeasurementScores(FindCorrelatedRegionsParameter param) {
		ISampleGroup[] groups = param.getHavingRegionSampleGroups();
		SignalType type = param.getSignalType();
		ISampleSignalMap map = param.getDataset().getSeries().getSampleSignalMap();
		float[] scores;
		Map mScores = new HashMap();
		Mean mean = new Mean();

		for(Iterator iter = param.getMeasurementList().iterator(); iter.hasNext(); ) {
			IMeasurement measure = (IMeasurement) iter.next();
			scores = new float[groups.length];

			for(int i = 0, size = scores.length; i < size; i++) {
				ISample[] samples = groups[i].getSamples();
				ISignal signal;
				double[] values = new double[samples.length];
				int count = 0;

				for(int j = 0; j < samples.length; j++) {
					// Starts at NaN so an unmatched signal type is skipped just like a missing
					// value.
					float tScore = Float.NaN;
					signal = map.getSignal(samples[j].getID(), measure.getID());

					if(signal == null) continue;

					switch(type) {
					case CH1RAWSIGNAL :
						tScore = signal.getCh1RawSignal();
						break;
					case CH1RESERVED :
						tScore = signal.getCh1Reserved();
						break;
					case CH2RAWSIGNAL :
						tScore = signal.getCh2RawSignal();
						break;
					case CH2RESERVED :
						tScore = signal.getCh2Reserved();
						break;
					case PROCESSEDSIGNAL :
						tScore = signal.getProcessedSignal();
						break;
					}
					if(Float.isNaN(tScore)) continue;

					// Values are packed at the front; with samples giving 2, NaN and 4, values
					// holds 2 and 4 with count 2.
					values[count] = tScore;
					count++;
				}

				if(count == 0) {
					scores[i] = Float.NaN;
				}
				else if(count == 1) {
					scores[i] = (float) values[0];
				}
				else {
					// Only the first count slots are averaged, so the example yields 3 and the
					// unused trailing zero is ignored.
					scores[i] = (float) mean.evaluate(values, 0, count);
				}
			}

			mScores.put(measure, scores);
		}

		return mScores;
	}

	private Map collectRegionEntries(FindCorrelatedRegionsParameter param) {
		Map results = null;

		// Upstream and downstream share one routine that picks the window side per strand.
		switch(param.getPositionOfRegions()) {
		case UPSTREAM :
		case DOWNSTREAM :
			results = collectUpstreamDownstream(param);
			break;
		case OVERLAPPING :
			results = collectOverlapping(param);
			break;
		}

		return results;
	}

	/**
	 * Builds measurement to (region to list of CorrelatedRegion) using a window on one side of
	 * each measurement.
	 */
	private Map collectUpstreamDownstream(FindCorrelatedRegionsParameter param) {
		int distance = param.getDistance();
		int fringe = param.getFringe();
		RegionPosition position = param.getPositionOfRegions();
		MeasurementGenomeTable measTable = new MeasurementGenomeTable(param.getMeasurementList());
		Map result = new HashMap();
		Map measChromStrand = new HashMap();

		// Measurements are split by strand once per chromosome and reused for every region.
		for(String chrom : measTable.getChroms()) {
			measChromStrand.put(chrom, splitByStrand(measTable.getEntries(chrom)));
		}

		for(Iterator iter = param.getSampleGroupRegionPairs().values().iterator(); iter.hasNext(); ) {
			IRegion region = (IRegion) iter.next();
			if(region == null) continue;

			for(String chrom : measTable.getChroms()) {
				Map chromStrand = (Map) measChromStrand.get(chrom);
				Map regionStrand = entriesByStrand(region, param, chrom);

				// Only plus and minus measurements are visited here; unknown-strand measurements
				// get no window.
				for(IChrom.Strand strand : new IChrom.Strand[]{ IChrom.Strand.PLUS, IChrom.Strand.MINUS }) {
					IBiologicalEntry[] measurementEntries = (IBiologicalEntry[]) chromStrand.get(strand);

					Comparator c;

					// Upstream on plus and downstream on minus both look before the start
					// coordinate, so measurements are ordered by start; the other cases look past
					// the end and are ordered by end.
					if((position == RegionPosition.UPSTREAM && strand == IChrom.Strand.PLUS) ||
							(position == RegionPosition.DOWNSTREAM && strand == IChrom.Strand.MINUS)) {
						c = new EntryStartComparator();
					}
					else {
						c = new EntryEndComparator();
					}

					Arrays.sort(measurementEntries, c);

					for(Iterator iter2 = regionStrand.entrySet().iterator(); iter2.hasNext(); ) {
						Map.Entry entry = (Map.Entry) iter2.next();
						IChrom.Strand strand2 = (IChrom.Strand) entry.getKey();

						// Under CONSIDER only region entries on the measurement's strand are used;
						// under IGNORE the single UNKNOWN bucket holds every entry, so nothing is
						// skipped.
						if(param.getStrandTreat() == StrandTreat.CONSIDER && !strand.equals(strand2)) {
							continue;
						}
						IBiologicalEntry[] regionEntries = (IBiologicalEntry[]) entry.getValue();

						if(ArrayUtils.isEmpty(regionEntries)) continue;

						// Region entries must be sorted by start for collectEntriesInWindow to
						// stop early.
						Arrays.sort(regionEntries, new EntryStartComparator());

						// Reset once per region array and then carried across measurements, which
						// are visited in sorted order.
						scanOffset = 0;
						for(IBiologicalEntry measEntry : measurementEntries) {
							int s = 0;
							int e = 0;

							if(measEntry.getStart() == -1) continue;

							if((position == RegionPosition.UPSTREAM && strand == IChrom.Strand.PLUS)
									|| (position == RegionPosition.DOWNSTREAM && strand == IChrom.Strand.MINUS)) {
								// With start 1000, distance 500 and fringe 10 the window is 490 to
								// 1009.
								s = measEntry.getStart() - distance - fringe;
								e = measEntry.getStart() + fringe - 1;
							}
							else {
								// With end 2000, distance 500 and fringe 10 the window is 1991 to
								// 2510.
								s = measEntry.getEnd()+1 - fringe;
								e = measEntry.getEnd() + distance + fringe;
							}
							Map assoc = (Map) result.get(measEntry);
							if(assoc == null) {
								assoc = new HashMap();
								result.put((IMeasurement) measEntry, assoc);
							}
							// One list per region; a later put for the same region replaces the
							// earlier list.
							assoc.put(region, collectEntriesInWindow(regionEntries, s, e, chrom, strand));
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Same structure as collectUpstreamDownstream, but the window is the measurement itself
	 * widened by fringe on both sides, and all three strand buckets are visited.
	 */
	private Map collectOverlapping(FindCorrelatedRegionsParameter param) {
		int fringe = param.getFringe();
		MeasurementGenomeTable measTable = new MeasurementGenomeTable(param.getMeasurementList());
		Map result = new HashMap();
		Map measChromStrand = new HashMap();

		for(String chrom : measTable.getChroms()) {
			measChromStrand.put(chrom, splitByStrand(measTable.getEntries(chrom)));
		}

		for(Iterator iter = param.getSampleGroupRegionPairs().values().iterator(); iter.hasNext(); ) {
			IRegion region = (IRegion) iter.next();
			if(region == null) continue;

			for(String chrom : measTable.getChroms()) {
				Map chromStrand = (Map) measChromStrand.get(chrom);
				Map regionStrand = entriesByStrand(region, param, chrom);

				for(IChrom.Strand strand : IChrom.Strand.values()) {
					IBiologicalEntry[] measurementEntries = (IBiologicalEntry[]) chromStrand.get(strand);
					Arrays.sort(measurementEntries, new EntryStartComparator());

					for(Iterator iter2 = regionStrand.entrySet().iterator(); iter2.hasNext(); ) {
						Map.Entry entry = (Map.Entry) iter2.next();
						IChrom.Strand strand2 = (IChrom.Strand) entry.getKey();

						if(param.getStrandTreat() == StrandTreat.CONSIDER && !strand.equals(strand2)) {
							continue;
						}
						IBiologicalEntry[] regionEntries = (IBiologicalEntry[]) entry.getValue();

						if(ArrayUtils.isEmpty(regionEntries)) continue;

						Arrays.sort(regionEntries, new EntryStartComparator());

						for(IBiologicalEntry measEntry : measurementEntries) {
							// Reset for every measurement here, so each scan starts at the first
							// region entry.
							scanOffset = 0;
							int s = 0;
							int e = 0;

							if(measEntry.getStart() == -1) continue;
							// With start 1000, end 1200 and fringe 10 the window is 990 to 1210.
							s = measEntry.getStart() - fringe;
							e = measEntry.getEnd() + fringe;

							Map assoc = (Map) result.get(measEntry);
							if(assoc == null) {
								assoc = new HashMap();
								result.put((IMeasurement) measEntry, assoc);
							}
							assoc.put(region, collectEntriesInWindow(regionEntries, s, e, chrom, strand));
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns one CorrelatedRegion per distinct region among entries overlapping the inclusive
	 * window s to e, averaging scores when several equal ones overlap.
	 */
	private List collectEntriesInWindow(IBiologicalEntry[] regionEntries, int s, int e, String chrom, IChrom.Strand strand) {
		Map store = new HashMap();
		boolean found = false;

		for(int i = scanOffset, size = regionEntries.length; i < size; i++) {
			IBiologicalEntry reg = regionEntries[i];

			// Entries without coordinates are never matched.
			if(reg.getStart() == -1) continue;
			if(reg.getEnd() == -1) continue;

			// Inclusive overlap test: an entry from 1210 to 1300 overlaps a window ending at 1210.
			if(!(reg.getStart() <= e && s <= reg.getEnd())) {
				// Since entries are sorted by start, once one starts past e no later entry can
				// overlap.
				if(reg.getStart() > e) break;
				continue;
			}

			CorrelatedRegion cReg = new CorrelatedRegion(this, "dummy", chrom, reg.getStart(), reg.getEnd(), reg.getName(), reg.getScore(), reg.getStrand(), reg.getBlocks());

			// Equal CorrelatedRegion keys collect every raw entry that maps to them.
			List list = (List) store.get(cReg);
			if(list == null) {
				list = new ArrayList();
				store.put(cReg, list);
			}
			list.add(reg);

			if(!found) {
				// Records the first overlapping index so the next scan over this array can begin
				// there.
				scanOffset = i;
				found = true;
			}
		}

		List entries = new ArrayList();
		// Output order follows HashMap iteration, not genomic order.
		for(Iterator iter = store.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry) iter.next();
			CorrelatedRegion cReg = (CorrelatedRegion) entry.getKey();
			List list = (List) entry.getValue();
			if(list.size() > 1) {
				//average score
				cReg = new CorrelatedRegion(this, "dummy", chrom, cReg.getStart(), cReg.getEnd(), cReg.getName(), averageScore(list), cReg.getStrand(), cReg.getBlocks());
			}

			entries.add(cReg);
		}

		return entries;
	}

	/**
	 * Under IGNORE all entries on the chromosome go into one UNKNOWN bucket; otherwise they are
	 * split into plus, minus and unknown.
	 */
	private Map entriesByStrand(IGenomeTable table, FindCorrelatedRegionsParameter param, String chrom) {
		Map result = null;

		if(param.getStrandTreat() == StrandTreat.IGNORE) {
			result = new HashMap();
			result.put(IChrom.Strand.UNKNOWN, table.getEntries(chrom));
		}
		else {
			result = splitByStrand(table.getEntries((chrom)));
		}

		return result;
	}

	/**
	 * Skips NaN and infinite scores; scores 1, NaN and 3 give 4 over 2 kept values, so 2.
	 */
	private float averageScore(List entries) {
		List list = new ArrayList();
		float score;
		float total = 0f;

		for(Iterator iter = entries.iterator(); iter.hasNext(); ) {
			score = ((IBiologicalEntry) iter.next()).getScore();
			if(Float.isNaN(score) || Float.isInfinite(score)) continue;

			list.add(new Float(score));
			total += score;
		}

		return  total / list.size();
	}

	/**
	 * All three strand keys are always present, possibly with empty arrays, so callers can look up
	 * any strand without a null check.
	 */
	private Map splitByStrand(IBiologicalEntry[] entries) {
		Map res = new HashMap();
		IBiologicalEntry entry;
		List plus = new ArrayList();
		List minus = new ArrayList();
		List unknown = new ArrayList();

		for(int i = 0; i < entries.length; i++) {
			entry = entries[i];
			switch(entry.getStrand()) {
			case PLUS :
				plus.add(entry);
				break;
			case MINUS :
				minus.add(entry);
				break;
			default :
				unknown.add(entry);
			}
		}

		res.put(IChrom.Strand.PLUS, (IBiologicalEntry[]) plus.toArray(new IBiologicalEntry[] {}));
		res.put(IChrom.Strand.MINUS, (IBiologicalEntry[]) minus.toArray(new IBiologicalEntry[] {}));
		res.put(IChrom.Strand.UNKNOWN, (IBiologicalEntry[]) unknown.toArray(new IBiologicalEntry[] {}));

		return res;
	}

	/**
	 * Maps the chosen method to its measure; UNCENTERED uses StandardCorrelation, and any other
	 * value throws.
	 */
	private DistanceMeasure createMeasure(CorrelationsMethod method) {
		switch(method) {
		case PEARSON :
			return new PearsonCorrelation();
		case SPEARMAN :
			return new SpearmanCorrelation();
		case UNCENTERED :
			return new StandardCorrelation();
		default :
			throw new RuntimeException("Correlation Method(=" + method + ") is unexpected.");
		}
	}

	private transient final Object lock = new ModelReleaser(this);
}
