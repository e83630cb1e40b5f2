/*
 * Renders measurement table cells. Column 0 is drawn as a toggle button showing the row's check
 * state. Other cells are formatted by value type, with blanks for NaN and for the integer -1. Each
 * cell is tinted when its row is checked and overridden by the table's selection colours.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang.ObjectUtils;

/**
 * Measurement 테이블을 렌더링합니다.
 */
class MeasurementCellRenderer extends DefaultTableCellRenderer {

	/**
	 * Numbers are grouped by thousands with four decimals. For example, 1234.5 renders as
	 * "1,234.5000" and 0.5 as "0.5000".
	 */
	private final static DecimalFormat decimalFormat = new DecimalFormat("###,##0.0000");

	private final Color selectionBackground;
	private final JToggleButton checkBox;
	/**
	 * The tint for checked rows, read from the look-and-feel defaults at construction.
	 */
	private final Color selectedColor = (Color)UIManager.get("Measurement.selectionColor");

	/**
	 * MeasurementCellRenderer의 새로운 인스턴스를 만듭니다.
	 */
	public MeasurementCellRenderer() {
		checkBox = new JToggleButton();
		selectionBackground = (Color) UIManager.get("Table.selectionBackground");
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (0 == column) {

			// Column 0 must hold a non-null Boolean. A checked row gets the tint, and an unchecked
			// row gets white.
			if ((Boolean) value) {
				checkBox.setSelected(true);
				checkBox.setBackground(selectedColor);
			} else {
				checkBox.setSelected(false);
				checkBox.setBackground(Color.WHITE);
			}

			return checkBox;
		}
		if (value instanceof Double || value instanceof Float) {
			// NaN is shown as an empty cell rather than as formatted text.
			if (Double.isNaN(((Number) value).doubleValue())) {
				setText("");
			} else {
				setText(decimalFormat.format(value));
			}
			setHorizontalAlignment(SwingConstants.RIGHT);
		} else if (value instanceof Integer) {
			// An Integer of -1 is shown blank, and any other integer is shown as plain text,
			// right-aligned.
			setText(((Integer) value).intValue() == -1
					? "" : value.toString());
			setHorizontalAlignment(SwingConstants.RIGHT);
		} else if (value instanceof Number) {
			setText(value.toString());
			setHorizontalAlignment(SwingConstants.RIGHT);
		} else {
			setText(ObjectUtils.toString(value));
			setHorizontalAlignment(SwingConstants.LEFT);
		}

		// The row's column-0 value decides the tint, so every cell in a checked row shares
		// selectedColor.
		if (row < table.getRowCount()
				&& ((Boolean) table.getValueAt(row, 0))) {
			setBackground(selectedColor);
		} else {
			setBackground(Color.WHITE);
		}

		setForeground(Color.BLACK);

		// Table selection wins over the check tint: selected cells always get the selection
		// background with white text.
		if (isSelected) {
			setBackground(selectionBackground);
			setForeground(Color.WHITE);
		}

		return this;
	}

}
