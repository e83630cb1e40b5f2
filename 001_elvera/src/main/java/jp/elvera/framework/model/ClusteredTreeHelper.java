package jp.elvera.framework.model;

/**
 * Helper object held by a ClusteredTree.
 */
final class ClusteredTreeHelper {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	ClusteredTreeHelper(ClusteredTree owner) {
	}
}
