/*
 * Shows or hides the histogram panel when the checkbox toggles, and pauses the histogram maker
 * while the panel is hidden. It also saves the choice, with a comment and a blank line before it,
 * into the plugin's properties.
 */
package jp.elvera.plugins.regionscorefilter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.apache.commons.configuration.PropertiesConfigurationLayout;

class HistogramToggleListener implements ItemListener {
	final RegionScoreFilter filter;

	HistogramToggleListener(RegionScoreFilter app) {
		this.filter = app;
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {
		boolean visible = (ie.getStateChange() == ItemEvent.SELECTED);
		filter.histogramMaker.setPaused(!visible);
		filter.histogramPanel.setVisible(visible);
		// Repacks so the frame resizes to fit the shown or hidden panel.
		filter.frame.pack();

		// update property file
		PropertiesConfigurationLayout layout = filter.config.getConfig()
				.getLayout();
		layout.setComment("regionScoreFilter.showHistogram",
				"Show Histogram property for Region Score Filter");
		layout.setBlancLinesBefore("regionScoreFilter.showHistogram", 1);

		// buildUi reads this key back at startup as the checkbox's initial state.
		filter.config.setProperty("regionScoreFilter.showHistogram", visible);
	}

}
