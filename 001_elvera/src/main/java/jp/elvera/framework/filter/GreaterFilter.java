/*
 * Passes values strictly above a fixed limit; NaN never passes, because any comparison with NaN is
 * false.
 */
package jp.elvera.framework.filter;

public class GreaterFilter implements ValueFilter {

	private float limit;

	/**
	 * 引数を境界とした大小判定フィルターを生成する
	 *
	 * @param argLimit 境界値に相当する値
	 */
	public GreaterFilter(float argLimit) {
		limit = argLimit;
	}

	@Override
	public boolean isPassed(float argValue) {
		return argValue > limit;
	}
}
