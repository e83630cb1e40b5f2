package jp.elvera.framework.model;

/**
 * Helper object held by an AbstractSeries; it keeps a reference to its owner.
 */
final class d {

	private final AbstractSeries owner;

	d(AbstractSeries owner) {
		this.owner = owner;
	}
}
