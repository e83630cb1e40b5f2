package jp.elvera.ui.component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * A table whose rows the user reorders by drag and drop. The rows move within a
 * {@link javax.swing.table.DefaultTableModel}.
 */
public class DnDTable extends JTable {

	private static final long serialVersionUID = 1L;

	public DnDTable() {
		super();
		DnDUtils.draggableTable(this);
	}

	public DnDTable(int numRows, int numColumns) {
		super(numRows, numColumns);
		DnDUtils.draggableTable(this);
	}

	public DnDTable(TableModel dm) {
		super(dm);
		DnDUtils.draggableTable(this);
	}

	/**
	 * The class of the column's first value (that of the model while the table has no rows), so
	 * that renderers and editors set by class apply to their own columns.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		Object value = getRowCount() > 0 ? getValueAt(0, column) : null;
		return value != null ? value.getClass() : super.getColumnClass(column);
	}
}
