/*
 * Keeps the histograms in step with the series' measurement selection: each selection change
 * passes the model's current selection to HistogramCollection, while changes of the active item
 * are ignored.
 */
package jp.elvera.basicplugins.filter;

import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;

class SelectionChangeListener implements MeasurementSelectionListener {
    final FilterPlugin plugin;

    SelectionChangeListener(FilterPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void selectionChanged(MeasurementSelectionEvent event) {
        MeasurementSelectionModel model = (MeasurementSelectionModel) event.getSource();
        plugin.histograms.setSelection(model.getSelection());
    }

    @Override
    public void activeChanged(MeasurementSelectionEvent event) {}
}
