package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * Listens to the column list of a {@link MeasurementSelectionPanel}: a click on the check box of
 * an item checks or unchecks its column, the list selection enables the check and clear actions,
 * and changes of the list model notify the panel's change listeners.
 */
final class ColumnListListener extends MouseAdapter implements ListSelectionListener, ListDataListener {

	final MeasurementSelectionPanel panel;

	ColumnListListener(MeasurementSelectionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		if (!SwingUtilities.isLeftMouseButton(event)) {
			return;
		}
		int index = panel.columnList.locationToIndex(event.getPoint());
		if (index < 0) {
			return;
		}
		Rectangle bounds = panel.columnList.getCellBounds(index, index);
		Icon checkIcon = UIManager.getIcon("CheckBox.icon");
		int checkWidth = checkIcon != null ? checkIcon.getIconWidth() + 4 : 20;
		if (bounds == null || !bounds.contains(event.getPoint()) || event.getX() - bounds.x > checkWidth) {
			return;
		}
		Object element = panel.columnList.getModel().getElementAt(index);
		if (element instanceof SelectableColumnModel) {
			SelectableColumnModel column = (SelectableColumnModel) element;
			column.setSelected(!column.isSelected());
			panel.columnList.repaint(bounds);
			panel.fireStateChanged();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		boolean selected = !panel.columnList.isSelectionEmpty();
		panel.checkSelectedAction.setEnabled(selected);
		panel.clearSelectedAction.setEnabled(selected);
	}

	@Override
	public void intervalAdded(ListDataEvent event) {
		panel.fireStateChanged();
	}

	@Override
	public void intervalRemoved(ListDataEvent event) {
		panel.fireStateChanged();
	}

	@Override
	public void contentsChanged(ListDataEvent event) {
		panel.fireStateChanged();
	}
}
