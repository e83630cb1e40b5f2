package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK and Cancel of a ColorByParameterWindow: OK keeps the chosen parameter, Cancel goes back to
 * the one chosen before; both close the window.
 */
final class ColorByParameterButtonListener implements ActionListener {

	private final ColorByParameterWindow window;

	ColorByParameterButtonListener(ColorByParameterWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == window.okButton) {
			window.saved = true;
		}
		window.setVisible(false);
	}
}
