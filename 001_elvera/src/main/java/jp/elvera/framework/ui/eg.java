package jp.elvera.framework.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in the name field of a SaveTreeWindow updates its buttons.
 */
final class eg extends KeyAdapter {

	private final SaveTreeWindow window;

	eg(SaveTreeWindow window) {
		this.window = window;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		window.updateButtons();
	}
}
