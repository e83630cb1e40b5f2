/*
 * Builds a new measurement list from the measurement selection of the selected series and hands it
 * to a save window. Each actionPerformed call runs save once.
 */
package jp.elvera.ui.component;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.SaveMeasurementListWindow;

/**
 * データ選択モデルをMeasurementListとして保存するアクション。
 */
public class SaveMeasurementListAction extends AbstractAction {

	/** コンストラクタ */
	public SaveMeasurementListAction() {
		super("Save a Measurement List");
		putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
		// Starts disabled, so the action has no effect until enabled elsewhere.
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		save();
	}

	/** セーブ処理を実行します。 */
	private void save() {
		var platform = SubioPlatform.getInstance();
		var seriesManager = platform.getSeriesManager();
		var newMeasurementList = new DefaultMeasurementList();
		var series = seriesManager.getSelectedElement();
		if(series != null) {
			var selectedMeasurements = series.getMeasurementSelectionModel().getSelection();
			// Passing the selection through a HashSet drops duplicates, so a measurement selected
			// twice is copied once. It also loses the selection order.
			var distinctMeasurements = new HashSet<>(selectedMeasurements);
			var sources = distinctMeasurements.stream()
					.map(measurement -> new DefaultMeasurement(measurement))
					.collect(Collectors.toList());
			// The raw Collection cast lets the list of DefaultMeasurement copies be passed to
			// addAll.
			newMeasurementList.addAll((Collection) sources);
		}
		// The window opens even when no series is selected. In that case series is null and the
		// list is empty.
		var saveWindow = new SaveMeasurementListWindow(platform.getMainFrame(), series, newMeasurementList);
		saveWindow.showWindow();
	}
}
