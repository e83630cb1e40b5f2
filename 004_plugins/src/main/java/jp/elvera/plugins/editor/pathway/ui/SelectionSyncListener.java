package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.ui.component.UnEditableTableModel;

import org.apache.commons.lang.ObjectUtils;

/**
 * 측정 항목 셀렉션 변경 이벤트에 따라 측정 테이블의 상태도 업데이트합니다.
 */
final class SelectionSyncListener implements MeasurementSelectionListener {

	final MeasurementPanel pathwayPanel;

	SelectionSyncListener(MeasurementPanel pathwayPanel) {
		this.pathwayPanel = pathwayPanel;
	}

	/**
	 * {@inheritDoc}
	 */
	public void selectionChanged(MeasurementSelectionEvent event) {
		MeasurementSelectionModel model = (MeasurementSelectionModel) event.getSource();

		// 1. 테이블 뷰 상태를 보정합니다.
		UnEditableTableModel tableModel = (UnEditableTableModel) pathwayPanel.table.getModel();
		int rows = tableModel.getRowCount();

		// 체크박스를 선택
		for (int i = 0; i < rows; i++) {
			// Model row indexes are used here, so the view's sort order does not matter.
			tableModel.setValueAt(model.isSelected((String) tableModel.getValueAt(i, 1)), i, 0);
		}

		pathwayPanel.table.repaint();

		// 2. 셀렉션 변경이 발생하면 컬럼별 고정폭 리사이징과 셀렉션 정렬을 실시합니다.
		if (pathwayPanel.expanded) {
			resetColumnsAndScroll();
		}
		pathwayPanel.expanded = true;

		// 3. 셀렉션 스테이터스바 값을 업데이트합니다.
		boolean hasSelection = !model.isSelectionEmpty();

		pathwayPanel.selectAction.setEnabled(hasSelection);
		pathwayPanel.removeAction.setEnabled(hasSelection);
		// Shows selected and total counts, for example "12 / 340".
		pathwayPanel.countLabel.setText(MeasurementPanel.countFormat.format(model.getSelectedCount())
				+ " / " + MeasurementPanel.countFormat.format(model.size()));
	}

	public void activeChanged(MeasurementSelectionEvent event) {

		MeasurementSelectionModel model = (MeasurementSelectionModel) event.getSource();
		String measurementId = model.getActiveMeasurementID();

		if (measurementId == null) {

			// 활성 항목이 없으면 테이블 선택을 해제합니다.
			pathwayPanel.table.clearSelection();
			pathwayPanel.selectedRow = -1;

		} else {

			// These are view row indexes. The loop stops at the first row with the active ID that
			// is not already selectedRow, so an active row that is already selected is left alone.
			int m = pathwayPanel.table.getRowCount();
			for (int i = 0; i < m; i++) {
				if (isNotActiveRow(i, measurementId)) {
					pathwayPanel.table.getSelectionModel().setSelectionInterval(i, i);
					pathwayPanel.selectedRow = i;
					break;
				}
			}
		}

	}

	private boolean isNotActiveRow(int row, String measurementId) {
		return pathwayPanel.selectedRow != row && ObjectUtils.equals(pathwayPanel.table.getValueAt(row, 1), measurementId);
	}

	/**
	 * 셀렉션 작업 수행시 테이블 컬럼폭을 조정합니다.
	 * <ul>
	 * <li>폭변 자동조정이 되고 있지 않으면 컬럼의 현재 폭만을 축적합니다.</li>
	 * <li>폭변 자동조정이 되고 있으면 컬럼의 설정값으로서의 요구 폭을 축적합니다.</li>
	 * </ul>
	 */
	private void resetColumnsAndScroll() {

		TableColumnModel columnModel = pathwayPanel.table.getColumnModel();
		int columns = pathwayPanel.table.getColumnCount();
		int[] widths = new int[columns];

		boolean usePreferred = false;

		// Widths are read before the sort keys are cleared. Preferred widths are used while
		// auto-resize is on.
		if (pathwayPanel.table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
			usePreferred = true;
		}

		for (int i = 0; i < columns; i++) {
			TableColumn column = columnModel.getColumn(i);
			if (usePreferred) {
				widths[i] = column.getPreferredWidth();
			} else {
				widths[i] = column.getWidth();
			}
		}
		// 기존 정렬 해제
		pathwayPanel.table.getRowSorter().setSortKeys(null);

		// 계산된 컬럼 폭과 설정값 분배
		for (int i = 1; i < columns; i++) {
			TableColumn column = columnModel.getColumn(i);
			column.setPreferredWidth(widths[i]);
			column.setWidth(widths[i]);
		}

		// 셀렉션 정렬 실시
		List sortKeyList = new ArrayList();
		// Sorting the check column descending puts checked rows above unchecked ones.
		sortKeyList.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
		pathwayPanel.table.getRowSorter().setSortKeys(sortKeyList);

		// 스크롤 위치를 맨 위 왼쪽으로 옮깁니다.
		pathwayPanel.tableScroll.getViewport().setViewPosition(new Point());
	}

}
