/*
 * An Action that ends a save window's dialog by disposing it, not by hiding it.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Closes a SavePathwayWindow without saving.
 */
class CancelAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final SavePathwayWindow window;

    CancelAction(final SavePathwayWindow window) {
        // This name is the text that a button built from the action shows.
        super("Cancel");
        this.window = window;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        window.dispose();
    }
}
