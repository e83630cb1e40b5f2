package jp.elvera.framework.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in the name field of a SaveMeasurementListWindow updates its buttons.
 */
final class co extends KeyAdapter {

	private final SaveMeasurementListWindow window;

	co(SaveMeasurementListWindow window) {
		this.window = window;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		window.b();
	}
}
