package jp.elvera.framework.ui;

import java.util.ArrayList;
import java.util.List;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;

/**
 * Shows a SaveProfilesWindow for the selected profile of the selected series (its main method);
 * without a started platform, a series or a profile there is nothing to save.
 */
class StartupRunnable implements Runnable {

    @Override
    public void run() {
        final SubioPlatform platform = SubioPlatform.getInstance();
        final ISeries series = platform.getSeriesManager() == null ? null : platform.getSeriesManager()
                .getSelectedElement();
        if (series == null || series.getSelectedProfile() == null) {
            SaveProfilesWindow.LOGGER.info("No profile to save.");
            return;
        }
        final List profiles = new ArrayList();
        profiles.add(series.getSelectedProfile());
        new SaveProfilesWindow(platform.getMainFrame(), series, series.getSelectedProfile().getName(), profiles)
                .showWindow();
    }
}
