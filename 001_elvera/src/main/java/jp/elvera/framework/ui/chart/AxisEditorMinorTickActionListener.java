package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enter in the Minor Tick field of a CorrelationScatterPlotAxisEditor applies it to the edited model.
 */
final class AxisEditorMinorTickActionListener implements ActionListener {

	private final CorrelationScatterPlotAxisEditor editor;

	AxisEditorMinorTickActionListener(CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.applyMinorTick();
	}
}
