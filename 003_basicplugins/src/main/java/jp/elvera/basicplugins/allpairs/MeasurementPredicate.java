/*
 * Test on one measurement's computed values, applied by ComparisonWorker.computeDegs.
 */
package jp.elvera.basicplugins.allpairs;

import jp.elvera.framework.model.IMeasurement;

/**
 * 測定値のフィルタを行います。<br>
 * 
 */
interface MeasurementPredicate {

	boolean test(IMeasurement meas);
}
