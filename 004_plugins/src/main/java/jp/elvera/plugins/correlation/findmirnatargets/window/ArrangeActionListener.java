/*
 * Each button action starts a new ArrangPairsLaunchWorker. The listener passes itself so that the
 * worker reaches the overview panel through this listener's overview field.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ArrangeActionListener implements ActionListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	ArrangeActionListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		new ArrangPairsLaunchWorker(this).execute();
	}
}
