package jp.elvera.framework.ui;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * The state of a LineWrapTableCellEditor: the value is the text of its text area, and editing
 * starts on the editor's click count.
 */
final class LineWrapEditorDelegate {

	private final LineWrapTableCellEditor editor;

	LineWrapEditorDelegate(LineWrapTableCellEditor editor) {
		this.editor = editor;
	}

	/**
	 * The edited value.
	 */
	Object getCellEditorValue() {
		return editor.textArea.getText();
	}

	/**
	 * Sets the value to edit; null gives an empty text.
	 */
	void setValue(Object value) {
		editor.textArea.setText(value == null ? "" : value.toString());
	}

	/**
	 * A mouse event starts editing only with enough clicks; other events always do.
	 */
	boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent) {
			return ((MouseEvent) e).getClickCount() >= editor.getClickCountToStart();
		}
		return true;
	}

	boolean shouldSelectCell(EventObject e) {
		return true;
	}

	/**
	 * Stops editing: the editor's listeners take the value.
	 */
	boolean stopCellEditing() {
		ChangeEvent event = new ChangeEvent(editor);
		for (CellEditorListener listener : editor.getCellEditorListeners()) {
			listener.editingStopped(event);
		}
		return true;
	}

	/**
	 * Cancels editing.
	 */
	void cancelCellEditing() {
		ChangeEvent event = new ChangeEvent(editor);
		for (CellEditorListener listener : editor.getCellEditorListeners()) {
			listener.editingCanceled(event);
		}
	}
}
