/*
 * Table cell renderer that always passes false for both the selected and focused flags to the
 * default renderer, so a chosen cell in the result table is drawn without any highlight.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class NoHighlightCellRenderer extends DefaultTableCellRenderer {
	final ResultPanel panel;

	NoHighlightCellRenderer(final ResultPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		return super.getTableCellRendererComponent(table, value, false, false, row, column);
	}

}
