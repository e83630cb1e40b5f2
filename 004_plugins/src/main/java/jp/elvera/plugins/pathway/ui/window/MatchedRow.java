package jp.elvera.plugins.pathway.ui.window;

/**
 * The result of matching one row of an ID/X/Y file: the measurement it matched, or the reason it
 * is not imported.
 */
final class MatchedRow {

	private final CoordinateData coordinate;

	private final String measurementID;

	private final String errorReason;

	MatchedRow(final CoordinateData coordinate, final String measurementID, final String errorReason) {
		this.coordinate = coordinate;
		this.measurementID = measurementID;
		this.errorReason = errorReason;
	}

	CoordinateData getCoordinate() {
		return coordinate;
	}

	/**
	 * @return the ID of the matched measurement, which the pathway element takes
	 */
	String getKey() {
		return measurementID;
	}

	String getErrorReason() {
		return errorReason;
	}

	/**
	 * @return key, X, Y, matched measurement and error reason
	 */
	String[] toRow() {
		return new String[] { coordinate.getKey(), coordinate.getX(), coordinate.getY(), measurementID, errorReason };
	}
}
