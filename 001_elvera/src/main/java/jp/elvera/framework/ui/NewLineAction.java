package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Alt+Enter in a LineWrapTableCellEditor: a line break at the caret.
 */
final class NewLineAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LineWrapTableCellEditor editor;

	NewLineAction(LineWrapTableCellEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.textArea.replaceSelection("\n");
	}
}
