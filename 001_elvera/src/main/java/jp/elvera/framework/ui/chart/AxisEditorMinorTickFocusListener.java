package jp.elvera.framework.ui.chart;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Leaving the Minor Tick field of a CorrelationScatterPlotAxisEditor applies it to the edited model.
 */
final class AxisEditorMinorTickFocusListener extends FocusAdapter {

	private final CorrelationScatterPlotAxisEditor editor;

	AxisEditorMinorTickFocusListener(CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void focusLost(FocusEvent e) {
		editor.applyMinorTick();
	}
}
