package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * The selection in the tree of a SaveProfilesWindow: the folder names of the chosen folder are
 * collected again.
 */
class ProfileTreeSelectionListener implements TreeSelectionListener {

    private final SaveProfilesWindow window;

    ProfileTreeSelectionListener(final SaveProfilesWindow window) {
        this.window = window;
    }

    @Override
    public void valueChanged(final TreeSelectionEvent e) {
        this.window.treePath = this.window.tree.getSelectionPath();
        this.window.loadItemNames(NewFolderActionListener.folder(this.window.tree));
        if (this.window.nameField != null) {
            this.window.updateButtons();
        }
    }
}
