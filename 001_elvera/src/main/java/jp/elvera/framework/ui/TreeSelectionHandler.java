package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * The selection in the tree of a SavePathwayWindow updates its name field and actions.
 */
class TreeSelectionHandler implements TreeSelectionListener {

    private final SavePathwayWindow window;

    TreeSelectionHandler(final SavePathwayWindow window) {
        this.window = window;
    }

    @Override
    public void valueChanged(final TreeSelectionEvent e) {
        this.window.updateNewFolderAction();
        this.window.updateNameField();
        this.window.updateSaveAction();
        this.window.updateOverwriteAction();
    }
}
