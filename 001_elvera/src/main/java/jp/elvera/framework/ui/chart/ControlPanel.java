/*
 * Paints a white side panel with up to two text lines: the selection model's name in bold, when
 * the model and its name exist, and below it the panel's correlation in the shared fraction
 * format.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * The side panel of a CorrelationScatterPlotPanel: the name of the shown pair and its correlation.
 */
class ControlPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final CorrelationScatterPlotPanel panel;

	ControlPanel(CorrelationScatterPlotPanel panel) {
		this.panel = panel;
		setOpaque(true);
		setBackground(Color.WHITE);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Changes go to a copy of the graphics, disposed in finally, so font, color and hint do
		// not leak to other painting.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setColor(Color.BLACK);
			Font font = getFont();
			int line = g2.getFontMetrics(font).getHeight();
			// The first baseline is one line height plus a 5-pixel margin from the top; a drawn
			// name pushes the correlation one line lower.
			int y = line + 5;
			if (panel.selectionModel != null && panel.selectionModel.getName() != null) {
				g2.setFont(font.deriveFont(Font.BOLD));
				g2.drawString(panel.selectionModel.getName(), 5, y);
				y += line;
			}
			g2.setFont(font);
			g2.drawString("Correlation: " + CorrelationScatterPlotPanel.FRACTION_FORMAT.format(panel.correlation), 5, y);
		} finally {
			g2.dispose();
		}
	}
}
