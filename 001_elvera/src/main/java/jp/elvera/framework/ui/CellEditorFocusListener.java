package jp.elvera.framework.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.tree.TreePath;

import jp.elvera.framework.model.ISeries;

/**
 * Renaming a folder in the tree of a SavePathwayWindow: editing ends when the editor loses the
 * focus, and the new name is saved with the tree.
 */
class CellEditorFocusListener extends TreeNameEditListener implements FocusListener {

    private final SavePathwayWindow window;

    CellEditorFocusListener(final SavePathwayWindow window) {
        super(window.tree);
        this.window = window;
    }

    @Override
    void save(final TreePath path) {
        final ISeries series = NewFolderAction.series(this.window);
        if (series != null) {
            series.saveTreeNode();
        }
    }

    @Override
    public void focusGained(final FocusEvent e) {
    }

    @Override
    public void focusLost(final FocusEvent e) {
        EditorFocusListener.stopEditing(this.window.tree);
    }
}
