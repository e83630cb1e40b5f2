/*
 * On a click, wraps the panel's current model and parameter in a new details model and asks the
 * window to show it.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowDetailsListener implements ActionListener {

    final FindCorrelatedRegionsOverviewPanel panel;

    ShowDetailsListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        // A fresh details model is built on every click, so each one is made from the model and
        // parameter as they stand at that moment.
        FindCorrelatedRegionsDetailsModel model = new FindCorrelatedRegionsDetailsModel( panel.model, panel.parameter );
        panel.window.showDetails( model );
    }

}
