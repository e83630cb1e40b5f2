/*
 * Renders both table columns. Float cells are formatted with the shared FORMAT and right-aligned,
 * and NaN shows as blank. Rows whose ID is in selectedIDSet get the look-and-feel
 * "Measurement.selectionColor" background.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class SelectionCellRenderer extends DefaultTableCellRenderer {
    private final Color SELECTED_ID_BACKGROUND_COLOR = (Color) UIManager.get("Measurement.selectionColor");
    final ThresholdPanel owner;
    SelectionCellRenderer(ThresholdPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Float) {
            Float x = (Float) value;
            if (Float.isNaN(x)) {
                setText("");
            } else {
                setText(ThresholdPanel.FORMAT.format(x.floatValue()));
            }
            setHorizontalAlignment(JLabel.RIGHT);
        }
        // Rows in the table's own selection keep the colours set by super. Other rows need their
        // background set either way, because one renderer component is reused for every cell.
        if (!isSelected) {
            if (owner.selectedIDSet.contains(table.getValueAt(row, 0))) {
                setBackground(SELECTED_ID_BACKGROUND_COLOR);
            } else {
                setBackground(Color.white);
            }
        }
        return this;
    }
}
