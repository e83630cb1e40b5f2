package jp.elvera.framework.ui;

/**
 * Typing in the name field of a SaveTreeWindow updates its buttons.
 */
final class eg extends NameKeyListener {

	eg(SaveTreeWindow window) {
		super(window::updateButtons);
	}
}
