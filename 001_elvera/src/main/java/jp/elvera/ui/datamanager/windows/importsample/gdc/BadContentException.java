/*
 * Checked exception for downloaded GDC content that fails the name, path, size or checksum checks.
 */
package jp.elvera.ui.datamanager.windows.importsample.gdc;

public class BadContentException extends Exception {
	BadContentException(String message) {
		super(message);
	}

	BadContentException(String message, Throwable cause) {
		super(message, cause);
	}
}
