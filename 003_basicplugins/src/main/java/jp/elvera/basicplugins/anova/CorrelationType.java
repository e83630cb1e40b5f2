/*
 * Lists the three correlation measures offered in the dialog's combo box; toString returns each
 * label so the box shows readable names.
 */
package jp.elvera.basicplugins.anova;

enum CorrelationType {
	PEARSON("Pearson Correlation"),
	/**
	 * also called Cosine coefficient
	 */
	UNCENTERED("Uncentered Correlation"),
	SPEARMAN("Spearman Correlation");
	private final String label;
	private CorrelationType(final String label) {
		this.label = label;
	}
	public String toString() {
		return this.label;
	}
}
