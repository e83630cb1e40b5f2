package jp.elvera.ui.component;

import java.awt.Component;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * A list whose selection is drawn as check boxes. A click toggles one item and leaves the others
 * selected, so several items are chosen without a modifier key.
 *
 * @param <E> the item type
 */
public class CheckBoxJList<E> extends JList<E> {

	private static final long serialVersionUID = 1L;

	public CheckBoxJList(ListModel<E> dataModel) {
		super(dataModel);
		setSelectionModel(new ToggleSelectionModel());
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setCellRenderer(new CheckBoxCellRenderer());
	}

	/**
	 * Toggles an item on the first selection call of a mouse gesture; a drag then adds items.
	 */
	private static class ToggleSelectionModel extends DefaultListSelectionModel {

		private static final long serialVersionUID = 1L;

		private boolean gestureStarted = false;

		@Override
		public void setSelectionInterval(int index0, int index1) {
			if (!gestureStarted && index0 == index1 && isSelectedIndex(index0)) {
				super.removeSelectionInterval(index0, index1);
			} else {
				super.addSelectionInterval(index0, index1);
			}
			gestureStarted = getValueIsAdjusting();
		}

		@Override
		public void setValueIsAdjusting(boolean isAdjusting) {
			if (!isAdjusting) {
				gestureStarted = false;
			}
			super.setValueIsAdjusting(isAdjusting);
		}
	}

	/**
	 * Draws an item as a check box that is checked while the item is selected.
	 */
	private class CheckBoxCellRenderer extends JCheckBox implements ListCellRenderer<E> {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<? extends E> list, E value, int index,
				boolean isSelected, boolean cellHasFocus) {
			setText(value == null ? "" : value.toString());
			setSelected(isSelected);
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : null);
			setBorderPainted(cellHasFocus);
			return this;
		}
	}
}
