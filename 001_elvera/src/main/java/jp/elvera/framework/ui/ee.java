package jp.elvera.framework.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The lock of the series enables or disables the buttons of a SaveTreeWindow.
 */
final class ee implements PropertyChangeListener {

	private final SaveTreeWindow window;

	ee(SaveTreeWindow window) {
		this.window = window;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (window.nameField != null) {
			window.updateButtons();
		}
	}
}
