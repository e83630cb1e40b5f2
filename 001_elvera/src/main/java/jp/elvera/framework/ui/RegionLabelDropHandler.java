/*
 * Fills in the accept, lookup and drop steps of TreeNodeDropHandler for region tree nodes: the
 * node's ID is looked up in the platform's current region tree, and the region found is set on the
 * label.
 */
package jp.elvera.framework.ui;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * Takes the drop of one region list from a tree onto a RegionLabel.
 */
final class RegionLabelDropHandler extends TreeNodeDropHandler<RegionItemTreeNode, IRegion> {

	private static final long serialVersionUID = 1L;

	private final RegionLabel label;

	RegionLabelDropHandler(RegionLabel label) {
		super(RegionItemTreeNode.class, RegionLabel.logger);
		this.label = label;
	}

	@Override
	boolean accepts(RegionItemTreeNode node) {
		// Folder nodes and any other kinds are refused.
		return node.getKind() == RegionItemTreeNode.Kind.REGION || node.getKind() == RegionItemTreeNode.Kind.VALUED_REGION;
	}

	@Override
	IRegion find(RegionItemTreeNode node) {
		IRegionTree tree = SubioPlatform.getInstance().getRegionManager().getRegionTree();
		// Without a loaded region tree nothing can be resolved, so null is returned.
		return tree == null ? null : tree.getRegion(node.getID());
	}

	@Override
	void drop(IRegion item) {
		label.setRegion(item);
	}
}
