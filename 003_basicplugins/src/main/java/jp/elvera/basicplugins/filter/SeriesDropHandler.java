/*
 * Accepts a drag from the series tree onto the dataset field and stores the dropped dataset or
 * sample group in the model. canImport accepts only drops that carry exactly one tree path ending
 * in a dataset or sample-group node; it then shows a drag ghost and forces a copy action.
 * importData repeats that check, looks up the node's ID in the platform's currently selected
 * series, and sets the result on the model. The model's property change then updates the panel.
 */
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

class SeriesDropHandler extends TransferHandler {

    final ManipulationPanel parent;

    SeriesDropHandler(ManipulationPanel parent) {
	super();
	this.parent = parent;
    }

    @Override
    public boolean canImport(TransferSupport support) {
	// Pastes are rejected; only drag-and-drop drops are accepted.
	if (!support.isDrop()) {
	    return false;
	}
	try {
	    // A transfer without the tree-path flavor throws UnsupportedFlavorException here, which is
	    // logged and rejected below.
	    TreePath[] treePathArray = (TreePath[]) support.getTransferable()
		    .getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
	    if (treePathArray.length != 1) {
		return false;
	    }
	    SeriesItemTreeNode node = (SeriesItemTreeNode) treePathArray[0].getLastPathComponent();
	    if (node.getKind() != SeriesItemTreeNode.Kind.DATASET
		    && node.getKind() != SeriesItemTreeNode.Kind.SAMPLE_GROUP) {
		return false;
	    }
	} catch (UnsupportedFlavorException e) {
	    ManipulationPanel.logger.log(Level.SEVERE, "UnsupportedFlavorException", e);
	    return false;
	} catch (IOException e) {
	    ManipulationPanel.logger.log(Level.SEVERE, "IOException", e);
	    return false;
	}
	// The ghost is shown only after every check has passed.
	DnDUtils.showGhost(support);
	// Forcing a copy tells the drag source that the node stays where it is.
	support.setDropAction(DnDConstants.ACTION_COPY);
	return true;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
	// Reuses the same checks, which also show the ghost again.
	if (!canImport(support)) {
	    return false;
	}

	try {
	    TreePath[] treePathArray = (TreePath[]) support.getTransferable()
		    .getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
	    if (treePathArray.length != 1) {
		return false;
	    }
	    SeriesItemTreeNode node = (SeriesItemTreeNode) treePathArray[0].getLastPathComponent();
	    // The ID is looked up in whichever series is currently selected, so the dropped node has
	    // to belong to that series.
	    ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
	    if (node.getKind() == SeriesItemTreeNode.Kind.DATASET) {
		this.parent.model.setDatasetOrSampleGroup(series.getDataset(node.getID()));
	    } else if (node.getKind() == SeriesItemTreeNode.Kind.SAMPLE_GROUP) {
		this.parent.model.setDatasetOrSampleGroup(series.getSampleGroup(node.getID()));
	    }
	    // canImport has already limited the node kind to the two cases handled above.
	    return true;
	} catch (UnsupportedFlavorException e) {
	    ManipulationPanel.logger.log(Level.SEVERE, "UnsupportedFlavorException", e);
	} catch (IOException e) {
	    ManipulationPanel.logger.log(Level.SEVERE, "IOException", e);
	}
	// Reached only after one of the logged exceptions.
	return false;
    }
}
