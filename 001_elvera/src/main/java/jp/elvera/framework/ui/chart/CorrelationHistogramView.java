/*
 * Paints the model's histogram inside the border: gray bars scaled to the largest count, shading
 * outside the thresholds, then a black frame. Nothing is painted while the model is null or the
 * inner area is empty.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * The histogram of a CorrelationHistogramPanel: the counts of the model's bins over correlations
 * from -1 to 1, with the selected ranges (below the lower threshold, above the upper one) shaded.
 */
final class CorrelationHistogramView extends JComponent {

	private static final long serialVersionUID = 1L;

	private final CorrelationHistogramPanel panel;

	CorrelationHistogramView(CorrelationHistogramPanel panel) {
		this.panel = panel;
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 20));
		setPreferredSize(new Dimension(200, 100));
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (panel.model == null) {
			return;
		}
		Insets insets = getInsets();
		int x0 = insets.left;
		int y0 = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		if (width <= 0 || height <= 0) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(Color.WHITE);
			g2.fillRect(x0, y0, width, height);

			int[] bars = panel.model.getBarData();
			int max = panel.model.getMaxCount();
			g2.setColor(CorrelationHistogramPanel.DEFAULT_GRAY);
			// Null bar data or a largest count of zero draws no bars, which also keeps the height
			// division below from dividing by zero.
			for (int i = 0; bars != null && max > 0 && i < bars.length; i++) {
				// Bar i spans width*i/n to width*(i+1)/n, computed in long, so bars tile the width
				// without gaps: width 190 and 20 bins put bar 3 at 28 to 38.
				int left = x0 + (int) ((long) width * i / bars.length);
				int right = x0 + (int) ((long) width * (i + 1) / bars.length);
				// With height 70, count 15 and largest count 30 the bar is 35 pixels tall.
				int barHeight = (int) Math.round((double) height * bars[i] / max);
				g2.fillRect(left, y0 + height - barHeight, Math.max(1, right - left), barHeight);
			}

			g2.setColor(CorrelationHistogramPanel.SELECTION_FILL_COLOR);
			Float lower = panel.model.getLowerThreshold();
			if (lower != null) {
				int x = toX(lower, x0, width);
				g2.fillRect(x0, y0, x - x0, height);
			}
			Float upper = panel.model.getUpperThreshold();
			if (upper != null) {
				int x = toX(upper, x0, width);
				g2.fillRect(x, y0, x0 + width - x, height);
			}

			g2.setColor(Color.BLACK);
			g2.drawRect(x0, y0, width - 1, height - 1);
		} finally {
			g2.dispose();
		}
	}

	/**
	 * The x of a correlation, kept within -1 and 1.
	 */
	private static int toX(float value, int x0, int width) {
		float clipped = Math.max(-1f, Math.min(1f, value));
		// Maps -1 to the left edge and 1 to the right: x0 5 and width 190 put 0.5 at 5 +
		// round(0.75 * 190) = 148.
		return x0 + Math.round((clipped + 1f) / 2f * width);
	}
}
