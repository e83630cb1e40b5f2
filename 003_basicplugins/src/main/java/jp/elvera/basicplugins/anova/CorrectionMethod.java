package jp.elvera.basicplugins.anova;

/**
 * How the p-values of a comparison are reported: as they are, or corrected into q-values by the
 * Benjamini-Hochberg false discovery rate. toString gives the text the combo boxes show; the
 * all-pairs comparison also uses the PVALUE text as the name of its p-value column.
 */
public enum CorrectionMethod {

	/** Uncorrected p-values */
	PVALUE("P-Value"),

	/** Benjamini-Hochberg FDR q-values */
	BH_FDR("BH FDR");

	private final String label;

	CorrectionMethod(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
