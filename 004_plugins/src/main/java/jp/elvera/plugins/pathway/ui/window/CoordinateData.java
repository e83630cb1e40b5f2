package jp.elvera.plugins.pathway.ui.window;

/**
 * One row of an ID/X/Y file: a key and the coordinates, as read.
 */
final class CoordinateData {

	private final String key;

	private final String x;

	private final String y;

	CoordinateData(final String key, final String x, final String y) {
		this.key = key;
		this.x = x;
		this.y = y;
	}

	String getKey() {
		return key;
	}

	String getX() {
		return x;
	}

	String getY() {
		return y;
	}
}
