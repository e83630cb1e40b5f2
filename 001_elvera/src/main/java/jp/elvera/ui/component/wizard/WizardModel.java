package jp.elvera.ui.component.wizard;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * The state of a {@link Wizard}: its pages, the current page and the texts and states of its
 * buttons. Changes are reported as property changes, which the wizard shows on its buttons.
 */
public class WizardModel {

	public static final String CURRENT_PANEL_DESCRIPTOR_PROPERTY = "currentPanelDescriptor";
	public static final String BACK_BUTTON_ENABLED_PROPERTY = "backButtonEnabled";
	public static final String NEXT_BUTTON_ENABLED_PROPERTY = "nextButtonEnabled";
	public static final String IMPORT_BUTTON_ENABLED_PROPERTY = "importButtonEnabled";
	public static final String NEXT_BUTTON_TEXT_PROPERTY = "nextButtonText";
	public static final String CANCEL_BUTTON_TEXT_PROPERTY = "cancelButtonText";

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private final Map<Object, WizardPanelDescriptor> panels = new HashMap<Object, WizardPanelDescriptor>();

	private WizardPanelDescriptor currentPanel;

	private boolean backButtonEnabled;
	private boolean nextButtonEnabled;
	private boolean importButtonEnabled;
	private String nextButtonText = Wizard.NEXT_TEXT;
	private String cancelButtonText = Wizard.CANCEL_TEXT;

	void registerPanel(Object id, WizardPanelDescriptor descriptor) {
		panels.put(id, descriptor);
	}

	WizardPanelDescriptor getPanelDescriptor(Object id) {
		return panels.get(id);
	}

	public WizardPanelDescriptor getCurrentPanelDescriptor() {
		return currentPanel;
	}

	void setCurrentPanel(WizardPanelDescriptor descriptor) {
		WizardPanelDescriptor old = currentPanel;
		currentPanel = descriptor;
		changeSupport.firePropertyChange(CURRENT_PANEL_DESCRIPTOR_PROPERTY, old, descriptor);
	}

	public void setBackButtonEnabled(boolean enabled) {
		boolean old = backButtonEnabled;
		backButtonEnabled = enabled;
		changeSupport.firePropertyChange(BACK_BUTTON_ENABLED_PROPERTY, old, enabled);
	}

	public void setNextButtonEnabled(boolean enabled) {
		boolean old = nextButtonEnabled;
		nextButtonEnabled = enabled;
		changeSupport.firePropertyChange(NEXT_BUTTON_ENABLED_PROPERTY, old, enabled);
	}

	public void setImportButtonEnabled(boolean enabled) {
		boolean old = importButtonEnabled;
		importButtonEnabled = enabled;
		changeSupport.firePropertyChange(IMPORT_BUTTON_ENABLED_PROPERTY, old, enabled);
	}

	public void setNextButtonText(String text) {
		String old = nextButtonText;
		nextButtonText = text;
		changeSupport.firePropertyChange(NEXT_BUTTON_TEXT_PROPERTY, old, text);
	}

	public void setCancelButtonText(String text) {
		String old = cancelButtonText;
		cancelButtonText = text;
		changeSupport.firePropertyChange(CANCEL_BUTTON_TEXT_PROPERTY, old, text);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}
}
