/*
 * Base for the save buttons. On a click it copies each measurement in the settings' list whose ID
 * is in the subclass's target set into a new list, names that list from the filter condition and
 * opens a save window for it. Clicking before execute has loaded a list does nothing.
 */
package jp.elvera.basicplugins.filter;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;

import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.ui.SaveMeasurementListWindow;

abstract class MeasurementAction extends AbstractAction {
    final FilterPlugin plugin;

    MeasurementAction(FilterPlugin plugin, String actionName) {
        super(actionName);
        this.plugin = plugin;
    }

    abstract Set getTargetMeasurementIDSet();

    abstract String getActionName();

    @Override
    public void actionPerformed(ActionEvent e) {
        IMeasurementList measurements = plugin.settings.getMeasurementList();
        if (measurements == null) {
            return;
        }

        DefaultMeasurementList result = new DefaultMeasurementList();
        Set selectionIDSet = getTargetMeasurementIDSet();
        // Streaming the source list keeps its order. Each copy gets the same ID and every
        // key/value entry, so the saved list holds new measurement objects rather than the
        // originals.
        measurements.stream().filter(m -> selectionIDSet.contains(m.getID()))
                .forEach(measurement -> {
                    IMeasurement m = new DefaultMeasurement(measurement.getID());
                    for (Map.Entry<String, Float> entry : measurement.entrySet()) {
                        m.put(entry.getKey(), entry.getValue());
                    }
                    result.add(m);
                });

        result.setName(plugin.describe(getActionName()));
        new SaveMeasurementListWindow(plugin.frame, measurements.getSeries(), result).showWindow();
    }
}
