package jp.elvera.framework.model;

/**
 * Helper object held by a DefaultSeriesManager.
 */
final class SeriesManagerHelper {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	SeriesManagerHelper(DefaultSeriesManager owner) {
	}
}
