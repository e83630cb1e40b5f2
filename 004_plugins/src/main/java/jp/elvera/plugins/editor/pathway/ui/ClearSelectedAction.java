/*
 * Unchecks every column highlighted in the panel's list, repaints the list, and notifies the
 * panel's change listeners only if at least one of those columns was checked before.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.UIManager;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * 선택된 플랫폼 컬럼을 체크 해제하도록 하는 액션입니다.
 */
final class ClearSelectedAction extends AbstractAction {

	final MeasurementSelectionPanel panel;

	/**
	 * 새로운 액션을 구성합니다.
	 *
	 * @param panel 상위 패널
	 */
	public ClearSelectedAction(MeasurementSelectionPanel panel) {
		super("Clear Selection");
		this.panel = panel;
		putValue("SwingSelectedKey", Boolean.FALSE);
		putValue("ShortDescription", "Clear Selection");
		putValue("SmallIcon", UIManager.getIcon("subio.clearSelectedIcon"));
		setEnabled(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		boolean modified = false;

		List selectedColumns = panel.columnList.getSelectedValuesList();
		for (Iterator iterator = selectedColumns.iterator(); iterator.hasNext();) {

			Object object = iterator.next();
			if (!(object instanceof SelectableColumnModel))
				continue;

			SelectableColumnModel column = (SelectableColumnModel) object;
			// Only a column that is currently checked counts as a modification, so clearing an
			// all-unchecked highlight fires nothing.
			if (column.isSelected()) {
				modified = true;
			}

			// Unchecking is applied to every highlighted column regardless of its prior state.
			column.setSelected(false);
		}

		panel.columnList.repaint();

		if (modified) {
			// Listeners hear about the change once per action, however many columns flipped.
			panel.fireStateChanged();
		}
	}

}
