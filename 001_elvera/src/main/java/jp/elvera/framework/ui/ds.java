package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
final class ds implements ActionListener {

	private final SaveRegionWindow window;

	ds(SaveRegionWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == window.cancelButton) {
			window.dispose();
			return;
		}
		if (source == window.nameField && !window.createButton.isEnabled() && !window.overwriteButton.isEnabled()) {
			return;
		}
		String name = window.nameField.getText();
		if (!window.isValidName(name)) {
			return;
		}
		IRegionTree regionTree = SubioPlatform.getInstance().getRegionManager().getRegionTree();
		String folderPath = AbstractRegionTree.createPathString(new TreePath(folder().getPath()));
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
		window.dispose();
	}

	private RegionItemTreeNode folder() {
		RegionItemTreeNode root = (RegionItemTreeNode) window.tree.getModel().getRoot();
		TreePath path = window.tree.getLeadSelectionPath();
		if (path == null) {
			return root;
		}
		RegionItemTreeNode node = (RegionItemTreeNode) path.getLastPathComponent();
		if (node.getKind() == RegionItemTreeNode.Kind.FOLDER) {
			return node;
		}
		return node.getParent() == null ? root : (RegionItemTreeNode) node.getParent();
	}
}
