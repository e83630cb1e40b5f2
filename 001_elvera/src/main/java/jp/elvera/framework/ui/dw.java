package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * The selection in the tree of a SaveRegionWindow: the names of the chosen folder are collected
 * again; a selected region gives its name to the name field when one region is saved.
 */
final class dw implements TreeSelectionListener {

	private final SaveRegionWindow window;

	dw(SaveRegionWindow window) {
		this.window = window;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = window.tree.getSelectionPath();
		window.treePath = path;
		RegionItemTreeNode folder = (RegionItemTreeNode) window.tree.getModel().getRoot();
		if (path != null) {
			RegionItemTreeNode node = (RegionItemTreeNode) path.getLastPathComponent();
			if (node.getKind() == RegionItemTreeNode.Kind.FOLDER) {
				folder = node;
			} else {
				if (node.getParent() != null) {
					folder = (RegionItemTreeNode) node.getParent();
				}
				if (window.regionList == null) {
					window.nameField.setText(node.getName());
				}
			}
		}
		SaveRegionWindow.access$1600(window, folder);
		window.updateButtons();
	}
}
