package jp.elvera.basicplugins.allpairs;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import jp.elvera.framework.model.AbstractColorRange;
import jp.elvera.framework.model.ISampleGroup;

/**
 * Renders a chart grid: the group names in row 0 and column 0 as headers, every other cell as its
 * value on a background of the chart's color range. A cell without a value stays blank.
 */
abstract class GroupPairCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		setHorizontalAlignment(CENTER);
		setBorder(BorderFactory.createEmptyBorder());
		if (row == 0 || column == 0) {
			setText(value instanceof ISampleGroup ? ((ISampleGroup) value).getName() : "");
			setToolTipText(getText());
			setBackground(UIManager.getColor("TableHeader.background"));
			setForeground(UIManager.getColor("TableHeader.foreground"));
			return this;
		}
		final Float number = value == null ? null : ((Number) value).floatValue();
		if (number == null || number.isNaN()) {
			setText("");
			setBackground(table.getBackground());
			setForeground(table.getForeground());
		} else {
			setText(format(number));
			final Color color = getColorRange().valueToColor(number);
			setBackground(color);
			// dark text on light cells, light text on dark ones
			final int brightness = (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114) / 1000;
			setForeground(brightness < 128 ? Color.WHITE : Color.BLACK);
		}
		setToolTipText(getText());
		if (isSelected && hasFocus) {
			setBorder(BorderFactory.createLineBorder(table.getSelectionBackground(), 2));
		}
		return this;
	}

	abstract AbstractColorRange getColorRange();

	abstract String format(float value);
}
