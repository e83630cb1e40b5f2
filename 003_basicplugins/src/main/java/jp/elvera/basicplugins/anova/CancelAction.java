package jp.elvera.basicplugins.anova;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action called when cancel button on the dialog is pressed
 */
class CancelAction extends AbstractAction {
	/** original plugin */
	final FindSimilarPatternsPlugin owner;

	/**
	 * Constructor
	 * @param owner original plugin
	 */
	public CancelAction(final FindSimilarPatternsPlugin owner) {
		// Always enabled so the dialog can be left at any time.
		super("Cancel");
		this.owner = owner;
		this.setEnabled(true);
	}

	public void actionPerformed(ActionEvent evt) {
		this.owner.dispose();
	}
}
