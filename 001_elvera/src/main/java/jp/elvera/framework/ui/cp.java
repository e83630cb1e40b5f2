package jp.elvera.framework.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The lock of the series enables or disables the buttons of a SaveMeasurementListWindow.
 */
final class cp implements PropertyChangeListener {

	private final SaveMeasurementListWindow window;

	cp(SaveMeasurementListWindow window) {
		this.window = window;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (window.nameField != null) {
			window.b();
		}
	}
}
