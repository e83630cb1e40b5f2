package jp.elvera.framework.ui.chart;

import javax.swing.JFrame;

/**
 * Shows an empty ColorByParameterWindow (its main method).
 */
final class ColorByParameterWindowLauncher implements Runnable {

	@Override
	public void run() {
		new ColorByParameterWindow((JFrame) null, null).setVisible(true);
	}
}
