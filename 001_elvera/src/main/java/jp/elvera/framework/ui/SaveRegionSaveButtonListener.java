package jp.elvera.framework.ui;

import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.AbstractRegionTree;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * The buttons of a SaveRegionWindow. Create and Overwrite (and Enter in the name field, when one of
 * them is enabled) save the region under the name into the chosen folder: the selected folder, or
 * the folder of the selected item, or the root. A list of regions goes into a folder of that name.
 * Cancel closes the window.
 */
final class SaveRegionSaveButtonListener extends SaveButtonListener {

	private final SaveRegionWindow window;

	SaveRegionSaveButtonListener(SaveRegionWindow window) {
		super(window, () -> window.cancelButton, () -> window.nameField, () -> window.createButton,
				() -> window.overwriteButton);
		this.window = window;
	}

	@Override
	boolean isValidName(String name) {
		return window.isValidName(name);
	}

	@Override
	void save(String name) {
		IRegionTree regionTree = SubioPlatform.getInstance().getRegionManager().getRegionTree();
		RegionItemTreeNode folder = NewFolderActionListener.folder(window.tree, SaveRegionNewFolderActionListener::isFolder);
		String folderPath = AbstractRegionTree.createPathString(new TreePath(folder.getPath()));
		if (window.regionList != null) {
			regionTree.add(name, folderPath);
			String path = folderPath + "//" + name;
			for (Object region : window.regionList) {
				regionTree.add((IRegion) region, path);
			}
		} else {
			window.region.setName(name);
			regionTree.add(window.region, folderPath);
		}
	}
}
