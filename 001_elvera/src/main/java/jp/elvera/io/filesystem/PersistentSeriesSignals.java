/*
 * Writes and rebuilds the signals of a whole series through the two per-file classes. serialize
 * stores, for each sample, one processed-signals file holding each measurement's processed value
 * and the map's log base. deserialize creates a sample signal map for the series, then, for each
 * sample, loads the four channel files and the processed file. It sets the map's support flags
 * from which channel files exist and fills in one signal per measurement. Values missing from any
 * file become NaN.
 */
package jp.elvera.io.filesystem;

import java.util.logging.Logger;

import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.model.OnlyCh1Signal;
import jp.elvera.model.SampleSignalMapImpl;
import jp.elvera.model.SignalImpl;

import org.apache.commons.lang.Validate;

public class PersistentSeriesSignals {

	private static final Logger LOGGER = Logger
			.getLogger(PersistentSeriesSignals.class.getName());

	public static void serialize(String seriesID,
			ISampleSignalMap sampleSignalMap) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notNull(sampleSignalMap, "sampleSignalMap is null");

		LOGGER.fine("Start serialize(Series = " + seriesID + ")");

		ISampleSignalMap.LogBase logBase = sampleSignalMap.getLogBase();

		PersistentProcessedSignals processedSignals;

		ISignal signal;
		double processedSignal;

		for (String sampleID : sampleSignalMap.getSampleIDList()) {

			// A new map is made for each sample, so each file holds only that sample's
			// measurements.
			processedSignals = new PersistentProcessedSignals(logBase);

			for (String measurementID : sampleSignalMap.getMeasurementIDList()) {
				signal = sampleSignalMap.getSignal(sampleID, measurementID);

				// Measurements without a signal are left out. A sample with none gets an empty
				// map, and its file is deleted rather than written.
				if (signal == null) {
					continue;
				}

				processedSignal = signal.getProcessedSignal();

				// The double is boxed as a Double, which toPrimitive narrows to float on load.
				processedSignals.put(measurementID, processedSignal);
			}

			processedSignals.serialize(seriesID, sampleID);

			processedSignals = null;
		}

		LOGGER.fine("End serialize(Series = " + seriesID + ")");
	}

	public static ISampleSignalMap deserialize(ISeries series) {
		Validate.notNull(series, "series is null");

		LOGGER.fine("Start deserialize(Series = " + series.getID() + ")");

		SampleSignalMapImpl sampleSignalMap = new SampleSignalMapImpl(series);

		String seriesID = series.getID();

		PersistentChannelSignals ch1RawSignals;

		PersistentChannelSignals ch1Reserveds;

		PersistentChannelSignals ch2RawSignals;

		PersistentChannelSignals ch2Reserveds;

		PersistentProcessedSignals processedSignals;

		float ch1RawSignal;
		float ch1Reserved;
		float ch2RawSignal;
		float ch2Reserved;
		float processedSignal;

		for (String sampleID : sampleSignalMap.getSampleIDList()) {
			if (sampleID == null || sampleID.isEmpty()) {
				continue;
			}

			ch1RawSignals = PersistentChannelSignals.deserialize(sampleID,
					SignalKind.CH1_RAW_SIGNAL);

			// The support flags belong to the whole map and are set again for each sample, so the
			// signal type chosen below follows the current sample's files.
			sampleSignalMap.setCh1RawSignalSupported(ch1RawSignals != null);

			ch1Reserveds = PersistentChannelSignals.deserialize(sampleID,
					SignalKind.CH1_RESERVED);

			sampleSignalMap.setCh1ReservedSupported(ch1Reserveds != null);

			ch2RawSignals = PersistentChannelSignals.deserialize(sampleID,
					SignalKind.CH2_RAW_SIGNAL);

			sampleSignalMap.setCh2RawSignalSupported(ch2RawSignals != null);

			ch2Reserveds = PersistentChannelSignals.deserialize(sampleID,
					SignalKind.CH2_RESERVED);

			sampleSignalMap.setCh2ReservedSupported(ch2Reserveds != null);

			processedSignals = PersistentProcessedSignals.deserialize(
					seriesID, sampleID);

			// Without a processed file, no signals are set for the sample, but the support flags
			// above have already been changed.
			if (processedSignals == null) {
				continue;
			}

			// Each loaded sample overwrites the log base, so the last sample with a processed file
			// decides it.
			sampleSignalMap.setLogBase(processedSignals.getLogBase());

			for (String measurementID : sampleSignalMap.getMeasurementIDList()) {
				if (measurementID == null || measurementID.isEmpty()) {
					continue;
				}

				processedSignal = Float.NaN;
				if (processedSignals != null) {
					processedSignal = toPrimitive(processedSignals
							.get(measurementID));
				}

				ch1RawSignal = Float.NaN;
				if (ch1RawSignals != null) {
					ch1RawSignal = toPrimitive(ch1RawSignals
							.get(measurementID));
				}

				ch1Reserved = Float.NaN;
				if (ch1Reserveds != null) {
					ch1Reserved = toPrimitive(ch1Reserveds
							.get(measurementID));
				}

				ch2RawSignal = Float.NaN;
				if (ch2RawSignals != null) {
					ch2RawSignal = toPrimitive(ch2RawSignals
							.get(measurementID));
				}

				ch2Reserved = Float.NaN;
				if (ch2Reserveds != null) {
					ch2Reserved = toPrimitive(ch2Reserveds
							.get(measurementID));
				}

				// If any channel other than CH1 raw has a file, the full SignalImpl is used.
				// Otherwise OnlyCh1Signal keeps just the CH1 raw and processed values. For
				// example, a sample with only a CH1_RAW_SIGNAL file gets OnlyCh1Signal.
				if (sampleSignalMap.isCh1ReservedSupported()
						|| sampleSignalMap.isCh2RawSignalSupported()
						|| sampleSignalMap.isCh2ReservedSupported()) {
					sampleSignalMap.setSignal(
							sampleID,
							measurementID,
							new SignalImpl(ch1RawSignal, ch1Reserved,
									ch2RawSignal, ch2Reserved,
									processedSignal));
				} else {
					sampleSignalMap.setSignal(sampleID, measurementID,
							new OnlyCh1Signal(ch1RawSignal,
									processedSignal));
				}
			}

			ch1RawSignals = null;
			ch1Reserveds = null;
			ch2RawSignals = null;
			ch2Reserveds = null;
			processedSignals = null;
		}

		LOGGER.fine("End deserialize");

		return sampleSignalMap;
	}

	/**
	 * Null, or any type other than Double or Float, gives NaN. A Double is narrowed to float, so
	 * 0.1 becomes the nearest float value.
	 */
	private static float toPrimitive(Object o) {
		if (o == null) {
			return Float.NaN;
		}
		
		if (o instanceof Double) {
			Double d = (Double)o;
			
			return d.floatValue();
		}

		if (o instanceof Float) {
			Float f = (Float) o;
			return (float) f;
		}

		return Float.NaN;
	}
	
}
