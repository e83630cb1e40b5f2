package jp.elvera.basicplugins.filter;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the Filter window disposes the plug-in's state, as Cancel does.
 */
class FilterWindowListener extends WindowAdapter {

	final FilterPlugin plugin;

	FilterWindowListener(FilterPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		plugin.dispose();
	}
}
