package jp.elvera.framework.filter;

/**
 * 値を元にした判定を行うフィルターを表現したインタフェース
 *
 */
public interface ValueFilter {

	/**
	 * 値を元にした判定を行う
	 *
	 * @param argValue 判定に利用する値
	 * @return 判定でTrueとなったらtrue、Falseとなったらfalseを返却する
	 */
	boolean isPassed(float argValue);
}
