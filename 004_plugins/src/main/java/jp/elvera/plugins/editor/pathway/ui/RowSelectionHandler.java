package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 테이블의 행 선택과 체크 컬럼 클릭을 측정 항목 선택 모델에 반영합니다.
 */
final class RowSelectionHandler implements MouseListener, ListSelectionListener {

	final MeasurementPanel pathwayPanel;

	RowSelectionHandler(MeasurementPanel pathwayPanel) {
		this.pathwayPanel = pathwayPanel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void valueChanged(ListSelectionEvent event) {
		// Ignores intermediate adjusting events, an empty table selection and a missing selection
		// model.
		if (event.getValueIsAdjusting()) {
			return;
		}

		int row = pathwayPanel.table.getSelectedRow();
		if (row < 0) {
			return;
		}

		if (pathwayPanel.selectionModel == null)
			return;

		// 현재 활성 행이 다시 선택된 경우에는 이벤트를 발생시키지 않는다.
		if (pathwayPanel.selectedRow != row) {
			// The ID comes from column 1 of the selected view row.
			pathwayPanel.selectionModel.setActiveMeasurementID((String) pathwayPanel.table.getValueAt(row, 1));
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseClicked(MouseEvent event) {
		// 클릭 동작은 사용하지 않습니다.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mousePressed(MouseEvent event) {
		if (!SwingUtilities.isLeftMouseButton(event))
			return;

		Point point = event.getPoint();
		int column = pathwayPanel.table.columnAtPoint(point);
		int row = pathwayPanel.table.rowAtPoint(point);
		// rowAtPoint gives -1 outside any row. A press there still restores the active row if one
		// exists.
		if (column != 0) {
			// 셀렉션 컬럼이 아닌 다른 셀에서 눌려진 경우는 무시한다.
			return;
		}
		// 체크 컬럼을 눌러도 활성 행의 선택은 유지하고, 없으면 선택을 해제한다.
		if (pathwayPanel.selectedRow != -1 && pathwayPanel.selectedRow != row) {
			// Puts the selection back on the active row so a check-column press does not move it.
			// Pressing the active row itself clears the selection.
			pathwayPanel.table.setRowSelectionInterval(pathwayPanel.selectedRow, pathwayPanel.selectedRow);
		} else {
			pathwayPanel.table.clearSelection();
		}

		event.consume();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseReleased(MouseEvent event) {
		if (!SwingUtilities.isLeftMouseButton(event))
			return;

		if (pathwayPanel.selectionModel == null)
			return;

		Point point = event.getPoint();
		JTable table = (JTable) event.getSource();
		int row = table.rowAtPoint(point);

		if (row < 0) {
			// 유효한 Cell 이 아닐 경우는 아무 액션을 하지 않는다.
			return;
		}

		int column = table.columnAtPoint(point);
		if (column != 0) {
			// 셀렉션 컬럼이 아닌 다른 셀에서 눌려진 경우는 무시한다.
		} else {
			String measurementId = (String) table.getValueAt(row, 1);
			// 측정 항목의 선택 상태를 전환한다. 이때는 컬럼 재정렬을 하지 않는다.
			pathwayPanel.expanded = false;
			if (pathwayPanel.selectionModel.isSelected(measurementId)) {
				pathwayPanel.selectionModel.removeSelection(measurementId);
			}else {
				pathwayPanel.selectionModel.addSelection(measurementId);
			}

		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseEntered(MouseEvent event) {
		// 엔터 동작은 사용하지 않습니다.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseExited(MouseEvent event) {
		// 종료 동작은 사용하지 않습니다.
	}

}
