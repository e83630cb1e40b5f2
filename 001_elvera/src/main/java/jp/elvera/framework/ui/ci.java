package jp.elvera.framework.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Ends the editing of a name in the tree of a SaveMeasurementListWindow when the editor loses the
 * focus.
 */
final class ci extends FocusAdapter {

	private final SaveMeasurementListWindow window;

	ci(SaveMeasurementListWindow window) {
		this.window = window;
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (window.tree.isEditing()) {
			window.tree.stopEditing();
		}
	}
}
