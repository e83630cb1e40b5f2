/*
 * Drag-and-drop handler that lets a ComparisonPanel accept a sample group dragged from the series
 * tree. canImport accepts only drops that carry exactly one tree path whose last node is a
 * sample-group node; for those it shows a drag ghost and forces a copy. importData repeats those
 * checks, looks up the group by the node's ID in the panel's series, and passes it to
 * setSampleGroup.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * A TransferHandler that accepts a sample group dropped onto the {@link ComparisonPanel}.
 *
 */
final class SampleGroupDropHandler extends TransferHandler {
	final ComparisonPanel panel;

	/**
	 * Constructor
	 *
	 * @param panel {@link ComparisonPanel}
	 */
	SampleGroupDropHandler(final ComparisonPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean canImport(final TransferHandler.TransferSupport support) {
		// Transfers that are not drops, such as pastes, are refused.
		if (!support.isDrop()) {
			return false;
		}

		try {
			final TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);

			// Drags of several tree items are refused, so each drop assigns exactly one group.
			if (1 != paths.length) {
				return false;
			}

			final SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();

			if (SeriesItemTreeNode.Kind.SAMPLE_GROUP != node.getKind()) {
				return false;
			}

			DnDUtils.showGhost(support);
			// Copy keeps the dragged node in its source tree.
			support.setDropAction(TransferHandler.COPY);

			return true;
		} catch (final UnsupportedFlavorException e) {
			ComparisonPanel.log.log(Level.SEVERE, "UnsupportedFlavorException", e);
			return false;
		} catch (final IOException e) {
			ComparisonPanel.log.log(Level.SEVERE, "IOException", e);
			return false;
		}
	}

	@Override
	public boolean importData(final TransferHandler.TransferSupport support) {
		// The transfer data is read again after this check, because canImport returns only a
		// boolean.
		if (!canImport(support)) {
			return false;
		}

		try {
			final TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);

			if (1 != paths.length) {
				return false;
			}

			final SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();

			if (SeriesItemTreeNode.Kind.SAMPLE_GROUP != node.getKind()) {
				return false;
			}

			panel.setSampleGroup(
					panel.series.getSampleGroup(node.getID()));

			return true;
		} catch (final UnsupportedFlavorException e) {
			ComparisonPanel.log.log(Level.SEVERE, "UnsupportedFlavorException", e);
			return false;
		} catch (final IOException e) {
			ComparisonPanel.log.log(Level.SEVERE, "IOException", e);
			return false;
		}
	}
}
