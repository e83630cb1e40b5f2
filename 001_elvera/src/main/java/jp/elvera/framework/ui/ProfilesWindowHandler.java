package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * When a SaveProfilesWindow closes, it stops following the lock of the series.
 */
class ProfilesWindowHandler extends WindowAdapter {

    private final SaveProfilesWindow window;

    ProfilesWindowHandler(final SaveProfilesWindow window) {
        this.window = window;
    }

    @Override
    public void windowClosed(final WindowEvent e) {
        this.window.seriesModel.removePropertyChangeListener("locked", this.window.lockedChangeListener);
    }
}
