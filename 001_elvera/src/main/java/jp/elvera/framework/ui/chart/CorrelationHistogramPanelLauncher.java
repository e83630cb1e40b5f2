/*
 * Opens a frame, which exits the application when closed, showing a histogram panel filled with
 * 1000 made-up correlations.
 */
package jp.elvera.framework.ui.chart;

import java.util.Random;

import javax.swing.JFrame;

/**
 * Shows a CorrelationHistogramPanel of random correlations (its main method).
 */
final class CorrelationHistogramPanelLauncher implements Runnable {

	@Override
	public void run() {
		// The fixed seed gives the same values on every run.
		Random random = new Random(0);
		Float[] values = new Float[1000];
		for (int i = 0; i < values.length; i++) {
			// Gaussian draws are halved and clamped to [-1, 1]: a draw of 2.6 gives 1.3, kept as
			// 1.
			values[i] = (float) Math.max(-1, Math.min(1, random.nextGaussian() / 2));
		}
		AbstractCorrelationHistogramModel model = new AbstractCorrelationHistogramModel(values) {
		};
		JFrame frame = new JFrame("CorrelationHistogramPanel");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(new CorrelationHistogramPanel(model, "Correlation", "Count"));
		frame.setSize(400, 300);
		frame.setVisible(true);
	}
}
