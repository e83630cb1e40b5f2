package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * When a SaveMeasurementListWindow closes, it stops following the lock of the series.
 */
final class cj extends WindowAdapter {

	private final SaveMeasurementListWindow window;

	cj(SaveMeasurementListWindow window) {
		this.window = window;
	}

	@Override
	public void windowClosed(WindowEvent e) {
		if (window.seriesModel != null && window.lockedChangeListener != null) {
			window.seriesModel.removePropertyChangeListener("locked", window.lockedChangeListener);
		}
	}
}
