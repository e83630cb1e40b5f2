/*
 * Holds the import settings of one sample and converts them to and from Java Properties XML, one
 * property per field under the field's name. getXmlString writes every field as text; the string
 * constructor parses each back to its type, so a field added to one must be added to the other
 * under the same key. considerBinStrand alone may be absent: it is null when not recorded and
 * written only when set.
 */
package jp.elvera.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.ui.datamanager.windows.importsample.ReduceNumberWay;

/**
 * The settings a sample was imported with (file format, treatment of same IDs, cutoffs, reference
 * track filter and the way of reducing numbers). It is stored as XML text in the
 * SAMPLE_IMPORT_INFORMATION column of the sample information: the string constructor and
 * {@link #getXmlString()} convert it from and to that text.
 */
public class SampleImportInformation {

	/**
	 * Logs only text the string constructor cannot load.
	 */
	private static final Logger LOGGER = Logger.getLogger(SampleImportInformation.class.getName());

	/**
	 * Strings start empty, and the constructor falls back to these same values when a key is
	 * missing.
	 */
	private String sampleFileFormat = "";
	private String sameIDTreat = "";
	private boolean useGreaterCutoff;
	private float greaterCutoff;
	private boolean useLessCutoff;
	private float lessCutoff;
	/**
	 * Stored by constant name, so renaming a ReduceNumberWay constant leaves stored text that
	 * valueOf rejects.
	 */
	private ReduceNumberWay reduceWay = ReduceNumberWay.ORIGINAL;
	private int maxGap;
	private int minSize;
	private boolean considerStrand;
	private int bin;
	/**
	 * A Boolean rather than boolean so that null can mean not recorded, as against false.
	 */
	private Boolean considerBinStrand;
	private boolean weightingByLength;
	private boolean useReferenceTrack;
	private String filterKind = "";
	private String referenceTrack = "";
	private int distance;
	private int fringe;
	private boolean convertToAbsoluteValues;

	/**
	 * Creates information with default values.
	 */
	public SampleImportInformation() {
	}

