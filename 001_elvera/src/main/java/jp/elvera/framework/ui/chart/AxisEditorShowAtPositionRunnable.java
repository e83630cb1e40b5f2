package jp.elvera.framework.ui.chart;

import java.awt.Component;

/**
 * Shows a CorrelationScatterPlotAxisEditor beside its parent on the event dispatch thread and
 * keeps its result.
 */
final class AxisEditorShowAtPositionRunnable implements Runnable {

	private final CorrelationScatterPlotAxisEditor editor;
	private final int[] results;
	private final Component parent;
	private final int position;

	AxisEditorShowAtPositionRunnable(CorrelationScatterPlotAxisEditor editor, int[] results, Component parent, int position) {
		this.editor = editor;
		this.results = results;
		this.parent = parent;
		this.position = position;
	}

	@Override
	public void run() {
		results[0] = editor.showDialog(parent, position);
	}
}
