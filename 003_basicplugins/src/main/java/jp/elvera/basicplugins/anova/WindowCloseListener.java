/*
 * Routes closing the PCA window to plugin.dispose, so closing behaves like Cancel and the frame is
 * only hidden for reuse.
 */
package jp.elvera.basicplugins.anova;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final PcaPlugin plugin;

    WindowCloseListener(PcaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void windowClosing(WindowEvent ev) {
        plugin.dispose();
    }

}
