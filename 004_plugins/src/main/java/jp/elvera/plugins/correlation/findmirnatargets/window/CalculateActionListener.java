/*
 * Each action starts a new CorrelationCalculationWorker on the overview panel. A SwingWorker can
 * execute only once, so every click needs its own worker.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalculateActionListener implements ActionListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	CalculateActionListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		new CorrelationCalculationWorker(overview).execute();
	}
}
