/*
 * Default table model that refuses user editing of every cell, while code can still write cells
 * through setValueAt.
 */
package jp.elvera.plugins.regionscorefilter;

import javax.swing.table.DefaultTableModel;

class NonEditableTableModel extends DefaultTableModel {

    final RegionScoreFilter filter;


    NonEditableTableModel(final RegionScoreFilter filter, final Object[][] data, final Object[] columnNames) {
        super(data, columnNames);

        this.filter = filter;
    }


    @Override
    public boolean isCellEditable(final int row, final int column) {
        return false;
    }

}
