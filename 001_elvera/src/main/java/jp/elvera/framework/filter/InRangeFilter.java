/*
 * Passes values strictly between a lower and an upper bound.
 */
package jp.elvera.framework.filter;

public class InRangeFilter implements ValueFilter {

	private float lower;
	private float upper;

	/**
	 * 指定した範囲内に属するかを判定するフィルターを生成する
	 *
	 * @param argLower 下限値
	 * @param argUpper 上限値
	 */
	public InRangeFilter(float argLower, float argUpper) {
		lower = argLower;
		upper = argUpper;
	}

	@Override
	public boolean isPassed(float argValue) {
		// Both ends are exclusive: with bounds 0 and 10, the value 5 passes while 0, 10 and NaN
		// fail, and a lower bound at or above the upper bound passes nothing.
		return argValue > lower && argValue < upper;
	}
}
