/*
 * Contract for table cell renderers that highlight a match inside one chosen cell. The four
 * constants wrap the rendered text as Swing HTML, with the matched span on a yellow background,
 * and are joined in that order by HighlightNumberRenderer.
 */
package jp.elvera.framework.ui;

import javax.swing.table.TableCellRenderer;

/**
 * テーブルセルレンダラのハイライト用インターフェース<br>
 *
 */
public interface IHighlightTableCellRenderer
		extends TableCellRenderer{

	public static final String HTML_BODY_START = "<html><body>";
	public static final String HTML_HIGHLIGHT_START = "<span style=\"background-color:yellow;\">";
	public static final String HTML_HIGHLIGHT_END =  "</span>";
	public static final String HTML_BODY_END = "</body></html>";

	/**
	 * ハイライト対象となる文字列が含まれるセルを設定する。
	 *
	 * @param row
	 * @param column
	 * @param highlight
	 * @param caseSensitive
	 */
	public void setHighlightCell(final int row, final int column, final String highlight, final boolean caseSensitive);

	/**
	 * ハイライトを中止するための設定を行う。
	 */
	public void clearHighlightCell();

}
