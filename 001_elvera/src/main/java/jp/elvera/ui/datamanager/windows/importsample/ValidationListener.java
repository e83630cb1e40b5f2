/*
 * Callback a panel uses to report its input becoming valid or invalid.
 */
package jp.elvera.ui.datamanager.windows.importsample;

public interface ValidationListener {
    public void validationChanged(ValidationResult result);
}
