package jp.elvera.framework.ui.chart;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the dialog of a CorrelationScatterPlotAxisEditor counts as Cancel.
 */
class AxisEditorCloseListener extends WindowAdapter {

	private final CorrelationScatterPlotAxisEditor editor;

	AxisEditorCloseListener(CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		editor.returnValue = 1;
	}
}
