/*
 * Builds a measurement list from the model's selected measurements and names it after the
 * histogram's thresholds. It then opens a save window for that list under the series of the
 * parameter's current measurement list.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.ICorrelationHistogramModel;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.ui.SaveMeasurementListWindow;

class SaveListListener implements ActionListener {

    final FindCorrelatedRegionsOverviewPanel panel;

    SaveListListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        ICorrelationHistogramModel histogramModel = panel.histogramPanel.getModel();
        // The returned list is cast to DefaultMeasurementList in order to name it, so any other
        // implementation would throw ClassCastException.
        IMeasurementList newList = panel.model.getSelectedMeasurements();
        ( (DefaultMeasurementList) newList ).setName( buildSeriesName( histogramModel ) );

        // The parameter must already hold a measurement list, because its series is passed to the
        // save window.
        SaveMeasurementListWindow saveMeasurementListWindow = new SaveMeasurementListWindow( panel.window,
                panel.parameter.getMeasurementList().getSeries(), newList );
        saveMeasurementListWindow.showWindow();
    }

    /**
     * Appends a suffix describing the thresholds that are set. For example, lower 0.5 and upper
     * 0.8 give "Correlation to Region(<0.5 or >0.8)", and only a lower threshold of 0.5 gives
     * "Correlation to Region(<0.5)".
     */
    private String buildSeriesName( ICorrelationHistogramModel histogramModel ) {
        Float lowerThreshold = histogramModel.getLowerThreshold();
        Float upperThreshold = histogramModel.getUpperThreshold();
        StringBuilder sb = new StringBuilder().append( "Correlation to Region" );
        if ( lowerThreshold != null ) {
            if ( upperThreshold != null ) {
                sb.append( String.format( "(<%s or >%s)", lowerThreshold, upperThreshold ) );
            } else {
                sb.append( String.format( "(<%s)", lowerThreshold ) );
            }
        } else {
            // With neither threshold set, nothing is appended and the name is just the prefix.
            if ( upperThreshold != null ) {
                sb.append( String.format( "(>%s)", upperThreshold ) );
            }
        }
        return sb.toString();
    }

}
