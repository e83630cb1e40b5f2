package jp.elvera.framework.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Ends the editing of a name in the tree of a SaveProfilesWindow when the editor loses the focus.
 */
class EditorFocusListener extends FocusAdapter {

    private final SaveProfilesWindow window;

    EditorFocusListener(final SaveProfilesWindow window) {
        this.window = window;
    }

    @Override
    public void focusLost(final FocusEvent e) {
        if (this.window.tree.isEditing()) {
            this.window.tree.stopEditing();
        }
    }
}
