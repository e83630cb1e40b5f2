/*
 * Sends every change of the name field's document, whether an insertion, a removal or an attribute
 * change, to the window, which recomputes whether Save and Overwrite are enabled.
 */
package jp.elvera.framework.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Typing in the name field of a SavePathwayWindow updates its Save and Overwrite actions.
 */
class NameDocumentListener implements DocumentListener {

    private final SavePathwayWindow window;

    NameDocumentListener(final SavePathwayWindow window) {
        this.window = window;
    }

    @Override
    public void insertUpdate(final DocumentEvent e) {
        update();
    }

    @Override
    public void removeUpdate(final DocumentEvent e) {
        update();
    }

    @Override
    public void changedUpdate(final DocumentEvent e) {
        update();
    }

    private void update() {
        // Both actions are recomputed from the same new text on every change.
        this.window.updateSaveAction();
        this.window.updateOverwriteAction();
    }
}
