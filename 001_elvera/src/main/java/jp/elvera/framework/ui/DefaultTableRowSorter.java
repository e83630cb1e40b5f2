package jp.elvera.framework.ui;

import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * The row sorter of a DefaultTable: before the sort order changes, a running edit of the table is
 * committed, so that the edited value goes to the row it was typed in.
 */
final class DefaultTableRowSorter extends TableRowSorter<TableModel> {

	private final JTable table;

	DefaultTableRowSorter(JTable table, TableModel model) {
		super(model);
		this.table = table;
	}

	@Override
	public void toggleSortOrder(int column) {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		super.toggleSortOrder(column);
	}
}
