/*
 * Copies the correlation method chosen in the overview's combo box into the shared parameter on
 * every item event. A deselect event and a select event both write the same current selection.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jp.elvera.framework.model.CorrelationsMethod;

class CorrelationsMethodListener implements ItemListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	CorrelationsMethodListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		overview.parameter.setCorrelationsMethod(
				(CorrelationsMethod)overview.correlationComboBox.getSelectedItem());
	}
}
