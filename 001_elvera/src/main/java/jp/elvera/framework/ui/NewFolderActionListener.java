package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The New Folder button of a SaveProfilesWindow: adds a folder of a free name ("New Folder", "New
 * Folder (2)", ...) to the chosen folder and starts editing its name.
 */
class NewFolderActionListener implements ActionListener {

    private final SaveProfilesWindow window;

    NewFolderActionListener(final SaveProfilesWindow window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (this.window.seriesModel.isLocked()) {
            return;
        }
        final SeriesItemTreeNode folder = folder(this.window.tree);
        final String[] names = new String[folder.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((SeriesItemTreeNode) folder.getChildAt(i)).getName();
        }
        final String name = FrameworkUtilities.getUniqueName(ISeries.NEW_FOLDER_NAME, names);
        this.window.seriesModel.add(name, AbstractSeries.createPathString(new TreePath(folder.getPath())));
        // The tree shows the nodes through a model of its own, which the series does not notify.
        ((DefaultTreeModel) this.window.tree.getModel()).nodeStructureChanged(folder);
        for (int i = 0; i < folder.getChildCount(); i++) {
            final SeriesItemTreeNode child = (SeriesItemTreeNode) folder.getChildAt(i);
            if (child.getKind() == SeriesItemTreeNode.Kind.FOLDER && name.equals(child.getName())) {
                final TreePath path = new TreePath(child.getPath());
                this.window.tree.setSelectionPath(path);
                this.window.tree.startEditingAtPath(path);
                return;
            }
        }
    }

    /**
     * The folder that the selection stands for: a selected folder itself, else the parent of the
     * selected node, or the root.
     */
    static SeriesItemTreeNode folder(final JTree tree) {
        final SeriesItemTreeNode root = (SeriesItemTreeNode) tree.getModel().getRoot();
        final TreePath path = tree.getLeadSelectionPath();
        if (path == null) {
            return root;
        }
        final SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
        if (node.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
            return node;
        }
        return node.getParent() == null ? root : (SeriesItemTreeNode) node.getParent();
    }
}
