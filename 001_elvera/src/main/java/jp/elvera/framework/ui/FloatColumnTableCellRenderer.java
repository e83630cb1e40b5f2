/*
 * Shows Float cells right-aligned and formatted by FloatFormat, and shows NaN or infinite values
 * as an empty cell. Any other value gets only the base renderer's handling.
 */
package jp.elvera.framework.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import jp.elvera.framework.ui.text.FloatFormat;

public class FloatColumnTableCellRenderer extends DefaultTableCellRenderer {

	private final FloatFormat format = new FloatFormat();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// The base call sets colors, border and default text. The Float branch then overwrites the
		// text.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);

		if (value instanceof Float) {

			if (Float.isNaN(((Float) value).floatValue())
					|| Float.isInfinite(((Float) value).floatValue())) {
				label.setText("");
			} else {
				label.setText(format.format(((Float) value).floatValue()));
			}
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return label;
	}

}
