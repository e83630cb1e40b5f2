/*
 * Saves the overview model's selected measurements as a named list. The name is built from the
 * histogram panel's thresholds. A SaveMeasurementListWindow is then opened with that list and the
 * series of the parameter's measurement list.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.ICorrelationHistogramModel;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.ui.SaveMeasurementListWindow;

class SaveListListener implements ActionListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	SaveListListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		ICorrelationHistogramModel histogram =
				overview.histogramPanel.getModel();
		IMeasurementList list = overview.model.getSelectedMeasurements();
		// IMeasurementList is expected to be DefaultMeasurementList
		((DefaultMeasurementList)list).setName(buildListName(histogram));
		
		// save list
		SaveMeasurementListWindow saveWindow = new SaveMeasurementListWindow(
				overview.window,
				overview.parameter.getMeasurementList().getSeries(),
				list);
		saveWindow.showWindow();
	}
	
	private String buildListName(ICorrelationHistogramModel histogram)
	{
		// Example: lower -0.5 and upper 0.5 give "miRNA Targets(<-0.5 or >0.5)". Only lower -0.5
		// gives "miRNA Targets(<-0.5)" and only upper 0.5 gives "miRNA Targets(>0.5)". With
		// neither threshold the name is "miRNA Targets". Float.toString prints each value.
		Float lower = histogram.getLowerThreshold();
		Float upper = histogram.getUpperThreshold();
		StringBuilder name = new StringBuilder();
		name.append("miRNA Targets");
		if ( lower != null )
			if ( upper != null )
				name.append(
						String.format(
								"(<%s or >%s)",
								lower,
								upper));
			else
				name.append(String.format("(<%s)", lower));
		else
			if ( upper != null )
				name.append(String.format("(>%s)", upper));
		return name.toString();
	}
}
