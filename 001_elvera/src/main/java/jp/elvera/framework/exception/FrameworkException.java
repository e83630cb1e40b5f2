package jp.elvera.framework.exception;

/**
 * A failure of the framework that carries an error code besides its message.
 */
public class FrameworkException extends Exception {

	private static final long serialVersionUID = 1L;

	protected int errorCode;

	public FrameworkException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
