package jp.elvera.framework.model;

/**
 * Helper object held by a DefaultMeasurement.
 */
final class MeasurementHelper {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	MeasurementHelper(DefaultMeasurement owner) {
	}
}
