package jp.elvera.framework.model;

/**
 * Helper object held by a ClusteredTree; it keeps a reference to its owner.
 */
final class h {

	private final ClusteredTree owner;

	h(ClusteredTree owner) {
		this.owner = owner;
	}
}
