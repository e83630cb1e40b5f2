package jp.elvera.framework.ui;

/**
 * Typing in the name field of a SaveTreeWindow updates its buttons.
 */
final class SaveTreeNameKeyListener extends NameKeyListener {

	SaveTreeNameKeyListener(SaveTreeWindow window) {
		super(window::updateButtons);
	}
}
