package jp.elvera.framework.ui;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * Keeps a name edited in the tree of a SaveProfilesWindow: a folder name is saved with the tree, a
 * profile name with the profile. The tree takes the new name after its listeners heard of the end
 * of editing, so the work runs afterwards.
 */
class CellEditorListener implements javax.swing.event.CellEditorListener {

    private final SaveProfilesWindow window;

    private final JTree tree;

    CellEditorListener(final SaveProfilesWindow window, final JTree tree) {
        this.window = window;
        this.tree = tree;
    }

    @Override
    public void editingStopped(final ChangeEvent e) {
        final TreePath path = this.tree.getEditingPath() != null ? this.tree.getEditingPath() : this.tree
                .getSelectionPath();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (path != null) {
                    final SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
                    if (node.getKind() == SeriesItemTreeNode.Kind.PROFILE) {
                        final IProfile profile = CellEditorListener.this.window.seriesModel.getProfile(node.getID());
                        if (profile != null && !node.getName().equals(profile.getName())) {
                            ((DefaultProfile) profile).setName(node.getName());
                            CellEditorListener.this.window.seriesModel.saveName(profile);
                        }
                    } else {
                        CellEditorListener.this.window.seriesModel.saveTreeNode();
                    }
                }
                // The selection listener collects the names of the folder again.
                CellEditorListener.this.tree.getSelectionModel().clearSelection();
                CellEditorListener.this.tree.setSelectionPath(path);
            }
        });
    }

    @Override
    public void editingCanceled(final ChangeEvent e) {
    }
}
