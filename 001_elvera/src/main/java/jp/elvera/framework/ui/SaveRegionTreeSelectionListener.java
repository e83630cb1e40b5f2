package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * The selection in the tree of a SaveRegionWindow: the names of the chosen folder are collected
 * again; a selected region gives its name to the name field when one region is saved.
 */
final class SaveRegionTreeSelectionListener implements TreeSelectionListener {

	private final SaveRegionWindow window;

	SaveRegionTreeSelectionListener(SaveRegionWindow window) {
		this.window = window;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = window.tree.getSelectionPath();
		window.treePath = path;
		RegionItemTreeNode node = path == null ? null : (RegionItemTreeNode) path.getLastPathComponent();
		if (node != null && window.regionList == null && !SaveRegionNewFolderActionListener.isFolder(node)) {
			window.nameField.setText(node.getName());
		}
		SaveRegionWindow.loadNameSets(window, NewFolderActionListener.folder(window.tree, path, SaveRegionNewFolderActionListener::isFolder));
		window.updateButtons();
	}
}
