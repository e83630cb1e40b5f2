/*
 * Passes values that differ from a fixed limit. Since != with NaN is always true, a NaN value or a
 * NaN limit always passes.
 */
package jp.elvera.framework.filter;

public class NotEqualFilter implements ValueFilter {

	private float limit;

	/**
	 * 引数と等しくないかを判定するフィルターを生成する
	 *
	 * @param argLimit 比較する値
	 */
	public NotEqualFilter(float argLimit) {
		limit = argLimit;
	}

	@Override
	public boolean isPassed(float argValue) {
		return argValue != limit;
	}
}
