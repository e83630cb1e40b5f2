package jp.elvera.framework.model;

/**
 * Helper object held by a DefaultBiologicalTableManager; it keeps a reference to its owner.
 */
final class i {

	private final DefaultBiologicalTableManager owner;

	i(DefaultBiologicalTableManager owner) {
		this.owner = owner;
	}
}
