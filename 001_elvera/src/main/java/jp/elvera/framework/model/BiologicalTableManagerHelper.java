package jp.elvera.framework.model;

/**
 * Helper object held by a DefaultBiologicalTableManager.
 */
final class BiologicalTableManagerHelper {

	/**
	 * @param owner the object that holds this helper; it is not kept
	 */
	BiologicalTableManagerHelper(DefaultBiologicalTableManager owner) {
	}
}
