package jp.elvera.framework.model;

/**
 * Helper object held by a RegionManagerImpl.
 */
final class RegionManagerListener {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	RegionManagerListener(RegionManagerImpl owner) {
	}
}
