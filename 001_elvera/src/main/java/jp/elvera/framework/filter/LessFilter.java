/*
 * Passes values strictly below a limit, and also NaN values whenever the limit itself is not NaN.
 */
package jp.elvera.framework.filter;

public class LessFilter implements ValueFilter {

	private float limit;

	/**
	 * 引数を境界とした大小判定フィルターを生成する
	 *
	 * @param argLimit 境界値に相当する値
	 */
	public LessFilter(float argLimit) {
		limit = argLimit;
	}

	@Override
	public boolean isPassed(float argValue) {
		// && binds tighter than ||. With limit 3, the value 2 passes, NaN passes through the
		// second clause, and 3 fails.
		return argValue < limit || !Float.isNaN(limit) && Float.isNaN(argValue);
	}
}
