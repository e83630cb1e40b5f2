package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Cancel of a CorrelationScatterPlotAxisEditor: closes the dialog; the result is 1.
 */
final class AxisEditorCancelAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final CorrelationScatterPlotAxisEditor editor;

	AxisEditorCancelAction(CorrelationScatterPlotAxisEditor editor) {
		super("Cancel");
		putValue(Action.SHORT_DESCRIPTION, "Discard changes and close this window.");
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.returnValue = 1;
		if (editor.dialog != null) {
			editor.dialog.setVisible(false);
		}
	}
}
