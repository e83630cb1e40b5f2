package jp.elvera.framework.model;

/**
 * Helper object held by an AbstractDatasetElement; it keeps a reference to its owner.
 */
final class b {

	private final AbstractDatasetElement owner;

	b(AbstractDatasetElement owner) {
		this.owner = owner;
	}
}
