/*
 * Resets the given progress bar to 0, then copies each "progress" property change from the worker
 * it listens to into the bar, ignoring all other properties.
 */
package jp.elvera.plugins.enrichment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JProgressBar;

/**
 * PropertyChangeListener for update JProgressBar
 */
class ProgressBarUpdater implements PropertyChangeListener {

	private final JProgressBar progressBar;

	ProgressBarUpdater(JProgressBar progressBar) {
		super();
		this.progressBar = progressBar;
		this.progressBar.setValue(0);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress".equals(evt.getPropertyName())) {
			// The cast assumes the property carries an Integer.
			int progress = (Integer) evt.getNewValue();
			this.progressBar.setValue(progress);
		}
	}

}
