/*
 * Keeps the predicted label in step with the setting. On each combination change it recounts the
 * prediction pairs from the setting passed in and repaints the label.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import jp.elvera.plugins.findmirnatargets.CombinationListener;
import jp.elvera.plugins.findmirnatargets.TargetsDatabaseSetting;

class PredictionCountListener implements CombinationListener{

	final ArrangPairsWindow window;
	
	PredictionCountListener(ArrangPairsWindow window){
		this.window = window;
	}
	
	@Override
	public void combinationChanged(TargetsDatabaseSetting setting) {
		
		window.predictedLabel.setCount(setting.getPredictionMiRNAGenePairs().length);
		window.predictedLabel.repaint();
	}
}
