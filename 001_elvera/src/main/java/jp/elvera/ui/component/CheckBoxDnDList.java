package jp.elvera.ui.component;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jp.elvera.framework.model.ISelectable;

/**
 * A list of {@link ISelectable} items drawn as check boxes. A click on the box toggles the item,
 * and the items are reordered by drag and drop within the list.
 * <p>
 * A toggle is reported to the model's listeners as a contents change. A move is done on a
 * {@link DefaultListModel} as a removal followed by an insertion, one item at a time.
 * </p>
 */
public class CheckBoxDnDList extends JList {

	private static final long serialVersionUID = 1L;

	public CheckBoxDnDList() {
		super();
		initialize();
	}

	public CheckBoxDnDList(ListModel dataModel) {
		super(dataModel);
		initialize();
	}

	public CheckBoxDnDList(Object[] listData) {
		super(listData);
		initialize();
	}

	public CheckBoxDnDList(Vector<?> listData) {
		super(listData);
		initialize();
	}

	private void initialize() {
		setCellRenderer(new CheckBoxCellRenderer());
		setDragEnabled(true);
		setDropMode(DropMode.INSERT);
		setTransferHandler(new MoveTransferHandler());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				if (index < 0) {
					return;
				}
				Rectangle bounds = getCellBounds(index, index);
				int boxWidth = new JCheckBox().getPreferredSize().height;
				if (bounds != null && bounds.contains(e.getPoint()) && e.getX() < bounds.x + boxWidth) {
					toggle(index);
				}
			}
		});
	}

	/**
	 * Toggles the check of one item and tells the model's listeners.
	 */
	private void toggle(int index) {
		Object value = getModel().getElementAt(index);
		if (!(value instanceof ISelectable)) {
			return;
		}
		ISelectable item = (ISelectable) value;
		item.setSelected(!item.isSelected());
		if (getModel() instanceof DefaultListModel) {
			((DefaultListModel) getModel()).setElementAt(item, index);
		} else {
			ListDataEvent event = new ListDataEvent(getModel(), ListDataEvent.CONTENTS_CHANGED, index, index);
			for (ListDataListener l : getListDataListeners()) {
				l.contentsChanged(event);
			}
		}
		repaint();
	}

	private ListDataListener[] getListDataListeners() {
		ListModel model = getModel();
		if (model instanceof AbstractListModel) {
			return ((AbstractListModel) model).getListDataListeners();
		}
		return new ListDataListener[0];
	}

	/**
	 * Draws an item as a check box with its text.
	 */
	private static class CheckBoxCellRenderer extends JCheckBox implements ListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			setText(value == null ? "" : value.toString());
			setSelected(value instanceof ISelectable && ((ISelectable) value).isSelected());
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : null);
			setBorderPainted(cellHasFocus);
			return this;
		}
	}

	/**
	 * Moves the selected items to the drop point within the same list.
	 */
	private class MoveTransferHandler extends TransferHandler {

		private static final long serialVersionUID = 1L;

		private int[] draggedIndices;

		@Override
		public int getSourceActions(JComponent c) {
			return MOVE;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			draggedIndices = getSelectedIndices();
			final int[] indices = draggedIndices;
			return new Transferable() {
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] {DataFlavor.stringFlavor};
				}

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return DataFlavor.stringFlavor.equals(flavor);
				}

				@Override
				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
					if (!isDataFlavorSupported(flavor)) {
						throw new UnsupportedFlavorException(flavor);
					}
					return Arrays.toString(indices);
				}
			};
		}

		@Override
		public boolean canImport(TransferSupport support) {
			return support.isDrop() && support.getComponent() == CheckBoxDnDList.this
					&& draggedIndices != null && getModel() instanceof DefaultListModel;
		}

		@Override
		public boolean importData(TransferSupport support) {
			if (!canImport(support)) {
				return false;
			}
			int dropIndex = ((JList.DropLocation) support.getDropLocation()).getIndex();
			moveItems(draggedIndices, dropIndex);
			return true;
		}

		@Override
		protected void exportDone(JComponent source, Transferable data, int action) {
			draggedIndices = null;
		}
	}

	/**
	 * Moves the items at the given ascending indices so that they stand in order before the item
	 * that was at dropIndex.
	 */
	void moveItems(int[] indices, int dropIndex) {
		DefaultListModel model = (DefaultListModel) getModel();
		List<Integer> current = new ArrayList<Integer>();
		for (int index : indices) {
			current.add(index);
		}
		int insertAt = dropIndex;
		for (int k = 0; k < current.size(); k++) {
			int from = current.get(k);
			Object item = model.getElementAt(from);
			model.remove(from);
			shift(current, k, from, -1);
			if (from < insertAt) {
				insertAt--;
			}
			model.add(insertAt, item);
			shift(current, k, insertAt - 1, 1);
			insertAt++;
		}
		int first = insertAt - current.size();
		setSelectionInterval(first, insertAt - 1);
	}

	/** Adds delta to the indices after position k that lie beyond the given index. */
	private static void shift(List<Integer> current, int k, int index, int delta) {
		for (int m = k + 1; m < current.size(); m++) {
			if (current.get(m) > index) {
				current.set(m, current.get(m) + delta);
			}
		}
	}
}
