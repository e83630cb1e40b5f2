/*
 * Draws every cell with one SeriesPanel, created with false on first use. Each call points the
 * panel at the cell's series and gives it a one-pixel border: the selection colour when the cell
 * is selected, the table background otherwise.
 */
package jp.elvera.ui.series;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import jp.elvera.model.SeriesAppModel;

public class SeriesCellRenderer implements TableCellRenderer {

	private static final long serialVersionUID = 3094097601440851953L;

	private SeriesPanel panel;

	public SeriesCellRenderer() {
	}


	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		SeriesAppModel seriesModel = (SeriesAppModel)value;
		if(panel == null) {
			panel = new SeriesPanel(false);
		}
		panel.setModel(seriesModel);
		panel.setBorder(BorderFactory.createLineBorder(isSelected ? table.getSelectionBackground() : table.getBackground(), 1));
		return panel;
	}

}
