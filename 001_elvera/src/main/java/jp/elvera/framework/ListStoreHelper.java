package jp.elvera.framework;

/**
 * Helper object held by an AbstractListStore.
 */
final class ListStoreHelper {

	/**
	 * @param store the store that holds this helper; it is not kept
	 */
	ListStoreHelper(AbstractListStore store) {
	}
}
