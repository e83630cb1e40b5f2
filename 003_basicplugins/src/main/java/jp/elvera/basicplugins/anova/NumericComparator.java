package jp.elvera.basicplugins.anova;

import java.util.Comparator;

/**
 * Orders the cells of a numerical parameter column by their numbers; text that is not a number
 * and empty cells come last.
 */
class NumericComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		return Double.compare(toNumber(o1), toNumber(o2));
	}

	private static double toNumber(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			// Double.compare puts NaN after every number
			return Double.NaN;
		}
	}
}
