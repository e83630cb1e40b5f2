package jp.elvera.basicplugins.allpairs;

/**
 * Direction of the fold change that a comparison keeps. toString gives the combo box text and
 * toShortString the form used in list names.
 */
enum Direction {
	UP("Up", "Up"),
	DOWN("Down", "Dn"),
	UP_AND_DOWN("Up or Down", "Up&Dn");

	private final String label;
	private final String shortLabel;

	Direction(String label, String shortLabel) {
		this.label = label;
		this.shortLabel = shortLabel;
	}

	String toShortString() {
		return shortLabel;
	}

	@Override
	public String toString() {
		return label;
	}
}
