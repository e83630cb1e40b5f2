package jp.elvera.framework.model;

/**
 * The signals a sample holds per measurement. The declaration order is the order in which the
 * charts list them; the display name is given by toString().
 */
public enum SignalKind {
	PROCESSED_SIGNAL("Processed Signal"), CH1_RAW_SIGNAL("Ch1 Raw Signal"), CH1_RESERVED(
			"Ch1 Reserved"), CH2_RAW_SIGNAL("Ch2 Raw Signal"), CH2_RESERVED("Ch2 Reserved");

	private final String name;

	private SignalKind(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
