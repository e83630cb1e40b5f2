/*
 * Carries an activation failure as a numeric error code plus a message, an action URL and an
 * optional key string. The constants group codes by hundreds, and canSaveLog uses those ranges to
 * decide whether a failure may be logged.
 */
package jp.elvera.framework.exception;

import java.util.logging.Logger;

public class ActivationFailedException extends FrameworkException {

	private final static Logger logger = Logger.getLogger(ActivationFailedException.class.getName());

	private final String keyString;
	private final String actionURL;

	public static final int HOST_INFO_ERROR = 100;
	public static final int HOST_SERIAL_ERROR = 101;
	public static final int HOST_ENCRIPTION_ERROR = 102;
	public static final int HOST_WRONG_SERIAL_NUMBER_LENGTH_ERROR = 103;
	public static final int HOST_INVALID_SERIAL_NUMBER_ERROR = 104;
	public static final int SERVER_CONNECTION_ERROR = 200;
	public static final int SERVER_POSTING_ERROR = 201;
	public static final int SERVER_RESPONSE_ERROR = 202;
	public static final int HOST_SAVING_ERROR = 203;
	public static final int SERVER_CLIENT_ERROR = 400;
	public static final int SERVER_INTERNAL_ERROR = 500;
	public static final int UNEXPECTED_ERROR = 600;

	/**
	 * Delegates with a null key string, so getKeyString returns null for exceptions built this
	 * way.
	 */
	public ActivationFailedException(int argErrorCode, String argMessage, String argActionURL) {
		this(argErrorCode, argMessage, argActionURL, null);
	}

	public ActivationFailedException(int argErrorCode, String argMessage, String argActionURL, String argKeyString) {
		super(argErrorCode, argMessage);
		this.actionURL = argActionURL;
		this.keyString = argKeyString;
	}

	/**
	 * Uses the errorCode inherited from the superclass and returns true only for codes 200 to 299
	 * or 400 to 499. For example, HOST_SAVING_ERROR (203) and SERVER_CLIENT_ERROR (400) give true,
	 * while HOST_INFO_ERROR (100), SERVER_INTERNAL_ERROR (500) and UNEXPECTED_ERROR (600) give
	 * false.
	 */
	public boolean canSaveLog() {

		boolean result = false;

		if (200 <= errorCode && errorCode < 300) {

			result = true;

		} else if (400 <= errorCode && errorCode < 500) {

			result = true;
		}

		return result;

	}

	public String getKeyString() {
		return keyString;
	}

	public String getActionURL() {
		return actionURL;
	}
}
