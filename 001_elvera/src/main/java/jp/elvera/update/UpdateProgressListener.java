package jp.elvera.update;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Shows the progress of an update worker on its {@link UpdateProgressWindow}. SwingWorker fires
 * its "progress" changes on the event dispatch thread.
 */
class UpdateProgressListener implements PropertyChangeListener {
	private final UpdateProgressWindow progressWindow;

	UpdateProgressListener(final UpdateProgressWindow progressWindow) {
		this.progressWindow = progressWindow;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		if ("progress".equals(evt.getPropertyName())) {
			this.progressWindow.setValue((Integer) evt.getNewValue());
		}
	}
}
