/*
 * Closes the plugin window when the Close button fires: each action event calls dispose on the
 * window passed in at construction.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener {
    final FindCorrelatedRegionsWindow window;

    CloseButtonListener(FindCorrelatedRegionsWindow window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        window.dispose();
    }
}
