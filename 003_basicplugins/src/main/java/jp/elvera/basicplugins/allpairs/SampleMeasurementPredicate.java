/*
 * Tests a measurement by one sample's data; callers combine results across samples.
 */
package jp.elvera.basicplugins.allpairs;

import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.ISample;

/**
 * 個々のサンプルの値による測定値のフィルタを行います。<br>
 *
 */
interface SampleMeasurementPredicate {

	boolean test(ISample sample, IMeasurement meas);
}
