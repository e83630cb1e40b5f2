/*
 * Button action labelled "Save List" that turns the current threshold selection into a measurement
 * list and opens the platform's save window for it. Points are visited in plotData's ascending
 * coefficient order, so the list keeps that order. Each entry is built from a point's ID and
 * carries its coefficient under the key "Coefficient".
 */
package jp.elvera.basicplugins.anova;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.SaveMeasurementListWindow;

final class SaveListAction extends AbstractAction {
    final ThresholdPanel owner;
    public SaveListAction(ThresholdPanel owner) {
        super("Save List");
        this.owner = owner;
        putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With nothing selected, no list is built and no window opens.
        if (owner.selectedIDSet == null || owner.selectedIDSet.size() == 0) {
            return;
        }
        IMeasurementList list = new DefaultMeasurementList();
        for (MeasurementPoint point : owner.plotData) {
            if (owner.selectedIDSet.contains(point.getId())) {
                IMeasurement measurement = new DefaultMeasurement(point.getId());
                measurement.put("Coefficient", point.getCoefficient());
                list.add(measurement);
            }
        }
        ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
        // The window's owner is the frame containing the panel, and the list is paired with the
        // series the series manager has selected.
        new SaveMeasurementListWindow((JFrame) SwingUtilities.getWindowAncestor(owner), series, list).showWindow();
    }
}
