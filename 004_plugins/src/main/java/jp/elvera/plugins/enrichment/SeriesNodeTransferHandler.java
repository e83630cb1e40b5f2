/*
 * Accepts drops of a single series tree node onto the analysis window and loads the dropped
 * measurement list into it. canImport reads the dragged tree paths and refuses anything but
 * exactly one path; on the list label, it also refuses nodes that are not plain or valued
 * measurement lists. Accepted drops show a drag ghost and are reported as copies. importData
 * repeats the check, looks the list up by node ID in the selected series, stores it as the
 * analysis input, and shows its name and kind icon on the label.
 */
package jp.elvera.plugins.enrichment;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

@SuppressWarnings("serial")
class SeriesNodeTransferHandler extends TransferHandler {

	final EnrichmentAnalysis analysis;

	SeriesNodeTransferHandler(EnrichmentAnalysis analysis) {
		super();
		this.analysis = analysis;
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {

		// Clipboard paste is refused; only drag-and-drop transfers qualify.
		if (!support.isDrop()) {
			return false;
		}

		try {
			TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (paths.length != 1) {
				return false;
			}
			SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();
			// The kind check applies only when the drop lands on the measurement-list label; on
			// any other component, a single node of any kind passes here.
			if (support.getComponent() == analysis.measurementListLabel &&
					(node.getKind() != SeriesItemTreeNode.Kind.MEASUREMENT_LIST &&
					node.getKind() != SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST)) {
				return false;
			}
		} catch (UnsupportedFlavorException ex) {
			EnrichmentAnalysis.logger.log(Level.SEVERE, "UnsupportedFlavorException", ex);
			return false;
		} catch (IOException ex) {
			EnrichmentAnalysis.logger.log(Level.SEVERE, "IOException", ex);
			return false;
		}

		DnDUtils.showGhost(support);
		support.setDropAction(DnDConstants.ACTION_COPY);

		return true;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support) {

		// Re-running canImport validates the drop again before anything is changed.
		if (!canImport(support)) {
			return false;
		}

		try {
			TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (paths.length != 1) {
				return false;
			}

			SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();
			// The list is looked up in the series currently selected in the platform.
			ISeries series = (SubioPlatform.getInstance().getSeriesManager().getSelectedElement());
			Icon icon;
			// The icon choice is also a second kind filter: a node of any other kind fails the
			// import even where canImport let it through.
			if (node.getKind() == SeriesItemTreeNode.Kind.MEASUREMENT_LIST) {
				icon = UIManager.getIcon("subio.measurementListIcon");
			} else if (node.getKind() == SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST) {
				icon = UIManager.getIcon("subio.valuedMeasurementListIcon");
			} else {
				return false;
			}
			String listID = node.getID();
			// Replaces the analysis input list; the next Run reads its IDs from here.
			analysis.measurementList = series.getMeasurementList(listID);
			analysis.measurementListLabel.setIcon(icon);
			analysis.measurementListLabel.setText(analysis.measurementList.getName());
			return true;

		} catch (UnsupportedFlavorException ex) {
			EnrichmentAnalysis.logger.log(Level.SEVERE, "UnsupportedFlavorException", ex);
		} catch (IOException ex) {
			EnrichmentAnalysis.logger.log(Level.SEVERE, "IOException", ex);
		}

		return false;
	}

}
