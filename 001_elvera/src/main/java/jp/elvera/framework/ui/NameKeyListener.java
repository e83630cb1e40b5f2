package jp.elvera.framework.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in the name field of a SaveProfilesWindow updates its buttons.
 */
class NameKeyListener extends KeyAdapter {

    private final SaveProfilesWindow window;

    NameKeyListener(final SaveProfilesWindow window) {
        this.window = window;
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        this.window.updateButtons();
    }
}
