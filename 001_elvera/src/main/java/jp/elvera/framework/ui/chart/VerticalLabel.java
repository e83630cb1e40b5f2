/*
 * JLabel whose text is drawn a quarter turn counter-clockwise, reading bottom to top, centered in
 * the component.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * The y-axis label of a CorrelationHistogramPanel: its text runs upwards.
 */
final class VerticalLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	VerticalLabel(String text) {
		super(text);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// Width and height of the unrotated label are swapped so layout reserves room for the
		// turned text.
		return new Dimension(size.height, size.width);
	}

	@Override
	protected void paintComponent(Graphics g) {
		String text = getText();
		if (text == null || text.isEmpty()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setFont(getFont());
			g2.setColor(getForeground());
			FontMetrics metrics = g2.getFontMetrics();
			int textWidth = metrics.stringWidth(text);
			// The origin is the rotated baseline start: centered across on the glyph height
			// (ascent minus descent), and down so the text length is centered; height 100 and text
			// width 40 give y 70.
			g2.translate((getWidth() + metrics.getAscent() - metrics.getDescent()) / 2, (getHeight() + textWidth) / 2);
			// A turn of -pi/2 makes the text run upward from that origin.
			g2.rotate(-Math.PI / 2);
			g2.drawString(text, 0, 0);
		} finally {
			g2.dispose();
		}
	}
}
