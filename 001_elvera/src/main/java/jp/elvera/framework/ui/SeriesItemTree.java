package jp.elvera.framework.ui;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * A tree of series items. It starts empty (a model is set later), and only folders can be
 * renamed in place.
 */
class SeriesItemTree extends JTree {

    private static final long serialVersionUID = 1L;

    SeriesItemTree() {
        super(new DefaultTreeModel(null));
    }

    @Override
    public boolean isPathEditable(final TreePath path) {
        return super.isPathEditable(path) && path.getLastPathComponent() instanceof SeriesItemTreeNode
                && ((SeriesItemTreeNode) path.getLastPathComponent()).getKind() == SeriesItemTreeNode.Kind.FOLDER;
    }
}
