/*
 * Computes a value from signal data and attaches it to a measurement for a group against a
 * reference group.
 */
package jp.elvera.basicplugins.allpairs;

import java.util.Arrays;

import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;

/**
 * 測定値を変換します。<br>
 * 主に既存のシグナルデータから新たな値を計算し付加する場合に使用します。<br>
 * 
 */
interface MeasurementTransform {

	IMeasurement transform(IMeasurement meas, ISampleGroup group,
			ISampleGroup referenceGroup);

	ISampleSignalMap getSignalMap();

	/**
	 * One processed signal per sample in the group's order, NaN where the signal map has no signal
	 * for that sample and measurement.
	 */
	default Float[] getSignals(IMeasurement meas, ISampleGroup group) {
		return Arrays.stream(group.getSamples()).map((sample) -> {
			final ISignal signal = getSignalMap().getSignal(sample.getID(), meas.getID());
			return null == signal ? Float.NaN : signal.getProcessedSignal();
		}).toArray(Float[]::new);
	}
}
