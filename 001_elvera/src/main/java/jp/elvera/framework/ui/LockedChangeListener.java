package jp.elvera.framework.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The lock of the series enables or disables the buttons of a SaveProfilesWindow.
 */
class LockedChangeListener implements PropertyChangeListener {

    private final SaveProfilesWindow window;

    LockedChangeListener(final SaveProfilesWindow window) {
        this.window = window;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (this.window.nameField != null) {
            this.window.updateButtons();
        }
    }
}
