package jp.elvera.framework.model;

/**
 * Helper object held by a DefaultMeasurement; it keeps a reference to its owner.
 */
final class j {

	private final DefaultMeasurement owner;

	j(DefaultMeasurement owner) {
		this.owner = owner;
	}
}
