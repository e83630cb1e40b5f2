package jp.elvera.framework;

/**
 * Helper object held by an AbstractListStore.
 */
final class a {

	/**
	 * @param store the store that holds this helper; it is not kept
	 */
	a(AbstractListStore store) {
	}
}
