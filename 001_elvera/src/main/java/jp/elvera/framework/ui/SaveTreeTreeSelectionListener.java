package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The selection in the tree of a SaveTreeWindow: the names of the chosen folder are collected
 * again; a selected tree gives its name to the name field.
 */
final class SaveTreeTreeSelectionListener implements TreeSelectionListener {

	private final SaveTreeWindow window;

	SaveTreeTreeSelectionListener(SaveTreeWindow window) {
		this.window = window;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = window.tree.getSelectionPath();
		window.treePath = path;
		if (path != null) {
			SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
			if (node.getKind() == SeriesItemTreeNode.Kind.TREE || node.getKind() == SeriesItemTreeNode.Kind.TREE2D) {
				window.nameField.setText(node.getName());
			}
		}
		SaveTreeWindow.loadNameSets(window, SaveTreeNewFolderActionListener.folder(window.tree));
		window.updateButtons();
	}
}
