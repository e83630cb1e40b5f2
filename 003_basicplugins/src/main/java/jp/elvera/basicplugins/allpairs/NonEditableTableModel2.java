/*
 * Table model for both chart tabs that rejects editing of every cell, so the shown results change
 * only through setDataVector.
 */
package jp.elvera.basicplugins.allpairs;

import javax.swing.table.DefaultTableModel;

final class NonEditableTableModel2
     extends DefaultTableModel {

    // owner
    final ComparePairsPlugin plugin;

    NonEditableTableModel2(final ComparePairsPlugin plugin) {
        super();
        this.plugin = plugin;
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return false;
    }
}
