/*
 * Each action is forwarded to the overview panel's saveList method; the event details are not
 * read.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	RefreshActionListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		overview.saveList();
	}
}
