package jp.elvera.framework.model;

/**
 * Helper object held by a DefaultMeasurement.
 */
final class j {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	j(DefaultMeasurement owner) {
	}
}
