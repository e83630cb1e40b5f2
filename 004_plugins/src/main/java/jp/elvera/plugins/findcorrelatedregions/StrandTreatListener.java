/*
 * On a change of the strand radio buttons, sets the strand treatment in the parameter and
 * refreshes the position image.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jp.elvera.plugins.analysis.StrandTreat;

class StrandTreatListener implements ItemListener {

    final FindCorrelatedRegionsOverviewPanel panel;

    StrandTreatListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void itemStateChanged( ItemEvent e ) {
        // Any state other than the consider button being selected maps to IGNORE. The image is
        // refreshed afterwards because it depends on the treatment.
        panel.parameter.setStrandTreat( panel.considerRadio.isSelected() ? StrandTreat.CONSIDER : StrandTreat.IGNORE );
        panel.positionImageLabel.setIcon( panel.parameter.getPositionImage() );
    }

}
