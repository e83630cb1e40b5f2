package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * When a SaveRegionWindow opens, its name field takes the focus with the name selected.
 */
final class dr extends WindowAdapter {

	private final SaveRegionWindow window;

	dr(SaveRegionWindow window) {
		this.window = window;
	}

	@Override
	public void windowOpened(WindowEvent e) {
		window.nameField.requestFocusInWindow();
		window.nameField.selectAll();
	}
}
