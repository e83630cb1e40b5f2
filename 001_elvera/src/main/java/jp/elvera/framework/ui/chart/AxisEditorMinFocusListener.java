package jp.elvera.framework.ui.chart;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Leaving the Min field of a CorrelationScatterPlotAxisEditor applies it to the edited model.
 */
final class AxisEditorMinFocusListener extends FocusAdapter {

	private final CorrelationScatterPlotAxisEditor editor;

	AxisEditorMinFocusListener(CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void focusLost(FocusEvent e) {
		editor.applyMinScope();
	}
}
