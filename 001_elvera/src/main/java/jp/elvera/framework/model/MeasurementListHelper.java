package jp.elvera.framework.model;

/**
 * Helper object held by a DefaultMeasurementList.
 */
final class MeasurementListHelper {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	MeasurementListHelper(DefaultMeasurementList owner) {
	}
}
