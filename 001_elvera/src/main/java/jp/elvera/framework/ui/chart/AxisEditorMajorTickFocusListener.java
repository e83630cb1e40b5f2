package jp.elvera.framework.ui.chart;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Leaving the Major Tick field of a CorrelationScatterPlotAxisEditor applies it to the edited model.
 */
final class AxisEditorMajorTickFocusListener extends FocusAdapter {

	private final CorrelationScatterPlotAxisEditor editor;

	AxisEditorMajorTickFocusListener(CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void focusLost(FocusEvent e) {
		editor.applyMajorTick();
	}
}
