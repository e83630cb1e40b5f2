/*
 * On a change in the position combo box, stores the chosen RegionPosition, refreshes the position
 * image and sets whether the distance field is enabled.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PositionListener implements ItemListener {

    final FindCorrelatedRegionsOverviewPanel panel;

    PositionListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void itemStateChanged( ItemEvent e ) {
        panel.parameter.setPositionOfRegions( (RegionPosition) panel.positionCombo.getSelectedItem() );
        panel.positionImageLabel.setIcon( panel.parameter.getPositionImage() );
        // The position is read back from the parameter, and the distance field stays editable for
        // every position except OVERLAPPING.
        panel.distanceField.setEnabled( panel.parameter.getPositionOfRegions() != RegionPosition.OVERLAPPING );
    }
}
