/*
 * Responds to a dataset change by storing the label's dataset in the parameter. It then enables
 * and programmatically clicks the associate button so that button's action runs at once.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.model.IDataset;

class DatasetChangeListener implements PropertyChangeListener {

    final FindCorrelatedRegionsOverviewPanel panel;

    DatasetChangeListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        IDataset dataset = panel.datasetLabel.getDataset();
        panel.parameter.setDataset( dataset );
        // The button is enabled first because Swing does not fire an action from a disabled
        // button.
        panel.associateButton.setEnabled( true );
        panel.associateButton.doClick();
    }

}
