package jp.elvera.framework.model;

/**
 * Helper object held by an AbstractDatasetElement.
 */
final class DatasetElementHelper {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	DatasetElementHelper(AbstractDatasetElement owner) {
	}
}
