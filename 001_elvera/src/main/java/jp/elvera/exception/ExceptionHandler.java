/*
 * Turns an Exception into a SubioException. dispatchException looks up a handler by the
 * exception's runtime class and falls back to a shared default handler when none is registered.
 * Every handler wraps the exception, logs it and throws the wrapper, so a call to
 * dispatchException never returns normally.
 */
package jp.elvera.exception;

import java.awt.AWTException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExceptionHandler {
	private static final Logger LOGGER = Logger.getLogger(ExceptionHandler.class.getName());
	private static final ExceptionHandler defaultHandler = new ExceptionHandler();
	/**
	 * Keyed by exact class; the IOException, FileNotFoundException and AWTException entries behave
	 * the same as the default handler.
	 */
	private static final HashMap<Class, ExceptionHandler> handlers = new HashMap<Class, ExceptionHandler>();

	static {
		handlers.put(SQLException.class, new SQLExceptionHandler());
		handlers.put(IOException.class, new ExceptionHandler());
		handlers.put(FileNotFoundException.class, new ExceptionHandler());
		handlers.put(AWTException.class, new ExceptionHandler());
	}

	public static void dispatchException(final Exception e) throws SubioException {
		// Exact-class lookup: a subclass of a registered type that is not itself a key misses here
		// and goes to the default handler.
		final ExceptionHandler handler = handlers.get(e.getClass());
		if (handler != null) {
			handler.handleException(e);
		} else {
			defaultHandler.handleException(e);
		}
	}

	/**
	 * Passes the wrapper as the log record's throwable, so its stack trace is logged before it is
	 * thrown.
	 */
	public void handleException(final Exception e) throws SubioException {
		final SubioException error = new SubioException(e);
		LOGGER.log(Level.SEVERE, error.getMessage(), error);
		throw error;
	}
}
