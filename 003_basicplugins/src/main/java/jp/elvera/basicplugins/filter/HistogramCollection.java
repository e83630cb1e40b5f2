package jp.elvera.basicplugins.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.elvera.framework.filter.histogram.HistogramData;
import jp.elvera.framework.filter.histogram.HistogramDataListener;
import jp.elvera.framework.filter.histogram.Scale;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISampleGroup;

/**
 * Histograms of the value the filter tests, over the measurements of the list: one for a
 * measurement value, one per sample group for a signal (of the group statistic, or of every
 * sample). All share one axis from {@link #getMinimum()} to {@link #getMaximum()}, in decades on
 * the log10 scale. The measurements of the series selection are counted again as the selected
 * data. The collection recomputes when the settings change, unless it is suspended.
 */
class HistogramCollection {

	private static final int BINS = 50;

	private final FilterSettings settings;

	private List<Histogram> histograms = new ArrayList<>();

	private Set<Object> selection = Collections.emptySet();

	private boolean suspended;

	private Runnable updateHandler;

	private int minimum = 0;

	private int maximum = 1;

	HistogramCollection(FilterSettings settings) {
		this.settings = settings;
		settings.addPropertyChangeListener(new SettingsChangeListener(this));
	}

	/**
	 * While suspended, setting changes compute nothing; resuming recomputes.
	 */
	void setSuspended(boolean suspended) {
		this.suspended = suspended;
		if (!suspended) {
			refresh();
		}
	}

	/**
	 * @param updateHandler run after each recomputation
	 */
	void setUpdateHandler(Runnable updateHandler) {
		this.updateHandler = updateHandler;
	}

	/**
	 * @param selection the IDs of the selected measurements
	 */
	void setSelection(Collection selection) {
		this.selection = new HashSet<>(selection);
		for (Histogram histogram : histograms) {
			histogram.countSelected();
		}
	}

	List<HistogramData> getHistograms() {
		return new ArrayList<>(histograms);
	}

	int getMinimum() {
		return minimum;
	}

	int getMaximum() {
		return maximum;
	}

	/**
	 * @return what the histograms show, e.g. "Mean of Processed Signal"
	 */
	String getDescription() {
		SignalOption signal = settings.getSignal();
		if (!signal.isMeasurementValue() && settings.isOperateSamplesSelected()) {
			return settings.getOperation() + " of " + signal;
		}
		return signal.toString();
	}

	/**
	 * Recomputes the histograms, then runs the update handler.
	 */
	void refresh() {
		if (suspended) {
			return;
		}
		List<Histogram> result = new ArrayList<>();
		IMeasurementList list = settings.getMeasurementList();
		SignalOption signal = settings.getSignal();
		if (list != null) {
			if (signal.isMeasurementValue()) {
				Histogram histogram = new Histogram(signal.getName());
				for (Object o : list) {
					Float value = ((IMeasurement) o).get(signal.getName());
					if (value != null) {
						histogram.add(((IMeasurement) o).getID(), value);
					}
				}
				result.add(histogram);
			} else {
				for (ISampleGroup group : settings.getSampleGroups()) {
					Histogram histogram = new Histogram(group.getName());
					for (Object o : list) {
						IMeasurement measurement = (IMeasurement) o;
						float[] values = settings.getSignals(measurement, group);
						if (settings.isOperateSamplesSelected()) {
							histogram.add(measurement.getID(), settings.aggregate(values));
						} else {
							for (float value : values) {
								histogram.add(measurement.getID(), value);
							}
						}
					}
					result.add(histogram);
				}
			}
		}
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (Histogram histogram : result) {
			for (double value : histogram.values) {
				min = Math.min(min, value);
				max = Math.max(max, value);
			}
		}
		minimum = min <= max ? (int) Math.floor(min) : 0;
		maximum = min <= max ? (int) Math.ceil(max) : 1;
		if (maximum == minimum) {
			// as the axis renderer does
			maximum++;
		}
		for (Histogram histogram : result) {
			histogram.count();
		}
		histograms = result;
		if (updateHandler != null) {
			updateHandler.run();
		}
	}

	/**
	 * One histogram: the values on the axis scale, each with its measurement ID.
	 */
	private class Histogram implements HistogramData {

		private final String name;

		private final List<String> ids = new ArrayList<>();

		private final List<Double> values = new ArrayList<>();

		private int[] data = new int[BINS];

		private int[] selectedData = new int[BINS];

		private int max = 1;

		private final List<HistogramDataListener> listeners = new CopyOnWriteArrayList<>();

		Histogram(String name) {
			this.name = name;
		}

		/** Keeps finite values; on the log10 scale only positive ones, as their logarithm. */
		void add(String id, float value) {
			if (Float.isNaN(value) || Float.isInfinite(value)) {
				return;
			}
			if (settings.getScale() == Scale.LOG10) {
				if (value <= 0) {
					return;
				}
				ids.add(id);
				values.add(Math.log10(value));
			} else {
				ids.add(id);
				values.add((double) value);
			}
		}

		private int bin(double value) {
			int bin = (int) ((value - minimum) / (maximum - minimum) * BINS);
			return Math.min(Math.max(bin, 0), BINS - 1);
		}

		void count() {
			data = new int[BINS];
			for (double value : values) {
				data[bin(value)]++;
			}
			max = 1;
			for (int count : data) {
				max = Math.max(max, count);
			}
			countSelected();
		}

		void countSelected() {
			selectedData = new int[BINS];
			for (int i = 0; i < values.size(); i++) {
				if (selection.contains(ids.get(i))) {
					selectedData[bin(values.get(i))]++;
				}
			}
			for (HistogramDataListener listener : listeners) {
				listener.dataChanged();
			}
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int[] getData() {
			return data;
		}

		@Override
		public int[] getSelectedData() {
			return selectedData;
		}

		@Override
		public int getMax() {
			return max;
		}

		@Override
		public void addHistogramDataListener(HistogramDataListener listener) {
			listeners.add(listener);
		}

		@Override
		public void removeHistogramDataListener(HistogramDataListener listener) {
			listeners.remove(listener);
		}
	}
}
