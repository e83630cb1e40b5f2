package jp.elvera.framework.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in the name field of a SaveRegionWindow updates its buttons.
 */
final class du extends KeyAdapter {

	private final SaveRegionWindow window;

	du(SaveRegionWindow window) {
		this.window = window;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		window.updateButtons();
	}
}
