/*
 * Holds merge choices for one parent platform and its child platforms: the parent's measurement,
 * annotation and sample-information names, each child's names and selected subsets, and per-name
 * add choices. ColumnMatrix presents annotations or sample information as a table over the parent
 * and included children, keeping each child's selected set in step with the add choices. The
 * choices live in the plan's maps, so a matrix built later reuses earlier decisions.
 * finalMeasurements gives the merged measurement set.
 */
package jp.elvera.ui.datamanager.windows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

import jp.elvera.dto.MergePlatformMeasurementData;

/** Mutable merge state for a parent platform and its child platforms. */
class MergePlatformPlan {
    final String parentID, parentName;
    final Set<String> measurements, annotations, sampleInformation;
    final List<Child> children = new ArrayList<>();
    /**
     * Add choice per name absent from the parent, keyed by name only, so one decision covers every
     * child with that name.
     */
    final Map<String, Boolean> annotationChoices = new HashMap<>(), sampleChoices = new HashMap<>();

    MergePlatformPlan(String id, String name, Collection<String> measurements,
            Collection<String> annotations, Collection<String> sampleInformation) {
        parentID = id;
        parentName = name;
        // Sorted copies with duplicates dropped.
        this.measurements = new TreeSet<>(measurements);
        this.annotations = new TreeSet<>(annotations);
        this.sampleInformation = new TreeSet<>(sampleInformation);
    }

    static class Child {
        final String id, name;
        final Set<String> measurements, annotations, sampleInformation, selectedAnnotations, selectedSampleInformation;
        final int samples, series;
        /**
         * Children start excluded and not adding measurements.
         */
        boolean included = false, addMeasurements = false;
        MergePlatformMeasurementData measurementData;

        Child(String id, String name, Collection<String> measurements, Collection<String> annotations,
                Collection<String> sampleInformation, int samples, int series) {
            this.id = id;
            this.name = name;
            this.measurements = new TreeSet<>(measurements);
            this.annotations = new TreeSet<>(annotations);
            this.sampleInformation = new TreeSet<>(sampleInformation);
            // Every name starts selected, in the TreeSet's sorted order.
            selectedAnnotations = new LinkedHashSet<>(this.annotations);
            selectedSampleInformation = new LinkedHashSet<>(this.sampleInformation);
            this.samples = samples;
            this.series = series;
        }
    }

    /**
     * A new list of included children, in the order of children.
     */
    List<Child> includedChildren() {
        List<Child> result = new ArrayList<>();
        for (Child child : children) if (child.included) result.add(child);
        return result;
    }

    /**
     * New sorted set, inputs unchanged; e.g. {a,b,c} minus {b} is {a,c}, and intersection below
     * gives {b}.
     */
    static Set<String> difference(Collection<String> source, Collection<String> other) {
        Set<String> result = new TreeSet<>(source);
        result.removeAll(other);
        return result;
    }

    static Set<String> intersection(Collection<String> source, Collection<String> other) {
        Set<String> result = new TreeSet<>(source);
        result.retainAll(other);
        return result;
    }

    /**
     * Parent measurements plus those of each included child that adds them; e.g. parent {m1,m2}
     * and child {m2,m3} give {m1,m2,m3}.
     */
    Set<String> finalMeasurements() {
        Set<String> result = new TreeSet<>(measurements);
        for (Child child : includedChildren()) {
            if (child.addMeasurements) {
                result.addAll(child.measurements);
            }
        }
        return result;
    }

    static class ColumnMatrix extends AbstractTableModel {
        final List<String> names;
        final Set<String> parent;
        final List<Child> children;
        final boolean sample;
        private final Map<String, Boolean> choices;

        ColumnMatrix(MergePlatformPlan plan, boolean sample) {
            this.sample = sample;
            parent = sample ? plan.sampleInformation : plan.annotations;
            choices = sample ? plan.sampleChoices : plan.annotationChoices;
            // Fixed when built, so a matrix made before a child is included or excluded does not
            // show the change.
            children = plan.includedChildren();
            Set<String> all = new TreeSet<>(parent);
            for (Child child : children) all.addAll(available(child));
            names = new ArrayList<>(all);
            for (String name : names) {
                // Parent names are always added, so apply(true) re-selects them in every child.
                if (parent.contains(name)) {
                    apply(name, true);
                } else {
                    // A new name defaults to added only if every included child having it still
                    // selects it; e.g. two children share X and one deselected it, giving false.
                    // computeIfAbsent keeps earlier choices.
                    boolean add = choices.computeIfAbsent(name, key -> children.stream()
                            .filter(child -> available(child).contains(key))
                            .allMatch(child -> selected(child).contains(key))).booleanValue();
                    apply(name, add);
                }
            }
        }

        private Set<String> available(Child child) { return sample ? child.sampleInformation : child.annotations; }
        private Set<String> selected(Child child) {
            return sample ? child.selectedSampleInformation : child.selectedAnnotations;
        }
        /**
         * Columns are name, PARENT, one per child, then selection; e.g. 2 children give 5 columns,
         * selection at 4.
         */
        int selectionColumn() { return getColumnCount() - 1; }
        @Override public int getRowCount() { return names.size(); }
        @Override public int getColumnCount() { return 3 + children.size(); }
        @Override public String getColumnName(int column) {
            if (column == 0) return "Column name";
            if (column == 1) return "PARENT";
            return column == selectionColumn() ? "Add to PARENT" : children.get(column - 2).name;
        }
        @Override public Class<?> getColumnClass(int column) {
            return column == selectionColumn() ? Boolean.class : String.class;
        }
        @Override public Object getValueAt(int row, int column) {
            String name = names.get(row);
            if (column == 0) return name;
            if (column == 1) return parent.contains(name) ? "Present" : "-";
            if (column == selectionColumn()) {
                return parent.contains(name) || Boolean.TRUE.equals(choices.get(name));
            }
            Child child = children.get(column - 2);
            if (!available(child).contains(name)) return "-";
            // A child column shows "Common" when the parent also has the name, "-" when the child
            // lacks it.
            return parent.contains(name) ? "Common" : "CHILD only";
        }
        @Override public boolean isCellEditable(int row, int column) {
            // Only selection cells of names absent from the parent can change, which setValueAt
            // and setAll both respect.
            return column == selectionColumn() && !parent.contains(names.get(row));
        }
        @Override public void setValueAt(Object value, int row, int column) {
            if (!isCellEditable(row, column)) return;
            String name = names.get(row);
            boolean add = Boolean.TRUE.equals(value);
            choices.put(name, add);
            apply(name, add);
            fireTableCellUpdated(row, column);
        }
        void setAll(boolean add) {
            for (String name : names) if (!parent.contains(name)) {
                choices.put(name, add);
                apply(name, add);
            }
            fireTableDataChanged();
        }
        /**
         * Adds or removes the name in the selected set of each child having it; other children are
         * left alone.
         */
        private void apply(String name, boolean add) {
            for (Child child : children) {
                if (!available(child).contains(name)) continue;
                if (add) selected(child).add(name);
                else selected(child).remove(name);
            }
        }
    }
}
