package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enter in the Major Tick field of a CorrelationScatterPlotAxisEditor applies it to the edited model.
 */
final class AxisEditorMajorTickActionListener implements ActionListener {

	private final CorrelationScatterPlotAxisEditor editor;

	AxisEditorMajorTickActionListener(CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.applyMajorTick();
	}
}
