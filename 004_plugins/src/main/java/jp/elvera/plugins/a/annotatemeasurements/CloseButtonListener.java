/*
 * Close button handler that disposes its window, which then delivers a closed event to the
 * window's listeners.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener {
	final AnnotateMeasurmentsWindow window;
	
	CloseButtonListener(AnnotateMeasurmentsWindow window) {
		this.window = window;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		this.window.dispose();
	}
}
