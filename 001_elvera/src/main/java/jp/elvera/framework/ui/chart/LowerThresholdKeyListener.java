package jp.elvera.framework.ui.chart;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * Typing in the lower threshold field of a CorrelationHistogramPanel sets the lower threshold of its
 * model; an empty or unreadable text turns it off.
 */
final class LowerThresholdKeyListener extends KeyAdapter {

	private final CorrelationHistogramPanel panel;

	LowerThresholdKeyListener(CorrelationHistogramPanel panel) {
		this.panel = panel;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (panel.model != null) {
			panel.model.setLowerThreshold(((JTextComponent) e.getSource()).getText());
		}
	}
}
