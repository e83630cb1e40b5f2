package jp.elvera.plugins.pathway.ui.window;

import javax.swing.Action;

/**
 * A wizard as its steps see it: they ask it to re-evaluate its buttons and read its finish action.
 */
interface WizardContext {

	/**
	 * Enables the Back, Next and Finish actions from the state of the current step.
	 */
	void validateActions();

	Action getFinishAction();
}
