/*
 * Keeps the validated label in step with the setting. On each combination change it recounts the
 * validation pairs from the setting passed in and repaints the label.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import jp.elvera.plugins.findmirnatargets.CombinationListener;
import jp.elvera.plugins.findmirnatargets.TargetsDatabaseSetting;

class ValidationCountListener implements CombinationListener{

	final ArrangPairsWindow window;
	
	ValidationCountListener(ArrangPairsWindow window){
		this.window = window;
	}
	
	@Override
	public void combinationChanged(TargetsDatabaseSetting setting) {
		
		window.validatedLabel.setCount(setting.getValidationMiRNAGenePairs().length);
		window.validatedLabel.repaint();
	}
}
