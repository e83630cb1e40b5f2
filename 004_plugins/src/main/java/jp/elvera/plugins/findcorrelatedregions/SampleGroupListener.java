/*
 * Lets the user edit the sample-group-to-region pairs for the dataset shown in the panel's label.
 * The parameter's existing pairs are the starting point only when that dataset is the one the
 * parameter already holds. The edited map is stored back only when the window reports it was
 * saved.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.ui.SampleGroupRegionPairsWindow;

class SampleGroupListener implements ActionListener {

    final FindCorrelatedRegionsOverviewPanel panel;

    SampleGroupListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        IDataset dataset = panel.datasetLabel.getDataset();

        Map<String, String> map;
        // The label's dataset must be non-null here. A dataset that differs from the parameter's
        // starts from an empty map instead of pairs stored for another dataset.
        if ( dataset.equals( panel.parameter.getDataset() ) ) {
            map = panel.parameter.getSampleGroupRegionPairs();
        } else {
            map = new HashMap<String, String>();
        }

        SampleGroupRegionPairsWindow frame = new SampleGroupRegionPairsWindow( panel.window, dataset, map );
        frame.pack();
        frame.setLocationRelativeTo( null );
        // isSaved is read right after this call, so the flow relies on setVisible blocking until
        // the user closes the window.
        frame.setVisible( true );
        // Maps of sample-group & region are replaced only if saved.
        if ( frame.isSaved() ) {
            panel.parameter.setSampleGroupRegionPairs( frame.getSampleGroupRegioinMap() );
        }
        // The window is disposed only after its saved map has been read.
        frame.dispose();
    }

}
