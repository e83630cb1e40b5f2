package jp.elvera.framework.ui;

/**
 * Ends the editing of a name in the tree of a SaveTreeWindow when the editor loses the focus.
 */
final class SaveTreeEditorFocusListener extends EditorFocusListener {

	SaveTreeEditorFocusListener(SaveTreeWindow window) {
		super(() -> window.tree);
	}
}
