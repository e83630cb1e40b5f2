/*
 * Mirrors each tree selection change into the window's selectedNode field, null when nothing is
 * selected, and then works out the Set button's state from that field.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * The selection in the tree of a SetByRegionFolderWindow: Set is enabled for a folder only.
 */
class RegionSelectionListener implements TreeSelectionListener {

    private final SetByRegionFolderWindow window;

    RegionSelectionListener(final SetByRegionFolderWindow window) {
        this.window = window;
    }

    @Override
    public void valueChanged(final TreeSelectionEvent e) {
        final TreePath path = this.window.tree.getSelectionPath();
        this.window.selectedNode = path == null ? null : (RegionItemTreeNode) path.getLastPathComponent();
        // A null button is skipped, but the selected node is still recorded.
        if (this.window.setButton != null) {
            // A region or valued-region node, or no selection at all, disables the button.
            this.window.setButton.setEnabled(this.window.selectedNode != null
                    && this.window.selectedNode.getKind() == RegionItemTreeNode.Kind.FOLDER);
        }
    }
}
