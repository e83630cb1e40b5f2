/*
 * Result table that reports a column as selected only for columns 1 and 2, so no other column
 * shows selection highlighting even when the selection model includes it.
 */
package jp.elvera.plugins.enrichment;

import javax.swing.JTable;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
final class ResultTable extends JTable {

	final EnrichmentAnalysis analysis;

	ResultTable(EnrichmentAnalysis analysis, TableModel model) {
		super(model);
		this.analysis = analysis;
	}

	@Override
	public boolean isColumnSelected(int column) {
		return  (column == 1 || column == 2) ?
				super.isColumnSelected(column) : false;
	}

}
