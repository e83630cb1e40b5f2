package jp.elvera.framework.model;

/**
 * Helper object held by a RegionImpl.
 */
final class RegionLock {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	RegionLock(RegionImpl owner) {
	}
}
