/*
 * Correlation histogram model whose lower and upper thresholds are kept in the plugin config. On
 * construction, both thresholds are read from their config keys, falling back to no lower
 * threshold and an upper threshold of 0.9. Each setter first writes the value under its key, with
 * a comment line and one blank line before it, and then hands the value to the base class. A null
 * threshold is stored as an empty string.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.util.Map;
import java.util.logging.Logger;

import jp.elvera.framework.ui.chart.AbstractCorrelationHistogramModel;
import jp.elvera.plugins.common.PluginConfigWrapper;

import org.apache.commons.configuration.PropertiesConfigurationLayout;

public class FindCorrelatedRegionsHistogramModel extends
		AbstractCorrelationHistogramModel {
	private static final Logger logger = Logger
			.getLogger(FindCorrelatedRegionsHistogramModel.class.getName());
	private static final String LOWER_THRESHOLD_KEY = "findCorrelatedRegions.lowerThreshold";
	private static final String UPPER_THRESHOLD_KEY = "findCorrelatedRegions.upperThresholds";

	public static final Float DEFAULT_LOWER_THRESHOLD = null;
	public static final Float DEFAULT_UPPER_THRESHOLD = 0.9f;

	private PluginConfigWrapper config;

	public FindCorrelatedRegionsHistogramModel(PluginConfigWrapper config) {
		this.config = config;
		loadThresholds();
	}

	public FindCorrelatedRegionsHistogramModel(Map corMap,
			PluginConfigWrapper config) {
		// The correlation values of the map become the histogram data; only the map's values are
		// used, not its keys.
		super(((Float[]) corMap.values().toArray(new Float[0])).clone());
		this.config = config;
		loadThresholds();
	}

	/**
	 * Loading goes through the overridden setters, so every loaded or default value is also
	 * written back to the config.
	 */
	private void loadThresholds() {
		String lowerThresholdStr = config
				.getString(LOWER_THRESHOLD_KEY);
		if (lowerThresholdStr != null) {
			setLowerThreshold(parseFloat(lowerThresholdStr));
		} else {
			setLowerThreshold(DEFAULT_LOWER_THRESHOLD);
		}
		String upperThresholdStr = config
				.getString(UPPER_THRESHOLD_KEY);
		if (upperThresholdStr != null) {
			setUpperThreshold(parseFloat(upperThresholdStr));
		} else {
			setUpperThreshold(DEFAULT_UPPER_THRESHOLD);
		}
	}

	@Override
	public void setLowerThreshold(Float lowerThreshold) {
		// Null means no threshold and is written as an empty string.
		config.setProperty(LOWER_THRESHOLD_KEY,
				lowerThreshold == null ? "" : lowerThreshold.toString());
		PropertiesConfigurationLayout layout = config.getConfig().getLayout();
		layout.setComment(LOWER_THRESHOLD_KEY, "Histogram Lower Threshold");
		layout.setBlancLinesBefore(LOWER_THRESHOLD_KEY, 1);
		super.setLowerThreshold(lowerThreshold);
	}

	@Override
	public void setUpperThreshold(Float upperThreshold) {
		config.setProperty(UPPER_THRESHOLD_KEY,
				upperThreshold == null ? "" : upperThreshold.toString());
		PropertiesConfigurationLayout layout = config.getConfig().getLayout();
		layout.setComment(UPPER_THRESHOLD_KEY, "Histogram Upper Threshold");
		layout.setBlancLinesBefore(UPPER_THRESHOLD_KEY, 1);
		super.setUpperThreshold(upperThreshold);
	}
}
