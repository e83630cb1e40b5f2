/*
 * Builds a frame that holds one HorizontalDisclosurePane on its west side, with a plain label as
 * the view, so that its expand and collapse can be tried by hand.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Shows a sample HorizontalDisclosurePane (its main method).
 */
final class HorizontalDisclosurePaneDemo implements Runnable {

	@Override
	public void run() {
		JFrame frame = new JFrame("HorizontalDisclosurePane");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The three icons are new 12 by 12 images that nothing draws on.
		BufferedImage expanded = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
		BufferedImage collapsed = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
		BufferedImage track = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
		frame.getContentPane().add(new HorizontalDisclosurePane(expanded, collapsed, track, Color.WHITE,
				new JLabel("view")), BorderLayout.WEST);
		frame.setSize(400, 300);
		frame.setVisible(true);
	}
}
