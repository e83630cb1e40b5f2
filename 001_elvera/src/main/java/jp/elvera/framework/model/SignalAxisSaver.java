/*
 * Runs on its own thread and writes one signal's axis to the series settings file. It reads the
 * axis from the map, sets the log flag and then, for the log and linear scales, every axis
 * property, and finally saves the file once.
 */
package jp.elvera.framework.model;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Writes the axis of one signal of a SignalAxisMap to the series settings file, in the keys that
 * SignalAxisLoader reads.
 */
final class SignalAxisSaver extends Thread {

	private final SignalAxisMap map;
	private final SignalKind signalKind;

	SignalAxisSaver(SignalAxisMap map, SignalKind signalKind) {
		super("save axis " + signalKind);
		this.map = map;
		this.signalKind = signalKind;
	}

	@Override
	public void run() {
		SignalAxisModel model = map.getAxis(signalKind);
		ISeries series = map.series;
		// Without a series there is no settings file to write, so the thread ends without writing.
		if (series == null) {
			return;
		}
		// The lock is held from load to save so that a color range or axis write from another
		// thread cannot be lost in between.
		synchronized (SignalColorRangeMap.SETTINGS_LOCK) {
			PropertiesConfiguration settings = SignalColorRangeMap.loadSettings(series);
			// The subset writes through to settings: for PROCESSED_SIGNAL, setting "log" stores
			// "Processed Signal.axis.log".
			Configuration config = settings.subset(signalKind + SignalAxisLoader.AXIS);
			config.setProperty(SignalAxisLoader.LOG, model.isLog());
			for (String scale : new String[] { SignalAxisLoader.LOG, SignalAxisLoader.LINEAR }) {
				AxisModel axis = SignalAxisLoader.LOG.equals(scale) ? model.getLogModel() : model.getLinearModel();
				Configuration axisConfig = config.subset(scale);
				axisConfig.setProperty(AxisModel.MAX_USED_PROPERTY, axis.isMaxUsed());
				axisConfig.setProperty(AxisModel.MIN_USED_PROPERTY, axis.isMinUsed());
				axisConfig.setProperty(AxisModel.MINOR_TICKS_ENABLED_PROPERTY, axis.isMinorTicksEnabled());
				axisConfig.setProperty(AxisModel.MIN_PROPERTY, axis.getMin());
				axisConfig.setProperty(AxisModel.MAX_PROPERTY, axis.getMax());
				axisConfig.setProperty(AxisModel.SCOPE_MIN_PROPERTY, axis.getScopeMin());
				axisConfig.setProperty(AxisModel.SCOPE_MAX_PROPERTY, axis.getScopeMax());
				axisConfig.setProperty(AxisModel.MAJOR_TICKS_INTERVAL_PROPERTY, axis.getMajorTicksInterval());
				axisConfig.setProperty(AxisModel.MINOR_TICKS_INTERVAL_PROPERTY, axis.getMinorTicksInterval());
			}
			SignalColorRangeMap.saveSettings(settings);
		}
	}
}
