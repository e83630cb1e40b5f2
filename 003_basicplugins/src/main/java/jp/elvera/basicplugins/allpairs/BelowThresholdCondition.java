/*
 * Accepts a measurement only when the value stored under the key, cast to float, is strictly below
 * the threshold, so an equal value fails.
 */
package jp.elvera.basicplugins.allpairs;

import jp.elvera.framework.model.IMeasurement;

class BelowThresholdCondition implements MeasurementPredicate {
	
	private final String key;
	private final float threshold;
	
	BelowThresholdCondition(String key, float threshold) {
		this.key = key;
		this.threshold = threshold;
	}
	
	@Override
	public boolean test(IMeasurement measurement) {
		return (float)measurement.get(this.key) < this.threshold;
	}

}
