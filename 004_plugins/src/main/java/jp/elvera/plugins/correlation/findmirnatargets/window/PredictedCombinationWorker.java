/*
 * Maps the radio button's state onto the setting's predicted-targets combination: a selected
 * button means INTERSECTION and an unselected one means UNION. As a WindowWorker, it blocks mouse
 * input on the window until the setting has changed.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import javax.swing.JRadioButton;

import jp.elvera.plugins.findmirnatargets.TargetsCombination;

class PredictedCombinationWorker extends WindowWorker{

	final JRadioButton button;
	final PredictedCombinationListener listener;

	PredictedCombinationWorker(PredictedCombinationListener listener, JRadioButton button){
		super(listener.window);
		this.listener = listener;
		this.button = button;
	}

	@Override
	protected Void doInBackground(){
		
		if(button.isSelected()){
			
			listener.window.setting.setPredictedTargetsCombination(TargetsCombination.INTERSECTION);
			
		} else {
			
			listener.window.setting.setPredictedTargetsCombination(TargetsCombination.UNION);
		}

		return null;
	}
}
