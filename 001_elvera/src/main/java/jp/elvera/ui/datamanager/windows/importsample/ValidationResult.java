package jp.elvera.ui.datamanager.windows.importsample;

import java.util.EventObject;

/**
 * Tells a {@link ValidationListener} whether the input of a wizard page is now valid.
 */
public class ValidationResult extends EventObject {

	private static final long serialVersionUID = 1L;

	private final boolean valid;

	/**
	 * @param source the page that checked its input
	 * @param valid whether the input is valid
	 */
	public ValidationResult(Object source, boolean valid) {
		super(source);
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}
}
