/*
 * Paints the scatter plot: grid lines at both axis models' major ticks, a frame, a filled circle
 * for each placeable sample group, optional arrows joining consecutive groups, and rings around
 * selected groups. Places are worked out again from the panel's value maps on every paint and
 * stored in the panel's location map, from which drawing and ringing read them. Point colors come
 * from the panel's Color by Parameter window, gray when it gives none.
 */
package jp.elvera.framework.ui.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Set;

import javax.swing.JPanel;

import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISampleGroup;

/**
 * The plot of a CorrelationScatterPlotPanel: the grid of the axes and a point for each sample
 * group, in the colors of the chosen parameter (gray without one). Selected groups are ringed; in
 * arrow mode arrows lead from each group to the next.
 */
class PlotPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Diameter of a point in pixels; rings are 4 pixels wider, and arrow tips stop half of it plus
	 * one short of a center.
	 */
	private static final float POINT_SIZE = 8f;
	private static final Color DEFAULT_COLOR = new Color(80, 80, 80);

	private final CorrelationScatterPlotPanel panel;
	/**
	 * When true, paintComponent also draws arrows from each placed group to the next placed one in
	 * list order.
	 */
	private boolean arrowMode;

	PlotPanel(CorrelationScatterPlotPanel panel) {
		this.panel = panel;
		setOpaque(true);
		setBackground(Color.WHITE);
	}

	void setArrowMode(boolean arrowMode) {
		this.arrowMode = arrowMode;
		repaint();
	}

	/**
	 * Works out the places of the sample groups again.
	 */
	void updateScatterPoints() {
		if (panel.locationMap == null) {
			return;
		}
		// Clearing first drops entries of groups that can no longer be placed; a null list or
		// zero-sized panel leaves the map empty.
		panel.locationMap.clear();
		if (panel.sampleGroupList == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		// Groups for which toPoint returns null get no entry, so they are neither drawn nor
		// ringed.
		for (Object group : panel.sampleGroupList) {
			Point2D.Float point = toPoint(group, getWidth(), getHeight());
			if (point != null) {
				panel.locationMap.put(group, point);
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int width = getWidth();
			int height = getHeight();
			g2.setPaint(CorrelationScatterPlotPanel.AXIS_COLOR);
			for (float location : panel.getHorizontalModel().getMajorTickLocations()) {
				// Tick locations are treated as fractions of the axis and scaled by width - 1, the
				// same scaling toPoint uses, so 1 lands on the last pixel column.
				float x = location * (width - 1);
				g2.draw(new Line2D.Float(x, 0, x, height));
			}
			for (float location : panel.getVerticalModel().getMajorTickLocations()) {
				// The vertical axis is flipped so 0 is at the bottom: with height 201, location
				// 0.25 gives y = 0.75 * 200 = 150.
				float y = (1 - location) * (height - 1);
				g2.draw(new Line2D.Float(0, y, width, y));
			}
			g2.setPaint(CorrelationScatterPlotPanel.GRID_COLOR);
			g2.drawRect(0, 0, width - 1, height - 1);

			// Places are refreshed here, before drawing, so they match the current size and
			// values.
			updateScatterPoints();
			if (panel.locationMap == null || panel.sampleGroupList == null) {
				return;
			}
			// Arrows go down before the points so circles cover the line ends; a group without a
			// place is skipped and the next arrow starts from the last placed group.
			if (arrowMode) {
				g2.setPaint(DEFAULT_COLOR);
				Point2D.Float previous = null;
				for (Object group : panel.sampleGroupList) {
					Point2D.Float point = (Point2D.Float) panel.locationMap.get(group);
					if (point == null) {
						continue;
					}
					if (previous != null) {
						drawArrow(g2, previous, point);
					}
					previous = point;
				}
			}
			for (Object group : panel.sampleGroupList) {
				Point2D.Float point = (Point2D.Float) panel.locationMap.get(group);
				if (point != null) {
					g2.setPaint(colorOf((ISampleGroup) group));
					g2.fill(circle(point, POINT_SIZE));
				}
			}
			// Rings are drawn last so neighboring points cannot hide them.
			drawSelection(g2, panel.selectedSampleGroupSet);
		} finally {
			g2.dispose();
		}
	}

	/**
	 * Rings the given sample groups.
	 */
	void drawSelection(Graphics2D g, Set groups) {
		// Groups in the set that have no place get no ring.
		if (g == null || groups == null || panel.locationMap == null) {
			return;
		}
		g.setStroke(new BasicStroke(2f));
		g.setPaint(panel.SELECTED_COLOR);
		for (Object group : groups) {
			Point2D.Float point = (Point2D.Float) panel.locationMap.get(group);
			if (point != null) {
				g.draw(circle(point, POINT_SIZE + 4));
			}
		}
	}

	/**
	 * The place of the sample group in a plot of the given size, or null when a score is missing,
	 * not a number, outside the axes, or not positive on a log axis.
	 */
	private Point2D.Float toPoint(Object group, int width, int height) {
		Float h = (Float) panel.horizontalValueMap.get(group);
		Float v = (Float) panel.verticalValueMap.get(group);
		if (h == null || v == null || h.isNaN() || v.isNaN()) {
			return null;
		}
		// A log axis cannot place zero or negative values, so such groups are dropped before
		// valueToLocation is asked.
		if ((panel.getHorizontalModel().isLog() && h <= 0) || (panel.getVerticalModel().isLog() && v <= 0)) {
			return null;
		}
		float x = panel.getHorizontalModel().valueToLocation(h);
		float y = panel.getVerticalModel().valueToLocation(v);
		// Values beyond the axis range map outside 0..1 and are left out rather than pinned to an
		// edge.
		if (Float.isNaN(x) || Float.isNaN(y) || x < 0 || 1 < x || y < 0 || 1 < y) {
			return null;
		}
		// Location (0.5, 0.5) in a 101 by 101 panel becomes pixel (50, 50), y counted from the
		// bottom.
		return new Point2D.Float(x * (width - 1), (1 - y) * (height - 1));
	}

	private Color colorOf(ISampleGroup group) {
		// Without a window, a chosen parameter, a dataset or a value for the group, the point
		// stays gray.
		IParameter parameter = panel.colorByParameterWindow == null ? null : panel.colorByParameterWindow
				.getSelectedParameter();
		if (panel.dataset == null || parameter == null) {
			return DEFAULT_COLOR;
		}
		IParameterValue value = group.getParameterValue(parameter);
		if (value == null) {
			return DEFAULT_COLOR;
		}
		// For a numerical parameter the value's text is parsed and mapped through the window's
		// color range; text that is not a number falls back to gray.
		if (panel.colorByParameterWindow.isNumerical()) {
			try {
				return panel.colorByParameterWindow.getColorRange().valueToColor(Float.parseFloat(value.toString()));
			} catch (NumberFormatException e) {
				return DEFAULT_COLOR;
			}
		}
		// Other parameters use the color stored on the value, gray when it has none.
		return value.getColor() == null ? DEFAULT_COLOR : value.getColor();
	}

	private static Ellipse2D.Float circle(Point2D.Float center, float size) {
		// The ellipse is centered on the point: size 8 at (50, 50) spans 46 to 54 on each axis.
		return new Ellipse2D.Float(center.x - size / 2, center.y - size / 2, size, size);
	}

	private static void drawArrow(Graphics2D g, Point2D.Float from, Point2D.Float to) {
		g.draw(new Line2D.Float(from, to));
		double angle = Math.atan2(to.y - from.y, to.x - from.x);
		// The tip is pulled back along the line by 8 / 2 + 1 = 5 pixels, so it meets the target
		// circle's edge rather than its center.
		double back = POINT_SIZE / 2 + 1;
		double tipX = to.x - back * Math.cos(angle);
		double tipY = to.y - back * Math.sin(angle);
		Path2D.Double head = new Path2D.Double();
		head.moveTo(tipX, tipY);
		// The two back corners lie 8 pixels behind the tip, turned pi/7 to either side of the
		// line, closing a filled triangle.
		head.lineTo(tipX - 8 * Math.cos(angle - Math.PI / 7), tipY - 8 * Math.sin(angle - Math.PI / 7));
		head.lineTo(tipX - 8 * Math.cos(angle + Math.PI / 7), tipY - 8 * Math.sin(angle + Math.PI / 7));
		head.closePath();
		g.fill(head);
	}
}
