/*
 * Preview button for the extract row: it selects the measurements in the latest extract ID set.
 */
package jp.elvera.basicplugins.filter;

import java.util.Set;

class PreviewExtractAction extends PreviewAction {
    final FilterPlugin plugin;

    PreviewExtractAction(FilterPlugin plugin) {
        super(plugin);
        this.plugin = plugin;
    }

    @Override
    Set getTargetMeasurementIDSet() {
        return plugin.selections.getExtractIDSet();
    }
}
