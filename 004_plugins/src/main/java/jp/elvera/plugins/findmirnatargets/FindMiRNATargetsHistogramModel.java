/*
 * Correlation histogram model whose lower and upper thresholds persist in the plugin's shared
 * configuration. Each setter writes the value to the configuration, adds a comment and one blank
 * line before the key in the properties layout, and then hands the value to the superclass. Both
 * constructors read the saved thresholds, so FindMiRNATargetsConfigUtilities must already hold a
 * config wrapper.
 */
package jp.elvera.plugins.findmirnatargets;

import java.util.Map;
import java.util.logging.Logger;

import jp.elvera.framework.ui.chart.AbstractCorrelationHistogramModel;

import org.apache.commons.configuration.PropertiesConfigurationLayout;

public class FindMiRNATargetsHistogramModel extends AbstractCorrelationHistogramModel {

    private static final Logger logger = Logger.getLogger(FindMiRNATargetsHistogramModel.class.getName());

    private static final String lowerThresholdKey = "findMiRNATargets.lowerThreshold";
    private static final String upperThresholdKey = "findMiRNATargets.upperThresholds";

    public FindMiRNATargetsHistogramModel() {
        loadThresholds();
    }

    public FindMiRNATargetsHistogramModel(Map correlationResultMap) {
        // The map values must be Float, because toArray into a Float array rejects any other type;
        // the clone gives the superclass an array separate from the one toArray returned.
        super(((Float[]) correlationResultMap.values().toArray(new Float[0])).clone());
        loadThresholds();
    }

    /**
     * Goes through the overridden setters, so loaded values are written back to the configuration
     * together with their layout comments.
     */
    private void loadThresholds() {
        String values = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(lowerThresholdKey);
        if (values != null)
            setLowerThreshold(parseFloat(values));

        values = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(upperThresholdKey);
        if (values != null)
            setUpperThreshold(parseFloat(values));
    }

    @Override
    public void setLowerThreshold(Float lowerThreshold) {
        // A null threshold is stored as an empty string.
        FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(lowerThresholdKey, (lowerThreshold == null) ? "" : lowerThreshold.toString());
        PropertiesConfigurationLayout layout = FindMiRNATargetsConfigUtilities.getConfigWrapper().getConfig().getLayout();
        String comment = "Histogram Lower Threshold";
        layout.setComment(lowerThresholdKey, comment);
        layout.setBlancLinesBefore(lowerThresholdKey, 1);
        super.setLowerThreshold(lowerThreshold);
    }

    @Override
    public void setUpperThreshold(Float upperThreshold) {
        FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(upperThresholdKey, (upperThreshold == null) ? "" : upperThreshold.toString());
        PropertiesConfigurationLayout layout = FindMiRNATargetsConfigUtilities.getConfigWrapper().getConfig().getLayout();
        String comment = "Histogram Upper Threshold";
        layout.setComment(upperThresholdKey, comment);
        layout.setBlancLinesBefore(upperThresholdKey, 1);
        super.setUpperThreshold(upperThreshold);
    }
}
