/*
 * Shows the current series' platform columns in a draggable, multi-select list, with a toolbar
 * holding check and clear buttons. The two actions read the list's highlighted entries, flip their
 * checked state and call fireStateChanged. One ColumnListListener watches the list's mouse,
 * selection and model events. setSeries swaps in a fresh model and always notifies the
 * ChangeListeners. Those listeners read the checked state back through getSelectableColumns.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.ToolBarFactory;
import jp.elvera.framework.ui.dnd.DnDUtils;

import org.apache.commons.lang.SystemUtils;

/**
 * 플랫폼별 칼럼을 선택할 수 있도록 패널을 구성합니다.
 *
 */
class MeasurementSelectionPanel extends JComponent {

	private static final Logger logger = Logger.getLogger(MeasurementSelectionPanel.class.getName());

	final Action checkSelectedAction;

	final Action clearSelectedAction;

	/**
	 * Package-visible so the check and clear actions can read its highlighted values directly.
	 */
	final JList columnList;

	/**
	 * Initialised before the constructor body runs, so the same instance is non-null when it is
	 * registered as mouse, selection and list-data listener.
	 */
	private final ColumnListListener dataListener = new ColumnListListener(this);

	/**
	 * 새로운 패널을 구성합니다.
	 */
	public MeasurementSelectionPanel() {

		setLayout(new BorderLayout());

		// 툴바 구성
		JToolBar toolBar = ToolBarFactory.createToolBar();
		add(toolBar, BorderLayout.NORTH);
		toolBar.setFloatable(false);

		// Windows에서는 버튼 여백을 지정합니다.
		Insets margin = new Insets(0, 0, 0, 0);
		// Only Windows gets padding around the toolbar buttons; elsewhere the margin stays zero.
		if (SystemUtils.IS_OS_WINDOWS) {
			margin = new Insets(2, 4, 2, 4);
		}

		// 체크 버튼 구성
		checkSelectedAction = new CheckSelectedAction(this);
		JButton checkSelectedButton = toolBar.add(checkSelectedAction);
		checkSelectedButton.setHideActionText(true);
		checkSelectedButton.setDisabledIcon(UIManager.getIcon("subio.checkSelectedDisabledIcon"));
		// The "first" and "last" segment positions let look and feels that honour this client
		// property draw the two buttons as one joined group.
		checkSelectedButton.putClientProperty("JButton.segmentPosition", "first");
		checkSelectedButton.setMargin(margin);

		// 체크 해제 버튼 구성
		clearSelectedAction = new ClearSelectedAction(this);
		JButton clearSelectedButton = toolBar.add(clearSelectedAction);
		clearSelectedButton.setHideActionText(true);
		clearSelectedButton.setDisabledIcon(UIManager.getIcon("subio.clearSelectedDisabledIcon"));
		clearSelectedButton.putClientProperty("JButton.segmentPosition", "last");
		clearSelectedButton.setMargin(margin);

		// 컬럼 리스트 구성
		columnList = DnDUtils.draggableList(new JList());
		add(new JScrollPane(columnList), BorderLayout.CENTER);
		columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		columnList.setCellRenderer(new SelectableListCellRenderer());
		columnList.addMouseListener(dataListener);
		columnList.getSelectionModel().addListSelectionListener(dataListener);

		// Starts with an empty model and registers dataListener on it. No ChangeListener can be
		// registered yet, so the fired change reaches nobody.
		setSeries((ISeries) null);
	}

	/**
	 * 데이터 모델을 변경합니다.
	 *
	 * @param series
	 *            새로운 데이터 모델
	 */
	public void setSeries(ISeries series) {

		// 기존 리스너 제거
		ListModel model = columnList.getModel();
		// Detaching dataListener from the outgoing model stops the replaced model from reporting
		// into this panel.
		if (model != null) {
			model.removeListDataListener(dataListener);
		}

		// 모델 구성
		DefaultListModel newModel = new DefaultListModel();

		// A null series yields an empty list.
		if (series != null) {
			SelectableColumnModel[] columns = series.getPlatform().getPlatformColumns();
			for (SelectableColumnModel column : columns) {
				newModel.addElement(column);
			}
		}

		// 모델 반영
		columnList.setModel(newModel);

		// 리스너 설정
		newModel.addListDataListener(dataListener);

		// 상태 변경 알림
		fireStateChanged();
	}

	/**
	 * 상태 변경 리스너를 등록합니다.
	 *
	 * @param listener
	 *            새로운 리스너
	 */
	public void addChangeListener(ChangeListener listener) {
		// Uses the listener list inherited from JComponent, the same one fireStateChanged walks.
		listenerList.add(ChangeListener.class, listener);
	}

	/**
	 * 상태 변경 리스너를 등록 해제합니다.
	 *
	 * @param listener
	 *            삭제할 리스너
	 */
	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * 테이블에 표시할 컬럼 목록을 얻습니다.
	 *
	 * @return 표시할 컬럼 목록
	 */
	public List getSelectableColumns() {
		// Collects only SelectableColumnModel entries, in list order. The returned list is
		// read-only, but its elements are the list's own column objects, so setSelected on them
		// changes what the panel shows.
		List columns = new ArrayList();

		ListModel model = columnList.getModel();
		int size = model.getSize();
		for (int i = 0; i < size; i++) {
			Object element = model.getElementAt(i);
			if (element instanceof SelectableColumnModel) {
				columns.add((SelectableColumnModel) element);
			}
		}

		return Collections.unmodifiableList(columns);
	}

	/**
	 * 상태가 변경되었음을 상태 변경 리스너들에게 통보합니다.
	 */
	final void fireStateChanged() {
		// The event is created lazily, once, and shared by all listeners.
		ChangeEvent event = null;

		Object[] listenerList = this.listenerList.getListenerList();
		// The array holds class/listener pairs, walked from the end, so listeners added last are
		// called first. With two listeners the array has length 4 and i visits 2, then 0.
		for (int i = listenerList.length - 2; 0 <= i; i -= 2) {
			if (listenerList[i] == ChangeListener.class) {

				if (event == null) {
					event = new ChangeEvent(this);
				}

				((ChangeListener) listenerList[i + 1]).stateChanged(event);
			}
		}
	}
}
