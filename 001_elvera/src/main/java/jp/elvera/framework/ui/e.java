package jp.elvera.framework.ui;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * Takes the drop of one data set from a tree onto a DatasetDropLabel.
 */
final class e extends TransferHandler {

	private static final long serialVersionUID = 1L;

	private final DatasetDropLabel label;

	e(DatasetDropLabel label) {
		this.label = label;
	}

	/**
	 * The dropped node, or null unless exactly one data set node is dropped.
	 */
	private SeriesItemTreeNode node(TransferSupport support) {
		try {
			Object data = support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (!(data instanceof TreePath[]) || ((TreePath[]) data).length != 1) {
				return null;
			}
			Object node = ((TreePath[]) data)[0].getLastPathComponent();
			if (!(node instanceof SeriesItemTreeNode)) {
				return null;
			}
			SeriesItemTreeNode itemNode = (SeriesItemTreeNode) node;
			return itemNode.getKind() == SeriesItemTreeNode.Kind.DATASET ? itemNode : null;
		} catch (UnsupportedFlavorException | IOException e) {
			DatasetDropLabel.LOGGER.log(Level.WARNING, "Failed to read the dropped node.", e);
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
		SeriesItemTreeNode itemNode = node(support);
		if (itemNode == null) {
			return false;
		}
		ISeries series = (ISeries) SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
		IDataset item = series == null ? null : series.getDataset(itemNode.getID());
		if (item == null) {
			return false;
		}
		label.setDataset(item);
		return true;
	}
}
