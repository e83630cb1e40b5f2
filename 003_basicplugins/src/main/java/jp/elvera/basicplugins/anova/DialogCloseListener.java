package jp.elvera.basicplugins.anova;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener when the similar patterns finding dialog is closed
 */
class DialogCloseListener extends WindowAdapter {
	/** original plugin */
	final FindSimilarPatternsPlugin owner;

	/**
	 * Constructor
	 * @param owner original plugin
	 */
	DialogCloseListener(final FindSimilarPatternsPlugin owner) {
		// Teardown is delegated to the plugin so closing and Cancel behave the same.
		super();
		this.owner = owner;
	}

	/**
	 * Called when the dialog is closing
	 * Call the same operation when cancel button is called
	 */
	@Override
	public void windowClosing(WindowEvent evt) {
		this.owner.dispose();
	}
}
