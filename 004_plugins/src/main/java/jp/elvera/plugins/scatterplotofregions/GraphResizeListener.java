/*
 * Redraws the graph panel each time the component this listener is attached to is resized.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class GraphResizeListener extends ComponentAdapter {
    final ScatterPlotOfRegionsGraphPanel panel;

    GraphResizeListener(ScatterPlotOfRegionsGraphPanel panel) {
        this.panel = panel;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Each resize event leads to its own refresh call.
        this.panel.refresh();
    }
}
