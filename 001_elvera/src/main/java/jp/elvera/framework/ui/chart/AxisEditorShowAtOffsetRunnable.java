package jp.elvera.framework.ui.chart;

import java.awt.Component;
import java.awt.Point;

/**
 * Shows a CorrelationScatterPlotAxisEditor at an offset on the event dispatch thread and keeps its
 * result.
 */
final class AxisEditorShowAtOffsetRunnable implements Runnable {

	private final CorrelationScatterPlotAxisEditor editor;
	private final int[] results;
	private final Component parent;
	private final Point offset;

	AxisEditorShowAtOffsetRunnable(CorrelationScatterPlotAxisEditor editor, int[] results, Component parent, Point offset) {
		this.editor = editor;
		this.results = results;
		this.parent = parent;
		this.offset = offset;
	}

	@Override
	public void run() {
		results[0] = editor.showDialog(parent, offset);
	}
}
