package jp.elvera.plugins.editor.pathway.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 상태 변경 시 테이블의 데이터를 다시 로딩합니다.
 */
final class TableLoadTrigger implements ChangeListener {

	private MeasurementTableLoader loader;
	final MeasurementPanel pathwayPanel;

	TableLoadTrigger(MeasurementPanel pathwayPanel) {
		this.pathwayPanel = pathwayPanel;
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		// 시리즈가 아직 준비되지 않은 경우 무시합니다.
		if (pathwayPanel.series == null) {
			return;
		}

		// 기존 작업이 있다면 취소합니다.
		if ((loader != null) && (!loader.isDone())) {
			// An unfinished load is cancelled with interruption before the next loader is created,
			// so the newest request builds the table.
			loader.cancel(true);
		}

		// 새로운 작업 구성
		loader = new MeasurementTableLoader(pathwayPanel);

		// 작업 시작
		loader.execute();
	}

}
