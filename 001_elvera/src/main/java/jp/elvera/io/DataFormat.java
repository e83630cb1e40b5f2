/*
 * Data file formats; only tab-delimited text is defined.
 */
package jp.elvera.io;

public enum DataFormat {

	/**
	 * テキスト・タブ区切り形式
	 */
	TEXT_TAB_DELIMITED;
}
