/*
 * Edits a cell by pointing one shared SeriesPanel, created with true, at the row's series. The
 * border uses the table's selection colour, and the edited value returned is that same series. Any
 * mouse click, or any event that is not a mouse event, starts editing.
 */
package jp.elvera.ui.series;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import jp.elvera.model.SeriesAppModel;

public class SeriesCellEditor extends AbstractCellEditor implements TableCellEditor {

	SeriesPanel panel = new SeriesPanel(true);
	SeriesAppModel model;

	public SeriesCellEditor() {
	}


	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
		model = (SeriesAppModel)value;
		panel.setModel(model);
		panel.setBorder(BorderFactory.createLineBorder(table.getSelectionBackground()));
		table.setEditingColumn(column);
		table.setEditingRow(row);
		return panel;
	}

	@Override
	public Object getCellEditorValue() {
		return model;
	}


	public boolean isCellEditable(final EventObject e) {

		if (e instanceof MouseEvent) {
			return 1 <= ((MouseEvent) e).getClickCount();
		}

		return true;
	}
}
