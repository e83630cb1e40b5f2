/*
 * Holds one flag value per sample and measurement of a series in a fixed grid. The constructor
 * copies the sample IDs and the IDs of the series' "All Measurements" list, maps each ID to its
 * row or column position, and sizes the array from those two counts, so later changes to the
 * series never resize it. getFlagData and setFlagData translate both IDs through the maps and
 * touch a cell only when both IDs are known.
 */
package jp.elvera.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleFlag;
import jp.elvera.framework.model.ISeries;

public class SampleFlagImpl implements ISampleFlag, Serializable {
	private static final long serialVersionUID = 6990711700852280870L;
	
	private static final Logger LOGGER = Logger.getLogger(SampleFlagImpl.class
			.getName());

	private final String ID;
	private final String name;
	private boolean numerical;

	/**
	 * Rows follow sampleIDList order and columns follow measurementIDList order; every cell starts
	 * as null.
	 */
	private final Object[][] data;
	private final Map<String, Integer> sampleIndexMap;
	private final Map<String, Integer> measurementIndexMap;

	private final List<String> sampleIDList;
	private final List<String> measurementIDList;

	public SampleFlagImpl(String ID, String name, ISeries series) {
		this.ID = ID;
		this.name = name;

		IMeasurementList allMeasurements = series
				.getMeasurementList("All Measurements");
		measurementIDList = new ArrayList<String>();
		for (IMeasurement measurement : allMeasurements) {
			measurementIDList.add(measurement.getID());
		}
		sampleIDList = new ArrayList<String>();
		for (ISample sample : series.getSamples()) {
			sampleIDList.add(sample.getID());
		}
		sampleIndexMap = new HashMap<String, Integer>();
		measurementIndexMap = new HashMap<String, Integer>();
		int n = sampleIDList.size();
		// If two samples share an ID, the later index overwrites the earlier one, so the earlier
		// row can no longer be reached.
		for (int i = 0; i < n; i++) {
			sampleIndexMap.put(sampleIDList.get(i), i);
		}
		int n1 = measurementIDList.size();
		for (int i = 0; i < n1; i++) {
			measurementIndexMap.put(measurementIDList.get(i), i);
		}

		// Example: 3 samples and 4 measurements give a 3x4 array, so any index taken from the maps
		// is in range.
		this.data = new Object[sampleIDList.size()][measurementIDList.size()];
	}

	public SampleFlagImpl(String ID, ISeries series) {
		this(ID, null, series);
	}

	public SampleFlagImpl(ISeries series) {
		this(null, series);
	}

	public String getID() {
		return ID;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean isNumerical() {
		return numerical;
	}

	public void setNumerical(boolean numerical) {
		this.numerical = numerical;
	}

	@Override
	public Object getFlagData(String sampleID, String measurementID) {
		Object flag = null;
		Integer s = sampleIndexMap.get(sampleID);
		Integer m = measurementIndexMap.get(measurementID);
		// An unknown sample or measurement ID gives null, which cannot be told apart from a cell
		// that was never set.
		if (s != null && m != null) {
			flag = data[s][m];
		}
		return flag;
	}

	public void setFlagData(String sampleID, String measurementID, Object flagData) {
		Integer s = sampleIndexMap.get(sampleID);
		Integer m = measurementIndexMap.get(measurementID);
		// With an unknown ID the write is silently dropped.
		if (s != null && m != null) {
			data[s][m] = flagData;
		}
	}
}
