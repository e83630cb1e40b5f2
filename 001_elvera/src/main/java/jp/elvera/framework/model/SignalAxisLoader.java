package jp.elvera.framework.model;

import jp.elvera.framework.ui.chart.IChartPanel;

import org.apache.commons.collections4.Transformer;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.math.FloatRange;

/**
 * Makes the axis of a signal for a SignalAxisMap: read from the series settings file (keys
 * "&lt;signal&gt;.axis.log" and "&lt;signal&gt;.axis.{log,linear}.*", the form the 1.16 update writes),
 * with defaults for what is not there.
 */
final class SignalAxisLoader implements Transformer<SignalKind, SignalAxisModel> {

	static final String LOG = "log";
	static final String LINEAR = "linear";
	static final String AXIS = ".axis";

	private final SignalAxisMap map;

	SignalAxisLoader(SignalAxisMap map) {
		this.map = map;
	}

	@Override
	public SignalAxisModel transform(SignalKind signalKind) {
		// Raw signals are shown on a log axis, a processed signal of log-transformed data on a
		// linear one; both follow the data range until the user fixes an end.
		boolean logDefault = true;
		if (signalKind == SignalKind.PROCESSED_SIGNAL) {
			ISampleSignalMap sampleSignalMap = map.series.getSampleSignalMap();
			logDefault = sampleSignalMap == null || sampleSignalMap.getLogBase() == null
					|| sampleSignalMap.getLogBase() == ISampleSignalMap.LogBase.NONE;
		}
		Configuration config;
		synchronized (SignalColorRangeMap.SETTINGS_LOCK) {
			config = SignalColorRangeMap.loadSettings(map.series).subset(signalKind + AXIS);
		}
		boolean log = config.getBoolean(LOG, logDefault);

		Configuration logConfig = config.subset(LOG);
		LogAxisModel.Builder logBuilder = new LogAxisModel.Builder(new FloatRange(logConfig.getFloat(
				AxisModel.MIN_PROPERTY, 1f), logConfig.getFloat(AxisModel.MAX_PROPERTY, 10000f)))
				.maxUsed(logConfig.getBoolean(AxisModel.MAX_USED_PROPERTY, true))
				.minUsed(logConfig.getBoolean(AxisModel.MIN_USED_PROPERTY, true))
				.minorTicksEnabled(logConfig.getBoolean(AxisModel.MINOR_TICKS_ENABLED_PROPERTY, true));
		FloatRange logScope = scope(logConfig);
		if (logScope != null) {
			logBuilder.scope(logScope);
		}
		logBuilder.majorTicksInterval(logConfig.getFloat(AxisModel.MAJOR_TICKS_INTERVAL_PROPERTY, Float.NaN));
		logBuilder.minorTicksInterval(logConfig.getFloat(AxisModel.MINOR_TICKS_INTERVAL_PROPERTY, Float.NaN));

		Configuration linearConfig = config.subset(LINEAR);
		LinearAxisModel.Builder linearBuilder = new LinearAxisModel.Builder(new FloatRange(
				linearConfig.getFloat(AxisModel.MIN_PROPERTY, -1f), linearConfig.getFloat(
						AxisModel.MAX_PROPERTY, 1f)))
				.maxUsed(linearConfig.getBoolean(AxisModel.MAX_USED_PROPERTY, true))
				.minUsed(linearConfig.getBoolean(AxisModel.MIN_USED_PROPERTY, true))
				.minorTicksEnabled(linearConfig.getBoolean(AxisModel.MINOR_TICKS_ENABLED_PROPERTY, true));
		FloatRange linearScope = scope(linearConfig);
		if (linearScope != null) {
			linearBuilder.scope(linearScope);
		}
		float major = linearConfig.getFloat(AxisModel.MAJOR_TICKS_INTERVAL_PROPERTY, Float.NaN);
		if (!Float.isNaN(major)) {
			linearBuilder.majorTicksInterval(major);
		}
		float minor = linearConfig.getFloat(AxisModel.MINOR_TICKS_INTERVAL_PROPERTY, Float.NaN);
		if (!Float.isNaN(minor)) {
			linearBuilder.minorTicksInterval(minor);
		}
		return new SignalAxisModel(linearBuilder.build(), logBuilder.build(), log, signalKind);
	}

	/**
	 * The stored scope, or null unless both ends are stored.
	 */
	private static FloatRange scope(Configuration config) {
		float min = config.getFloat(AxisModel.SCOPE_MIN_PROPERTY, Float.NaN);
		float max = config.getFloat(AxisModel.SCOPE_MAX_PROPERTY, Float.NaN);
		return Float.isNaN(min) || Float.isNaN(max) ? null : new FloatRange(min, max);
	}
}
