/*
 * Maps the radio button's state onto the setting's global combination: a selected button means
 * INTERSECTION and an unselected one means UNION. As a WindowWorker, it blocks mouse input on the
 * window until the setting has changed.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import javax.swing.JRadioButton;

import jp.elvera.plugins.findmirnatargets.TargetsCombination;

class GlobalCombinationWorker extends WindowWorker{

	final JRadioButton button;
	final GlobalCombinationListener listener;

	GlobalCombinationWorker(GlobalCombinationListener listener, JRadioButton button){
		super(listener.window);
		this.listener = listener;
		this.button = button;
	}

	@Override
	protected Void doInBackground(){
		
		if(button.isSelected()){
			
			listener.window.setting.setGlobalCombination(TargetsCombination.INTERSECTION);
			
		} else {
			
			listener.window.setting.setGlobalCombination(TargetsCombination.UNION);
		}

		return null;
	}
}
