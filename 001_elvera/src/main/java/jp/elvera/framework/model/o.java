package jp.elvera.framework.model;

/**
 * Helper object held by a DefaultSeriesManager; it keeps a reference to its owner.
 */
final class o {

	private final DefaultSeriesManager owner;

	o(DefaultSeriesManager owner) {
		this.owner = owner;
	}
}
