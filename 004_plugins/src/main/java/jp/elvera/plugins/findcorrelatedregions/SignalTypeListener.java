/*
 * Copies the signal type chosen in the combo box into the parameter on every item change.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jp.elvera.framework.model.SignalType;

class SignalTypeListener implements ItemListener {

    final FindCorrelatedRegionsOverviewPanel panel;

    SignalTypeListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void itemStateChanged( ItemEvent e ) {
        // The combo's current selection is read, so the stored value ends on the final choice.
        panel.parameter.setSignalType( (SignalType) panel.signalTypeCombo.getSelectedItem() );
    }

}
