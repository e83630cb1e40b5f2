/*
 * Reorders items of a JList backed by a DefaultListModel by dragging them. exportAsDrag records
 * the selected indices and paints the selected cells into a ghost image on the shared glass pane;
 * importData inserts the dropped values at the drop index and records where and how many;
 * exportDone removes the originals, allowing for the shift the insert caused, and resets the
 * state. The three fields carry the state from one of these calls to the next.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.CellRendererPane;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;

/**
 * JListの項目をドラッグ・アンド・ドロップで並べ替える際のハンドラです。
 * <p>
 * <strong>※注意</strong> <BR>
 * DefaultListModel用です
 * </p>
 */
public class DnDListTransferHandler extends TransferHandler {

	/** ドラッグされた項目の位置 */
	private int[] selectedIndices;

	/** ドロップで挿入された位置。Moveのときのみ使用します。 */
	private int insertIndex = -1;

	/** 挿入された項目の数 */
	private int insertCount;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSourceActions(JComponent c) {
		// Only moves are offered, never copies.
		return MOVE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		// insertIndex stays -1 unless importData runs, and exportDone removes nothing while it is
		// -1.
		insertIndex = -1;
		insertCount = 0;
		JList list = (JList) comp;
		// JList returns the indices in increasing order, which the backward removal in exportDone
		// relies on.
		selectedIndices = list.getSelectedIndices();
		// Only a mouse-started drag builds a ghost image.
		if (e instanceof MouseEvent) {
			DnDGlassPane glassPane = DnDGlassPane.getGlassPane();
			CellRendererPane crp = glassPane.getCellRendererPane();
			list.add(crp);
			// A showing list gets a translucent image suited to its screen; otherwise an ARGB
			// image of at least 1 by 1, since a BufferedImage cannot have a zero side.
			BufferedImage image = list.isShowing()
					? list.getGraphicsConfiguration().createCompatibleImage(list.getWidth(), list.getHeight(),
							Transparency.TRANSLUCENT)
					: new BufferedImage(Math.max(1, list.getWidth()), Math.max(1, list.getHeight()),
							BufferedImage.TYPE_INT_ARGB);
			Graphics g = image.getGraphics();
			ListCellRenderer renderer = list.getCellRenderer();
			// Each selected cell is painted unselected and unfocused at its own bounds, so the
			// ghost keeps the cells' positions within the list.
			for (int index : selectedIndices) {
				Component c = renderer.getListCellRendererComponent(list, list.getModel().getElementAt(index),
						index, false, false);
				Rectangle bounds = list.getCellBounds(index, index);
				crp.paintComponent(g, c, list, bounds.x, bounds.y, bounds.width, bounds.height, true);
			}
			g.dispose();
			// The renderer pane is attached to the list only while the cells are painted.
			crp.removeAll();
			list.remove(crp);

			glassPane.setVisible(true);
			glassPane.setDraggedImage(image);
			// The list's top-left corner goes to the glass pane in screen coordinates, with the
			// press point relative to the list as the mouse offset.
			Point p = new Point();
			SwingUtilities.convertPointToScreen(p, list);
			glassPane.setPoint(p);
			glassPane.setMouseOffset(((MouseEvent) e).getPoint());
			glassPane.repaint();
		}
		super.exportAsDrag(comp, e, action);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		// Returning null here means no data is transferred.
		if (ArrayUtils.isEmpty(selectedIndices)) {
			return null;
		}
		return new ValuesTransferable(((JList) c).getSelectedValuesList().toArray());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canImport(TransferSupport support) {
		// Accepts only data offered in the object array flavor of DnDUtils.
		return DnDUtils.canImport(support, DnDUtils.OBJECT_ARRAY_FLAVOR);
	}

	/**
	 * ドロップされた項目をドロップ位置に挿入します。
	 * {@inheritDoc}
	 */
	@Override
	public boolean importData(TransferSupport support) {
		Validate.notNull(support, "support is null");
		if (!canImport(support)) {
			return false;
		}
		JList list = (JList) support.getComponent();
		// Only a DefaultListModel can take inserts; other models refuse the drop.
		if (!(list.getModel() instanceof DefaultListModel)) {
			return false;
		}
		DefaultListModel model = (DefaultListModel) list.getModel();
		JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();
		// A negative drop index, meaning no position, appends at the end.
		int index = dl.getIndex() < 0 ? model.getSize() : dl.getIndex();
		try {
			Object[] values = (Object[]) support.getTransferable().getTransferData(DnDUtils.OBJECT_ARRAY_FLAVOR);
			insertIndex = index;
			insertCount = values.length;
			// The dropped values become the new selection, contiguous from the drop index: two
			// values dropped at 1 select 1 and 2.
			list.clearSelection();
			for (Object value : values) {
				model.add(index, value);
				list.addSelectionInterval(index, index);
				index++;
			}
			list.requestFocusInWindow();
		} catch (UnsupportedFlavorException | IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 移動の場合は元の項目を削除します。
	 * {@inheritDoc}
	 */
	@Override
	protected void exportDone(JComponent comp, Transferable t, int action) {
		// The ghost is hidden whether or not the drop succeeded.
		DnDUtils.hideGhost();
		// Removal needs a move, recorded indices, an insert made through importData, and a
		// DefaultListModel.
		if (action == MOVE && selectedIndices != null && insertIndex != -1
				&& ((JList) comp).getModel() instanceof DefaultListModel) {
			DefaultListModel model = (DefaultListModel) ((JList) comp).getModel();
			// Items at or after the insert point moved down by the number inserted.
			for (int i = selectedIndices.length - 1; i >= 0; i--) {
				int index = selectedIndices[i];
				// Indices {0, 3} of five items, two values dropped at 2: 3 is at or after 2 so
				// index 5 goes, then 0 is before 2 so 0 goes, leaving the moved pair at 1 and 2.
				model.remove(insertIndex <= index ? index + insertCount : index);
			}
		}
		selectedIndices = null;
		insertIndex = -1;
		insertCount = 0;
	}

	/**
	 * 項目の値を転送します。
	 */
	private static class ValuesTransferable implements Transferable {

		private final Object[] values;

		ValuesTransferable(Object[] values) {
			this.values = values;
		}

		/**
		 * Only the object array flavor is served; any other flavor throws.
		 */
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return values;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DnDUtils.OBJECT_ARRAY_FLAVOR };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DnDUtils.OBJECT_ARRAY_FLAVOR.equals(flavor);
		}
	}
}
