package jp.elvera.plugins.editor.pathway.ui;

import java.util.EventListener;

/**
 * <p>
 * 検索要求を受け取るリスナーを表す。
 * </p>
 *
 */
interface SearchListener
    extends EventListener
{

	/**
	 * Search string.
	 * @param str String for searching.
	 * @param caseSensitive Case sensitive. if this parameter true is that be case sensitive.
	 * @return Is found the finding string.
	 */
    boolean search(String str, boolean caseSensitive);
}
