/*
 * Table cell editor that shows a cell's file list as a scrollable JList wrapping horizontally on
 * one row, with dragging enabled and drops inserted between items. Each edit works on a fresh copy
 * of the cell's DefaultListModel. Transfers go through a ListTransferHandler that is given this
 * editor, and the copy is handed back as the new cell value.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class DisplayFileCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final Logger LOGGER = Logger.getLogger(DisplayFileCellEditor.class.getName());

	/**
	 * The copy made by the latest getTableCellEditorComponent call; it is null until the first
	 * edit starts.
	 */
	private DefaultListModel listModel;

	@SuppressWarnings("unchecked")
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		LOGGER.finest("getTableCellEditorComponent in");

		// A fresh copy is made, so edits change the table value only through getCellEditorValue.
		// The cell value must be a DefaultListModel or null.
		listModel = new DefaultListModel();
		DefaultListModel selectedListModel = (DefaultListModel) value;
		// A null cell value gives an empty list.
		int n = selectedListModel == null ? 0 : selectedListModel.size();
		for (int i = 0; i < n; i++)
			listModel.addElement(selectedListModel.getElementAt(i));

		JList file_list = new JList(listModel);
		file_list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		file_list.setVisibleRowCount(1);

		file_list.setDragEnabled(true);
		file_list.setDropMode(DropMode.INSERT);

		file_list.setCellRenderer(new FileDisplayListRenderer());
		file_list.setTransferHandler(new ListTransferHandler(this));

		JScrollPane pane = new JScrollPane();

		pane.setViewportView(file_list);
		JScrollBar bar = pane.getHorizontalScrollBar();
		// Keeps the default width but makes the horizontal scroll bar 5 pixels high, so it adds
		// little to the row height.
		bar.setPreferredSize(new Dimension(bar.getPreferredSize().width, 5));

		return pane;
	}

	@Override
	public Object getCellEditorValue() {
		return this.listModel;
	}
}
