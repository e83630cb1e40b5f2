package jp.elvera.framework.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in the name field of a save window (here a SaveProfilesWindow) updates its buttons. The
 * other save windows' listeners (SaveMeasurementListNameKeyListener, SaveRegionNameKeyListener,
 * SaveTreeNameKeyListener) hand it their own update.
 */
class NameKeyListener extends KeyAdapter {

    private final Runnable updateButtons;

    NameKeyListener(final SaveProfilesWindow window) {
        this(window::updateButtons);
    }

    NameKeyListener(final Runnable updateButtons) {
        this.updateButtons = updateButtons;
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        this.updateButtons.run();
    }
}
