package jp.elvera.plugins.findmirnatargets;

/**
 * How the miRNA-gene pairs of several target databases are combined.
 */
public enum TargetsCombination {
	INTERSECTION("Intersection"), UNION("Union");
	private final String name;

	private TargetsCombination(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Matches the names ignoring case. A null or unknown name gives null.
	 */
	public static TargetsCombination get(String name) {
		for (TargetsCombination value : values()) {
			if (value.name.equalsIgnoreCase(name)) {
				return value;
			}
		}
		return null;
	}
}
