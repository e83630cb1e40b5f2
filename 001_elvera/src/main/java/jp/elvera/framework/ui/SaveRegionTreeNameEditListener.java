package jp.elvera.framework.ui;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * Keeps a name edited in the tree of a SaveRegionWindow: a folder name is saved with the tree, a
 * region name with the region.
 */
final class SaveRegionTreeNameEditListener extends TreeNameEditListener {

	SaveRegionTreeNameEditListener(SaveRegionWindow window, JTree tree) {
		super(tree);
	}

	@Override
	void save(TreePath path) {
		IRegionTree regionTree = SubioPlatform.getInstance().getRegionManager().getRegionTree();
		if (path != null && regionTree != null) {
			RegionItemTreeNode node = (RegionItemTreeNode) path.getLastPathComponent();
			if (node.getKind() == RegionItemTreeNode.Kind.FOLDER) {
				regionTree.saveTreeNode();
			} else {
				IRegion region = regionTree.getRegion(node.getID());
				if (region != null && !node.getName().equals(region.getName())) {
					region.setName(node.getName());
					regionTree.saveName(region);
				}
			}
		}
	}
}
