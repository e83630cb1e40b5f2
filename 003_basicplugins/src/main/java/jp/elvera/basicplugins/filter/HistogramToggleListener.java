/*
 * Reacts to the Show Histogram checkbox: it suspends or resumes histogram work, shows or hides the
 * panel, repacks the frame so it resizes, and saves the choice so the next FilterPlugin starts the
 * same way.
 */
package jp.elvera.basicplugins.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jp.elvera.basicplugins.BasicPluginsLoader;
import jp.elvera.plugins.common.PluginConfigWrapper;

import org.apache.commons.configuration.PropertiesConfigurationLayout;

class HistogramToggleListener implements ItemListener {

    final FilterPlugin plugin;

    HistogramToggleListener(FilterPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        boolean selected = e.getStateChange() == ItemEvent.SELECTED;
        plugin.histograms.setSuspended(!selected);
        plugin.histogramPanel.setVisible(selected);
        plugin.frame.pack();

        PluginConfigWrapper config = new PluginConfigWrapper(BasicPluginsLoader.instance);
        PropertiesConfigurationLayout layout = config.getConfig().getLayout();
        // The comment and the blank line shape the saved properties file; the key must match the
        // one FilterPlugin reads when it builds its UI.
        layout.setComment("filter.showHistogram", "Show Histogram property for Filter");
        layout.setBlancLinesBefore("filter.showHistogram", 1);
        config.setProperty("filter.showHistogram", Boolean.valueOf(selected));
    }
}
