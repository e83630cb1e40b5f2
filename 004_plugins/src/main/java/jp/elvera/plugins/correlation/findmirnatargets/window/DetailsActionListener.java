/*
 * On each click, builds a new details model from the overview's current model and parameter and
 * hands it to the overview window's showDetails.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsDetailsModel;

class DetailsActionListener implements ActionListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	DetailsActionListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// show
		FindMiRNATargetsDetailsModel model =
				new FindMiRNATargetsDetailsModel(
						overview.model,
						overview.parameter);
		overview.window.showDetails(model);
	}
}
