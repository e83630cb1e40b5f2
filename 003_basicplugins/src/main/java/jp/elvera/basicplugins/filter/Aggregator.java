package jp.elvera.basicplugins.filter;

/**
 * Reduces the values of one sample group to one value.
 */
interface Aggregator {

	/**
	 * @param values the values; only the first {@code elements} are used
	 * @param elements the number of values
	 * @return the aggregate, NaN when there is no value
	 */
	float aggregate(double[] values, int elements);
}
