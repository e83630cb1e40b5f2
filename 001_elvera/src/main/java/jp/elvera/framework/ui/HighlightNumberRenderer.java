/*
 * Renders table cells right-aligned and, for the single cell set through setHighlightCell, wraps
 * the first regular-expression match of the cell text in an HTML span with a yellow background.
 * The cell and its compiled pattern stay in fields until they are replaced or cleared. Every
 * render call also rebuilds the border, adding the selection border or two pixels of side padding.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Insets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * セルの文字列から	マッチング文字列をハイライトするセルレンダラ。
 * 文字列のマッチングは設定された行・列のセルのみ有効になる。
 *
 */
public class HighlightNumberRenderer extends
		DefaultTableCellRenderer implements IHighlightTableCellRenderer {

	private int highlihtRow;
	private int highlihtColumn;
	private String highlightString;
	private Pattern pattern;

	/**
	 * コンストラクタ
	 */
	public HighlightNumberRenderer() {
		super();
		this.setHorizontalAlignment(SwingConstants.RIGHT);
		clearHighlight();
	}

	/**
	 * Row and column -1 match no table cell, so no text is highlighted after this and the null
	 * pattern is never used.
	 */
	private void clearHighlight() {
		highlihtRow = -1;
		highlihtColumn = -1;
		highlightString = null;
		pattern = null;
	}

	@Override
	public void clearHighlightCell() {
		clearHighlight();
	}

	@Override
	public void setHighlightCell(int row, int column, String highlight, boolean caseSensitive) {
		highlihtRow = row;
		highlihtColumn = column;
		highlightString = highlight;
		if(caseSensitive){
			// The highlight text is compiled as a regular expression, not matched literally.
			pattern = Pattern.compile(highlightString);
		}else{
			pattern = Pattern.compile(highlightString, Pattern.CASE_INSENSITIVE);
		}
		//強制的に次回描画時にこのレンダラで書かせるようにする
		repaint();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		//文字列が一致した場合は該当する部分をハイライト
		if(row == highlihtRow && column == highlihtColumn){
			String s = String.valueOf(value);
			Matcher matcher = pattern.matcher(s);
			// Only the first match is marked: for text 12345 and pattern 34, the value becomes the
			// body start, then 12, then 34 inside the span, then 5, then the body end.
			if(matcher.find()){
				this.setValue(HTML_BODY_START +
						s.substring(0, matcher.start()) +
						HTML_HIGHLIGHT_START + s.substring(matcher.start(), matcher.end()) + HTML_HIGHLIGHT_END +
						s.substring(matcher.end(), s.length()) +
						HTML_BODY_END
				);
			}
		}

		int left = 2;
		if(isSelected){
			Border border = this.getBorder();
			if(border instanceof EmptyBorder){
				Insets map = ((EmptyBorder)border).getBorderInsets();
				border = BorderFactory.createEmptyBorder(map.top - left, map.left, map.bottom - left, map.right);
			}
			this.setBorder(BorderFactory.createCompoundBorder(
					UIManager.getBorder("subio.selectedEditableCellBorder"), border));
		}else{
			this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, left, 0, left), this.getBorder()));
		}

		return this;
	}

}
