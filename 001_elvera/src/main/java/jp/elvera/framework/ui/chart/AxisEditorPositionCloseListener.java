package jp.elvera.framework.ui.chart;

/**
 * Closing the dialog of a CorrelationScatterPlotAxisEditor counts as Cancel (the listener of the
 * second way of showing the dialog; it does what AxisEditorCloseListener does).
 */
final class AxisEditorPositionCloseListener extends AxisEditorCloseListener {

	AxisEditorPositionCloseListener(CorrelationScatterPlotAxisEditor editor) {
		super(editor);
	}
}
