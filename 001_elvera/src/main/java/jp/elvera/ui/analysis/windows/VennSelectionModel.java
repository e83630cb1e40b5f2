/*
 * Records, for each Measurement ID, a bitmask of which input lists (at most three) contain it.
 * From these masks it counts the exclusive regions in the layout's input format and tracks which
 * regions are selected. setInputs rebuilds all of this and increments revision. toggle acts only
 * for events carrying the current revision, and getSelectedMeasurements maps the selected masks
 * back to IDs.
 */
package jp.elvera.ui.analysis.windows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Maintains membership masks and explicit Intersection Selections.
 */
final class VennSelectionModel {
    static final int MAX_LISTS = 3;

    static final class Input {
        final String id;
        final String name;
        final Set<String> measurements;

        Input(String id, String name, Collection<String> measurements) {
            this.id = Objects.requireNonNull(id);
            this.name = Objects.requireNonNull(name);
            // Copying removes duplicate IDs, keeps their order, and stops later changes to the
            // caller's collection from reaching the model.
            final LinkedHashSet<String> copy = new LinkedHashSet<>(measurements);
            if (copy.contains(null)) {
                throw new IllegalArgumentException("Null Measurement ID");
            }
            this.measurements = Collections.unmodifiableSet(copy);
        }
    }

    private List<Input> inputs = Collections.emptyList();
    /**
     * Each Measurement ID maps to the OR of the bits of the lists that contain it, in first-seen
     * order.
     */
    private final Map<String, Integer> memberships = new LinkedHashMap<>();
    private final Set<Integer> selectedMasks = new LinkedHashSet<>();
    private int[] counts = new int[1];
    /**
     * Incremented by each setInputs so that region events issued earlier can be recognised as
     * stale.
     */
    private long revision;

    /**
     * Replaces the current inputs, recounts the regions and clears the selection.
     */
    void setInputs(List<Input> next) {
        // Both checks run before any field changes, so a rejected call leaves the model as it was.
        if (next.size() > MAX_LISTS) {
            throw new IllegalArgumentException("At most three Measurement Lists are supported");
        }
        final Set<String> ids = new LinkedHashSet<>();
        for (final Input input : next) {
            if (!ids.add(input.id)) {
                throw new IllegalArgumentException("Duplicate Measurement List");
            }
        }
        inputs = Collections.unmodifiableList(new ArrayList<>(next));
        memberships.clear();
        selectedMasks.clear();
        counts = new int[1 << inputs.size()];
        for (int set = 0; set < inputs.size(); set++) {
            final int bit = 1 << set;
            for (final String id : inputs.get(set).measurements) {
                // Bits accumulate across lists: an ID in lists 0 and 2 ends with mask 1|4 = 5.
                memberships.merge(id, bit, (left, right) -> left | right);
            }
        }
        for (final int mask : memberships.values()) {
            // Each ID adds one to exactly one region, so counts are exclusive, and counts[0] stays
            // 0 because every ID has at least one bit.
            counts[mask]++;
        }
        revision++;
    }

    List<Input> getInputs() {
        return inputs;
    }

    long getRevision() {
        return revision;
    }

    int getCount(int mask) {
        return mask > 0 && mask < counts.length ? counts[mask] : 0;
    }

    int getUnionCount() {
        return memberships.size();
    }

    int[] getCounts() {
        return counts.clone();
    }

    Set<Integer> getSelectedMasks() {
        return Collections.unmodifiableSet(selectedMasks);
    }

    /**
     * Toggles a region only if the event revision is current.
     */
    boolean toggle(int mask, long eventRevision) {
        // Events issued before the latest setInputs are ignored and return false; a mask present
        // is removed, one absent is added.
        if (eventRevision != revision || !validMask(mask)) {
            return false;
        }
        if (!selectedMasks.remove(mask)) {
            selectedMasks.add(mask);
        }
        return true;
    }

    void clearSelection() {
        selectedMasks.clear();
    }

    /**
     * Returns the additive union of the selected Venn Regions.
     */
    Set<String> getSelectedMeasurements() {
        final Set<String> selected = new LinkedHashSet<>();
        // Each ID has exactly one mask, so the selected regions are disjoint and the result is a
        // simple union in first-seen order.
        memberships.forEach((id, mask) -> {
            if (selectedMasks.contains(mask)) {
                selected.add(id);
            }
        });
        return selected;
    }

    private boolean validMask(int mask) {
        // Mask 0, meaning in no list, is never valid; before any inputs counts has length 1, so no
        // mask passes.
        return mask > 0 && mask < counts.length;
    }
}
