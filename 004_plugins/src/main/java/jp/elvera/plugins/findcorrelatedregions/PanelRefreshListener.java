/*
 * Passes every observed property change on to the panel's updateRunState.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Updates the panel's state whenever the observed property changes.
 * 
 */
class PanelRefreshListener implements PropertyChangeListener {

    final FindCorrelatedRegionsOverviewPanel panel;

    PanelRefreshListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // The event itself is not inspected, so this listener fits any source whose changes affect
        // the run state.
        panel.updateRunState();
    }

}
