package jp.elvera.framework;

/**
 * ビルダーインターフェース
 */
public interface Builder {
	/**
	 * オブジェクトを生成する
	 * @return 生成したオブジェクト
	 */
	Object build();
}
