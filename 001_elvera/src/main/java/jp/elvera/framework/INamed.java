package jp.elvera.framework;

/**
 * 名前付インターフェース
 */
public interface INamed {
	/**
	 * 名前のプロパティ名
	 */
	final static String NAME_PROPERTY = "name";
	
	/**
	 * 名前を取得する
	 * @return 名前
	 */
	String getName();
}
