/*
 * Table over a ColumnMatrix with row sorting, a fixed column order and widths set by each column's
 * role: name, PARENT, one per child, and the final check-box selection column. Header and cell
 * tooltips repeat the text shown, so truncated values remain readable.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

final class MergePlatformColumnTable extends JTable {
    MergePlatformColumnTable(MergePlatformPlan.ColumnMatrix matrix) {
        super(matrix);
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        setAutoCreateRowSorter(true);
        setRowHeight(24);
        setTableHeader(new JTableHeader(getColumnModel()) {
            @Override public String getToolTipText(MouseEvent e) {
                int column = columnAtPoint(e.getPoint());
                return column < 0 ? null : String.valueOf(getColumnModel().getColumn(column).getHeaderValue());
            }
        });
        // Reordering is off because widths and the Boolean check in getToolTipText go by column
        // index.
        getTableHeader().setReorderingAllowed(false);
        for (int i = 0; i < getColumnCount(); i++) {
            TableColumn column = getColumnModel().getColumn(i);
            // Selection column 64 to 120 px, preferred 110; name 230, PARENT 120, each child 210;
            // other minimums 1 px.
            column.setMinWidth(i == matrix.selectionColumn() ? 64 : 1);
            column.setPreferredWidth(i == 0 ? 230 : i == matrix.selectionColumn() ? 110
                    : i == 1 ? 120 : 210);
            if (i == matrix.selectionColumn()) {
                column.setMaxWidth(120);
            }
        }
    }

    @Override public String getToolTipText(MouseEvent e) {
        int row = rowAtPoint(e.getPoint()), column = columnAtPoint(e.getPoint());
        // Check-box cells get no tooltip; outside any row or column returns null.
        if (row < 0 || column < 0 || getColumnClass(column) == Boolean.class) return null;
        Object value = getValueAt(row, column);
        return value == null ? null : value.toString();
    }
}
