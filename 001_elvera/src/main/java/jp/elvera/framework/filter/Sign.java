/*
 * Lists the comparison kinds offered for column filters, each holding the display text that
 * toString returns.
 */
package jp.elvera.framework.filter;

/**
 * カラムフィルターで利用可能な判定処理を表現したEnum定数
 *
 */
public enum Sign {

	LESS("<"),
	GREATER(">"),
	EQUAL("="),
	NOT_EQUAL(new String(Character.toChars(8800))),
	IN_RANGE("In Range"),
	OUT_OF_RANGE("Out of Range");

	private String sign;

	Sign(String argSign) {
		sign = argSign;
	}

	/**
	 * 数値カラムで指定可能な判定処理を全て取得する
	 *
	 * @return 数値カラムで指定可能な判定処理
	 */
	public static Sign[] getNumericals() {
		// Returns every constant in declaration order, as a new array from values().
		return Sign.values();
	}

	/**
	 * カテゴリカラムで指定可能な判定処理を全て取得する
	 *
	 * @return カテゴリカラムで指定可能な判定処理
	 */
	public static Sign[] getCategoricals() {
		// Builds a new array on each call that holds only EQUAL and NOT_EQUAL.
		return new Sign[] { EQUAL, NOT_EQUAL };
	}

	/**
	 * Returns the display text rather than the constant name, so use name() to get identifiers
	 * such as LESS.
	 */
	@Override
	public String toString() {
		return sign;
	}
}
