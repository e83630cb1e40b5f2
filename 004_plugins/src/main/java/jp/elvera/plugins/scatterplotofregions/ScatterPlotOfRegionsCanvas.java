/*
 * Paints the scatter plot. paintComponent draws the grid lines, then draws a cached bitmap of all
 * points; when the cache is empty it calls renderPoints instead. renderPoints rebuilds that
 * bitmap, refills the panel's pointsByEntry map of pixel positions and stores the correlation
 * coefficient in pointScale. Selected and active entries are then painted on top using
 * pointsByEntry, so they appear only after a render has filled it. Only invalidateCache clears the
 * bitmap, so a change to points, axes or size is not shown until it has been called.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * Canvas used by the scatter plot of regions.
 */
class ScatterPlotOfRegionsCanvas extends JPanel {
    /**
     * The graph panel.
     */
    final ScatterPlotOfRegionsGraphPanel graphPanel;

    /**
     * The bitmap cache of points scatter.
     */
    private BufferedImage cachedImage = null;

    /**
     * Creates a canvas.
     *
     * @param owner owner panel
     */
    public ScatterPlotOfRegionsCanvas(ScatterPlotOfRegionsGraphPanel owner) {
        graphPanel = owner;
        this.setOpaque(true);
        this.setBackground(Color.WHITE);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    /**
     * Invalidates the bitmap cache of points scatter.
     */
    final void invalidateCache() {
        // With the bitmap gone, the next paintComponent calls renderPoints, which also recomputes
        // pointsByEntry and pointScale.
        cachedImage = null;
    }

    /**
     * Draws major ticks.
     *
     * @param g the graphics2D context
     */
    private void drawMajorTicks(Graphics2D g) {
        float w = (float) this.getSize().getWidth();
        float h = (float) this.getSize().getHeight();

        // Y-axis
        g.setPaint(ScatterPlotOfRegionsGraphPanel.axisColor);
        // Tick locations are fractions of the axis. The vertical one is flipped because pixel y
        // grows downward, so with h = 200 a location of 0.25 is drawn at y = 150.
        for (Float v : graphPanel.verticalAxisModel().getMajorTickLocations()) {
            float baseX = 0;
            float baseY = 1 - v;
            // Location 0 would fall at y = h, just below the canvas, so it is moved to the last
            // visible row, h - 1.
            if (baseY == 1) {
                baseY = h - 1;
            } else {
                baseY *= h;
            }
            g.draw(new Line2D.Float(baseX, baseY, w, baseY));
        }

        // X-axis
        g.setPaint(ScatterPlotOfRegionsGraphPanel.axisColor);
        for (Float v : graphPanel.horizontalAxisModel().getMajorTickLocations()) {
            float baseX = 0;
            float baseY = 0;
            // Likewise, location 1 would fall at x = w, so it is drawn at the last visible column,
            // w - 1.
            if (v == 1) {
                baseX = w - 1;
            } else {
                baseX = w * v;
            }
            g.draw(new Line2D.Float(baseX, baseY, baseX, h));
        }
    }

    /**
     * Draws minor ticks.
     *
     * @param g the graphics2D context
     */
    private void drawMinorTicks(Graphics2D g) {
        // Minor ticks use the same mapping as major ticks. They are drawn first, so major lines
        // cover them where the two coincide.
        int w = this.getWidth();
        int h = this.getHeight();

        // Y-axis
        g.setPaint(ScatterPlotOfRegionsGraphPanel.gridColor);
        for (Float v : graphPanel.verticalAxisModel().getMinorTickLocations()) {
            float baseX = 0;
            float baseY = 1 - v;
            if (baseY == 1) {
                baseY = h - 1;
            } else {
                baseY *= h;
            }
            g.draw(new Line2D.Float(baseX, baseY, w, baseY));
        }

        // X-axis
        g.setPaint(ScatterPlotOfRegionsGraphPanel.gridColor);
        for (Float v : graphPanel.horizontalAxisModel().getMinorTickLocations()) {
            float baseX = 0;
            float baseY = 0;
            if (v == 1) {
                baseX = w - 1;
            } else {
                baseX = w * v;
            }
            g.draw(new Line2D.Float(baseX, baseY, baseX, h));
        }
    }

    /**
     * Draws correlation value.
     *
     * @param g the graphics2D context
     */
    private void drawCorrelation(Graphics2D g) {
        // The label is drawn only when the side panel's correlation option is selected and
        // pointScale holds a finite r. SimpleRegression gives NaN when it has fewer than two
        // points.
        if (!graphPanel.sidePanel.isCorrelationSelected()) {
            return;
        }
        if (Float.isNaN(graphPanel.pointScale) || Float.isInfinite(graphPanel.pointScale)) {
            return;
        }
        g.setFont(getFont().deriveFont(10.0f));

        g.setPaint(Color.WHITE);
        String value = " r = " + ScatterPlotOfRegionsGraphPanel.valueFormat.format(graphPanel.pointScale) + " ";
        Rectangle2D box = FrameworkComponentUtilities.getStringBounds(value, g);
        float x = 1;
        float y = (float) box.getHeight();
        // A white box one pixel from the corner, two pixels taller than the text, keeps grid lines
        // out of the label. The text baseline sits at the text height.
        g.fill(new Rectangle2D.Float(x, 1.0f, (float) box.getWidth(), (float) box.getHeight() + 2));

        g.setPaint(Color.BLACK);
        g.drawString(value, x, y);
    }

    @Override
    protected void paintComponent(Graphics g0) {
        super.paintComponent(g0);
        Graphics2D g = (Graphics2D) g0;

        this.drawMinorTicks(g);
        this.drawMajorTicks(g);

        // first, draw points using cached bitmap.
        if (cachedImage != null) {
            g.drawImage(cachedImage, 0, 0, null);
        } else {
            this.renderPoints(g);
        }

        // second, draw selected points
        if (graphPanel.dragRectangle != null) {
            this.drawEntries(g, graphPanel.selectionBuffer);
        } else {
            this.drawEntries(g, graphPanel.selectedEntries);
        }
    }

    private void renderPoints(Graphics2D g0) {
        int h = this.getHeight();
        int w = this.getWidth();
        // A zero-sized canvas, or one without a GraphicsConfiguration, leaves the cache null, so
        // rendering is tried again on the next paint.
        if ((h <= 0) || (w <= 0)) {
            return;
        }

        GraphicsConfiguration gc = this.getGraphicsConfiguration();
        if (gc == null) {
            return;
        }
        // The bitmap is translucent so it can be drawn over the background already painted.
        cachedImage = gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT);
        // The map is cleared before refilling so positions from an earlier size or axis scale do
        // not remain.
        graphPanel.pointsByEntry.clear();

        Graphics2D g = cachedImage.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        this.drawMinorTicks(g);
        this.drawMajorTicks(g);

        SimpleRegression sr = new SimpleRegression();
        for (ScatterPlotOfRegionsPoint entry : graphPanel.entries) {
            Point2D.Float pt = this.toPixelPoint(entry, w, h);
            if (pt == null) {
                continue;
            }
            float x = pt.x;
            float y = pt.y;

            // only points with numeric coordinates feed the regression
            if (!Float.isNaN(x) && !Float.isNaN(y)) {
                // y is negated because pixel y grows downward. Without this, r would have the
                // opposite sign to the visual trend.
                sr.addData(pt.getX(), -pt.getY());
            }

            // draw entry
            g.setPaint(graphPanel.accentColor);
            // Each point is drawn as a 3-pixel disc centred on its pixel location.
            g.fill(new Ellipse2D.Float(x - 1.5f, y - 1.5f, 3, 3));

            // Points are grouped by their first region entry. One entry can therefore own several
            // pixel positions, and selecting that entry highlights all of them.
            IBiologicalEntry key = entry.getRegion1Entry();
            Set<Point2D.Float> set = graphPanel.pointsByEntry.get(key);
            if (set == null) {
                set = new HashSet<>();
                graphPanel.pointsByEntry.put(key, set);
            }
            set.add(pt);
        }
        // r is computed from pixel positions after axis mapping, not from the raw values, so it
        // depends on how the axes map values.
        graphPanel.pointScale = (float) sr.getR();
        sr.clear();

        // The label is painted into the bitmap, so it stays until the cache is invalidated.
        this.drawCorrelation(g);

        g.dispose();

        // An opaque canvas is filled with its background first, so the bitmap's transparent pixels
        // show that background.
        if (this.isOpaque()) {
            g0.setPaint(this.getBackground());
            g0.fillRect(0, 0, w, h);
        }
        g0.drawImage(cachedImage, 0, 0, null);
    }

