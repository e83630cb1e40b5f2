package jp.elvera.basicplugins.filter;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * Accepts exactly one measurement list node dragged from a tree and makes it the model's
 * measurement list.
 */
class MeasurementListDropHandler extends TransferHandler {

	final ManipulationPanel parent;

	MeasurementListDropHandler(ManipulationPanel parent) {
		this.parent = parent;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		if (support.isDrop() && getNode(support) != null) {
			DnDUtils.showGhost(support);
			support.setDropAction(DnDConstants.ACTION_COPY);
			return true;
		}
		return false;
	}

	@Override
	public boolean importData(TransferSupport support) {
		SeriesItemTreeNode node = support.isDrop() ? getNode(support) : null;
		if (node == null) {
			return false;
		}
		// The node ID is resolved in the series selected in the platform, as for the dataset.
		ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
		this.parent.model.setMeasurementList(series.getMeasurementList(node.getID()));
		return true;
	}

	/**
	 * @return the single measurement list node dragged, or null
	 */
	private SeriesItemTreeNode getNode(TransferSupport support) {
		try {
			TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (paths.length != 1) {
				return null;
			}
			SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();
			if (node.getKind() == SeriesItemTreeNode.Kind.MEASUREMENT_LIST
					|| node.getKind() == SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST) {
				return node;
			}
		} catch (UnsupportedFlavorException | IOException e) {
			ManipulationPanel.logger.log(Level.SEVERE, e.getClass().getSimpleName(), e);
		}
		return null;
	}
}
