package jp.elvera.framework.ui;

/**
 * Typing in the name field of a SaveMeasurementListWindow updates its buttons.
 */
final class SaveMeasurementListNameKeyListener extends NameKeyListener {

	SaveMeasurementListNameKeyListener(SaveMeasurementListWindow window) {
		super(window::updateButtons);
	}
}