    /**
     * Converts a data point to a pixel location on this canvas.
     *
     * @param point point
     * @param width panel width
     * @param height panel height
     * @return converted point, or null if it cannot be converted
     */
    private Point2D.Float toPixelPoint(Point2D.Float point, float width, float height) {
        // Any exception from the axis models makes this return null, and the point is skipped.
        try {
            float x = point.x;
            float y = point.y;
            if (Float.isNaN(x) || Float.isNaN(y)) {
                return null;
            }
            SignalAxisModel axisX = graphPanel.horizontalAxisModel();
            SignalAxisModel axisY = graphPanel.verticalAxisModel();
            x = axisX.valueToLocation(x);
            y = axisY.valueToLocation(y);
            // With width 400, height 200 and locations 0.5 and 0.25, the pixel is (200, 150).
            return new Point2D.Float(width * x, height * (1 - y));
        } catch (Exception e) {
            return null;
        }
    }

    private void drawEntries(Graphics2D g, Set<IBiologicalEntry> entries) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // draw points selected
        for (IBiologicalEntry entry : entries) {
            // Entries that were not plotted in the last render have no positions and are skipped.
            Set<Point2D.Float> set = graphPanel.pointsByEntry.get(entry);
            if (set == null) {
                continue;
            }
            for (Point2D.Float pt : set) {
                g.setPaint(graphPanel.blackColor);
                g.fill(new Ellipse2D.Float(pt.x - 1.5f, pt.y - 1.5f, 3, 3));
            }
        }

        // draw point active
        Set<Point2D.Float> set = graphPanel.pointsByEntry.get(graphPanel.activeEntry);
        if (set != null) {
            for (Point2D.Float pt : set) {
                g.setPaint(graphPanel.selectionBackground);
                g.fill(new Ellipse2D.Float(pt.x - 1.5f, pt.y - 1.5f, 3, 3));
            }
        }
    }
}
