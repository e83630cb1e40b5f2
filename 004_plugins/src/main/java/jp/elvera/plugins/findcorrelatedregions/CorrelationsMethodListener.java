/*
 * Copies the correlation method chosen in the panel's combo box into the shared parameter object
 * on every item change.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jp.elvera.framework.model.CorrelationsMethod;

class CorrelationsMethodListener implements ItemListener {

    final FindCorrelatedRegionsOverviewPanel panel;

    CorrelationsMethodListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void itemStateChanged( ItemEvent e ) {
        // The current combo selection is read rather than the event item, so deselect and select
        // events both leave the final choice stored.
        panel.parameter.setCorrelationsMethod( (CorrelationsMethod) panel.correlationCombo.getSelectedItem() );
    }
}
