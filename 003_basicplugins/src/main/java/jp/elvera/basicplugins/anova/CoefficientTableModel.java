/*
 * Read-only table model whose coefficient column reports Float, so the table uses the Float
 * renderer for it and the row sorter compares it as numbers.
 */
package jp.elvera.basicplugins.anova;

import javax.swing.table.DefaultTableModel;

class CoefficientTableModel extends DefaultTableModel {
    final ThresholdPanel owner;
    CoefficientTableModel(ThresholdPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // coefficient column
        if (columnIndex == 1) {
            return Float.class;
        }
        return super.getColumnClass(columnIndex);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
