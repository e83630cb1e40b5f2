package jp.elvera.framework.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.TableModel;

/**
 * A table edited like a spread sheet: copy, cut, paste and clear of the selected cells, fill down,
 * find and replace, splitting a column, counting values, and inserting and deleting rows and
 * columns of its UndoableTableModel, so that each change can be undone.
 * <p>
 * Bulk changes touch only the cells of visible, editable rows and columns (isRowEditable,
 * isColumnEditable) that the table lets edit. Hidden columns are those of maximum width 0.
 */
public class ExcelLikeTable extends EditableTable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(ExcelLikeTable.class.getName());

	private static final String TAB = "\t";
	private static final String LINE_SEPARATOR = "\n";

	public ExcelLikeTable(TableModel model) {
		super(model);
	}

	/**
	 * False for a hidden column (maximum width 0).
	 */
	protected boolean isColumnVisible(int column) {
		return getColumnModel().getColumn(column).getMaxWidth() > 0;
	}

	/**
	 * Whether the bulk changes may touch the column; by default when it is visible.
	 */
	protected boolean isColumnEditable(int column) {
		return isColumnVisible(column);
	}

	/**
	 * Whether the bulk changes may touch the row; by default always.
	 */
	protected boolean isRowEditable(int row) {
		return true;
	}

	private boolean isChangeable(int row, int column) {
		return isRowEditable(row) && isColumnEditable(column) && isCellEditable(row, column);
	}

	private UndoableTableModel undoableModel() {
		return (UndoableTableModel) getModel();
	}

	private void stopEditing() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
	}

	private String text(int row, int column) {
		Object value = getValueAt(row, column);
		return value == null ? "" : value.toString();
	}

	private int[] visibleSelectedColumns() {
		return Arrays.stream(getSelectedColumns()).filter(this::isColumnVisible).toArray();
	}

	/**
	 * Puts the selected cells of the visible columns on the system clipboard as tab-separated
	 * lines.
	 */
	public void copy() {
		stopEditing();
		int[] rows = getSelectedRows();
		int[] columns = visibleSelectedColumns();
		if (rows.length == 0 || columns.length == 0) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (int row : rows) {
			for (int i = 0; i < columns.length; i++) {
				if (i != 0) {
					builder.append(TAB);
				}
				builder.append(text(row, columns[i]));
			}
			builder.append(LINE_SEPARATOR);
		}
		StringSelection selection = new StringSelection(builder.toString());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

	/**
	 * Copies the selected cells, then clears them.
	 */
	public void cut() {
		copy();
		clear();
	}

	/**
	 * Empties the selected cells.
	 */
	public void clear() {
		stopEditing();
		for (int row : getSelectedRows()) {
			for (int column : getSelectedColumns()) {
				if (isChangeable(row, column)) {
					setValueAt("", row, column);
				}
			}
		}
	}

	/**
	 * Pastes the tab-separated text of the system clipboard with its first cell at the first
	 * selected cell, over the visible columns from there. A single value fills every selected cell.
	 */
	public void paste() {
		stopEditing();
		int[] rows = getSelectedRows();
		int[] columns = visibleSelectedColumns();
		if (rows.length == 0 || columns.length == 0) {
			return;
		}
		String content;
		try {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			if (!clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
				return;
			}
			content = (String) clipboard.getData(DataFlavor.stringFlavor);
		} catch (UnsupportedFlavorException | IOException | IllegalStateException e) {
			LOGGER.log(Level.WARNING, "Failed to read the clipboard.", e);
			return;
		}
		String[] lines = content.split("\r?\n", -1);
		int lineCount = lines.length;
		// The line break after the last line gives no row of its own.
		if (lineCount > 1 && lines[lineCount - 1].isEmpty()) {
			lineCount--;
		}
		if (lineCount == 1 && !lines[0].contains(TAB)) {
			for (int row : rows) {
				for (int column : columns) {
					if (isChangeable(row, column)) {
						setValueAt(lines[0], row, column);
					}
				}
			}
			return;
		}
		List<Integer> targetColumns = new ArrayList<Integer>();
		for (int column = columns[0]; column < getColumnCount(); column++) {
			if (isColumnVisible(column)) {
				targetColumns.add(column);
			}
		}
		for (int i = 0; i < lineCount && rows[0] + i < getRowCount(); i++) {
			int row = rows[0] + i;
			String[] cells = lines[i].split(TAB, -1);
			for (int j = 0; j < cells.length && j < targetColumns.size(); j++) {
				if (isChangeable(row, targetColumns.get(j))) {
					setValueAt(cells[j], row, targetColumns.get(j));
				}
			}
		}
	}

	/**
	 * Fills down: the value of the first selected row goes to the other selected rows, column by
	 * column.
	 */
	public void repeat() {
		stopEditing();
		int[] rows = getSelectedRows();
		if (rows.length < 2) {
			return;
		}
		for (int column : getSelectedColumns()) {
			Object value = getValueAt(rows[0], column);
			for (int i = 1; i < rows.length; i++) {
				if (isChangeable(rows[i], column)) {
					setValueAt(value, rows[i], column);
				}
			}
		}
	}

	/**
	 * Splits the values of the selected column at the matches of the regular expression: the
	 * column keeps the first part, and as many new columns as needed are inserted after it for the
	 * others. Cells with fewer parts get empty ones.
	 */
	public void split(String regex) {
		stopEditing();
		int column = getSelectedColumn();
		if (column == -1 || !isColumnEditable(column)) {
			return;
		}
		int modelColumn = convertColumnIndexToModel(column);
		TableModel model = getModel();
		String[][] parts = new String[model.getRowCount()][];
		int width = 1;
		for (int row = 0; row < parts.length; row++) {
			Object value = model.getValueAt(row, modelColumn);
			parts[row] = value == null ? new String[] { "" } : value.toString().split(regex);
			width = Math.max(width, parts[row].length);
		}
		if (width < 2) {
			return;
		}
		for (int row = 0; row < parts.length; row++) {
			if (isRowEditable(convertRowIndexToView(row)) && parts[row].length > 1) {
				model.setValueAt(parts[row][0], row, modelColumn);
			}
		}
		for (int k = 1; k < width; k++) {
			Object[] data = new Object[parts.length];
			for (int row = 0; row < parts.length; row++) {
				data[row] = k < parts[row].length ? parts[row][k] : "";
			}
			undoableModel().insertColumn(modelColumn + k, data, "");
		}
	}

	/**
	 * Inserts, after the rightmost selected column, a column that gives for each row how many rows
	 * hold the same value in that column. Empty cells are not counted and stay empty.
	 */
	public void countValues() {
		stopEditing();
		int[] columns = getSelectedColumns();
		if (columns.length == 0) {
			return;
		}
		int column = columns[columns.length - 1];
		int modelColumn = convertColumnIndexToModel(column);
		TableModel model = getModel();
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (int row = 0; row < model.getRowCount(); row++) {
			Object value = model.getValueAt(row, modelColumn);
			if (value != null && !value.toString().isEmpty()) {
				counts.merge(value.toString(), 1, Integer::sum);
			}
		}
		Object[] data = new Object[model.getRowCount()];
		for (int row = 0; row < data.length; row++) {
			Object value = model.getValueAt(row, modelColumn);
			data[row] = value == null || value.toString().isEmpty() ? "" : String.valueOf(counts.get(value
					.toString()));
		}
		undoableModel().insertColumn(modelColumn + 1, data, "Ct. " + model.getColumnName(modelColumn));
	}

	/**
	 * Inserts a column of the given name and values at the index (the end when it is past the
	 * last column).
	 */
	public void insertColumn(int index, Object columnName, Object[] data) {
		stopEditing();
		undoableModel().insertColumn(index, data, columnName);
	}

	/**
	 * Deletes the columns from begin to end, both included.
	 */
	public void deleteColumn(int begin, int end) {
		stopEditing();
		for (int column = end; column >= begin; column--) {
			undoableModel().deleteColumn(column);
		}
	}

	/**
	 * Inserts an empty row after the selected row, or at the top when no row is selected.
	 */
	public void insertRow() {
		stopEditing();
		int row = getSelectedRow();
		undoableModel().insertRow(row == -1 ? 0 : convertRowIndexToModel(row) + 1);
	}

	/**
	 * Deletes the selected rows.
	 */
	public void deleteRow() {
		stopEditing();
		int[] modelRows = Arrays.stream(getSelectedRows()).map(this::convertRowIndexToModel).sorted().toArray();
		clearSelection();
		for (int i = modelRows.length - 1; i >= 0; i--) {
			undoableModel().deleteRow(modelRows[i]);
		}
	}

	private static Pattern compile(String regex, boolean caseSensitive) {
		return caseSensitive ? Pattern.compile(regex) : Pattern.compile(regex, Pattern.CASE_INSENSITIVE
				| Pattern.UNICODE_CASE);
	}

	/**
	 * Selects the next cell, in rows from left to right, whose text contains a match of the regular
	 * expression, going round to the first cell after the last.
	 *
	 * @return whether a cell matched
	 */
	public boolean find(String regex, boolean caseSensitive) {
		return find(regex, caseSensitive, true);
	}

	/**
	 * Like find, but goes back.
	 */
	public boolean findBackward(String regex, boolean caseSensitive) {
		return find(regex, caseSensitive, false);
	}

	private boolean find(String regex, boolean caseSensitive, boolean forward) {
		int rowCount = getRowCount();
		int columnCount = getColumnCount();
		if (regex == null || regex.isEmpty() || rowCount == 0 || columnCount == 0) {
			return false;
		}
		stopEditing();
		Pattern pattern = compile(regex, caseSensitive);
		int cellCount = rowCount * columnCount;
		int row = getSelectedRow();
		int column = getSelectedColumn();
		int start = row == -1 || column == -1 ? (forward ? -1 : cellCount) : row * columnCount + column;
		for (int step = 1; step <= cellCount; step++) {
			int cell = Math.floorMod(forward ? start + step : start - step, cellCount);
			int r = cell / columnCount;
			int c = cell % columnCount;
			if (isColumnVisible(c) && pattern.matcher(text(r, c)).find()) {
				changeSelection(r, c, false, false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the matches in the selected cell, then selects the next matching cell.
	 *
	 * @return whether the selected cell was changed
	 */
	public boolean replace(String regex, String replaceText, boolean caseSensitive) {
		if (regex == null || regex.isEmpty()) {
			return false;
		}
		stopEditing();
		boolean replaced = false;
		int row = getSelectedRow();
		int column = getSelectedColumn();
		if (row != -1 && column != -1 && isChangeable(row, column)) {
			Matcher matcher = compile(regex, caseSensitive).matcher(text(row, column));
			if (matcher.find()) {
				setValueAt(matcher.replaceAll(Matcher.quoteReplacement(replaceText)), row, column);
				replaced = true;
			}
		}
		find(regex, caseSensitive);
		return replaced;
	}

	/**
	 * Replaces the matches in every changeable cell.
	 */
	public void replaceAll(String regex, String replaceText, boolean caseSensitive) {
		if (regex == null || regex.isEmpty()) {
			return;
		}
		stopEditing();
		Pattern pattern = compile(regex, caseSensitive);
		for (int row = 0; row < getRowCount(); row++) {
			for (int column = 0; column < getColumnCount(); column++) {
				if (!isChangeable(row, column)) {
					continue;
				}
				Matcher matcher = pattern.matcher(text(row, column));
				if (matcher.find()) {
					setValueAt(matcher.replaceAll(Matcher.quoteReplacement(replaceText)), row, column);
				}
			}
		}
	}
}