	/**
	 * Creates information from the XML text written by {@link #getXmlString()}. Values missing
	 * from the text keep their defaults; text that cannot be read is only logged.
	 * 
	 * @param xmlString XML text
	 */
	public SampleImportInformation(final String xmlString) {
		final Properties p = new Properties();
		try {
			// A null string fails here with a NullPointerException, which is caught like malformed
			// XML; both leave every field at its default.
			p.loadFromXML(new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8)));
		} catch (IOException | RuntimeException ex) {
			LOGGER.log(Level.WARNING, "XML parsing failed.", ex);
			return;
		}
		sampleFileFormat = p.getProperty("sampleFileFormat", sampleFileFormat);
		sameIDTreat = p.getProperty("sameIDTreat", sameIDTreat);
		// Boolean.parseBoolean gives false for a missing key and for any text but true in any
		// case.
		useGreaterCutoff = Boolean.parseBoolean(p.getProperty("useGreaterCutoff"));
		// Numbers fall back to 0 when missing, but text that does not parse throws
		// NumberFormatException out of the constructor, since only loading is inside the try.
		greaterCutoff = Float.parseFloat(p.getProperty("greaterCutoff", "0"));
		useLessCutoff = Boolean.parseBoolean(p.getProperty("useLessCutoff"));
		lessCutoff = Float.parseFloat(p.getProperty("lessCutoff", "0"));
		// An unknown name throws IllegalArgumentException here, also uncaught.
		reduceWay = ReduceNumberWay.valueOf(p.getProperty("reduceWay", reduceWay.name()));
		// maxGap, minSize, bin, distance and fringe read back exactly, since String.valueOf of an
		// int is what Integer.parseInt expects.
		maxGap = Integer.parseInt(p.getProperty("maxGap", "0"));
		minSize = Integer.parseInt(p.getProperty("minSize", "0"));
		considerStrand = Boolean.parseBoolean(p.getProperty("considerStrand"));
		bin = Integer.parseInt(p.getProperty("bin", "0"));
		// containsKey keeps an absent key null instead of turning it into false, matching
		// getXmlString, which writes the key only when set.
		if (p.containsKey("considerBinStrand")) {
			considerBinStrand = Boolean.valueOf(p.getProperty("considerBinStrand"));
		}
		weightingByLength = Boolean.parseBoolean(p.getProperty("weightingByLength"));
		useReferenceTrack = Boolean.parseBoolean(p.getProperty("useReferenceTrack"));
		filterKind = p.getProperty("filterKind", filterKind);
		referenceTrack = p.getProperty("referenceTrack", referenceTrack);
		distance = Integer.parseInt(p.getProperty("distance", "0"));
		fringe = Integer.parseInt(p.getProperty("fringe", "0"));
		convertToAbsoluteValues = Boolean.parseBoolean(p.getProperty("convertToAbsoluteValues"));
	}

	/**
	 * @return the information as XML text, which the string constructor reads back
	 */
	public String getXmlString() {
		final Properties p = new Properties();
		// String.valueOf keeps the property values non-null, as setProperty requires.
		p.setProperty("sampleFileFormat", String.valueOf(sampleFileFormat));
		p.setProperty("sameIDTreat", String.valueOf(sameIDTreat));
		p.setProperty("useGreaterCutoff", String.valueOf(useGreaterCutoff));
		// Float.toString gives the shortest text that Float.parseFloat turns back into the same
		// value, e.g. 1.5f as 1.5.
		p.setProperty("greaterCutoff", String.valueOf(greaterCutoff));
		p.setProperty("useLessCutoff", String.valueOf(useLessCutoff));
		p.setProperty("lessCutoff", String.valueOf(lessCutoff));
		// name() gives the exact constant name that valueOf in the constructor expects.
		p.setProperty("reduceWay", reduceWay.name());
		p.setProperty("maxGap", String.valueOf(maxGap));
		p.setProperty("minSize", String.valueOf(minSize));
		p.setProperty("considerStrand", String.valueOf(considerStrand));
		p.setProperty("bin", String.valueOf(bin));
		// Leaving the key out when null lets the constructor read it back as null.
		if (considerBinStrand != null) {
			p.setProperty("considerBinStrand", String.valueOf(considerBinStrand));
		}
		p.setProperty("weightingByLength", String.valueOf(weightingByLength));
		p.setProperty("useReferenceTrack", String.valueOf(useReferenceTrack));
		p.setProperty("filterKind", String.valueOf(filterKind));
		p.setProperty("referenceTrack", String.valueOf(referenceTrack));
		p.setProperty("distance", String.valueOf(distance));
		p.setProperty("fringe", String.valueOf(fringe));
		p.setProperty("convertToAbsoluteValues", String.valueOf(convertToAbsoluteValues));
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			// UTF-8 on both sides: the constructor decodes the same bytes as UTF-8; the null
			// comment writes no comment element.
			p.storeToXML(out, null, StandardCharsets.UTF_8);
			return out.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A byte array stream does not fail on write, so the checked exception is wrapped
			// rather than declared.
			throw new RuntimeException(e);
		}
	}

	/*
	 * Getter & Setter
	 */
	public String getSampleFileFormat() {
		return sampleFileFormat;
	}

	public void setSampleFileFormat(final String sampleFileFormat) {
		this.sampleFileFormat = sampleFileFormat;
	}

	public String getSameIDTreat() {
		return sameIDTreat;
	}

	public void setSameIDTreat(final String sameIDTreat) {
		this.sameIDTreat = sameIDTreat;
	}

	public boolean isUseGreaterCutoff() {
		return useGreaterCutoff;
	}

	public void setUseGreaterCutoff(final boolean useGreaterCutoff) {
		this.useGreaterCutoff = useGreaterCutoff;
	}

	public float getGreaterCutoff() {
		return greaterCutoff;
	}

	public void setGreaterCutoff(final float greaterCutoff) {
		this.greaterCutoff = greaterCutoff;
	}

	public boolean isUseLessCutoff() {
		return useLessCutoff;
	}

	public void setUseLessCutoff(final boolean useLessCutoff) {
		this.useLessCutoff = useLessCutoff;
	}

	public float getLessCutoff() {
		return lessCutoff;
	}

	public void setLessCutoff(final float lessCutoff) {
		this.lessCutoff = lessCutoff;
	}

	public ReduceNumberWay getReduceWay() {
		return reduceWay;
	}

	public void setReduceWay(final ReduceNumberWay reduceWay) {
		this.reduceWay = reduceWay;
	}

	public int getMaxGap() {
		return maxGap;
	}

	public void setMaxGap(final int maxGap) {
		this.maxGap = maxGap;
	}

	public int getMinSize() {
		return minSize;
	}

	public void setMinSize(final int minSize) {
		this.minSize = minSize;
	}

	public boolean isConsiderStrand() {
		return considerStrand;
	}

	public void setConsiderStrand(final boolean considerStrand) {
		this.considerStrand = considerStrand;
	}

	public int getBin() {
		return bin;
	}

	public void setBin(final int bin) {
		this.bin = bin;
	}

	/**
	 * @return whether the strand was considered for bins, or null when it was not recorded
	 */
	public Boolean getConsiderBinStrand() {
		return considerBinStrand;
	}

	/**
	 * Null is allowed and makes getXmlString omit the key.
	 */
	public void setConsiderBinStrand(final Boolean considerBinStrand) {
		this.considerBinStrand = considerBinStrand;
	}

	public boolean isWeightingByLength() {
		return weightingByLength;
	}

	public void setWeightingByLength(final boolean weightingByLength) {
		this.weightingByLength = weightingByLength;
	}

	public boolean isUseReferenceTrack() {
		return useReferenceTrack;
	}

	public void setUseReferenceTrack(final boolean useReferenceTrack) {
		this.useReferenceTrack = useReferenceTrack;
	}

	public String getFilterKind() {
		return filterKind;
	}

	public void setFilterKind(final String filterKind) {
		this.filterKind = filterKind;
	}

	public String getReferenceTrack() {
		return referenceTrack;
	}

	public void setReferenceTrack(final String referenceTrack) {
		this.referenceTrack = referenceTrack;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(final int distance) {
		this.distance = distance;
	}

	public int getFringe() {
		return fringe;
	}

	public void setFringe(final int fringe) {
		this.fringe = fringe;
	}

	/**
	 * The getter name differs from the field; the XML key is convertToAbsoluteValues.
	 */
	public boolean isConvertToAbsoluteValuesSelected() {
		return convertToAbsoluteValues;
	}

	public void setConvertToAbsoluteValues(final boolean convertToAbsoluteValues) {
		this.convertToAbsoluteValues = convertToAbsoluteValues;
	}
}
