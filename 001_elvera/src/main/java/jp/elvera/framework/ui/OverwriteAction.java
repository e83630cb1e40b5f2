package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Saves the pathway of a SavePathwayWindow over the one of the same name.
 */
class OverwriteAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final SavePathwayWindow window;

    OverwriteAction(final SavePathwayWindow window) {
        super("Overwrite");
        this.window = window;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        window.save();
    }
}
