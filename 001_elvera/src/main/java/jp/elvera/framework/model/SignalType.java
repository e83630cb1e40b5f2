package jp.elvera.framework.model;

/**
 * The signal a plug-in reads from each sample. Settings store it by its display name.
 */
public enum SignalType {
	PROCESSEDSIGNAL("Processed Signal"), CH1RAWSIGNAL("Ch1 Raw Signal"), CH1RESERVED(
			"Ch1 Reserved"), CH2RAWSIGNAL("Ch2 Raw Signal"), CH2RESERVED("Ch2 Reserved");

	private final String name;

	private SignalType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Matches display names ignoring case. A null or unknown name gives null.
	 */
	public static SignalType get(String name) {
		if (name == null) {
			return null;
		}
		for (SignalType type : values()) {
			if (type.name.equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
