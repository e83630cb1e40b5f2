/*
 * Save action for the extract set: it gives MeasurementAction the current extract ID set and names
 * the saved list with "Extract".
 */
package jp.elvera.basicplugins.filter;

import java.util.Set;

class ExtractAction extends MeasurementAction {
    final FilterPlugin plugin;

    ExtractAction(FilterPlugin plugin) {
        super(plugin, "Extract");
        this.plugin = plugin;
    }

    @Override
    Set getTargetMeasurementIDSet() {
        return plugin.selections.getExtractIDSet();
    }

    @Override
    String getActionName() {
        return "Extract";
    }
}
