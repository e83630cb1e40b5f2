/*
 * Stores one ISignal per sample and measurement in a two-dimensional grid, and resolves string IDs
 * to grid rows and columns through two index maps built at construction. One constructor takes its
 * IDs from a series, with measurements from its "All Measurements" list and samples from its
 * sample list. The other reproduces another map's ID order, signals, log base and channel flags.
 * The grid size is set once from the ID list sizes, and lookups by ID or by index return null
 * rather than throwing when nothing matches. Only log-base changes are announced to property
 * listeners.
 */
package jp.elvera.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jp.elvera.framework.model.AbstractSeriesElement;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalKind;

import org.apache.commons.lang.Validate;

/**
 * An in-memory implementation of {@link jp.elvera.framework.model.ISampleSignalMap}.
 */
public class SampleSignalMapImpl extends AbstractSeriesElement implements Serializable,
				ISampleSignalMap {
	private static final long serialVersionUID = 5247572154664874493L;

	private static final Logger LOGGER = Logger.getLogger(SampleSignalMapImpl.class.getName());
	/**
	 * Starts as LogBase.NONE for a new map and is taken from the original in a copy; only
	 * setLogBase notifies listeners.
	 */
	private LogBase base;
	/**
	 * The four channel flags stay false for a map built from a series until their setters run, and
	 * those setters fire no change event.
	 */
	private boolean ch1RawSignalSupported;
	private boolean ch1ReservedSupported;
	private boolean ch2RawSignalSupported;
	private boolean ch2ReservedSupported;

	/**
	 * Rows are samples and columns are measurements, in ID list order; cells never set stay null.
	 */
	private ISignal[][] data;

	/**
	 * Each ID maps to its position in its list. If an ID is repeated, the later put wins: for
	 * samples [a, b, a], "a" maps to 2 and row 0 cannot be reached by ID.
	 */
	private final Map<String, Integer> sampleIndexMap;
	private final Map<String, Integer> measurementIndexMap;
	private final List<String> sampleIDList;
	private final List<String> measurementIDList;

	/**
	 * Constructs an empty signal map.
	 * 
	 * @param series
	 *            the series this map belongs to.
	 * @throws NullPointerException
	 *             {@code series} is null.
	 */
	public SampleSignalMapImpl(ISeries series) {

		// Measurement columns follow this list's iteration order.
		IMeasurementList allMeasurements = series.getMeasurementList("All Measurements");

		measurementIDList = new ArrayList<>();
		for (IMeasurement measurement : allMeasurements) {
			measurementIDList.add(measurement.getID());
		}

		sampleIDList = new ArrayList<>();
		for (ISample sample : series.getSamples()) {
			sampleIDList.add(sample.getID());
		}

		sampleIndexMap = new HashMap<>();
		measurementIndexMap = new HashMap<>();

		final int n = sampleIDList.size();
		for (int i = 0; i < n; i++) {
			sampleIndexMap.put(sampleIDList.get(i), i);
		}

		final int n1 = measurementIDList.size();
		for (int i = 0; i < n1; i++) {
			measurementIndexMap.put(measurementIDList.get(i), i);
		}

		// For example, 3 samples and 4 measurements give a 3x4 grid of nulls.
		data = new ISignal[sampleIDList.size()][measurementIDList.size()];
		base = LogBase.NONE;

		setSeries(series);
	}

	/**
	 * Creates a deep copy of the given {@code original} instance.
	 * 
	 * @param original
	 *            the original instance to create a deep copy of.
	 * @throws NullPointerException
	 *             {@code original} is null.
	 */
	public SampleSignalMapImpl(ISampleSignalMap original) {

		sampleIDList = new ArrayList<>();
		measurementIDList = new ArrayList<>();
		sampleIndexMap = new HashMap<>();
		measurementIndexMap = new HashMap<>();

		List<String> originalSampleIDList = original.getSampleIDList();
		int n = originalSampleIDList.size();
		for (int i = 0; i < n; i++) {
			String sampleID = originalSampleIDList.get(i);
			sampleIDList.add(sampleID);
			sampleIndexMap.put(sampleID, i);
		}

		List<String> originalMeasurementIDList = original.getMeasurementIDList();
		int n1 = originalMeasurementIDList.size();
		for (int i = 0; i < n1; i++) {
			String measurementID = originalMeasurementIDList.get(i);
			measurementIDList.add(measurementID);
			measurementIndexMap.put(measurementID, i);
		}

		final int sSize = sampleIDList.size();
		final int mSize = measurementIDList.size();
		data = new ISignal[sSize][mSize];

		// True only when ch1 reserved, ch2 raw and ch2 reserved are all unsupported. The ch1 raw
		// flag is not tested, so a map supporting only ch1 raw, or nothing, still copies its
		// signals as OnlyCh1Signal.
		boolean onlyCh1Signal = !original.isCh1ReservedSupported()
				&& !original.isCh2RawSignalSupported() && !original.isCh2ReservedSupported();

		for (int i = 0; i < sSize; i++) {
			for (int j = 0; j < mSize; j++) {
				// Indices are in range because this map's lists were filled from the original's
				// lists in the same order.
				ISignal originalSignal = original.getSignal(i, j);
				if (originalSignal != null) {
					ISignal singal;
					if (onlyCh1Signal) {
						singal = new OnlyCh1Signal(originalSignal);
					} else {
						singal = new SignalImpl(originalSignal);
					}
					data[i][j] = singal;
				}
			}
		}

		base = original.getLogBase();
		ch1RawSignalSupported = original.isCh1RawSignalSupported();
		ch1ReservedSupported = original.isCh1ReservedSupported();
		ch2RawSignalSupported = original.isCh2RawSignalSupported();
		ch2ReservedSupported = original.isCh2ReservedSupported();

		setSeries(original.getSeries());
	}

	/**
	 * Unknown IDs are ignored without error, and passing null clears the cell.
	 */
	public void setSignal(String sampleID, String measurementID, ISignal signal) {

		Integer s = sampleIndexMap.get(sampleID);
		Integer m = measurementIndexMap.get(measurementID);
		if (s != null && m != null) {
			data[s][m] = signal;
		}
		// else do nothing
	}

	@Override
	public ISignal getSignal(String sampleID, String measurementID) {
		// Null comes back both for an unknown ID and for an empty cell, so callers cannot tell the
		// two apart.
		ISignal signal = null;
		Integer s = sampleIndexMap.get(sampleID);
		Integer m = measurementIndexMap.get(measurementID);
		if (s != null && m != null) {
			signal = data[s][m];
		}
		return signal;
	}

	@Override
	public ISignal getSignal(int sIndex, int mIndex) {
		ISignal signal = null;
		// An index of -1, or one equal to the list size, yields null instead of an
		// ArrayIndexOutOfBoundsException.
		if (sIndex >= 0 && sIndex < sampleIDList.size() && mIndex >= 0 && mIndex < measurementIDList.size()) {
			signal = data[sIndex][mIndex];
		}
		return signal;
	}

	@Override
	public LogBase getLogBase() {
		return base;
	}

	@Override
	public void setLogBase(LogBase base) {
		LogBase oldValue = this.base;
		this.base = base;
		firePropertyChange("logBase", oldValue, base);
	}

	@Override
	public boolean isSignalSupported(SignalKind signalKind) {

		Validate.notNull(signalKind, "signalKind is null");

		// PROCESSED_SIGNAL is reported as supported whatever the flags hold.
		switch (signalKind) {
		case PROCESSED_SIGNAL:
			return true;
		case CH1_RAW_SIGNAL:
			return ch1RawSignalSupported;
		case CH1_RESERVED:
			return ch1ReservedSupported;
		case CH2_RAW_SIGNAL:
			return ch2RawSignalSupported;
		case CH2_RESERVED:
			return ch2ReservedSupported;
		default:
			// Reached only by a SignalKind constant that this switch does not list.
			throw new IllegalArgumentException("Unknown signalKind");
		}
	}

	@Override
	public boolean isCh1RawSignalSupported() {
		return ch1RawSignalSupported;
	}

	@Override
	public boolean isCh1ReservedSupported() {
		return ch1ReservedSupported;
	}

	@Override
	public boolean isCh2RawSignalSupported() {
		return ch2RawSignalSupported;
	}

	@Override
	public boolean isCh2ReservedSupported() {
		return ch2ReservedSupported;
	}

	/**
	 * @param ch1RawSignalSupported
	 *            the ch1RawSignalSupported to set
	 */
	public void setCh1RawSignalSupported(boolean ch1RawSignalSupported) {
		this.ch1RawSignalSupported = ch1RawSignalSupported;
	}

	/**
	 * @param ch1ReservedSupported
	 *            the ch1ReservedSupported to set
	 */
	public void setCh1ReservedSupported(boolean ch1ReservedSupported) {
		this.ch1ReservedSupported = ch1ReservedSupported;
	}

	/**
	 * @param ch2RawSignalSupported
	 *            the ch2RawSignalSupported to set
	 */
	public void setCh2RawSignalSupported(boolean ch2RawSignalSupported) {
		this.ch2RawSignalSupported = ch2RawSignalSupported;
	}

	/**
	 * @param ch2ReservedSupported
	 *            the ch2ReservedSupported to set
	 */
	public void setCh2ReservedSupported(boolean ch2ReservedSupported) {
		this.ch2ReservedSupported = ch2ReservedSupported;
	}

	/**
	 * The returned list is the internal one that feeds measurementIndexMap and sizes the grid, so
	 * changes made through it leave the map and grid out of step.
	 */
	@Override
	public List<String> getMeasurementIDList() {
		return measurementIDList;
	}

	@Override
	public List<String> getSampleIDList() {
		return sampleIDList;
	}

	/**
	 * The guardian becomes unreachable along with this map, so its finalize runs at that time. It
	 * empties the ID maps and lists and drops the grid. Because the field is transient, the
	 * guardian is not written out when the map is serialized.
	 */
	private transient final Object finalizerGuardian = new Object() {
		@Override
		protected void finalize() throws Throwable {

			LOGGER.finest(SampleSignalMapImpl.this + " is going to be finalized.");

			if (sampleIndexMap != null) {
				sampleIndexMap.clear();
			}
			if (measurementIndexMap != null) {
				measurementIndexMap.clear();
			}
			if (sampleIDList != null) {
				sampleIDList.clear();
			}
			if (measurementIDList != null) {
				measurementIDList.clear();
			}

			data = null;
		}
	};
}
