/*
 * Preview button for the filter-out row: it selects the measurements in the latest filter-out ID
 * set.
 */
package jp.elvera.basicplugins.filter;

import java.util.Set;

class PreviewFilterOutAction extends PreviewAction {
    final FilterPlugin plugin;

    PreviewFilterOutAction(FilterPlugin plugin) {
        super(plugin);
        this.plugin = plugin;
    }

    @Override
    Set getTargetMeasurementIDSet() {
        return plugin.selections.getFilterOutIDSet();
    }
}
