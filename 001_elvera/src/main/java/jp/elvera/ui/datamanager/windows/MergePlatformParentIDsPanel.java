/*
 * Lists the parent's measurement IDs in a sortable one-column table under a PARENT border, with a
 * toggle that hides IDs also found in common. A label above shows the current scope and its count.
 * The filter and label are rebuilt on each toggle and once at construction.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

final class MergePlatformParentIDsPanel extends JPanel {
    final JToggleButton parentOnly = new JToggleButton("PARENT only");
    final JTable table;

    MergePlatformParentIDsPanel(Collection<String> parentIDs, Set<String> common) {
        super(new BorderLayout(4, 4));
        setBorder(BorderFactory.createTitledBorder("PARENT"));
        // Rows are read from this copy, so row indexes stay fixed.
        List<String> ids = new ArrayList<>(parentIDs);
        AbstractTableModel model = new AbstractTableModel() {
            @Override public int getRowCount() { return ids.size(); }
            @Override public int getColumnCount() { return 1; }
            @Override public String getColumnName(int column) { return "Measurement ID"; }
            @Override public Class<?> getColumnClass(int column) { return String.class; }
            @Override public Object getValueAt(int row, int column) { return ids.get(row); }
        };
        table = new JTable(model);
        table.setPreferredScrollableViewportSize(new Dimension(240, 240));
        TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<>(model);
        table.setRowSorter(sorter);
        JLabel scope = new JLabel();
        JPanel header = new JPanel(new BorderLayout(4, 4));
        header.add(scope, BorderLayout.CENTER);
        header.add(parentOnly, BorderLayout.EAST);
        add(header, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        // Counted once; e.g. 10 IDs with 4 in common gives "PARENT only (6)" against "All IDs
        // (10)".
        int onlyCount = (int) ids.stream().filter(id -> !common.contains(id)).count();
        Runnable update = () -> {
            // e.getIdentifier() is the model row, so the filter looks up ids by model index
            // whatever the sort order; setting the filter makes the sorter refilter.
            sorter.setRowFilter(new RowFilter<>() {
                @Override public boolean include(Entry<? extends AbstractTableModel, ? extends Integer> e) {
                    String id = ids.get(e.getIdentifier());
                    return !parentOnly.isSelected() || !common.contains(id);
                }
            });
            scope.setText(parentOnly.isSelected() ? "PARENT only (" + onlyCount + ")" : "All IDs (" + ids.size() + ")");
            // Repeats the label text so the full text is available when the label is cut short.
            scope.setToolTipText(scope.getText());
        };
        parentOnly.addActionListener(e -> update.run());
        update.run();
    }
}
