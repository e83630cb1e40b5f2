package jp.elvera.framework.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Ends the editing of a name in the tree of a SaveTreeWindow when the editor loses the focus.
 */
final class dy extends FocusAdapter {

	private final SaveTreeWindow window;

	dy(SaveTreeWindow window) {
		this.window = window;
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (window.tree.isEditing()) {
			window.tree.stopEditing();
		}
	}
}
