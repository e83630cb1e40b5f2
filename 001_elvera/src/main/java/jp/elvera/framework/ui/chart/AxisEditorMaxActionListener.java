package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enter in the Max field of a CorrelationScatterPlotAxisEditor applies it to the edited model.
 */
final class AxisEditorMaxActionListener implements ActionListener {

	private final CorrelationScatterPlotAxisEditor editor;

	AxisEditorMaxActionListener(CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.applyMaxScope();
	}
}
