package jp.elvera.exception;

/**
 * This exception indicates that a measurement ID conflicts with an existing measurement.
 * 
 */
public class RedundantMeasurementIDException extends SubioException {
	/**
	 * Creates a new RedundantMeasurementIDException with given measurement ID.
	 * 
	 * @param measurementID measurement ID
	 */
	public RedundantMeasurementIDException(final String measurementID) {
		// Example: ID "M1" gives the message "MeasurementID: M1 is redundant."; a null ID shows as
		// "null".
		super("MeasurementID: " + measurementID + " is redundant.");
	}

	/**
	 * Creates a new RedundantMeasurementIDException with given measurement ID.
	 * 
	 * @param measurementID measurement ID
	 * @param cause cause
	 */
	public RedundantMeasurementIDException(final String measurementID, final Throwable cause) {
		// Same message as the one-argument constructor, with the cause kept for chaining.
		super("MeasurementID: " + measurementID + " is redundant.", cause);
	}
}
