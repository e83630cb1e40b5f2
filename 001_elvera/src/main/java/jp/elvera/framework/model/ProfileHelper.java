package jp.elvera.framework.model;

/**
 * Helper object held by a DefaultProfile.
 */
final class ProfileHelper {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	ProfileHelper(DefaultProfile owner) {
	}
}
