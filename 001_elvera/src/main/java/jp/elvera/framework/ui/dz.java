package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * When a SaveTreeWindow closes, it stops following the lock of the series.
 */
final class dz extends WindowAdapter {

	private final SaveTreeWindow window;

	dz(SaveTreeWindow window) {
		this.window = window;
	}

	@Override
	public void windowClosed(WindowEvent e) {
		window.seriesModel.removePropertyChangeListener("locked", window.lockedChangeListener);
	}
}
