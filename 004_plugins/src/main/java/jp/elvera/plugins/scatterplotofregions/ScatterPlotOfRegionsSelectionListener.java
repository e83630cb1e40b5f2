/*
 * Keeps the graph panel in step with a shared selection model. Selection changes are copied in
 * through syncSelection unless the panel is applying a selection itself. Active-entry changes
 * always go to syncActiveEntry.
 */
package jp.elvera.plugins.scatterplotofregions;

import jp.elvera.framework.event.BiologicalEntrySelectionEvent;
import jp.elvera.framework.event.BiologicalEntrySelectionListener;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;

/**
 * Listener for selection changes.
 */
class ScatterPlotOfRegionsSelectionListener implements BiologicalEntrySelectionListener {
    final ScatterPlotOfRegionsGraphPanel graphPanel;

    ScatterPlotOfRegionsSelectionListener(ScatterPlotOfRegionsGraphPanel panel) {
        graphPanel = panel;
    }

    @Override
    public void selectionChanged(BiologicalEntrySelectionEvent e) {
        // avoiding the feedback loop
        if (graphPanel.selecting) {
            return;
        }

        // The panel reads the new state from the model itself, not from the event.
        BiologicalEntrySelectionModel model = (BiologicalEntrySelectionModel) e.getSource();
        graphPanel.syncSelection(model);
    }

    @Override
    public void activeChanged(BiologicalEntrySelectionEvent e) {
        BiologicalEntrySelectionModel model = (BiologicalEntrySelectionModel) e.getSource();
        graphPanel.syncActiveEntry(model);
    }
}
