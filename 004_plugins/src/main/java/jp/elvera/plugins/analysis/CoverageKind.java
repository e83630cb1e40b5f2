/*
 * Two coverage kinds, each carrying the display text that getValue returns.
 */
package jp.elvera.plugins.analysis;

public enum CoverageKind {
	COMPLETELY("Completely"),
	PARTIALLY("Partially");
	private final String value;
	private CoverageKind(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
