/*
 * Package-private methods let Wizard register pages and set the current one, while the public
 * setters let pages change the shared buttons.
 */
package jp.elvera.ui.component.wizard;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;

/**
 * The state of a {@link Wizard}: its pages and the current page. The texts and states of its
 * buttons are set on the wizard's buttons directly.
 */
public class WizardModel {

	/**
	 * Lookup goes by the id's equals and hashCode, so registering an equal id again replaces the
	 * earlier descriptor.
	 */
	private final Map<Object, WizardPanelDescriptor> panels = new HashMap<Object, WizardPanelDescriptor>();

	private final JButton backButton;
	private final JButton nextButton;
	private final JButton importButton;
	private final JButton cancelButton;

	/**
	 * Stays null until Wizard first shows a page, so the button actions depend on a page having
	 * been shown.
	 */
	private WizardPanelDescriptor currentPanel;

	WizardModel(JButton backButton, JButton nextButton, JButton importButton, JButton cancelButton) {
		this.backButton = backButton;
		this.nextButton = nextButton;
		this.importButton = importButton;
		this.cancelButton = cancelButton;
	}

	void registerPanel(Object id, WizardPanelDescriptor descriptor) {
		panels.put(id, descriptor);
	}

	/**
	 * Returns null for an id never registered, which Wizard treats as no page to go to.
	 */
	WizardPanelDescriptor getPanelDescriptor(Object id) {
		return panels.get(id);
	}

	public WizardPanelDescriptor getCurrentPanelDescriptor() {
		return currentPanel;
	}

	void setCurrentPanel(WizardPanelDescriptor descriptor) {
		currentPanel = descriptor;
	}

	/**
	 * Changes apply at once, but showPanel resets the buttons on each page change, so a page sets
	 * them in aboutToDisplayPanel.
	 */
	public void setBackButtonEnabled(boolean enabled) {
		backButton.setEnabled(enabled);
	}

	public void setNextButtonEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
	}

	public void setImportButtonEnabled(boolean enabled) {
		importButton.setEnabled(enabled);
	}

	public void setNextButtonText(String text) {
		nextButton.setText(text);
	}

	public void setCancelButtonText(String text) {
		cancelButton.setText(text);
	}
}
