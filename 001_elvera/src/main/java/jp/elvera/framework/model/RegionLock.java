package jp.elvera.framework.model;

/**
 * Helper object held by a RegionImpl; it keeps a reference to its owner.
 */
final class RegionLock {

	private final RegionImpl owner;

	RegionLock(RegionImpl owner) {
		this.owner = owner;
	}
}
