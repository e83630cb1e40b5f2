/*
 * Refreshes the arrange-pairs window after a prediction database reports a property change. It
 * updates the predicted-pair count, this database panel's max, min and median score labels, and
 * the combined pair count, then recomputes which buttons are enabled. Every value is read again
 * from the window's setting and the database on each event.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.plugins.findmirnatargets.PredictionDatabase;

class DatabaseChangeListener implements PropertyChangeListener {

	final DatabasePanel panel;
	final PredictionDatabase database;
	final ArrangPairsWindow window;

	DatabaseChangeListener(ArrangPairsWindow window, DatabasePanel panel, PredictionDatabase database){
		this.window = window;
		this.panel = panel;
		this.database = database;
	}

	/**
	 * The event's property name and values are never read, so any change triggers the same full
	 * refresh.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {

		//新しい融合ペア数をラベルに反映
		window.predictedLabel.setCount(window.setting.getPredictionMiRNAGenePairs().length);

		// 最大値を更新
		panel.updateMaxLabel(database.getScoreMax());
		// 最小値を更新
		panel.updateMinLabel(database.getScoreMin());
		// 中央値を更新
		panel.updateMedianLabel(database.getScoreMedian());

		// The count is the length of the combined pair array, so an empty result shows zero.
		window.combinedLabel.setCount(window.setting.getMiRNAGenePairs().length);

		// ボタンの有効化を変更
		window.updateButtonsEnabled(window.predictedButtons, window.setting.getPredictionDatabases());
		// 全体の融合比較ボタンの有効化を変更
		window.updateCombinedEnabled();
	}

}
