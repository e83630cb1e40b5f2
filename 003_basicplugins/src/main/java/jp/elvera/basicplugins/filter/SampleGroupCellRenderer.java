/*
 * Table cell renderer that draws any value as a label with its toString text, optionally adds an
 * icon from the look-and-feel defaults, and uses the table's selection or normal colors. One
 * JLabel is reused for every cell, so each call resets its text, icon and colors.
 */
package jp.elvera.basicplugins.filter;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class SampleGroupCellRenderer implements TableCellRenderer {

    private final boolean showIcon;

    private final JLabel label;

    SampleGroupCellRenderer(boolean showIcon) {
	this.showIcon = showIcon;
	this.label = new JLabel();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
	    int row, int column) {
	// A null cell value throws NullPointerException here.
	this.label.setText(value.toString());
	// UIManager.getIcon returns null when the key is not registered, so the cell then has no icon.
	this.label.setIcon(this.showIcon ? UIManager.getIcon("subio.sampleGroundIcon") : null);
	// Opaque is required for the background colors below to be painted.
	this.label.setOpaque(true);
	if (isSelected) {
	    this.label.setBackground(table.getSelectionBackground());
	    this.label.setForeground(table.getSelectionForeground());
	} else {
	    this.label.setBackground(table.getBackground());
	    this.label.setForeground(table.getForeground());
	}
	return this.label;
    }
}
