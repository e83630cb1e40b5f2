package jp.elvera.framework.ui.chart;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * Typing in the upper threshold field of a CorrelationHistogramPanel sets the upper threshold of its
 * model; an empty or unreadable text turns it off.
 */
final class UpperThresholdKeyListener extends KeyAdapter {

	private final CorrelationHistogramPanel panel;

	UpperThresholdKeyListener(CorrelationHistogramPanel panel) {
		this.panel = panel;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (panel.model != null) {
			panel.model.setUpperThreshold(((JTextComponent) e.getSource()).getText());
		}
	}
}
