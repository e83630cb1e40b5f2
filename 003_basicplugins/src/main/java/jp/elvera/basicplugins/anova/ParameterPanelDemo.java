package jp.elvera.basicplugins.anova;

import javax.swing.JFrame;

/**
 * Shows a {@link ParameterPanel} without an observer in a window of its own.
 */
class ParameterPanelDemo implements Runnable {

	@Override
	public void run() {
		JFrame frame = new JFrame("Parameters");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(new ParameterPanel(null));
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
