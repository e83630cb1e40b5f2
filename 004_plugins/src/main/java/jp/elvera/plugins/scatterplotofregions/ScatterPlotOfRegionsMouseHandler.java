/*
 * Turns mouse input on the graph panel into selections and tooltips. A click selects at its point.
 * A drag keeps a rectangle clamped to the panel and previews the selection inside it, and the
 * release commits it through applySelection. The panel's selecting flag is raised around each
 * commit so the selection listener ignores the events the panel itself causes. Mouse moves find
 * plotted points under the cursor and set the tooltip.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SelectionMode;

import org.apache.commons.lang.StringUtils;

/**
 * Mouse adapter for drag selection and tooltips.
 */
class ScatterPlotOfRegionsMouseHandler extends MouseInputAdapter {
    /**
     * The graph panel.
     */
    final ScatterPlotOfRegionsGraphPanel graphPanel;

    /**
     * The drag origin.
     */
    private Point dragOrigin;

    /**
     * The selection mode.
     */
    private SelectionMode selectionMode;

    /**
     * Creates a handler.
     *
     * @param owner graph panel
     */
    ScatterPlotOfRegionsMouseHandler(ScatterPlotOfRegionsGraphPanel owner) {
        graphPanel = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }

        graphPanel.selecting = true;
        // The origin is set to the click point so applySelection can select at that point.
        dragOrigin = e.getPoint();
        this.selectionMode = this.getSelectionMode(e);
        this.applySelection();
        graphPanel.selecting = false;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }

        graphPanel.selecting = true;

        Point p = e.getPoint();
        if (dragOrigin == null) {
            dragOrigin = p;
        }

        // The rectangle is clamped to the panel. With origin (50, 80), pointer (-10, 30) and a
        // 300-pixel-wide panel, it spans x 0 to 50 and y 30 to 80, a 50 by 50 rectangle.
        int xmin = Math.max(Math.min(p.x, dragOrigin.x), 0);
        int xmax = Math.min(Math.max(p.x, dragOrigin.x), graphPanel.getWidth() - 1);
        int ymin = Math.max(Math.min(p.y, dragOrigin.y), 0);
        int ymax = Math.min(Math.max(p.y, dragOrigin.y), graphPanel.getHeight() - 1);
        graphPanel.dragRectangle = new Rectangle(xmin, ymin, xmax - xmin, ymax - ymin);
        // The mode is read again on every drag event, so changing a modifier key mid-drag changes
        // the mode used for the preview.
        this.selectionMode = this.getSelectionMode(e);
        graphPanel.selectInRectangle(this.selectionMode);
        graphPanel.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }

        // A release with no preceding drag, such as the release of a plain click, finds the origin
        // null and does nothing. The click itself is handled in mouseClicked.
        if (dragOrigin == null) {
            return;
        }

        dragOrigin = null;
        graphPanel.dragRectangle = null;
        // Raising selecting around the commit stops the selection listener from syncing the change
        // back into the panel.
        graphPanel.selecting = true;
        graphPanel.applySelection();
        graphPanel.selecting = false;
        graphPanel.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        this.updateTooltip(e.getPoint());
    }

    private SelectionMode getSelectionMode(MouseEvent e) {
        // The platform shortcut modifier takes precedence over Shift when both are held.
        if (FrameworkComponentUtilities.isShortcutModifier(e)) {
            return SelectionMode.INVERT;
        } else if (e.isShiftDown()) {
            return SelectionMode.ADD;
        } else {
            return SelectionMode.REPLACE;
        }
    }

    private void applySelection() {
        // Selects at the click point before clearing the origin, then commits the same way a
        // finished drag does.
        graphPanel.selectAtPoint(dragOrigin, selectionMode);
        dragOrigin = null;
        graphPanel.dragRectangle = null;
        graphPanel.selecting = true;
        graphPanel.applySelection();
        graphPanel.selecting = false;
        graphPanel.repaint();
    }

    private void updateTooltip(Point point) {
        // The bounds check works in panel coordinates. Hit tests use the point converted into the
        // plot panel's coordinates.
        if (!graphPanel.plotPanel.getBounds().contains(point)) {
            return;
        }
        Point plotPoint = SwingUtilities.convertPoint(graphPanel, point, graphPanel.plotPanel);

        List<String> names = new ArrayList<>();
        for (Map.Entry<IBiologicalEntry, Set<Point2D.Float>> it : graphPanel.pointsByEntry.entrySet()) {
            for (Point2D.Float pt : it.getValue()) {
                // Each hit position counts, so an entry with several positions under the cursor
                // adds its name more than once. Entries without a name are left out.
                if (graphPanel.isPointHit(pt, plotPoint)) {
                    String name = it.getKey().getName();
                    if (!StringUtils.isEmpty(name)) {
                        names.add(name);
                    }
                }
            }
        }

        if (names.isEmpty()) {
            graphPanel.setToolTipText(null);
        } else if (names.size() == 1) {
            graphPanel.setToolTipText(names.get(0));
        } else {
            // With three names, the tooltip shows the first name followed by "and more (2)".
            graphPanel.setToolTipText(String.format(
                    "%s and more (%d)", names.get(0), names.size() - 1));
        }
    }
}
