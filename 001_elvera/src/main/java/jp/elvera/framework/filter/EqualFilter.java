/*
 * Passes values equal to a fixed float limit, and treats a NaN limit as matching only NaN.
 */
package jp.elvera.framework.filter;

public class EqualFilter implements ValueFilter {

	private float limit;

	/**
	 * 引数と等しいかを判定するフィルターを生成する
	 *
	 * @param argLimit 比較する値
	 */
	public EqualFilter(float argLimit) {
		limit = argLimit;
	}

	@Override
	public boolean isPassed(float argValue) {

		// This branch is needed because NaN == NaN is false; without it, a NaN limit would pass
		// nothing.
		if (Float.isNaN(limit)) {

			return Float.isNaN(argValue);

		} else {

			return argValue == limit;
		}
	}
}
