package jp.elvera.framework.model;

/**
 * Helper object held by an AbstractSeriesElement; it keeps a reference to its owner.
 */
final class e {

	private final AbstractSeriesElement owner;

	e(AbstractSeriesElement owner) {
		this.owner = owner;
	}
}
