/*
 * Closes the window on any action event by disposing it, whatever the event's source or command.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WindowCloseListener implements ActionListener {
    final ScatterPlotOfRegionsWindow window;

    WindowCloseListener(ScatterPlotOfRegionsWindow window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        window.dispose();
    }
}
