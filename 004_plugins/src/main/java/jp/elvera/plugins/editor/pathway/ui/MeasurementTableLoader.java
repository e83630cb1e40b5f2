package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingWorker;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.ui.analysis.ColumnWidthSortInfo;
import jp.elvera.ui.component.DigitFormatStringComparator;
import jp.elvera.ui.component.UnEditableTableModel;

/**
 * 테이블 데이터 로딩 작업을 담당합니다.
 */
final class MeasurementTableLoader extends SwingWorker {

	/**
	 * Columns checked when this loader was created. buildTableModel reads only this snapshot and
	 * never reads the column panel.
	 */
	private final List selectedColumns;

	/**
	 * Width and sort state for each header name, carried from the old model to the new one. Each
	 * saveColumnState call clears and refills it.
	 */
	private final Map columnStates;
	
	final MeasurementPanel pathwayPanel;

	/**
	 * 로딩 작업 객체를 생성합니다.
	 */
	public MeasurementTableLoader(MeasurementPanel pathwayPanel) {
		super();
		this.pathwayPanel = pathwayPanel;

		// 테이블 로딩 중 마우스 이벤트를 중지합니다.
		FrameworkComponentUtilities.showMouseInterceptor(pathwayPanel);

		// 백그라운드에서 사용할 객체를 생성합니다.
		selectedColumns = new ArrayList();
		// Copied on the creating thread before execute, so checks made in the column list later do
		// not change a load already running. The order follows the list.
		selectedColumns.addAll(((List<SelectableColumnModel>) pathwayPanel.columnPanel.getSelectableColumns()).stream().filter(SelectableColumnModel::isSelected).collect(Collectors.toList()));
		columnStates = new HashMap();
	}

	/**
	 * 새로운 테이블 모델이 구성됩니다.
	 *
	 * @return 새로운 테이블 모델
	 */
	protected TableModel buildTableModel() {
		IMeasurement measurement;

		// 데이터를 담을 배열을 구성
		String[] columnNames = new String[2 + selectedColumns.size()];

		// Column 0 holds the check Boolean and column 1 the ID. Selected columns start at index 2,
		// so three selected columns give five columns.
		columnNames[0] = " ";
		columnNames[1] = "Measurement ID";

		// 전체 측정 항목 리스트
		IMeasurementList annotationList = pathwayPanel.series.getMeasurementList("All Measurements");

		// 배열 초기화
		Object[][] newData = new Object[annotationList.size()][columnNames.length];

		// Measurement ID를 배열에 저장
		int i = 0;
		for (Iterator iterator = annotationList.iterator(); iterator.hasNext();) {
			measurement = (IMeasurement)iterator.next();
			String measurementId = measurement.getID();

			// Without a selection model every row starts unchecked.
			if(pathwayPanel.selectionModel == null) {
				newData[i][0] = Boolean.FALSE;
			} else {
				newData[i][0] = pathwayPanel.selectionModel.isSelected(measurementId);
			}

			newData[i][1] = measurementId;
			i++;
		}

		// 선택된 칼럼만 뽑아오기
		if (!selectedColumns.isEmpty()) {

			// 컬럼 아이디 배열 구성
			int c = 2;
			List columnIds = new ArrayList();
			for (Iterator iterator = selectedColumns.iterator(); iterator.hasNext();) {
				SelectableColumnModel column = (SelectableColumnModel) iterator.next();
				columnNames[c++] = column.getName();
				columnIds.add(column.getID());
			}

			// 컬럼 아이디, 컬럼 데이터 맵 가져오기
			ColumnDataMap columnDataMap = pathwayPanel.series.getPlatform().getPlatformColumnDataMap((String[])columnIds.toArray(new String[columnIds.size()]));

			// Measurement ID 이후부터 칼럼 데이터 매핑
			int k = 1;
			// k is bumped before the null check, so a missing column keeps its slot with null
			// cells and later columns stay aligned. The first data column lands at index 2.
			for (Iterator iterator = columnIds.iterator(); iterator.hasNext();) {
				String columnId = (String) iterator.next();
				k++;
				ColumnData data = columnDataMap.get(columnId);
				if (data == null) {
					MeasurementPanel.log.warning("Column data for " + columnId + " not found.");
					continue;
				}

				int j = 0;
				// Rows are filled by walking the list again, which relies on it yielding
				// measurements in the same order as the ID pass above.
				for (Iterator iterator1 = annotationList.iterator(); iterator1.hasNext();) {
					measurement = (IMeasurement) iterator1.next();
					newData[j++][k] = data.get(measurement.getID());
				}
			}
		}

		// 새로운 테이블 모델 구성
		return new UnEditableTableModel(newData, columnNames);
	}

