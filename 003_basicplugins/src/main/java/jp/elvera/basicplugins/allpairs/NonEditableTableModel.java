/*
 * Table model over a fixed row array whose isCellEditable always returns false, so result cells
 * can be selected but never edited.
 */
package jp.elvera.basicplugins.allpairs;

import javax.swing.table.DefaultTableModel;

class NonEditableTableModel extends DefaultTableModel {
	final ResultPanel panel;

	NonEditableTableModel(final ResultPanel panel, final Object[][] data, final Object[] columnNames) {
		super(data, columnNames);
		this.panel = panel;
	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		return false;
	}
}
