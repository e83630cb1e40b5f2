package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The Preview and Save actions of a CorrelationScatterPlotAxisEditor.
 */
final class SelectModels {

	private SelectModels() {
	}

	/**
	 * Tells the preview listeners of the editor (the most recently added first), with the editor as
	 * source, without closing the dialog.
	 */
	static final class PreviewAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private final CorrelationScatterPlotAxisEditor editor;

		PreviewAction(CorrelationScatterPlotAxisEditor editor) {
			super("Preview");
			putValue(Action.SHORT_DESCRIPTION, "Apply changes without closing this window.");
			this.editor = editor;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			ActionListener[] listeners = editor.getListeners(ActionListener.class);
			ActionEvent event = new ActionEvent(editor, e.getID(), e.getActionCommand(), e.getWhen(), e
					.getModifiers());
			for (int i = listeners.length - 1; 0 <= i; i--) {
				listeners[i].actionPerformed(event);
			}
		}
	}

	/**
	 * Closes the dialog; the result is 0.
	 */
	static final class SaveAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private final CorrelationScatterPlotAxisEditor editor;

		SaveAction(CorrelationScatterPlotAxisEditor editor) {
			super("Save");
			putValue(Action.SHORT_DESCRIPTION, "Apply changes and close this window.");
			this.editor = editor;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			editor.returnValue = 0;
			if (editor.dialog != null) {
				editor.dialog.setVisible(false);
			}
		}
	}
}
