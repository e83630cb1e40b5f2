package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * The New Folder button of a SaveRegionWindow: adds a folder of a free name ("New Folder", "New
 * Folder (2)", ...) to the chosen folder and starts editing its name.
 */
final class SaveRegionNewFolderActionListener implements ActionListener {

	private final SaveRegionWindow window;

	SaveRegionNewFolderActionListener(SaveRegionWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		RegionItemTreeNode folder = NewFolderActionListener.folder(window.tree, SaveRegionNewFolderActionListener::isFolder);
		String name = NewFolderActionListener.freeName(folder, IRegionTree.NEW_FOLDER_NAME);
		SaveRegionWindow.addNewItem(window, name);
		NewFolderActionListener.editNewFolder(window.tree, folder, name, SaveRegionNewFolderActionListener::isFolder);
	}

	/**
	 * Whether the node is a folder of regions.
	 */
	static boolean isFolder(RegionItemTreeNode node) {
		return node.getKind() == RegionItemTreeNode.Kind.FOLDER;
	}
}
