/*
 * Renders the cells of AnalysisItemListTable. Column 0 shows a toggle button that reflects a
 * Boolean flag. Every other column shows its value as text, tinted when that row's column-0 flag
 * is true. One toggle button and the renderer label itself are reused for every cell, so each call
 * resets the text, alignment and colors.
 */
package jp.elvera.ui.analysis;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import jp.elvera.framework.ui.text.FloatFormat;

/**
 * {@link AnalysisItemListTable}における、選択された値にボタンでわかりやすくするRendererクラス
 *
 */
public class AddSelectedButtonRenderer extends DefaultTableCellRenderer {

	/** 選択された行のセルの背景色 */
	private final Color selectedColor;

	/** トグルボタンに描画するボタン */
	private final JToggleButton toggleButton;

	/** 選択されたフラグ用のトグルボタンの背景色 */
	private final Color TOGGLEBUTTON_BACKGROUND_COLOR = (Color) UIManager.get("Measurement.selectionColor");

	/** Double, Floatのフォーマット */
	private static final FloatFormat decimalFormat = new FloatFormat();

	/**
	 * {@link AnalysisItemListTable}にセットする{@link TableCellRenderer}を生成する。
	 */
	public AddSelectedButtonRenderer() {
		toggleButton = new JToggleButton();
		selectedColor = (Color) UIManager.get("Table.selectionBackground");
	}

	/**
	 * テーブルのセルに描画するコンポーネントJTableの設定と、JToggleButtonの設定(選択フラグによる背景色の変更)を行う。
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// Column 0 holds the flag, and a null value renders as unselected.
		if (column == 0) {
			if ((Boolean)value == Boolean.TRUE) {
				toggleButton.setSelected(true);
				toggleButton.setBackground(TOGGLEBUTTON_BACKGROUND_COLOR);
			} else {
				toggleButton.setSelected(false);
				toggleButton.setBackground(Color.white);
			}
			TableColumnModel columnModel = table.getColumnModel();
			// The button's width follows the column's preferred width, while its height stays the
			// button's own.
			toggleButton.setPreferredSize(new Dimension(columnModel.getColumn(column).getPreferredWidth(),
					toggleButton.getPreferredSize().height));

			return toggleButton;

		} else {

			// 値表示数値を設定する
			if (value instanceof Float) {
				Float fValue = (Float) value;
				if (Float.isNaN(fValue)) {
					setText("");
				} else {
					setText(decimalFormat.format(fValue.floatValue()));
				}
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (value instanceof Double) {
				Double dValue = (Double) value;
				if (Double.isNaN(dValue)) {
					setText("");
				} else {
					// Doubles are narrowed to float, so they print with the same FloatFormat as
					// Float cells.
					setText(decimalFormat.format(dValue.floatValue()));
				}
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (value instanceof Integer) {
				// An Integer -1 shows as blank, just as NaN does for floating values.
				setText(((Integer)value == -1) ? "" : value.toString());
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (value instanceof Number) {
				setText(value.toString());
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else {
				setText(value == null ? "" : value.toString());
				setHorizontalAlignment(SwingConstants.LEFT);
			}

			// 選択データによる背景色を設定する。
			if (row < table.getRowCount() && (Boolean)table.getValueAt(row, 0) == Boolean.TRUE) {
				setBackground(TOGGLEBUTTON_BACKGROUND_COLOR);
			} else {
				setBackground(Color.white);
			}
			// Colors are set on every call because this single label is reused; without the reset,
			// one cell's colors would carry over to the next.
			setForeground(Color.black);

			// Table selection overrides the flag tint.
			if (isSelected) { // 選択された場合は、選択色を表示する。
				setBackground(selectedColor);
				setForeground(Color.white);
			}
		}

		return this;
	}
}
