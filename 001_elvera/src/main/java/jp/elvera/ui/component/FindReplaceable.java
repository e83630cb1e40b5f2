package jp.elvera.ui.component;

/**
 * Target of FindReplacePanel. The keyword arrives as a regex built from quoted literal text, or as
 * "" when the find field is empty. The panel ignores every return value.
 */
public interface FindReplaceable {

	/**
	 * find selected word.
	 *
	 * @param keyword search keyword
	 * @param caseSensitive case sensitive flag
	 * @return found or not
	 */
	public boolean find(String keyword, boolean caseSensitive);

	/**
	 * find backward selected word.
	 *
	 * @param keyword search keyword
	 * @param caseSensitive case sensitive flag
	 * @return found or not.
	 */
	public boolean findBackward(String keyword, boolean caseSensitive);

	/**
	 * replace selected word.
	 *
	 * @param keyword search keyword
	 * @param replaceText replace text
	 * @param caseSensitive case sensitive flag
	 * @return replace successfully or not.
	 */
	public boolean replace(String keyword, String replaceText, boolean caseSensitive);

	/**
	 * replace all selected word.
	 *
	 * @param keyword search keyword.
	 * @param replaceText replace text
	 * @param caseSensitive case sensitive flag
	 */
	public void replaceAll(String keyword, String replaceText, boolean caseSensitive);

}
