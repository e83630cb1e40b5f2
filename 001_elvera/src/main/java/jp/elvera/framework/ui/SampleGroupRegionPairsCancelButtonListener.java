/*
 * Hides the window with setVisible(false) instead of disposing it and, unlike the Save listener,
 * leaves its isSaved flag untouched.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel of a SampleGroupRegionPairsWindow: closes the window without saving.
 */
final class SampleGroupRegionPairsCancelButtonListener implements ActionListener {

	private final SampleGroupRegionPairsWindow window;

	SampleGroupRegionPairsCancelButtonListener(SampleGroupRegionPairsWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.setVisible(false);
	}
}
