/*
 * Checks every column highlighted in the panel's list, repaints the list, and notifies the panel's
 * change listeners only if at least one of those columns was unchecked before.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.UIManager;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * 선택된 플랫폼 컬럼을 체크하도록 하는 액션입니다.
 */
final class CheckSelectedAction extends AbstractAction {

	final MeasurementSelectionPanel panel;

	/**
	 * 새로운 액션을 구성합니다.
	 *
	 * @param panel
	 *            상위 패널
	 */
	public CheckSelectedAction(MeasurementSelectionPanel panel) {
		super("Check Selected");
		this.panel = panel;
		putValue("SwingSelectedKey", Boolean.FALSE);
		putValue("ShortDescription", "Check Selected Items");
		putValue("SmallIcon", UIManager.getIcon("subio.checkSelectedIcon"));
		// The action starts disabled and must be enabled before its toolbar button can fire.
		setEnabled(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		boolean modified = false;

		List selectedColumns = panel.columnList.getSelectedValuesList();
		for (Object object : selectedColumns) {

			// Entries that are not SelectableColumnModel are skipped, so they neither change nor
			// count toward a modification.
			if (!(object instanceof SelectableColumnModel)) {
				continue;
			}

			SelectableColumnModel column = (SelectableColumnModel) object;
			if (!column.isSelected()) {
				modified = true;
			}

			// Already-checked columns are set again, which changes nothing; only the earlier check
			// decides whether a change is reported. For example, highlighting two columns that are
			// both checked leaves modified false.
			column.setSelected(true);
		}

		panel.columnList.repaint();

		if (modified) {
			// 변경 사항이 있을 경우: 리스너들에게 변경 사항을 통보합니다.
			panel.fireStateChanged();
		}
	}
}
