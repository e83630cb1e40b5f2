package jp.elvera.framework.ui;

/**
 * Ends the editing of a name in the tree of a SaveMeasurementListWindow when the editor loses the
 * focus.
 */
final class SaveMeasurementListEditorFocusListener extends EditorFocusListener {

	SaveMeasurementListEditorFocusListener(SaveMeasurementListWindow window) {
		super(() -> window.tree);
	}
}
