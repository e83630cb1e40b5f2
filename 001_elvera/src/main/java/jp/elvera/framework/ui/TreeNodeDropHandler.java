package jp.elvera.framework.ui;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * Takes the drop of one tree node of one kind onto a label: the drag leaves the node where it is,
 * and the label gets the item that the node stands for. The subclasses say which nodes they take,
 * where the item is looked up and how the label shows it.
 *
 * @param <N> the type of the tree nodes
 * @param <T> the type of the items
 */
abstract class TreeNodeDropHandler<N, T> extends TransferHandler {

	private static final long serialVersionUID = 1L;

	private final Class<N> nodeClass;
	private final Logger logger;

	TreeNodeDropHandler(Class<N> nodeClass, Logger logger) {
		this.nodeClass = nodeClass;
		this.logger = logger;
	}

	/**
	 * Whether the label takes a node of this kind.
	 */
	abstract boolean accepts(N node);

	/**
	 * The item that the node stands for, or null where there is none.
	 */
	abstract T find(N node);

	/**
	 * Shows the dropped item on the label.
	 */
	abstract void drop(T item);

	/**
	 * The dropped node, or null unless exactly one node of the accepted kind is dropped.
	 */
	private N node(TransferSupport support) {
		try {
			Object data = support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (!(data instanceof TreePath[]) || ((TreePath[]) data).length != 1) {
				return null;
			}
			Object node = ((TreePath[]) data)[0].getLastPathComponent();
			if (!nodeClass.isInstance(node)) {
				return null;
			}
			N itemNode = nodeClass.cast(node);
			return accepts(itemNode) ? itemNode : null;
		} catch (UnsupportedFlavorException | IOException e) {
			logger.log(Level.WARNING, "Failed to read the dropped node.", e);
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
		N itemNode = node(support);
		if (itemNode == null) {
			return false;
		}
		T item = find(itemNode);
		if (item == null) {
			return false;
		}
		drop(item);
		return true;
	}
}
