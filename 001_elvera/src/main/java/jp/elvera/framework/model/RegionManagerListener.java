package jp.elvera.framework.model;

/**
 * Helper object held by a RegionManagerImpl; it keeps a reference to its owner.
 */
final class RegionManagerListener {

	private final RegionManagerImpl owner;

	RegionManagerListener(RegionManagerImpl owner) {
		this.owner = owner;
	}
}