	@Override
	protected void done() {
		// Order matters: state is read from the old columns before setModel replaces them, and the
		// restore needs the new ones.
		try {
			// 테이블 데이터를 먼저 획득한 뒤 기존 컬럼 폭과 정렬 상태를 저장합니다.
			TableModel newModel = (TableModel) get();
			saveColumnState();
			// 데이터가 배정된 테이블 모델로 교체합니다.
			pathwayPanel.table.setModel(newModel);
			// 저장된 컬럼 폭과 정렬 상태로 복구합니다.
			restoreColumnState();
		} catch (InterruptedException e) {
			MeasurementPanel.log.log(Level.INFO, "Loading annotation data has been interrupted.", e);
			return;
		} catch (ExecutionException e) {
			String message = "Failed to load annotation data.";
			MeasurementPanel.log.log(Level.WARNING, message, e.getCause());
			// The cause is logged, then rethrown on the event thread. The finally block still
			// runs.
			throw new RuntimeException(message, e.getCause());
		} finally {
			// Runs on every exit, including interruption and failure, so the mouse interceptor
			// shown in the constructor is always removed.
			FrameworkComponentUtilities.hideMouseInterceptor();
		}
	}

	/**
	 * 테이블 갱신을 위해 기존 컬럼 상태를 저장합니다.
	 * <ul>
	 * <li>현재 테이블에 표시되어 있는 데이터 컬럼만 대상으로 합니다.</li>
	 * <li>각 컬럼의 저장 값:
	 * <ul>
	 * <li>현재 정렬 중인 컬럼: 폭과 정렬 상태</li>
	 * <li>오토 사이징이 되고 있지 않은 경우: 현재 폭과 정렬 안됨</li>
	 * <li>오토 사이징이 되고 있는 경우: null 폭과 정렬 안됨</li>
	 * </ul>
	 * </li>
	 * </ul>
	 */
	private void saveColumnState() {

		columnStates.clear();

		int columnCount;
		// 오토 사이징
		boolean columnAutoResize = false;
		// Auto-resize stays off through the reload, and restoreColumnState turns it back on only
		// if the columns end up narrower than the view. A null width is saved while it was on, so
		// the width gets recomputed.
		if (pathwayPanel.table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
			pathwayPanel.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			columnAutoResize = true;
		}

		// 행이 있다면...
		if (0 < pathwayPanel.table.getRowCount()) {

			// column sort 저장
			int sortColumn = -1;
			SortOrder sortOrder = null;
			// Only the first sort key survives the reload.
			List sortKeys = pathwayPanel.table.getRowSorter().getSortKeys();
			if (sortKeys != null && !sortKeys.isEmpty()) {
				RowSorter.SortKey sortKey = (RowSorter.SortKey) sortKeys.get(0);
				sortColumn = sortKey.getColumn();
				sortOrder = sortKey.getSortOrder();
			}

			// 컬럼 state 저장
			columnCount = pathwayPanel.table.getColumnCount();

			for (int i = 0; i < columnCount; i++) {
				TableColumn column = pathwayPanel.table.getColumnModel().getColumn(i);
				String columnName = (String) column.getHeaderValue();
				// Keyed by header name, so state follows a column whose position changes. If two
				// columns share a name, the later one's state wins.
				ColumnStateHolder stateHolder = (ColumnStateHolder) columnStates.get(columnName);
				if (stateHolder == null) {
					stateHolder = new ColumnStateHolder();
					columnStates.put(columnName, stateHolder);
				}

				// 폭 가져오기
				Integer width;
				if (columnAutoResize) {
					width = null;
				} else {
					width = column.getWidth();
				}

				// sortColumn과 같은 경우 sort 여부 보존
				if (i == sortColumn) {
					stateHolder.set(new ColumnWidthSortInfo(width, sortOrder));
				} else {
					stateHolder.set(new ColumnWidthSortInfo(width, null));
				}
			}
		}

		// The old sorter is dropped before the model is swapped, and selectedRow is reset because
		// old row indexes mean nothing in the new model.
		pathwayPanel.table.setRowSorter(null);
		pathwayPanel.selectedRow = -1;
	}

