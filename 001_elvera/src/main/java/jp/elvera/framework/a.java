package jp.elvera.framework;

/**
 * Helper object held by an AbstractListStore; it keeps a reference to its store.
 */
final class a {

	private final AbstractListStore store;

	a(AbstractListStore store) {
		this.store = store;
	}
}
