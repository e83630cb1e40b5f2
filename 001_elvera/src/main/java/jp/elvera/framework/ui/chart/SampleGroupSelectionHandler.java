/*
 * Mirrors a selection made elsewhere: each sample group whose ID is in the model's select list
 * goes into the panel's selected set, and the plot is refreshed.
 */
package jp.elvera.framework.ui.chart;

import java.util.List;

import jp.elvera.framework.event.SampleGroupSelectionListener;
import jp.elvera.framework.event.SampleGroupSelectionModel;
import jp.elvera.framework.model.ISampleGroup;

/**
 * A CorrelationScatterPlotPanel shows the sample groups selected elsewhere as selected.
 */
class SampleGroupSelectionHandler implements SampleGroupSelectionListener {

	private final CorrelationScatterPlotPanel panel;

	SampleGroupSelectionHandler(CorrelationScatterPlotPanel panel) {
		this.panel = panel;
	}

	@Override
	public void selectionChanged(SampleGroupSelectionModel selectionModel) {
		// mySelection is true while the panel commits its own selection, so that echo is ignored.
		if (panel.mySelection || panel.sampleGroupList == null) {
			return;
		}
		List ids = selectionModel.getSelectList();
		panel.selectedSampleGroupSet.clear();
		for (Object group : panel.sampleGroupList) {
			// A null select list leaves the set empty, clearing the shown selection.
			if (ids != null && ids.contains(((ISampleGroup) group).getID())) {
				panel.selectedSampleGroupSet.add(group);
			}
		}
		panel.refreshPlot();
	}
}
