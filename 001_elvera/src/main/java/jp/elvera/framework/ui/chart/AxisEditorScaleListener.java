package jp.elvera.framework.ui.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The Log and Linear buttons of a CorrelationScatterPlotAxisEditor switch the scale of the edited
 * model; the fields then show that scale's settings.
 */
final class AxisEditorScaleListener implements ItemListener {

	private final CorrelationScatterPlotAxisEditor editor;

	AxisEditorScaleListener(CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		boolean log = editor.logRadioButton.isSelected();
		if (editor.model.isLog() != log) {
			editor.model.setLog(log);
			editor.loadFromModel();
		}
	}
}
