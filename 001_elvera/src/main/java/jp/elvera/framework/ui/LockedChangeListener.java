package jp.elvera.framework.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.function.Supplier;

import javax.swing.JTextField;

/**
 * The lock of the series enables or disables the buttons of a save window (here a
 * SaveProfilesWindow), once its name field exists. The other save windows' listeners
 * (SaveMeasurementListLockedChangeListener, SaveTreeLockedChangeListener) hand it their own name
 * field and update.
 */
class LockedChangeListener implements PropertyChangeListener {

    private final Supplier<JTextField> nameField;

    private final Runnable updateButtons;

    LockedChangeListener(final SaveProfilesWindow window) {
        this(() -> window.nameField, window::updateButtons);
    }

    LockedChangeListener(final Supplier<JTextField> nameField, final Runnable updateButtons) {
        this.nameField = nameField;
        this.updateButtons = updateButtons;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (this.nameField.get() != null) {
            this.updateButtons.run();
        }
    }
}
