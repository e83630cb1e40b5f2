package jp.elvera.basicplugins.filter;

import java.util.HashSet;
import java.util.Set;

import jp.elvera.framework.filter.ValueFilter;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISampleGroup;

/**
 * The measurement IDs that the filter extracts (those meeting the condition) and the IDs left
 * when it filters them out (all the others of the list).
 */
class SelectionSets {

	private final FilterSettings settings;

	private final Set<String> extractIDSet = new HashSet<>();

	private final Set<String> filterOutIDSet = new HashSet<>();

	SelectionSets(FilterSettings settings) {
		this.settings = settings;
	}

	Set<String> getExtractIDSet() {
		return extractIDSet;
	}

	Set<String> getFilterOutIDSet() {
		return filterOutIDSet;
	}

	void clear() {
		extractIDSet.clear();
		filterOutIDSet.clear();
	}

	/**
	 * A measurement value is tested once per measurement. A signal is tested per sample group:
	 * the group passes when the statistic of its samples passes, or when more than the given
	 * percent of its samples pass; the measurement is extracted when at least the required number
	 * of groups pass (one for a single sample group).
	 */
	void compute() {
		clear();
		IMeasurementList list = settings.getMeasurementList();
		if (list == null) {
			return;
		}
		SignalOption signal = settings.getSignal();
		ISampleGroup[] groups = settings.getSampleGroups();
		if (!signal.isMeasurementValue() && groups.length == 0) {
			return;
		}
		int required = settings.isDatasetTarget() ? settings.getPassingSampleGroups() : 1;
		ValueFilter filter = settings.createFilter();
		for (Object o : list) {
			IMeasurement measurement = (IMeasurement) o;
			boolean extracted;
			if (signal.isMeasurementValue()) {
				Float value = measurement.get(signal.getName());
				extracted = value != null && filter.isPassed(value);
			} else {
				int passing = 0;
				for (ISampleGroup group : groups) {
					if (groupPasses(measurement, group, filter)) {
						passing++;
					}
				}
				extracted = passing >= required;
			}
			(extracted ? extractIDSet : filterOutIDSet).add(measurement.getID());
		}
	}

	private boolean groupPasses(IMeasurement measurement, ISampleGroup group, ValueFilter filter) {
		float[] values = settings.getSignals(measurement, group);
		if (settings.isOperateSamplesSelected()) {
			float statistic = settings.aggregate(values);
			return !Float.isNaN(statistic) && filter.isPassed(statistic);
		}
		int passed = 0;
		for (float value : values) {
			if (!Float.isNaN(value) && filter.isPassed(value)) {
				passed++;
			}
		}
		return values.length > 0 && passed * 100f > settings.getPassingSamples() * values.length;
	}
}
