package jp.elvera.exception;

/**
 * The exception that {@link ExceptionHandler} throws after it has logged a failure, and the
 * base of the program's own exceptions.
 */
public class SubioException extends Exception {

	/**
	 * Creates a new SubioException with the given message.
	 * 
	 * @param message message
	 */
	public SubioException(final String message) {
		super(message);
	}

	/**
	 * Creates a new SubioException with the given message and cause.
	 * 
	 * @param message message
	 * @param cause cause
	 */
	public SubioException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a new SubioException that wraps the given cause.
	 * 
	 * @param cause cause
	 */
	public SubioException(final Throwable cause) {
		super(cause);
	}
}
