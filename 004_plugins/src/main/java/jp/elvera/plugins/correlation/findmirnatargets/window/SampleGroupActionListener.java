/*
 * Opens the sample-group and region pairing window for the dataset now in the overview's drop
 * label. If the user saves, the resulting map is stored in the shared parameter. Existing pairs
 * are offered only when that dataset equals the one already in the parameter; otherwise the window
 * starts from an empty map.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.ui.SampleGroupRegionPairsWindow;

class SampleGroupActionListener implements ActionListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	SampleGroupActionListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		IDataset dataset = overview.datasetDropLabel.getDataset();
		Map map;
		// The drop label must hold a dataset here, because equals is called on it.
		if ( dataset.equals(overview.parameter.getDataset()) )
			map = overview.parameter.getSampleGroupRegionPairs();
		else
			map = new HashMap();
		
		// assign
		SampleGroupRegionPairsWindow window =
				new SampleGroupRegionPairsWindow(
						overview.window,
						dataset,
						map);
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
		// save map
		if ( window.isSaved() )
			overview.parameter.setSampleGroupRegionPairs(
					window.getSampleGroupRegioinMap());
		
		window.dispose();
	}
}
