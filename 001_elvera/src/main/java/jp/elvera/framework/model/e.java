package jp.elvera.framework.model;

/**
 * Helper object held by an AbstractSeriesElement.
 */
final class e {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	e(AbstractSeriesElement owner) {
	}
}
