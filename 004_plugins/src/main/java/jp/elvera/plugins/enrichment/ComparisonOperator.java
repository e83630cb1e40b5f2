/*
 * Two filter comparisons, at-least and at-most, whose toString returns the symbol shown in the
 * filter combo box; lookup by constant name and a copied value array.
 */
package jp.elvera.plugins.enrichment;

enum ComparisonOperator {

	MORE(">="),
	LESS("<=");

	private final String symbol;

	public static ComparisonOperator[] allValues() {
		return ComparisonOperator.values().clone();
	}

	public static ComparisonOperator fromName(final String name) {
		return ComparisonOperator.valueOf(ComparisonOperator.class, name);
	}

	private ComparisonOperator(final String symbol) {
		this.symbol = symbol;
	}

	@Override
	public String toString() {
		return symbol;
	}

}
