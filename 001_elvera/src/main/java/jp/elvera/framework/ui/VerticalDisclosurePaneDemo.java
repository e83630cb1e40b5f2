package jp.elvera.framework.ui;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Shows a sample VerticalDisclosurePane (its main method).
 */
final class VerticalDisclosurePaneDemo implements Runnable {

	@Override
	public void run() {
		JFrame frame = new JFrame("VerticalDisclosurePane");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(new VerticalDisclosurePane("Title", new JLabel("view")), BorderLayout.NORTH);
		frame.setSize(400, 300);
		frame.setVisible(true);
	}
}
