/*
 * Read-only model for the results, declaring columns 1 and 2 as Integer and column 3 as Float so
 * renderers and sorters treat them as numbers; any other column is a String.
 */
package jp.elvera.plugins.enrichment;

import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
final class ResultTableModel extends DefaultTableModel {

	final EnrichmentAnalysis analysis;

	ResultTableModel(EnrichmentAnalysis analysis, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.analysis = analysis;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 1:
		case 2:
			return Integer.class;
			case 3:
				return Float.class;
		}
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

}
