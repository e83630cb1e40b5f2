/*
 * An ActionListener for a Cancel button that only hides its window, so the same window can be
 * shown again.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel of a SetByRegionFolderWindow: closes the window without setting.
 */
class CancelButtonListener implements ActionListener {

    private final SetByRegionFolderWindow window;

    CancelButtonListener(final SetByRegionFolderWindow window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Hiding, unlike dispose, keeps the window and its components for a later show.
        this.window.setVisible(false);
    }
}
