package jp.elvera.framework.ui.chart;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SelectionMode;

/**
 * Selecting sample groups in a CorrelationScatterPlotPanel: a click picks the point under the
 * mouse, a drag the points in the rectangle. Shift adds to the selection, the menu shortcut key
 * inverts it; otherwise the selection is replaced. The selection is shared when the mouse is
 * released.
 */
class PlotMouseListener extends MouseInputAdapter {

	private final CorrelationScatterPlotPanel panel;
	private Point start;
	private boolean dragged;

	PlotMouseListener(CorrelationScatterPlotPanel panel) {
		this.panel = panel;
	}

	private static SelectionMode mode(MouseEvent e) {
		if (e.isShiftDown()) {
			return SelectionMode.ADD;
		}
		if (FrameworkComponentUtilities.isShortcutModifier(e)) {
			return SelectionMode.INVERT;
		}
		return SelectionMode.REPLACE;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
		start = e.getPoint();
		dragged = false;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (start == null) {
			return;
		}
		dragged = true;
		Point p = e.getPoint();
		panel.selectionBounds = new Rectangle(Math.min(start.x, p.x), Math.min(start.y, p.y), Math.abs(p.x - start.x),
				Math.abs(p.y - start.y));
		panel.selectInBounds(mode(e));
		panel.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (start == null) {
			return;
		}
		if (!dragged) {
			panel.selectAtPoint(e.getPoint(), mode(e));
		}
		start = null;
		panel.selectionBounds = null;
		panel.mySelection = true;
		try {
			panel.commitSelection();
		} finally {
			panel.mySelection = false;
		}
		panel.refreshPlot();
	}
}
