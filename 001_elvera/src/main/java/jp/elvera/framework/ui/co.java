package jp.elvera.framework.ui;

/**
 * Typing in the name field of a SaveMeasurementListWindow updates its buttons.
 */
final class co extends NameKeyListener {

	co(SaveMeasurementListWindow window) {
		super(window::b);
	}
}
