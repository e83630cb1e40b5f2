package jp.elvera.ui.component.wizard;

/**
 * Told when a {@link Wizard} is closed by its Cancel (or Finish) button or by its window.
 */
public interface WizardCancelListener {

	/**
	 * The wizard was closed.
	 */
	public void canceled();
}
