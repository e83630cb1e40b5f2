/*
 * Holds the data behind the correlated-regions details view, taken from the overview result model.
 * It keeps only the correlation results whose pair is in the selection set, and gathers the score
 * arrays of the measurements and region entries in those pairs. RangeCalculator then derives a
 * score range and a positive minimum from them. setSelectedPair hands one pair's scores and
 * correlation to the registered listener. preview replaces the measurement selection with that
 * pair's measurement.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.ICorrelatioinSelectionListener;
import jp.elvera.framework.model.IMeasurement;

import org.apache.commons.lang.math.FloatRange;

public class FindCorrelatedRegionsDetailsModel {
	static final Logger logger = Logger
			.getLogger(FindCorrelatedRegionsDetailsModel.class.getName());

	FindCorrelatedRegionsParameter parameter;

	Map measurementScores;
	Map regionEntryScores;
	Map selectedCorrelationResults;
	ICorrelatioinSelectionListener selectionListener;

	private FloatRange regionEntryScoreRange;
	private FloatRange measurementScoreRange;
	private float regionEntryScorePositiveMin;
	private float measurementScorePositiveMin;
	@SuppressWarnings("unused")
	private final transient Object lock = new DetailsModelCleaner(this);

	public FindCorrelatedRegionsDetailsModel(
			FindCorrelatedRegionsModel resultModel,
			FindCorrelatedRegionsParameter parameter) {
		this.parameter = parameter;
		// The result map is copied before retainAll, so dropping unselected pairs leaves the
		// result model's own map whole.
		selectedCorrelationResults = new HashMap(resultModel
				.getCorrelationResultMap());
		selectedCorrelationResults.keySet().retainAll(
				resultModel.getSelectionSet());

		Map measurementScoreMap = resultModel.getMeasurementScoreMap();
		Map regionEntryScoreMap = resultModel.getRegionEntryScoreMap();
		measurementScores = new HashMap();
		regionEntryScores = new HashMap();
		// A measurement or region entry shared by several pairs is simply put again with the same
		// score.
		for (MeasurementRegionEntryPair pair : (Set<MeasurementRegionEntryPair>) resultModel
				.getSelectionSet()) {
			IMeasurement measurement = pair.getMeasurement();
			IBiologicalEntry regionEntry = pair.getRegionEntry();
			measurementScores.put(measurement, measurementScoreMap
					.get(measurement));
			regionEntryScores.put(regionEntry, regionEntryScoreMap
					.get(regionEntry));
		}

		RangeCalculator calc = new RangeCalculator(this, measurementScores);
		regionEntryScoreRange = calc.getRange();
		regionEntryScorePositiveMin = calc.getThreshold();
		calc = new RangeCalculator(this, regionEntryScores);
		measurementScoreRange = calc.getRange();
		measurementScorePositiveMin = calc.getThreshold();
	}

	public void setSelectedPair(MeasurementRegionEntryPair pair) {
		// Without a listener there is no one to notify, so no selection object is built.
		if (selectionListener == null) {
			return;
		}
		FindCorrelatedRegionsDetailsSelectionModel selection;
		if (pair != null) {
			// A pair missing from these maps gives null scores or correlation, since HashMap.get
			// returns null for absent keys.
			selection = new FindCorrelatedRegionsDetailsSelectionModel(
					(float[]) measurementScores.get(pair.getMeasurement()),
					(float[]) regionEntryScores.get(pair.getRegionEntry()),
					(Float) selectedCorrelationResults.get(pair), pair);
		} else {
			// Null is passed on when no row is selected.
			selection = null;
		}
		selectionListener.selectionChanged(selection);
	}

	public void setSelectionListener(ICorrelatioinSelectionListener listener) {
		selectionListener = listener;
	}

	public Map getSelectedCorrelationResultMap() {
		return selectedCorrelationResults;
	}

	public FindCorrelatedRegionsParameter getParameter() {
		return parameter;
	}

	public FloatRange getRegionEntryScoreRange() {
		return regionEntryScoreRange;
	}

	public FloatRange getMeasurementScoreRange() {
		return measurementScoreRange;
	}

	public float getRegionEntryScorePositiveMin() {
		return regionEntryScorePositiveMin;
	}

	public float getMeasurementScorePositiveMin() {
		return measurementScorePositiveMin;
	}

	public void preview(MeasurementRegionEntryPair pair) {
		parameter.getMeasurementSelectionModel().replaceSelection(
				pair.getMeasurement().getID());
	}

}
