package jp.elvera.framework.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Ends the editing of a name in the tree of a SaveRegionWindow when the editor loses the focus.
 */
final class dq extends FocusAdapter {

	private final SaveRegionWindow window;

	dq(SaveRegionWindow window) {
		this.window = window;
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (window.tree.isEditing()) {
			window.tree.stopEditing();
		}
	}
}
