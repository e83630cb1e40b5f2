package jp.elvera.framework.ui;

import javax.swing.JTree;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The New Folder button of a SaveTreeWindow: adds a folder of a free name ("New Folder", "New
 * Folder (2)", ...) to the chosen folder and starts editing its name. There a data set, too,
 * stands for itself as the chosen folder.
 */
final class SaveTreeNewFolderActionListener extends NewFolderActionListener {

	SaveTreeNewFolderActionListener(SaveTreeWindow window) {
		super(() -> window.seriesModel, () -> window.tree, SaveTreeNewFolderActionListener::isFolder);
	}

	/**
	 * The folder that the selection stands for: a selected folder or data set itself, else the
	 * parent of the selected node, or the root.
	 */
	static SeriesItemTreeNode folder(JTree tree) {
		return folder(tree, SaveTreeNewFolderActionListener::isFolder);
	}

	private static boolean isFolder(SeriesItemTreeNode node) {
		return node.getKind() == SeriesItemTreeNode.Kind.FOLDER || node.getKind() == SeriesItemTreeNode.Kind.DATASET;
	}
}
