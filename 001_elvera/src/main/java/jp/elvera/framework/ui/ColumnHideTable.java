/*
 * Adds to the table the ability to hide a column by squeezing its widths to zero and locking its
 * size, and to show it again at a given width or the default of 100. Columns are addressed by view
 * index or by header name, which getColumnIndex resolves; both routes cast the column model to
 * DefaultTableColumnModel, so any other model type throws ClassCastException.
 */
package jp.elvera.framework.ui;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ColumnHideTable extends DefaultTable
{
  public ColumnHideTable() {
  }

  public ColumnHideTable(int row, int column) {
    super(row, column);
  }

  public ColumnHideTable(Object[][] rowData, Object[] columnNames) {
    super(rowData, columnNames);
  }

  public ColumnHideTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
    super(dm, cm, sm);
  }

  public ColumnHideTable(TableModel dm, TableColumnModel cm) {
    super(dm, cm);
  }

  public ColumnHideTable(TableModel dm) {
    super(dm);
  }

  public ColumnHideTable(Vector rowData, Vector columnNames) {
    super(rowData, columnNames);
  }

  public void showColumn(int column) {
    showColumn(column, 100);
  }

  /**
   * Lifting the max width first undoes a hide's cap of 0 so the preferred width can take effect;
   * the min width is not restored.
   */
  public void showColumn(int column, int width) {
    TableColumn columnObj = ((DefaultTableColumnModel)getColumnModel()).getColumn(column);

    columnObj.setMaxWidth(Short.MAX_VALUE);
    columnObj.setPreferredWidth(width);
    columnObj.setResizable(true);
  }

  /**
   * Setting preferred, min and max to 0 keeps layout and the user from widening it; the column
   * stays in the model, so other indices do not shift.
   */
  public void hideColumn(int column) {
    TableColumn columnObj = ((DefaultTableColumnModel)getColumnModel()).getColumn(column);

    columnObj.setPreferredWidth(0);
    columnObj.setMinWidth(0);
    columnObj.setMaxWidth(0);
    columnObj.setResizable(false);
  }


  public void showColumn(String columnName) {
    showColumn(columnName, 100);
  }

  public void showColumn(String columnName, int width) {
    int column = getColumnIndex(columnName);

    showColumn(column, width);
  }

  public void hideColumn(String columnName) {
    int column = getColumnIndex(columnName);

    hideColumn(column);
  }

  /**
   * Exact, case-sensitive match on header text; with duplicate names the last one wins.
   * Integer.MAX_VALUE marks not found and leads to IllegalArgumentException.
   */
  public int getColumnIndex(String columnName) {
    int column = Integer.MAX_VALUE;

    for (int i = 0; i < getColumnCount(); i++) {
      if (getColumnName(i).equals(columnName)) {
        column = i;
      }
    }
    if (column == Integer.MAX_VALUE) {
      throw new IllegalArgumentException("There is no columne.\u3000: " + columnName);
    }

    return column;
  }

  /**
   * Starts the demo on the Swing event thread.
   */
  public static void main(String[] args) {
    SwingUtilities.invokeLater(new ColumnHideTableDemo());
  }
}
