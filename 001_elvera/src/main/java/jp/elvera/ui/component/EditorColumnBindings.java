/*
 * Reorders and resizes a JTable's columns so they follow a requested list of SelectableColumnModel
 * entries, binding each view column and its model column to one entry. synchronize first checks
 * the column count, then gives each model column whose identifier is not yet a
 * SelectableColumnModel one of the requested entries the table does not know, pairing them in
 * order. It then walks the requested list, moving each matching column into place and setting its
 * header, identifiers and widths. The caller's current list is replaced only after every entry has
 * been placed.
 */
package jp.elvera.ui.component;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.UndoableTableModel;

/** Keeps editor table headers and model identities in the same order. */
public final class EditorColumnBindings {
    private EditorColumnBindings() {
    }

    /**
     * Builds new SelectableColumnModel objects with the same ID, name and selection, so the
     * returned list holds none of the input's entry objects.
     */
    public static List<SelectableColumnModel> copyColumns(List<SelectableColumnModel> columns) {
        List<SelectableColumnModel> copy = new ArrayList<>(columns.size());
        for (SelectableColumnModel column : columns) {
            copy.add(new SelectableColumnModel(column.getID(), column.getName(), column.isSelected()));
        }
        return copy;
    }

    /**
     * Applies {@code requested} order and sizing; returns the total width of the selected columns,
     * or -1 if the column count does not match the table.
     */
    public static int synchronize(JTable table, List<SelectableColumnModel> current, List<SelectableColumnModel> requested) {
        // Works on fresh copies, so the objects bound as identifiers below are never the caller's
        // requested entries.
        List<SelectableColumnModel> desired = copyColumns(requested);
        // A count mismatch returns -1 before the table or current is touched.
        if (table.getColumnCount() != desired.size()) {
            return -1;
        }
        UndoableTableModel model = (UndoableTableModel) table.getModel();
        // known gets the IDs already bound; unbound gets, in view order, the model indexes whose
        // identifier is not a SelectableColumnModel.
        Set<String> known = new HashSet<>();
        List<Integer> unbound = new ArrayList<>();
        for (int view = 0; view < table.getColumnCount(); view++) {
            int index = table.convertColumnIndexToModel(view);
            Object identifier = model.getColumnIdentifier(index);
            if (identifier instanceof SelectableColumnModel column) {
                known.add(column.getID());
            } else {
                unbound.add(index);
            }
        }
        // The i-th requested entry with an unknown ID is paired with the i-th unbound column; e.g.
        // columns bound to A and C plus one unbound column, requested A,B,C, gives B to the
        // unbound column.
        List<SelectableColumnModel> added = desired.stream().filter(wanted -> !known.contains(wanted.getID())).toList();
        if (unbound.size() != added.size()) {
            throw new IllegalStateException("Editor column identities do not match the table");
        }
        for (int i = 0; i < unbound.size(); i++) {
            Object previous = model.getColumnIdentifier(unbound.get(i));
            // A provisional ColumnModel identifier takes the new ID, so anything still holding
            // that object sees the same ID.
            if (previous instanceof ColumnModel provisional) {
                provisional.setID(added.get(i).getID());
            }
            model.setColumnIdentifier(unbound.get(i),added.get(i));
        }

        // A duplicate ID throws partway through, after earlier columns were already moved, and
        // current is left unchanged.
        Set<String> unique = new HashSet<>();
        int width = 0;
        for (int target = 0; target < desired.size(); target++) {
            SelectableColumnModel column = desired.get(target);
            if (!unique.add(column.getID())) {
                throw new IllegalStateException("Duplicate editor Column ID: " + column.getID());
            }
            int source = -1;
            // The search starts at target because the slots before it already hold earlier
            // entries; e.g. view B,A,C with request A,B,C finds A at 1 and moves it to 0.
            for (int view = target; view < table.getColumnCount(); view++) {
                Object identifier = model.getColumnIdentifier(table.convertColumnIndexToModel(view));
                if (identifier instanceof SelectableColumnModel existing
                        && Objects.equals(existing.getID(), column.getID())) {
                    source = view;
                    break;
                }
            }
            if (source < 0) {
                throw new IllegalStateException("Missing editor Column ID: " + column.getID());
            }
            table.moveColumn(source, target);
            TableColumn viewColumn = table.getColumnModel().getColumn(target);
            viewColumn.setIdentifier(column);
            viewColumn.setHeaderValue(column.getName());
            model.setColumnIdentifier(viewColumn.getModelIndex(), column);
            boolean selected = column.isSelected();
            // Unselected columns get zero minimum, maximum and width and cannot be resized, so
            // they stay in the model but take no space; selected ones start at 75 px with a 15 px
            // minimum.
            viewColumn.setMaxWidth(selected ? Integer.MAX_VALUE : 0);
            viewColumn.setMinWidth(selected ? 15 : 0);
            viewColumn.setPreferredWidth(selected ? 75 : 0);
            viewColumn.setWidth(selected ? 75 : 0);
            viewColumn.setResizable(selected);
            // The result counts 75 px per selected column, e.g. 3 selected out of 5 gives 225,
            // whatever widths the user sets later.
            if (selected) {
                width += 75;
            }
        }
        current.clear();
        current.addAll(desired);
        return width;
    }
}
