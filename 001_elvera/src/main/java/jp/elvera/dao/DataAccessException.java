package jp.elvera.dao;

/**
 * Reports a failure of a data access object, such as an SQL error or a connection that is not
 * open. It is unchecked, so a DAO method may throw it without declaring it.
 */
public class DataAccessException extends RuntimeException {

	/**
	 * Creates a new DataAccessException with the given message.
	 * 
	 * @param message message
	 */
	public DataAccessException(final String message) {
		super(message);
	}

	/**
	 * Creates a new DataAccessException with the given message and cause.
	 * 
	 * @param message message
	 * @param cause cause
	 */
	public DataAccessException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
