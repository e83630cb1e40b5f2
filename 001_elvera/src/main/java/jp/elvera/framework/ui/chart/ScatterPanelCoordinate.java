package jp.elvera.framework.ui.chart;

import java.util.Map;

import jp.elvera.framework.model.SignalAxisModel;

import org.apache.commons.lang.math.Range;

/**
 * The values of a CorrelationScatterPlotPanel and their places: the horizontal and vertical scores
 * of each sample group, taken from the selection model in the order of the panel's sample groups,
 * and the axis models that the panel draws them with.
 */
class ScatterPanelCoordinate {

	private final CorrelationScatterPlotPanel panel;
	private SignalAxisModel horizontalModel;
	private SignalAxisModel verticalModel;
	private final Map horizontalValueMap;
	private final Map verticalValueMap;

	ScatterPanelCoordinate(CorrelationScatterPlotPanel panel, SignalAxisModel horizontalModel,
			SignalAxisModel verticalModel, Map horizontalValueMap, Map verticalValueMap) {
		this.panel = panel;
		this.horizontalModel = horizontalModel;
		this.verticalModel = verticalModel;
		this.horizontalValueMap = horizontalValueMap;
		this.verticalValueMap = verticalValueMap;
	}

	SignalAxisModel getHorizontalModel() {
		return horizontalModel;
	}

	void setHorizontalModel(SignalAxisModel model) {
		this.horizontalModel = model;
	}

	SignalAxisModel getVerticalModel() {
		return verticalModel;
	}

	void setVerticalModel(SignalAxisModel model) {
		this.verticalModel = model;
	}

	/**
	 * When the lower end of the axis follows the data, the axis takes the data range; a log axis
	 * starts at the smallest positive value.
	 */
	void applyRange(SignalAxisModel model, Range range, float positiveMin) {
		if (range != null) {
			panel.applyRange(model, range, positiveMin);
		}
	}

	/**
	 * Takes the scores of the selection model: the i-th score belongs to the i-th sample group.
	 */
	void updateFromSelection() {
		clearSelection();
		if (panel.selectionModel == null || panel.sampleGroupList == null) {
			return;
		}
		float[] horizontal = panel.selectionModel.getHorizontalScores();
		float[] vertical = panel.selectionModel.getVerticalScores();
		for (int i = 0; i < panel.sampleGroupList.size(); i++) {
			Object group = panel.sampleGroupList.get(i);
			if (horizontal != null && i < horizontal.length) {
				horizontalValueMap.put(group, horizontal[i]);
			}
			if (vertical != null && i < vertical.length) {
				verticalValueMap.put(group, vertical[i]);
			}
		}
	}

	void clearSelection() {
		horizontalValueMap.clear();
		verticalValueMap.clear();
	}
}
