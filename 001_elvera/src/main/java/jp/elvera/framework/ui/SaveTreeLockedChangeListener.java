package jp.elvera.framework.ui;

/**
 * The lock of the series enables or disables the buttons of a SaveTreeWindow.
 */
final class SaveTreeLockedChangeListener extends LockedChangeListener {

	SaveTreeLockedChangeListener(SaveTreeWindow window) {
		super(() -> window.nameField, window::updateButtons);
	}
}
