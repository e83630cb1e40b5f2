/*
 * After each key release, parses the fringe field as an integer, stores it in the parameter and
 * refreshes the position image.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FringeKeyListener extends KeyAdapter {

    final FindCorrelatedRegionsOverviewPanel panel;

    FringeKeyListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void keyReleased( KeyEvent e ) {
        try {
            int fringe = Integer.parseInt( panel.fringeField.getText() );
            panel.parameter.setFringe( fringe );
            // The image is refreshed only after a successful parse, so it always reflects a fringe
            // the parameter accepted.
            panel.positionImageLabel.setIcon( panel.parameter.getPositionImage() );
        } catch ( NumberFormatException ex ) {
        }
    }

}
