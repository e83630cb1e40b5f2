/*
 * Seven filter kinds, each carrying display text. toString returns that text, so anything that
 * renders a value through toString shows it instead of the constant name.
 */
package jp.elvera.plugins.analysis;

public enum FilterKind {
	UPSTREAM("Upstream"),
	UPSTREAM_OF_QUERY_TRACK("Upstream of Query Track"),
	DOWNSTREAM("Downstream"),
	DOWNSTREAM_OF_QUERY_TRACK("Downstream of Query Track"),
	OVERLAPPING("Overlapping"),
	MERGE("Merge"),
	BIN("Bin");
	private final String value;
	private FilterKind(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	@Override
	public String toString() {
		return value;
	}
}
