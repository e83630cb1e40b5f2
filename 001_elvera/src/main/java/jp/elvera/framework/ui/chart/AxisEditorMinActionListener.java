package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enter in the Min field of a CorrelationScatterPlotAxisEditor applies it to the edited model.
 */
final class AxisEditorMinActionListener implements ActionListener {

	private final CorrelationScatterPlotAxisEditor editor;

	AxisEditorMinActionListener(CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.applyMinScope();
	}
}
