package jp.elvera.framework.ui;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * Takes the drop of one measurement list from a tree onto a MeasurementListDropLabel.
 */
final class bx extends TransferHandler {

	private static final long serialVersionUID = 1L;

	private final MeasurementListDropLabel label;

	bx(MeasurementListDropLabel label) {
		this.label = label;
	}

	/**
	 * The dropped node, or null unless exactly one measurement list node is dropped.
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
			return itemNode.isKindOfMeasurementList() ? itemNode : null;
		} catch (UnsupportedFlavorException | IOException e) {
			MeasurementListDropLabel.LOGGER.log(Level.WARNING, "Failed to read the dropped node.", e);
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
		IMeasurementList item = series == null ? null : series.getMeasurementList(itemNode.getID());
		if (item == null) {
			return false;
		}
		label.setMeasurementList(item);
		return true;
	}
}
