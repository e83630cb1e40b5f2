package jp.elvera.framework.io;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The cells TableWriter writes: of a table model, or of a table as it is shown (view order).
 * Null values give empty strings.
 */
final class TableData {

	private final TableModel model;
	private final JTable table;

	TableData(TableModel model) {
		this.model = model;
		this.table = null;
	}

	TableData(JTable table) {
		this.model = null;
		this.table = table;
	}

	/**
	 * The number of columns.
	 */
	int getColumnCount() {
		return table != null ? table.getColumnCount() : model.getColumnCount();
	}

	/**
	 * The name of a column.
	 */
	String getColumnName(int column) {
		return text(table != null ? table.getColumnName(column) : model.getColumnName(column));
	}

	/**
	 * The number of rows.
	 */
	int getRowCount() {
		return table != null ? table.getRowCount() : model.getRowCount();
	}

	/**
	 * The text of a cell.
	 */
	String getCellText(int row, int column) {
		return text(table != null ? table.getValueAt(row, column) : model.getValueAt(row, column));
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}
}
