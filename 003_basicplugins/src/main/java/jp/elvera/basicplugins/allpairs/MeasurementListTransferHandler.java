/*
 * Lets the user drop exactly one measurement list node, plain or valued, from the series tree onto
 * the panel's measurement list field. canImport checks the single tree path and the node kind,
 * shows the drag image and forces a copy. importData repeats only the path-count check, resolves
 * the node's ID through the panel's series, and passes the list to setMeasurementList, which
 * refreshes the field and the run action.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.stream.Stream;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * 測定リストのDnDを処理するハンドラ。
 */
@SuppressWarnings("serial")
final class MeasurementListTransferHandler extends TransferHandler {
	final ComparisonPanel comparisonPanel;

	MeasurementListTransferHandler(ComparisonPanel panel) {
		comparisonPanel = panel;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// Only drag-and-drop is accepted; paste and other non-drop transfers are rejected.
		if (!support.isDrop()) return false;
		try {
			TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (paths.length != 1) {
				return false;
			}

			SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();
			// Accepts both MEASUREMENT_LIST and VALUED_MEASUREMENT_LIST nodes; any other kind is
			// refused.
			if (Stream.of(SeriesItemTreeNode.Kind.MEASUREMENT_LIST, SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST).noneMatch(k -> node.getKind() == k)) {
				return false;
			}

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
		// The node kind is checked only through this canImport call, so importData does not test
		// it again.
		if (!canImport(support)) return false;
		try {
			TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (paths.length != 1) {
				return false;
			}

			SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();
			// The node carries only an ID; the measurement list itself comes from the panel's
			// series.
			comparisonPanel.setMeasurementList(comparisonPanel.series.getMeasurementList(node.getID()));
			return true;
		} catch (UnsupportedFlavorException e) {
			ComparisonPanel.log.log(Level.SEVERE, "UnsupportedFlavorException", e);
		} catch (IOException e) {
			ComparisonPanel.log.log(Level.SEVERE, "IOException", e);
		}
		return false;
	}
}
