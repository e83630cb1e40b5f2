package jp.elvera.framework.model;

/**
 * Helper object held by a DefaultMeasurementList; it keeps a reference to its owner.
 */
final class k {

	private final DefaultMeasurementList owner;

	k(DefaultMeasurementList owner) {
		this.owner = owner;
	}
}
