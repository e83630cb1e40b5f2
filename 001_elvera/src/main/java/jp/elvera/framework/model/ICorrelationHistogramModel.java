/*
 * Histogram model over float values with lower and upper thresholds, each settable from a Float or
 * a String, reporting bar counts, the largest bar, the selected count and the total count; the
 * three property constants name its changes.
 */
package jp.elvera.framework.model;

public interface ICorrelationHistogramModel {
	public static final String LOWER_THRESHOLD_PROPERTY = "lowerThreshold";
	public static final String UPPER_THRESHOLD_PROPERTY = "upperThreshold";
	public static final String VALUES_PROPERTY = "values";

	public static final int DIVISION_NUMBER = 200;

	public Float getLowerThreshold();
	public void setLowerThreshold(Float lowerThreshold);
	public void setLowerThreshold(String lowerThresholdString);
	public Float getUpperThreshold();
	public void setUpperThreshold(String lowerThresholdUpperString);
	public void setUpperThreshold(Float upperThresholdFloat);
	
	public int[] getBarData();
	public int getMaxCount();
	public int getSelectedCount();
	public int getDataCount();

	public void setValues(Float[]values);
}
