package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Executes the calculation and updates the results when the button is clicked.
 * 
 */
class RecalculateListener implements ActionListener {

    final FindCorrelatedRegionsOverviewPanel panel;

    RecalculateListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        // A SwingWorker runs only once, so each click needs a new instance.
        new CalculationWorker( panel ).execute();
    }

}
