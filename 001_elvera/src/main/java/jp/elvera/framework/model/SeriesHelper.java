package jp.elvera.framework.model;

/**
 * Helper object held by an AbstractSeries.
 */
final class SeriesHelper {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	SeriesHelper(AbstractSeries owner) {
	}
}
