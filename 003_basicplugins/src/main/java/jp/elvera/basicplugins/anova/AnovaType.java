package jp.elvera.basicplugins.anova;

/**
 * The kinds of ANOVA a panel offers; toString gives the combo box text.
 */
public enum AnovaType {
	ONE_WAY_ANOVA("1-way ANOVA");

	private final String label;

	AnovaType(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
