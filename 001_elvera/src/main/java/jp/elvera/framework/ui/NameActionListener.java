package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enter in the name field of a SavePathwayWindow saves, when Save or Overwrite is enabled.
 */
class NameActionListener implements ActionListener {

    private final SavePathwayWindow window;

    NameActionListener(final SavePathwayWindow window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (this.window.saveAction.isEnabled() || this.window.overwriteAction.isEnabled()) {
            this.window.save();
        }
    }
}
