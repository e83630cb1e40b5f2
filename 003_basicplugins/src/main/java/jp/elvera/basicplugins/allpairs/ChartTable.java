package jp.elvera.basicplugins.allpairs;

import javax.swing.table.TableModel;

import jp.elvera.framework.ui.DefaultTable;

/**
 * Table of a chart tab of Compare All Pairs: row 0 and column 0 hold the sample groups, the other
 * cells the value of the pair (column group, row group).
 */
class ChartTable extends DefaultTable {

	ChartTable(final ComparePairsPlugin plugin, final TableModel model) {
		super(model);
	}
}
