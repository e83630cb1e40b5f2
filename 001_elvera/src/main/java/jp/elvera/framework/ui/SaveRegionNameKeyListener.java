package jp.elvera.framework.ui;

/**
 * Typing in the name field of a SaveRegionWindow updates its buttons.
 */
final class SaveRegionNameKeyListener extends NameKeyListener {

	SaveRegionNameKeyListener(SaveRegionWindow window) {
		super(window::updateButtons);
	}
}
