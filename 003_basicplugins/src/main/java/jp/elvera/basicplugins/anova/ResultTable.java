package jp.elvera.basicplugins.anova;

import javax.swing.table.TableModel;

import jp.elvera.framework.ui.ColumnHideTable;

/**
 * JTable that does not allow editing of all the cells.
 */
class ResultTable extends ColumnHideTable {

  final ResultPanel owner;

  ResultTable(ResultPanel resultPanel, TableModel tm) {

    super(tm);

    this.owner = resultPanel;
  }

  // Suppress editing of cells.

  @Override
  public boolean isCellEditable(int row, int column) {

    // Every cell is read-only, whatever the model allows.
    return false;
  }
}
