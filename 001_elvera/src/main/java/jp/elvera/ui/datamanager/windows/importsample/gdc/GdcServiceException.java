/*
 * Checked exception raised when a GDC download response is missing or unsuccessful.
 */
package jp.elvera.ui.datamanager.windows.importsample.gdc;

public class GdcServiceException extends Exception {
	public GdcServiceException(String message) {
		super(message);
	}
}
