package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The New Folder button of a SaveProfilesWindow (and, through SaveTreeNewFolderActionListener, of
 * a SaveTreeWindow): adds a folder of a free name ("New Folder", "New Folder (2)", ...) to the
 * chosen folder and starts editing its name.
 */
class NewFolderActionListener implements ActionListener {

    private final Supplier<ISeries> series;

    private final Supplier<JTree> tree;

    private final Predicate<SeriesItemTreeNode> isFolder;

    NewFolderActionListener(final SaveProfilesWindow window) {
        this(() -> window.seriesModel, () -> window.tree, NewFolderActionListener::isFolder);
    }

    /**
     * @param isFolder which selected nodes stand for themselves as the chosen folder
     */
    NewFolderActionListener(final Supplier<ISeries> series, final Supplier<JTree> tree,
            final Predicate<SeriesItemTreeNode> isFolder) {
        this.series = series;
        this.tree = tree;
        this.isFolder = isFolder;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final ISeries seriesModel = this.series.get();
        final JTree tree = this.tree.get();
        if (seriesModel.isLocked()) {
            return;
        }
        final SeriesItemTreeNode folder = folder(tree, this.isFolder);
        final String name = freeName(folder, ISeries.NEW_FOLDER_NAME);
        seriesModel.add(name, AbstractSeries.createPathString(new TreePath(folder.getPath())));
        editNewFolder(tree, folder, name);
    }

    /**
     * A name that no child of the folder has: base, else "base (2)", "base (3)", ...
     */
    static String freeName(final DefaultMutableTreeNode folder, final String base) {
        final String[] names = new String[folder.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) ((DefaultMutableTreeNode) folder.getChildAt(i)).getUserObject();
        }
        return FrameworkUtilities.getUniqueName(base, names);
    }

    /**
     * After a folder of the name was added to the folder: shows the new child in the tree,
     * selects it and starts editing its name.
     */
    static void editNewFolder(final JTree tree, final SeriesItemTreeNode folder, final String name) {
        editNewFolder(tree, folder, name, NewFolderActionListener::isFolder);
    }

    /**
     * After a folder of the name was added to the folder: shows the new child (the first child of
     * the name that isFolder takes) in the tree, selects it and starts editing its name.
     */
    @SuppressWarnings("unchecked")
    static <N extends DefaultMutableTreeNode> void editNewFolder(final JTree tree, final N folder, final String name,
            final Predicate<N> isFolder) {
        // The tree shows the nodes through a model of its own, which the series does not notify.
        ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(folder);
        for (int i = 0; i < folder.getChildCount(); i++) {
            final N child = (N) folder.getChildAt(i);
            if (isFolder.test(child) && name.equals(child.getUserObject())) {
                final TreePath path = new TreePath(child.getPath());
                tree.setSelectionPath(path);
                tree.startEditingAtPath(path);
                return;
            }
        }
    }

    /**
     * The folder that the selection stands for: a selected folder itself, else the parent of the
     * selected node, or the root.
     */
    static SeriesItemTreeNode folder(final JTree tree) {
        return folder(tree, NewFolderActionListener::isFolder);
    }

    /**
     * The folder that the path stands for, as in folder(tree).
     */
    static SeriesItemTreeNode folder(final JTree tree, final TreePath path) {
        return folder(tree, path, NewFolderActionListener::isFolder);
    }

    /**
     * The path string of the folder that the selection stands for (see folder(tree)).
     */
    static String folderPath(final JTree tree) {
        return AbstractSeries.createPathString(new TreePath(folder(tree).getPath()));
    }

    private static boolean isFolder(final SeriesItemTreeNode node) {
        return node.getKind() == SeriesItemTreeNode.Kind.FOLDER;
    }

    /**
     * The folder that the lead selection of the tree stands for: a selected node that isFolder
     * takes itself, else the parent of the selected node, or the root.
     */
    static <N extends TreeNode> N folder(final JTree tree, final Predicate<N> isFolder) {
        return folder(tree, tree.getLeadSelectionPath(), isFolder);
    }

    /**
     * The folder that the path (null for none) stands for: a last node that isFolder takes
     * itself, else the parent of that node, or the root of the tree. A tree selection listener
     * passes the selection path, since the tree updates its lead selection path only after it.
     */
    @SuppressWarnings("unchecked")
    static <N extends TreeNode> N folder(final JTree tree, final TreePath path, final Predicate<N> isFolder) {
        final N root = (N) tree.getModel().getRoot();
        if (path == null) {
            return root;
        }
        final N node = (N) path.getLastPathComponent();
        if (isFolder.test(node)) {
            return node;
        }
        return node.getParent() == null ? root : (N) node.getParent();
    }
}
