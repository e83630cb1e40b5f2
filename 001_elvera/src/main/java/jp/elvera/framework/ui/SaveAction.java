package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Saves the pathway of a SavePathwayWindow under a new name.
 */
class SaveAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final SavePathwayWindow window;

    SaveAction(final SavePathwayWindow window) {
        this(window, "Save");
    }

    /**
     * @param label the name of the button
     */
    SaveAction(final SavePathwayWindow window, final String label) {
        super(label);
        this.window = window;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        window.save();
    }
}
