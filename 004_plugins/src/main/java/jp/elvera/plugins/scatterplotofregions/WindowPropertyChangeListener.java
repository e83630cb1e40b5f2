/*
 * Refreshes the window's run state on every property change it receives. It does not check the
 * property name or values, so the window recomputes that state each time.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listener for window property changes.
 */
class WindowPropertyChangeListener implements PropertyChangeListener {
    final ScatterPlotOfRegionsWindow window;

    WindowPropertyChangeListener(ScatterPlotOfRegionsWindow window) {
        this.window = window;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        window.updateRunState();
    }
}
