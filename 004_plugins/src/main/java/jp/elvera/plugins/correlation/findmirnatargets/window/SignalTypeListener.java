/*
 * Copies the signal type chosen in the overview's combo box into the shared parameter. It does so
 * on every item event, deselect and select alike.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jp.elvera.framework.model.SignalType;

class SignalTypeListener implements ItemListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	SignalTypeListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		overview.parameter.setSignalType((SignalType)overview.signalTypeComboBox.getSelectedItem());
	}
}
