package jp.elvera.framework.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * The buttons of a save window. Create and Overwrite (and Enter in the name field, when one of
 * them is enabled) save under a valid name and close the window; Cancel closes it. The window's
 * parts are read when an event comes; the subclasses say which names are valid and how the item
 * is saved.
 */
abstract class SaveButtonListener implements ActionListener {

	private final Window window;
	private final Supplier<JButton> cancelButton;
	private final Supplier<JTextField> nameField;
	private final Supplier<JButton> createButton;
	private final Supplier<JButton> overwriteButton;

	SaveButtonListener(Window window, Supplier<JButton> cancelButton, Supplier<JTextField> nameField,
			Supplier<JButton> createButton, Supplier<JButton> overwriteButton) {
		this.window = window;
		this.cancelButton = cancelButton;
		this.nameField = nameField;
		this.createButton = createButton;
		this.overwriteButton = overwriteButton;
	}

	/**
	 * Whether the window takes the name (it tells the user why not).
	 */
	abstract boolean isValidName(String name);

	/**
	 * Saves the item under the name.
	 */
	abstract void save(String name);

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == cancelButton.get()) {
			window.dispose();
			return;
		}
		if (source == nameField.get() && !createButton.get().isEnabled() && !overwriteButton.get().isEnabled()) {
			return;
		}
		String name = nameField.get().getText();
		if (!isValidName(name)) {
			return;
		}
		save(name);
		window.dispose();
	}
}
