/*
 * Lets the user drop exactly one dataset node from the series tree onto the panel's dataset field.
 * canImport checks that the drop carries one tree path whose last node is a dataset, shows the
 * drag image and forces a copy. importData runs that check again, reads the paths once more, looks
 * the dataset up by node ID in the panel's series, and hands it to setDataset, which refreshes the
 * field and the run action.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

@SuppressWarnings("serial")
final class DatasetTransferHandler extends TransferHandler {
	final ComparisonPanel comparisonPanel;

	DatasetTransferHandler(ComparisonPanel panel) {
		comparisonPanel = panel;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// Only drag-and-drop is accepted; paste and other non-drop transfers are rejected.
		if (!support.isDrop()) return false;

		try {
			// A flavor or IO failure is logged and the transfer refused.
			TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (paths.length != 1) {
				return false;
			}

			SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();
			// Only DATASET nodes qualify; any other node kind is refused without logging.
			if (SeriesItemTreeNode.Kind.DATASET != node.getKind()) return false;

			DnDUtils.showGhost(support);
			// COPY keeps the node in the source tree.
			support.setDropAction(COPY);
			return true;
		} catch (UnsupportedFlavorException e) {
			ComparisonPanel.log.log(Level.SEVERE, "UnsupportedFlavorException", e);
		} catch (IOException e) {
			ComparisonPanel.log.log(Level.SEVERE, "IOException", e);
		}
		return false;
	}

	@Override
	public boolean importData(TransferSupport support) {
		// Re-running canImport also shows the drag image again before importing.
		if (!canImport(support)) return false;
		try {
			TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (paths.length != 1) {
				return false;
			}

			SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();
			if (SeriesItemTreeNode.Kind.DATASET != node.getKind()) return false;

			// The node carries only an ID, so the dataset is looked up in the panel's series.
			comparisonPanel.setDataset(comparisonPanel.series.getDataset(node.getID()));
			return true;
		} catch (UnsupportedFlavorException e) {
			ComparisonPanel.log.log(Level.SEVERE, "UnsupportedFlavorException", e);
		} catch (IOException e) {
			ComparisonPanel.log.log(Level.SEVERE, "IOException", e);
		}
		return false;
	}
}
