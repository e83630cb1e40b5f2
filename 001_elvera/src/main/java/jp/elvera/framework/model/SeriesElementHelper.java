package jp.elvera.framework.model;

/**
 * Helper object held by an AbstractSeriesElement.
 */
final class SeriesElementHelper {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	SeriesElementHelper(AbstractSeriesElement owner) {
	}
}
