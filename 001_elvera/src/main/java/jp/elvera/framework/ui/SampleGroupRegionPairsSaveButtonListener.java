package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Save of a SampleGroupRegionPairsWindow: marks the pairs as saved and closes the window.
 */
final class SampleGroupRegionPairsSaveButtonListener implements ActionListener {

	private final SampleGroupRegionPairsWindow window;

	SampleGroupRegionPairsSaveButtonListener(SampleGroupRegionPairsWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.isSaved = true;
		window.setVisible(false);
	}
}
