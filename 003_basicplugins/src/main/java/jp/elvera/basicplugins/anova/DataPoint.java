package jp.elvera.basicplugins.anova;

/**
 * One measurement on a comparison graph: its log2 fold change and its significance, -log10 of
 * its p-value (or q-value).
 */
class DataPoint {

	private final String measurementId;
	private final float foldChange;
	private final float significance;

	DataPoint(String measurementId, float foldChange, float significance) {
		this.measurementId = measurementId;
		this.foldChange = foldChange;
		this.significance = significance;
	}

	String getMeasurementId() {
		return measurementId;
	}

	/** The log2 fold change. */
	float getFoldChange() {
		return foldChange;
	}

	/** -log10 of the p-value; 0.01 gives 2. */
	float getSignificance() {
		return significance;
	}
}
