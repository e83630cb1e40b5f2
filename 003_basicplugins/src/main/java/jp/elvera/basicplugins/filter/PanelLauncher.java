package jp.elvera.basicplugins.filter;

import javax.swing.JFrame;

/**
 * Shows a {@link ManipulationPanel} over a new, empty model in a window of its own.
 */
class PanelLauncher implements Runnable {

	@Override
	public void run() {
		JFrame frame = new JFrame("Filter");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(new ManipulationPanel(new FilterSettings()));
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
