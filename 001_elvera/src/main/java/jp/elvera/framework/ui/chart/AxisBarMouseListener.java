package jp.elvera.framework.ui.chart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * A double click on an axis of a CorrelationScatterPlotPanel opens its axis settings: Preview shows
 * them at once, Save keeps (and stores) them, Cancel goes back to the former axis.
 */
class AxisBarMouseListener extends MouseAdapter {

	private final CorrelationScatterPlotPanel panel;

	AxisBarMouseListener(CorrelationScatterPlotPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 2) {
			return;
		}
		final boolean horizontal = e.getSource() == panel.horizontalAxisBar;
		SignalAxisModel oldModel = horizontal ? panel.getHorizontalModel() : panel.getVerticalModel();
		final CorrelationScatterPlotAxisEditor editor = new CorrelationScatterPlotAxisEditor(oldModel);
		editor.addPreviewActionListener(event -> set(horizontal, editor.getSelectedModel()));
		int result = editor.showDialog(e.getComponent(), horizontal ? SwingConstants.SOUTH : SwingConstants.WEST);
		if (result == 0) {
			set(horizontal, editor.getSelectedModel());
			panel.saveAxisModel(editor.getSelectedModel(), horizontal);
		} else {
			set(horizontal, oldModel);
		}
	}

	private void set(boolean horizontal, SignalAxisModel model) {
		if (horizontal) {
			panel.setHorizontalModel(model);
		} else {
			panel.setVerticalModel(model);
		}
	}
}
