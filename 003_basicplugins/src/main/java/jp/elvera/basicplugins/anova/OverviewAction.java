/*
 * Button action labelled "< Overview", using the same text as its tooltip; pressing it asks the
 * panel's plugin to show its overview, and does nothing when no plugin is set.
 */
package jp.elvera.basicplugins.anova;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

final class OverviewAction extends AbstractAction {
    final ThresholdPanel owner;
    public OverviewAction(ThresholdPanel owner) {
        super("< Overview");
        this.owner = owner;
        putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.pca != null) {
            owner.pca.showOverview();
        }
    }
}