	private void restoreColumnState() {

		// 정렬관련
		TableModel model = pathwayPanel.table.getModel();
		TableRowSorter sorter = new TableRowSorter(model);
		DigitFormatStringComparator columnComparator = new DigitFormatStringComparator();
		int columnCount = model.getColumnCount();
		// Column 0 keeps the sorter's default comparator. String columns from the ID onward use
		// DigitFormatStringComparator.
		for (int i = 1; i < columnCount; i++) {
			Class columnClass = model.getColumnClass(i);
			if (columnClass == String.class) {
				sorter.setComparator(i, columnComparator);
			}
		}
		pathwayPanel.table.setRowSorter(sorter);

		int colWidth = 0;
		columnCount = pathwayPanel.table.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			TableColumn column = pathwayPanel.table.getColumnModel().getColumn(i);
			String columnName = (String) column.getHeaderValue();

			SortOrder sortOrder = null;
			Integer width = null;
			ColumnStateHolder stateHolder = (ColumnStateHolder) columnStates.get(columnName);
			if (stateHolder != null) {
				ColumnWidthSortInfo columnWidthState = stateHolder.get();
				if (columnWidthState != null) {
					width = columnWidthState.getWidth();
					sortOrder = columnWidthState.getSortOrder();
				}
			}

			// 컬럼 넓이 복구
			if (width != null) {
				colWidth += width;
				column.setPreferredWidth(width);
			} else if (0 < pathwayPanel.table.getRowCount()) {
				// With no saved width, the width is the larger of the header's and the first row's
				// preferred width. For example, a 80 px header and a 120 px cell give 120. Other
				// rows are not measured.
				TableCellRenderer rd = pathwayPanel.table.getCellRenderer(0, i);
				Component comp = rd.getTableCellRendererComponent(pathwayPanel.table, pathwayPanel.table.getValueAt(0, i), false, false, 0, i);
				TableCellRenderer headerRenderer = column.getHeaderRenderer();
				if (headerRenderer == null) {
					headerRenderer = pathwayPanel.table.getTableHeader().getDefaultRenderer();
				}
				Component headerComp = headerRenderer.getTableCellRendererComponent(pathwayPanel.table, column.getHeaderValue(),
						false, false, 0, i);

				int width_ = Math.max(comp.getPreferredSize().width, headerComp.getPreferredSize().width);
				colWidth += width_;
				column.setPreferredWidth(width_);
			}

			// 컬럼 정렬 복구
			if (sortOrder != null) {
				List keys = new ArrayList();
				keys.add(new RowSorter.SortKey(i, sortOrder));
				// This replaces the whole key list, so at most one column ends up sorted.
				pathwayPanel.table.getRowSorter().setSortKeys(keys);
			}
		}

		int tableWidth = pathwayPanel.tableScroll.getViewport().getWidth();
		// Before the first layout the viewport has width 0, so its preferred width is used
		// instead.
		if(0 == tableWidth) {
			tableWidth = pathwayPanel.tableScroll.getViewport().getPreferredSize().width;
		}

		// Columns narrower than the view are stretched to fill it. Wider ones keep their widths
		// and scroll horizontally.
		if (colWidth < tableWidth || tableWidth == 0) {
			pathwayPanel.table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		}
	}

	@Override
	protected Object doInBackground() {
		// 백그라운드 작업으로 테이블 모델을 구성합니다.
		return buildTableModel();
	}
}
