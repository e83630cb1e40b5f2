/*
 * Save action for the filter-out set: it supplies the current filter-out ID set, but the saved
 * list's name begins with "Remove" rather than the button's "Filter Out".
 */
package jp.elvera.basicplugins.filter;

import java.util.Set;

class FilterOutAction extends MeasurementAction {
  FilterOutAction(FilterPlugin plugin) {
    super(plugin, "Filter Out");
    this.plugin = plugin;
  }

  final FilterPlugin plugin;

  @Override
  Set getTargetMeasurementIDSet() {
    return plugin.selections.getFilterOutIDSet();
  }

  @Override
  String getActionName() {
    return "Remove";
  }
}
