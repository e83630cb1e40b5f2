package jp.elvera.plugins.findmirnatargets;

/**
 * What the measurements of the analysed platform stand for: genes or miRNAs.
 */
public enum PlatformRepresents {
	GENE("gene"), MIRNA("miRNA");
	private final String name;

	private PlatformRepresents(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Matches the names ignoring case. A null or unknown name gives null.
	 */
	public static PlatformRepresents get(String name) {
		for (PlatformRepresents value : values()) {
			if (value.name.equalsIgnoreCase(name)) {
				return value;
			}
		}
		return null;
	}
}
