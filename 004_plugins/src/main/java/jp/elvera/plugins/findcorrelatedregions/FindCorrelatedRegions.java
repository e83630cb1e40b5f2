/*
 * Entry point of the correlated-regions action plugin. Each execute starts a new
 * FindCorrelatedRegionsLoader worker and first cancels any worker that has not finished. dispose
 * cancels the worker, then strips the window's listeners before hiding and disposing it.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.Component;
import java.awt.event.WindowListener;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.plugins.common.PluginConfigWrapper;

public class FindCorrelatedRegions implements IActionPlugin {
	static final Logger logger = Logger
			.getLogger(FindCorrelatedRegions.class.getName());

	public static final String PLUGIN_NAME = "Find Correlated Regions";

	FindCorrelatedRegionsWindow window;

	private FindCorrelatedRegionsLoader task;

	final ImageIcon icon;
	final PluginConfigWrapper config;

	public FindCorrelatedRegions(ImageIcon icon,
			PluginConfigWrapper config) {
		this.icon = icon;
		this.config = config;
	}

	public void execute(Object object) {
		// The new run replaces an unfinished one, but cancel does not wait for the old worker to
		// stop.
		if (task != null && !task.isDone()) {
			task.cancel(true);
		}
		task = new FindCorrelatedRegionsLoader(this);
		task.execute();
	}

	public void dispose() {
		if (task != null && !task.isDone()) {
			task.cancel(true);
		}
		task = null;
		if (window != null) {
			// Listeners are removed first so they are not notified by the hide and dispose below.
			for (WindowListener listener : window.getWindowListeners()) {
				window.removeWindowListener(listener);
			}
			window.setVisible(false);
			window.dispose();
			window = null;
		}
	}

	public Component getComponent() {
		return null;
	}

	public String getLabel() {
		return PLUGIN_NAME;
	}

	public Icon getLabelIcon() {
		return this.icon;
	}

	public IPreference getPreference() {
		return null;
	}

	public String getID() {
		return getClass().getName();
	}

}
