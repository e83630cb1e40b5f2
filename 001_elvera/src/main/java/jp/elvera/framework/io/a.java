package jp.elvera.framework.io;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The cells TableWriter writes: of a table model, or of a table as it is shown (view order).
 * Null values give empty strings.
 */
final class a {

	private final TableModel model;
	private final JTable table;

	a(TableModel model) {
		this.model = model;
		this.table = null;
	}

	a(JTable table) {
		this.model = null;
		this.table = table;
	}

	/**
	 * The number of columns.
	 */
	int a() {
		return table != null ? table.getColumnCount() : model.getColumnCount();
	}

	/**
	 * The name of a column.
	 */
	String a(int column) {
		return text(table != null ? table.getColumnName(column) : model.getColumnName(column));
	}

	/**
	 * The number of rows.
	 */
	int b() {
		return table != null ? table.getRowCount() : model.getRowCount();
	}

	/**
	 * The text of a cell.
	 */
	String a(int row, int column) {
		return text(table != null ? table.getValueAt(row, column) : model.getValueAt(row, column));
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}
}
