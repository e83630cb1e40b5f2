package jp.elvera.framework.ui;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * Keeps a name edited in the tree of a SaveProfilesWindow: a folder name is saved with the tree, a
 * profile name with the profile.
 */
class CellEditorListener extends TreeNameEditListener {

    private final SaveProfilesWindow window;

    CellEditorListener(final SaveProfilesWindow window, final JTree tree) {
        super(tree);
        this.window = window;
    }

    @Override
    void save(final TreePath path) {
        if (path != null) {
            final SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
            if (node.getKind() == SeriesItemTreeNode.Kind.PROFILE) {
                final IProfile profile = this.window.seriesModel.getProfile(node.getID());
                if (profile != null && !node.getName().equals(profile.getName())) {
                    ((DefaultProfile) profile).setName(node.getName());
                    this.window.seriesModel.saveName(profile);
                }
            } else {
                this.window.seriesModel.saveTreeNode();
            }
        }
    }
}
