package jp.elvera.framework.ui;

/**
 * Ends the editing of a name in the tree of a SaveRegionWindow when the editor loses the focus.
 */
final class SaveRegionEditorFocusListener extends EditorFocusListener {

	SaveRegionEditorFocusListener(SaveRegionWindow window) {
		super(() -> window.tree);
	}
}
