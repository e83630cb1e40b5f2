package jp.elvera.framework.ui;

/**
 * Typing in the name field of a SaveRegionWindow updates its buttons.
 */
final class du extends NameKeyListener {

	du(SaveRegionWindow window) {
		super(window::updateButtons);
	}
}
