/*
 * Keeps kallisto import settings in the application configuration under keys with a fixed prefix,
 * behind the generic pipeline preference interface. The HISAT2 slots hold the executable and the
 * .idx index, the StringTie annotation slot holds the GTF path, and the StringTie executable is
 * fixed empty. allValuesSetCorrectly checks the fastp executable, the executable, the index and
 * the annotation. Fragment mean, SD and strand are stored as text and parsed on every read.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import jp.elvera.Subio;

import org.apache.commons.lang3.StringUtils;

public class KallistoPreference extends RnaSeqPipelinePreference {

	public static final String[] GTF_FILE_EXTENSIONS = new String[] { ".gtf", ".gtf.gz" };

	private static final String PREFIX = "jp.elvera.import.kallisto.";

	public String get(String key, String defaultValue) {
		return Subio.getConfiguration().getString(PREFIX + key, defaultValue);
	}

	public void put(String key, Object value) {
		// Stored as text, which get() reads back; the configuration does not convert numbers to text.
		Subio.getConfiguration().setProperty(PREFIX + key, String.valueOf(value));
	}

	@Override
	public String getFastpExecutable() { return get("fastpExecutable", ""); }

	@Override
	public void setFastpExecutable(String executable) { put("fastpExecutable", executable); }

	@Override
	public String getFastpOptions() { return get("fastpOptions", "--compression=9 --verbose --detect_adapter_for_pe --trim_poly_g --cut_front --cut_tail --cut_mean_quality=20 --unqualified_percent_limit=20 --length_required=30"); }

	@Override
	public void setFastpOptions(String options) { put("fastpOptions", options); }

	@Override
	public String getHisat2Executable() { return get("executable", ""); }

	@Override
	public void setHisat2Executable(String executable) { put("executable", executable); }

	@Override
	public String getHisat2Index() { return get("index", ""); }

	@Override
	public void setHisat2Index(String index) { put("index", index); }

	/**
	 * No StringTie executable is configured: the getter always returns empty and the setter
	 * discards its argument.
	 */
	@Override
	public String getStringTieExecutable() { return ""; }

	@Override
	public void setStringTieExecutable(String executable) {}

	@Override
	public String getStringTieAnnotation() { return get("gtf", ""); }

	@Override
	public void setStringTieAnnotation(String annotation) { put("gtf", annotation); }

	@Override
	protected boolean usesKallisto() { return true; }

	@Override
	public boolean isValidHisat2Index(String index) {
		// Accepts an existing, readable regular file whose name ends in .idx in any case, e.g.
		// /ref/index.IDX.
		return readable(index) && index.toLowerCase(Locale.ROOT).endsWith(".idx");
	}

	@Override
	public boolean isValidStringTieAnnotation(String annotation) {
		return readable(annotation) && StringUtils.endsWithAny(annotation.toLowerCase(Locale.ROOT), GTF_FILE_EXTENSIONS);
	}

	private static boolean readable(String path) {
		try {
			// A blank path fails first; a path string that Path.of rejects throws
			// InvalidPathException, which is caught and treated as not valid.
			return !path.isBlank() && Files.isRegularFile(Path.of(path)) && Files.isReadable(Path.of(path));
		} catch (RuntimeException e) { return false; }
	}

	@Override
	public boolean allValuesSetCorrectly() {
		return isValidFastpExecutable(getFastpExecutable())
				&& isValidHisat2Executable(getHisat2Executable()) && isValidHisat2Index(getHisat2Index())
				&& isValidStringTieAnnotation(getStringTieAnnotation());
	}

	/**
	 * Parses on every call, so a stored value that is not a number throws NumberFormatException;
	 * the defaults are a 180 bp mean and a 20 bp SD.
	 */
	public double mean() { return Double.parseDouble(get("fragmentMean", "180")); }

	public double sd() { return Double.parseDouble(get("fragmentSd", "20")); }

	public String strand() { return get("strand", "Unstranded"); }

	/**
	 * Rejects NaN, infinities, zero and negatives. The values are reread from the configuration,
	 * so call this after put.
	 */
	public void validateSingleEnd() {
		if (!Double.isFinite(mean()) || !Double.isFinite(sd()) || mean() <= 0 || sd() <= 0)
			throw new IllegalArgumentException("Fragment mean and standard deviation must be finite positive numbers.");
	}
}
