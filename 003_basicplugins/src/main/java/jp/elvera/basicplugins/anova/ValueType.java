package jp.elvera.basicplugins.anova;

/**
 * The value an ANOVA result is cut at: its p-value, or its Benjamini-Hochberg q-value. toString
 * gives the combo box text.
 */
public enum ValueType {
	P_VALUE("P-Value"),
	BH_FDR("BH FDR");

	private final String label;

	ValueType(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
