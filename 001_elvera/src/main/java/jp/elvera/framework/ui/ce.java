package jp.elvera.framework.ui;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * Takes the drop of one region list from a tree onto a RegionLabel.
 */
final class ce extends TransferHandler {

	private static final long serialVersionUID = 1L;

	private final RegionLabel label;

	ce(RegionLabel label) {
		this.label = label;
	}

	/**
	 * The dropped node, or null unless exactly one region list node is dropped.
	 */
	private RegionItemTreeNode node(TransferSupport support) {
		try {
			Object data = support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (!(data instanceof TreePath[]) || ((TreePath[]) data).length != 1) {
				return null;
			}
			Object node = ((TreePath[]) data)[0].getLastPathComponent();
			if (!(node instanceof RegionItemTreeNode)) {
				return null;
			}
			RegionItemTreeNode itemNode = (RegionItemTreeNode) node;
			return (itemNode.getKind() == RegionItemTreeNode.Kind.REGION || itemNode.getKind() == RegionItemTreeNode.Kind.VALUED_REGION) ? itemNode : null;
		} catch (UnsupportedFlavorException | IOException e) {
			RegionLabel.logger.log(Level.WARNING, "Failed to read the dropped node.", e);
			return null;
		}
	}

	@Override
	public boolean canImport(TransferSupport support) {
		if (!DnDUtils.canImport(support, DnDUtils.TREE_PATH_ARRAY_FLAVOR)) {
			return false;
		}
		if (node(support) == null) {
			support.setShowDropLocation(false);
			DnDUtils.hideGhost();
			return false;
		}
		// The dragged item stays where it is.
		support.setDropAction(COPY);
		return true;
	}

	@Override
	public boolean importData(TransferSupport support) {
		DnDUtils.hideGhost();
		RegionItemTreeNode itemNode = node(support);
		if (itemNode == null) {
			return false;
		}
		IRegionTree tree = SubioPlatform.getInstance().getRegionManager().getRegionTree();
		IRegion item = tree == null ? null : tree.getRegion(itemNode.getID());
		if (item == null) {
			return false;
		}
		label.setRegion(item);
		return true;
	}
}
