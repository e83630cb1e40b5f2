/*
 * After each key release, parses the distance field as an integer and stores it in the parameter.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DistanceKeyListener extends KeyAdapter {

    final FindCorrelatedRegionsOverviewPanel panel;

    DistanceKeyListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void keyReleased( KeyEvent e ) {
        try {
            // Text that is not a whole number, such as "" or "12a", throws here and leaves the
            // previous distance in place.
            int distance = Integer.parseInt( panel.distanceField.getText() );
            panel.parameter.setDistance( distance );
        } catch ( NumberFormatException ex ) {
        }
    }

}
