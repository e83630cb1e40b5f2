package jp.elvera.ui.component.wizard;

import java.awt.Component;

/**
 * One page of a {@link Wizard}: its identifier, its component, and the pages reached from it.
 * Subclasses name the next page and react when the page is shown or left.
 */
public class WizardPanelDescriptor {

	private Wizard wizard;

	private Object panelIdentifier;

	private Component targetPanel;

	/** The page that Back returns to; set when this page is reached by Next or Import. */
	private Object backPanelDescriptor;

	public WizardPanelDescriptor() {
	}

	/**
	 * @param id the identifier of the page
	 * @param panel the component shown as the page
	 */
	public WizardPanelDescriptor(Object id, Component panel) {
		this.panelIdentifier = id;
		this.targetPanel = panel;
	}

	public final Component getPanelComponent() {
		return targetPanel;
	}

	public final void setPanelComponent(Component panel) {
		this.targetPanel = panel;
	}

	public final Object getPanelDescriptorIdentifier() {
		return panelIdentifier;
	}

	public final void setPanelDescriptorIdentifier(Object id) {
		this.panelIdentifier = id;
	}

	final void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	public final Wizard getWizard() {
		return wizard;
	}

	public final WizardModel getWizardModel() {
		return wizard.getModel();
	}

	/**
	 * @return the identifier of the page that Next shows, or null when there is none
	 */
	public Object getNextPanelDescriptor() {
		return null;
	}

	/**
	 * @return the identifier of the page that Import shows, or null when this page offers no import
	 */
	public Object getImportPanelDescriptor() {
		return null;
	}

	public Object getBackPanelDescriptor() {
		return backPanelDescriptor;
	}

	public void setBackPanelDescriptor(Object id) {
		this.backPanelDescriptor = id;
	}

	/**
	 * @return whether Back is offered on this page
	 */
	public boolean canBack() {
		return true;
	}

	/**
	 * Called just before the page is shown, after the buttons were reset for it.
	 */
	public void aboutToDisplayPanel() {
	}

	/**
	 * Called before the wizard moves on from this page.
	 * @return false to stay on this page
	 */
	public boolean aboutToHidePanel() {
		return true;
	}
}
