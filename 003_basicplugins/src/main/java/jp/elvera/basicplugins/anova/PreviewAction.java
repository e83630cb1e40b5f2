/*
 * Button action labelled "Preview" that passes the panel's current selectedIDSet to the
 * measurement selection model of the series the platform's series manager has selected; with no
 * series selected it does nothing.
 */
package jp.elvera.basicplugins.anova;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;

final class PreviewAction extends AbstractAction {
    final ThresholdPanel owner;
    public PreviewAction(ThresholdPanel owner) {
        super("Preview");
        this.owner = owner;
        putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
        if (series != null) {
            series.getMeasurementSelectionModel().select(owner.selectedIDSet);
        }
    }
}
