/*
 * Commits the threshold whenever the threshold field loses focus by running a ScoreThresholdWorker
 * with this listener.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ThresholdFocusListener extends FocusAdapter{

	final DatabasePanel panel;
	
	ThresholdFocusListener(DatabasePanel panel){
		super();
		this.panel = panel;
	}

	@Override
	public void focusLost(FocusEvent event){

		//閾値を更新
		new ScoreThresholdWorker(this).execute();
	}
}
