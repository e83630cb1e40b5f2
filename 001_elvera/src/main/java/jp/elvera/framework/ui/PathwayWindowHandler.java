package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * When a SavePathwayWindow opens, its name field takes the focus with the name selected.
 */
class PathwayWindowHandler extends WindowAdapter {

    private final SavePathwayWindow window;

    PathwayWindowHandler(final SavePathwayWindow window) {
        this.window = window;
    }

    @Override
    public void windowOpened(final WindowEvent e) {
        this.window.nameTextField.requestFocusInWindow();
        this.window.nameTextField.selectAll();
    }
}
