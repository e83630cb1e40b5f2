package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Enter in a field of a CorrelationScatterPlotAxisEditor presses Save.
 */
final class AxisEditorSubmitListener implements ActionListener {

	private final JButton button;

	AxisEditorSubmitListener(JButton button) {
		this.button = button;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		button.doClick(0);
	}
}
