/*
 * Handler registered for SQLException: wraps it in a SubioException, logs only the message at
 * SEVERE without a stack trace, and throws the wrapper.
 */
package jp.elvera.exception;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SQLExceptionHandler extends ExceptionHandler {
	private static final Logger LOGGER = Logger.getLogger(SQLExceptionHandler.class.getName());
	
	public SQLExceptionHandler() {
		super();
	}
	
	public void handleException(final Exception e) throws SubioException {
		
		final SubioException error = new SubioException(e);
		LOGGER.log(Level.SEVERE, error.getMessage());
		throw error;
	} 
}
