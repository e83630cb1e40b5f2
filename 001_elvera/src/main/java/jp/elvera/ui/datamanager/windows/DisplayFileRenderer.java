/*
 * Renders a table cell that holds a DefaultListModel of files as a one-row, horizontally scrolling
 * JList inside a scroll pane, or as a blank label when the cell is null. Background and border
 * follow the row's selection state, and new components are built on every call.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class DisplayFileRenderer implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Any non-null value that is not a DefaultListModel throws ClassCastException here; null
        // passes the cast and takes the blank-label branch.
        DefaultListModel listModel = (DefaultListModel) value;

        if (listModel == null) {
            JLabel label = new JLabel();

            if (isSelected) {
                label.setBackground(table.getSelectionBackground());
                // UIManager.getBorder returns null when the key is not registered, which leaves
                // the label with no border.
                label.setBorder(UIManager.getBorder("subio.selectedEditableCellBorder"));
            } else {

                label.setBackground(table.getBackground());
            }

            return label;
        }

        JList displayList = new JList<>(listModel);

        // HORIZONTAL_WRAP with a visible row count of 1 keeps all entries on a single row, so
        // extra files overflow sideways into the scroll pane.
        displayList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        displayList.setVisibleRowCount(1);
        displayList.setCellRenderer(new FileDisplayListRenderer());

        JScrollPane pane = new JScrollPane();

        if (isSelected) {
            displayList.setBackground(table.getSelectionBackground());
            displayList.setBorder(UIManager.getBorder("subio.selectedEditableCellBorder"));
        } else {
            displayList.setBackground(table.getBackground());
            displayList.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        }

        pane.setViewportView(displayList);

        // Only horizontal scrolling is allowed; the bar's height is cut to 5 pixels below, keeping
        // its preferred width, so it fits a single-row cell.
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        JScrollBar scrollBar = pane.getHorizontalScrollBar();
        scrollBar.setPreferredSize(new Dimension(scrollBar.getPreferredSize().width, 5));

        return pane;
    }

}
