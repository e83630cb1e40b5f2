package jp.elvera.basicplugins.allpairs;

/**
 * What the sample flag filters of a comparison do with the measurements they match: USE keeps
 * only those, REMOVE drops them.
 */
enum FilterCriteria {
	USE("Use"),
	REMOVE("Remove");

	private final String label;

	FilterCriteria(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
