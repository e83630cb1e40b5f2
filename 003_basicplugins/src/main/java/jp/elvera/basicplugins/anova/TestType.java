package jp.elvera.basicplugins.anova;

/**
 * The post-hoc tests an ANOVA panel offers; toString gives the combo box text.
 */
public enum TestType {
	NONE("None"),
	TUKEY("Tukey");

	private final String label;

	TestType(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
