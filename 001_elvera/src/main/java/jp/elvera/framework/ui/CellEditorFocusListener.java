package jp.elvera.framework.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;

/**
 * Renaming a folder in the tree of a SavePathwayWindow: editing ends when the editor loses the
 * focus, and the new name is saved with the tree. The tree takes the new name after its listeners
 * heard of the end of editing, so the work runs afterwards.
 */
class CellEditorFocusListener implements CellEditorListener, FocusListener {

    private final SavePathwayWindow window;

    CellEditorFocusListener(final SavePathwayWindow window) {
        this.window = window;
    }

    @Override
    public void editingStopped(final ChangeEvent e) {
        final TreePath path = this.window.tree.getEditingPath() != null ? this.window.tree.getEditingPath()
                : this.window.tree.getSelectionPath();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final ISeries series = CellEditorFocusListener.this.window.pathway != null
                        ? CellEditorFocusListener.this.window.pathway.getSeries()
                        : (ISeries) SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
                if (series != null) {
                    series.saveTreeNode();
                }
                CellEditorFocusListener.this.window.tree.getSelectionModel().clearSelection();
                CellEditorFocusListener.this.window.tree.setSelectionPath(path);
            }
        });
    }

    @Override
    public void editingCanceled(final ChangeEvent e) {
    }

    @Override
    public void focusGained(final FocusEvent e) {
    }

    @Override
    public void focusLost(final FocusEvent e) {
        EditorFocusListener.stopEditing(this.window.tree);
    }
}
