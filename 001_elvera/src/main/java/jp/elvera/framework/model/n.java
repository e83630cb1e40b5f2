package jp.elvera.framework.model;

/**
 * Helper object held by a DefaultProfile; it keeps a reference to its owner.
 */
final class n {

	private final DefaultProfile owner;

	n(DefaultProfile owner) {
		this.owner = owner;
	}
}
