package jp.elvera.framework.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeCellEditor;

/**
 * The text editor that RegionItemTreeCellEditor uses for the name of a region item.
 */
final class RegionItemTextCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	RegionItemTextCellEditor(DefaultTreeCellEditor owner, JTextField textField, JTextField field) {
		super(textField);
	}
}
