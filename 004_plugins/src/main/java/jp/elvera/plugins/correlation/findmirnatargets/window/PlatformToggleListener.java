/*
 * Records which kind of platform the overview's radio buttons denote in the shared parameter. The
 * gene button selected sets GENE; any other state, including no button selected, sets MIRNA.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.plugins.findmirnatargets.PlatformRepresents;

class PlatformToggleListener implements ActionListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	PlatformToggleListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if ( overview.geneRadioButton.isSelected() )
			overview.parameter.setPlatformRepresents(PlatformRepresents.GENE);
		else
			overview.parameter.setPlatformRepresents(PlatformRepresents.MIRNA);
	}
}
