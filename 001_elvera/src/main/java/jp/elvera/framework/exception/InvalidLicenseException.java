/*
 * Checked exception with an optional message and no fields of its own.
 */
package jp.elvera.framework.exception;

public class InvalidLicenseException extends Exception {

	public InvalidLicenseException() {
		super();
	}

	public InvalidLicenseException(String argMessage) {
		super(argMessage);
	}
}
