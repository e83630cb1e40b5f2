package jp.elvera.basicplugins.allpairs;

/**
 * What the sample flag filters of a comparison do with the measurements they match: USE keeps
 * only those, REMOVE drops them. toString gives the combo box text, toShortString the form used
 * in list names.
 */
enum FilterCriteria {
	USE("Use"),
	REMOVE("Remove");

	private final String label;

	FilterCriteria(String label) {
		this.label = label;
	}

	String toShortString() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}
}
