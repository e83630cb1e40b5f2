package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.function.Supplier;

import jp.elvera.framework.model.ISeries;

/**
 * When a save window (here a SaveProfilesWindow; SaveMeasurementListWindowHandler and
 * SaveTreeWindowHandler for the others) closes, it stops following the lock of the series.
 */
class ProfilesWindowHandler extends WindowAdapter {

    private final Supplier<ISeries> series;

    private final Supplier<PropertyChangeListener> lockedChangeListener;

    ProfilesWindowHandler(final SaveProfilesWindow window) {
        this(() -> window.seriesModel, () -> window.lockedChangeListener);
    }

    ProfilesWindowHandler(final Supplier<ISeries> series, final Supplier<PropertyChangeListener> lockedChangeListener) {
        this.series = series;
        this.lockedChangeListener = lockedChangeListener;
    }

    @Override
    public void windowClosed(final WindowEvent e) {
        this.series.get().removePropertyChangeListener("locked", this.lockedChangeListener.get());
    }
}
