/*
 * Works out the point places of the held CorrelationScatterPlotPanel again whenever the listened
 * component changes size.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A resized CorrelationScatterPlotPanel places its points again.
 */
class ComponentResizeListener extends ComponentAdapter {

	private final CorrelationScatterPlotPanel panel;

	ComponentResizeListener(CorrelationScatterPlotPanel panel) {
		this.panel = panel;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Point places are scaled to the plot's pixel size, so a new size makes them stale.
		panel.refreshPlot();
	}
}
