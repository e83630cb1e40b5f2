/*
 * A DefaultTable set up for editing, with fixed grid and selection colors and a row height derived
 * from the font. DefaultTable's private initTable runs within the super constructor, then this
 * class's own initTable applies these settings on top.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class EditableTable extends DefaultTable {
	private static final long serialVersionUID = -4219791000344548306L;

	private final Color gridColor = new Color(208, 215, 229); 
	private final Color selectionBackgroundColor = new Color(234, 236, 245);

	private final Color selectionForegroundColor = Color.BLACK;
	
	public EditableTable() {
		super();
		initTable();
	}

	public EditableTable(int numRows, int numColumns) {
		super(numRows, numColumns);
		initTable();
	}

	public EditableTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		initTable();
	}

	public EditableTable(TableModel dm, TableColumnModel cm,
			ListSelectionModel sm) {
		super(dm, cm, sm);
		initTable();
	}

	public EditableTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
		initTable();
	}

	public EditableTable(TableModel dm) {
		super(dm);
		initTable();
	}

	public EditableTable(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
		initTable();
	}
	
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row,
			int column) {
		return super.prepareRenderer(renderer, row, column);
	}

	private void initTable() {
		setCellSelectionEnabled(true);

		setGridColor(gridColor);
		setSelectionBackground(selectionBackgroundColor);
		setSelectionForeground(selectionForegroundColor);

		// Example: a 12-point font gives rows 20 px high.
		setRowHeight(getFont().getSize() + 8);
		// JTable applies this mode to both row and column selection. With cell selection on, the
		// selection is therefore one contiguous rectangle.
		setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	}

	public static void main(String[] args) {
		// Builds the demo on the event dispatch thread.
		SwingUtilities.invokeLater(new EditableTableDemo());
	}
}
