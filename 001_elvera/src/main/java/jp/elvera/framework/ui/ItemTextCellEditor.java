package jp.elvera.framework.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeCellEditor;

/**
 * The text editor that SeriesItemTreeCellEditor uses for the name of a series item.
 */
class ItemTextCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    ItemTextCellEditor(final DefaultTreeCellEditor owner, final JTextField textField, final JTextField field) {
        super(textField);
    }
}
