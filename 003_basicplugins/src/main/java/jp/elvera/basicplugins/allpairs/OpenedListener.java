/*
 * Window listener that, the first time the window opens, toggles the Combine DEGs pane when the
 * plugin's previewOnly flag is false, then unregisters itself.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jp.elvera.framework.ui.VerticalDisclosurePane;

class OpenedListener extends WindowAdapter {

    final ComparePairsPlugin owner;
    final VerticalDisclosurePane previewPane;
    final CompareAllPairsFrame frame;

    OpenedListener(final CompareAllPairsFrame frame,
                           final ComparePairsPlugin owner,
                           final VerticalDisclosurePane previewPane) {
        super();
        this.frame = frame;
        this.owner = owner;
        this.previewPane = previewPane;
    }

    @Override
    public void windowOpened(final WindowEvent event) {
        // restore the pane's last expanded state, once
        if (!frame.plugin.previewOnly) {
            previewPane.toggle();
        }
        // Removing the listener stops later windowOpened events from toggling the pane again.
        frame.removeWindowListener(this);
    }

}
