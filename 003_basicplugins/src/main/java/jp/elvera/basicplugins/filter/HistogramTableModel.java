package jp.elvera.basicplugins.filter;

import javax.swing.table.DefaultTableModel;

/**
 * Model of the histogram table of the Filter window; its rows are replaced on every histogram
 * update and no cell is editable.
 */
class HistogramTableModel extends DefaultTableModel {

	HistogramTableModel(FilterPlugin plugin) {
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
