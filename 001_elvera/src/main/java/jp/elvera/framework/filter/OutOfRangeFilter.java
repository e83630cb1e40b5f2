/*
 * Passes NaN values and values strictly outside the bounds; the bounds themselves fail.
 */
package jp.elvera.framework.filter;

public class OutOfRangeFilter implements ValueFilter {

	private float lower;
	private float upper;

	/**
	 * 指定した範囲外（またはNaN）かを判定するフィルターを生成する
	 *
	 * @param argLower 下限値
	 * @param argUpper 上限値
	 */
	public OutOfRangeFilter(float argLower, float argUpper) {
		lower = argLower;
		upper = argUpper;
	}

	@Override
	public boolean isPassed(float argValue) {
		// NaN is tested first because both comparisons are false for NaN. With bounds 0 and 10,
		// the values -1, 11 and NaN pass, while 0 and 10 fail.
		return Float.isNaN(argValue) || argValue < lower || argValue > upper;
	}
}
