/*
 * Stores under FOLD_CHANGE the log2 ratio of the group's mean signal to the reference group's mean
 * signal. The calculation depends on whether, and in which base, the signal map's values are
 * logged.
 */
package jp.elvera.basicplugins.allpairs;

import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISampleSignalMap.LogBase;

/**
 * Fold Changeを算出します。<br>
 *
 */
class FoldChangeMapper implements MeasurementTransform {

	final static String FOLD_CHANGE = "Fold Change";

	private final ISampleSignalMap signalMap;

	private final LogBase logBase;

	private final double logBaseValue;

	FoldChangeMapper(ISampleSignalMap signalMap) {
		this.signalMap = signalMap;
		logBase = signalMap.getLogBase();
		logBaseValue = getLogBaseValue(logBase);
	}

	@Override
	public IMeasurement transform(IMeasurement measurement, ISampleGroup group,
			ISampleGroup referenceGroup) {

		final Float x = SubioMath.getMean(getSignals(measurement, group));
		final Float y = SubioMath.getMean(getSignals(measurement, referenceGroup));
		float fc = Float.NaN;
		if (LogBase.NONE == logBase) {
			// Unlogged data: log2 of the ratio, left NaN when the ratio is infinite, NaN, zero or
			// negative; e.g. means 8 and 2 give 2.
			final float ratio = x / y;
			if (!Float.isInfinite(ratio) && !Float.isNaN(ratio) && 0 < ratio) {
				fc = SubioMath.log2(ratio);
			}
		} else {
			// Logged data: the difference of means is a log ratio in the data's base, rebased to
			// log2 through base^d; e.g. base 10 and d = 1 give about 3.32.
			fc = x - y;
			if (LogBase.BASE_2 != logBase) {
				fc = SubioMath.log2((float) Math.pow(logBaseValue, fc));
			}
		}
		measurement.put(FOLD_CHANGE, fc);
		return measurement;
	}

	@Override
	public ISampleSignalMap getSignalMap() {
		return signalMap;
	}

	/**
	 * Returns 1 for any other base; the NONE branch never reads it.
	 */
	private double getLogBaseValue(LogBase logBase) {
		switch (logBase) {
			case BASE_E:
				return Math.E;
			case BASE_2:
				return 2;
			case BASE_10:
				return 10;
			default:
				return 1;
		}
	}
}
