/*
 * Lets a JList reorder its items by drag and drop, or removes them when they are released outside
 * it. importData only stores the insert index in addIndex, and exportDone later reads that field
 * to do the move, so a drop must be handled before its export finishes.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellEditor;

import org.apache.commons.lang.Validate;

class ListTransferHandler extends TransferHandler {

	private final TableCellEditor editor;
	/**
	 * Insert position of the last accepted drop; exportDone advances it while moving items up.
	 */
	private int addIndex;

	ListTransferHandler(TableCellEditor editor) {
		this.editor = editor;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		return new FileTransferable();
	}

	@Override
	public boolean canImport(TransferSupport support) {
		if (!support.isDrop()) {
			return false;
		}
		// File lists are refused, so the list's own drags, which carry no flavor, can drop here.
		if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return false;
		}
		support.setShowDropLocation(true);
		return true;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return MOVE;
	}

	@Override
	public boolean importData(TransferSupport support) {
		Validate.notNull(support, "support is null");
		if (!canImport(support)) {
			return false;
		}
		// Get drop location info.
		JList.DropLocation dropLocation = (JList.DropLocation) support.getDropLocation();

		// Only drops between items are accepted; a drop onto an item leaves the list unchanged.
		if (!dropLocation.isInsert()) {
			return false;
		}

		addIndex = dropLocation.getIndex();

		support.getComponent().repaint();
		support.getComponent().getParent().repaint();
		return true;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		// A non-null mouse position means the pointer is still over the source list, which counts
		// as a drop on itself.
		boolean isMyself = source.getMousePosition() != null;
		JList list = (JList) source;
		DefaultListModel model = (DefaultListModel) list.getModel();
		int[] indices = list.getSelectedIndices();
		// Dropped on the same list: move the selected items to the drop index,
		// otherwise remove them from this list.
		if (isMyself) {
			final int indexCount = indices.length;
			for (int i = 0; i < indexCount; i++) {
				int targetIndex = addIndex;
				final int sourceIndex = indices[i];
				// Moving down: removing the source shifts later items left, so the target drops by
				// one and selected indices at or below it follow. E.g. A,B,C,D with indices 0,1
				// and addIndex 3 gives B,C,A,D, then C,A,B,D.
				if (sourceIndex < targetIndex) {
					targetIndex--;
					model.add(targetIndex, model.remove(sourceIndex));
					for (int j = 0; j < indexCount; j++) {
						if (indices[j] <= targetIndex) {
							indices[j]--;
						}
					}
				} else {
					// Moving up: each item goes in after the previous one, so addIndex advances.
					// E.g. indices 2,3 to index 0 turn A,B,C,D into C,D,A,B.
					model.add(targetIndex, model.remove(sourceIndex));
					addIndex++;
				}
				indices[i] = targetIndex;
			}
		} else {
			if (indices != null) {
				// Removes from the highest index down, so earlier removals don't shift those still
				// pending.
				for (int i = indices.length - 1; i >= 0; i--) {
					model.remove(indices[i]);
				}
			}
		}
		editor.stopCellEditing();
		isMyself = false;
	}

	// The class used for the transfer data.
	private static class FileTransferable implements Transferable {

		/**
		 * With no flavors, the file-list check in canImport never matches these drags.
		 */
		private static final DataFlavor[] FLAVORS = new DataFlavor[0];

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			return null;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return FLAVORS;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return false;
		}
	}
}
