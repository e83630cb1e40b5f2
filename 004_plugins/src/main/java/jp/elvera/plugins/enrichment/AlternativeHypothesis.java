/*
 * Enumerates the three alternative hypotheses, two-sided, greater or less, with lookup by constant
 * name and a copied value array.
 */
package jp.elvera.plugins.enrichment;

enum AlternativeHypothesis {

	TWO_SIDED,
	GREATER,
	LESS;

	public static AlternativeHypothesis[] allValues() {
		return values().clone();
	}

	public static AlternativeHypothesis fromName(final String name) {
		return AlternativeHypothesis.valueOf(AlternativeHypothesis.class, name);
	}

}
