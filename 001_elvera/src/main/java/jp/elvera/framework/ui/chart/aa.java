package jp.elvera.framework.ui.chart;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Leaving the Minor Tick field of a CorrelationScatterPlotAxisEditor applies it to the edited model.
 */
final class aa extends FocusAdapter {

	private final CorrelationScatterPlotAxisEditor editor;

	aa(CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void focusLost(FocusEvent e) {
		editor.applyMinorTick();
	}
}
