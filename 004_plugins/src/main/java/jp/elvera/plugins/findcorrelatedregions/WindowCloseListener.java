/*
 * Disposes the loader's regions object when the plugin window closes, routing both the closing and
 * the closed event to the same call.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    final FindCorrelatedRegionsLoader owner;

    WindowCloseListener(FindCorrelatedRegionsLoader owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.regions.dispose();
    }

    @Override
    public void windowClosed(WindowEvent e) {
        owner.regions.dispose();
    }
}
