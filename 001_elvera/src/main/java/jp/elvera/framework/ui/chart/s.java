package jp.elvera.framework.ui.chart;

/**
 * Closing the dialog of a CorrelationScatterPlotAxisEditor counts as Cancel (the listener of the
 * second way of showing the dialog; it does what r does).
 */
final class s extends r {

	s(CorrelationScatterPlotAxisEditor editor) {
		super(editor);
	}
}
