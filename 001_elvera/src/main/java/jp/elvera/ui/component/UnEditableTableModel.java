/*
 * Every cell answers false, so a JTable showing this model never opens an editor, while setValueAt
 * and the row methods inherited from DefaultTableModel still change data from code.
 */
package jp.elvera.ui.component;

import javax.swing.table.DefaultTableModel;

/**
 * A table model whose cells the user cannot edit.
 */
public class UnEditableTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public UnEditableTableModel() {
		super();
	}

	public UnEditableTableModel(Object[] columnNames, int rowCount) {
		super(columnNames, rowCount);
	}

	public UnEditableTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
