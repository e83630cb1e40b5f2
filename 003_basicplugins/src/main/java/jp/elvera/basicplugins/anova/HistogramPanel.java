package jp.elvera.basicplugins.anova;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

@SuppressWarnings("serial")
class HistogramPanel extends JPanel {
	/** original plugin */
	final FindSimilarPatternsPlugin owner;

	/**
	 * constructor
	 * @param owner original plugin
	 */
	HistogramPanel(final FindSimilarPatternsPlugin owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Plotting logic
	 */
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		final int width = this.getWidth();
		final int height = this.getHeight();
		final Graphics2D gra = (Graphics2D) g;
		// set the background as white
		gra.setPaint(Color.WHITE);
		gra.fillRect(0, 0, width - 1, height - 1);
		// plot each measurement correlation
		gra.setPaint(FindSimilarPatternsPlugin.BAR_COLOR);
		// 200 bins over -1..1, each 0.01 wide: 0.9 becomes 1.9 * 100 = bin 190, and exactly 1.0
		// gives 200, clamped into bin 199.
		final int bins = 200;
		final int[] barHeight = new int[bins];
		for (final Iterator resultEntries = this.owner.correlations.entrySet().iterator(); resultEntries
				.hasNext();) {
			final Map.Entry result = (Map.Entry) resultEntries.next();
			final double correlation = ((Float) result.getValue()).floatValue() + 1.0;
			final int index = Math.min((int) (correlation * bins / 2.0), bins - 1);
			barHeight[index]++;
		}
		// the highest bar frequency
		int maxBar = 0;
		for (int frequency : barHeight) {
			maxBar = Math.max(maxBar, frequency);
		}
		// histogram bin width as an image
		final float barWidth = (float) width / bins;
		for (int index = 0, size = barHeight.length; index < size; index++) {
			// left side of a bar
			final float x = (float) width * index / size;
			final float barHeightRatio = (float) barHeight[index] / maxBar;
			final Rectangle2D.Float bar = new Rectangle2D.Float(x, height - (height * barHeightRatio), barWidth, height * barHeightRatio);
			gra.fill(bar);
		}
		// histogram outer frame
		gra.setPaint(Color.BLACK);
		gra.drawRect(0, 0, width - 1, height - 1);
		// border lines
		for (int lineIndex = 1; lineIndex < 10; lineIndex++) {
			final float x = width * (lineIndex / 10f);
			gra.draw(new Line2D.Float(x, 0, x, height));
		}
		// lower threshold area: x: 0 to threshold
		gra.setPaint(FindSimilarPatternsPlugin.SELECTION_COLOR);
		float lower = Float.NaN;
		try {
			// correlation is on -1 to 1 scale
			lower = Float.parseFloat(this.owner.lowerField.getText());
		} catch (NumberFormatException ex) {
			// not a float value - nothing to do
		}
		// Only values strictly inside -1..1 are shaded, e.g. -0.5 on 400 px shades 0 to 100 px.
		if (-1 < lower && lower < 1) {
			// map the -1 to 1 scale onto the panel width
			final float lowerX = (lower + 1) / (float) 2 * width;
			gra
					.fill(new Rectangle2D.Float(0, 0, lowerX, height));
		} else {
			// invalid threshold - nothing to do
			lower = Float.NaN;
		}

		// upper threshold area: x: threshold to 1
		float upper = Float.NaN;
		try {
			// correlation is on -1 to 1 scale
			upper = Float.parseFloat(this.owner.upperField.getText());
		} catch (NumberFormatException ex) {
			// not a float value - nothing to do
		}
		// The upper area runs from the threshold to the right edge, e.g. 0.9 on 400 px shades 380
		// to 400 px.
		if (-1 < upper && upper < 1) {
			// map the -1 to 1 scale onto the panel width
			final float lowerX = (upper + 1) / (float) 2 * width;
			gra.fill(new Rectangle2D.Float(lowerX, 0, width - lowerX, height));
		} else {
			// invalid threshold - nothing to do
			upper = Float.NaN;
		}
	}
}
