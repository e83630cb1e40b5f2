/*
 * Runs once, on the first window-opened event: if the plugin's stored panelExpanded is false it
 * toggles the overlap disclosure pane, then it unregisters itself.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jp.elvera.framework.ui.VerticalDisclosurePane;

class PanelExpandListener extends WindowAdapter {
    final CompareOneToAllPlugin plugin;
    final VerticalDisclosurePane overlapsPane;
    final CompareOneToAllFrame frame;

    PanelExpandListener(CompareOneToAllFrame frame, CompareOneToAllPlugin plugin,
            VerticalDisclosurePane overlapsPane) {
        super();
        this.frame = frame;
        this.plugin = plugin;
        this.overlapsPane = overlapsPane;
    }


    @Override
    public void windowOpened(final WindowEvent e) {
        if (!this.frame.plugin.panelExpanded) {
            this.overlapsPane.toggle();
        }
        // Removing itself makes this a one-shot listener, so later window events leave the pane as
        // the user set it.
        this.frame.removeWindowListener(this);
    }
}
