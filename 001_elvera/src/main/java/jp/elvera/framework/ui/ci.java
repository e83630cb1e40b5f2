package jp.elvera.framework.ui;

/**
 * Ends the editing of a name in the tree of a SaveMeasurementListWindow when the editor loses the
 * focus.
 */
final class ci extends EditorFocusListener {

	ci(SaveMeasurementListWindow window) {
		super(() -> window.tree);
	}
}
