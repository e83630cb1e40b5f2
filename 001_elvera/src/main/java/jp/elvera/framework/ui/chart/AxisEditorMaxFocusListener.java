package jp.elvera.framework.ui.chart;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Leaving the Max field of a CorrelationScatterPlotAxisEditor applies it to the edited model.
 */
final class AxisEditorMaxFocusListener extends FocusAdapter {

	private final CorrelationScatterPlotAxisEditor editor;

	AxisEditorMaxFocusListener(CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void focusLost(FocusEvent e) {
		editor.applyMaxScope();
	}
}
