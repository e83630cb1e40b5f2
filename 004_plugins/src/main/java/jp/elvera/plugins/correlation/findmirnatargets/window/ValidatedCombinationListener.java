/*
 * Runs a ValidatedCombinationWorker for the radio button whenever its state changes. The event
 * source must be a JRadioButton, or the cast throws.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JRadioButton;

class ValidatedCombinationListener implements ItemListener{

	final ArrangPairsWindow window;

	ValidatedCombinationListener(ArrangPairsWindow window){
		this.window = window;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {

		JRadioButton button = (JRadioButton)event.getSource();
		new ValidatedCombinationWorker(this, button).execute();
	}
}
