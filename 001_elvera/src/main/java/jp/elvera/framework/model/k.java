package jp.elvera.framework.model;

/**
 * Helper object held by a DefaultMeasurementList.
 */
final class k {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	k(DefaultMeasurementList owner) {
	}
}
