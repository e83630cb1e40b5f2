package jp.elvera.framework.ui;

/**
 * The lock of the series enables or disables the buttons of a SaveMeasurementListWindow.
 */
final class SaveMeasurementListLockedChangeListener extends LockedChangeListener {

	SaveMeasurementListLockedChangeListener(SaveMeasurementListWindow window) {
		super(() -> window.nameField, window::updateButtons);
	}
}
