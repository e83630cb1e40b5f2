package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Tab or Enter in a LineWrapTableCellEditor: ends editing and runs the table's own action of that
 * name (moving to the next cell).
 */
final class SelectNextCellAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LineWrapTableCellEditor editor;
	private final String tableActionName;

	SelectNextCellAction(LineWrapTableCellEditor editor, String tableActionName) {
		this.editor = editor;
		this.tableActionName = tableActionName;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.stopCellEditing();
		if (editor.table == null) {
			return;
		}
		Action action = editor.table.getActionMap().get(tableActionName);
		if (action != null) {
			action.actionPerformed(new ActionEvent(editor.table, ActionEvent.ACTION_PERFORMED, tableActionName));
		}
	}
}
