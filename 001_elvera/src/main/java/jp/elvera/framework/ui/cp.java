package jp.elvera.framework.ui;

/**
 * The lock of the series enables or disables the buttons of a SaveMeasurementListWindow.
 */
final class cp extends LockedChangeListener {

	cp(SaveMeasurementListWindow window) {
		super(() -> window.nameField, window::b);
	}
}
