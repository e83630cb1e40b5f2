package jp.elvera.framework.ui.chart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A double click on the color view of a CorrelationScatterPlotPanel opens the Color by Parameter
 * window; what it keeps colors the points.
 */
class ColorViewMouseListener extends MouseAdapter {

	private final CorrelationScatterPlotPanel panel;

	ColorViewMouseListener(CorrelationScatterPlotPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 2 || panel.dataset == null) {
			return;
		}
		panel.colorByParameterWindow.setLocationRelativeTo(panel.colorViewPanel);
		panel.colorByParameterWindow.setVisible(true);
		panel.updateColorView();
		panel.refreshPlot();
	}
}
