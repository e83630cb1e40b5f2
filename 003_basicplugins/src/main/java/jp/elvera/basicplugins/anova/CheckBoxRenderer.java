/*
 * Draws each Boolean table cell by setting up and returning this one check box, so every call must
 * reset all the state it shows.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a centred check box.
 */
class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

	CheckBoxRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Any value other than Boolean.TRUE, including null, shows unchecked.
		setSelected(Boolean.TRUE.equals(value));
		// Set on every call because the same component paints every row; without it a selected
		// row's colour would carry over to the rows after it.
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return this;
	}
}
