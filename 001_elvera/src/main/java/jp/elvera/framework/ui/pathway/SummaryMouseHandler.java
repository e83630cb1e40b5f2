package jp.elvera.framework.ui.pathway;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * The mouse in a summary view: pressing or dragging shows where the view range goes (centered on
 * the mouse), and releasing moves it there.
 */
class SummaryMouseHandler extends MouseInputAdapter {

    private final SummaryView view;

    SummaryMouseHandler(SummaryView view) {
        this.view = view;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            track(e.getPoint());
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            track(e.getPoint());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (view.draggingRectCache == null) {
            return;
        }
        float ratio = ratio();
        view.draggingRectCache = null;
        if (0 < ratio) {
            Rectangle range = view.viewRangeModel.getRange();
            Point center = e.getPoint();
            view.viewRangeModel.setRange(new Rectangle(Math.round(center.x / ratio - range.width / 2f), Math.round(
                    center.y / ratio - range.height / 2f), range.width, range.height));
        }
        view.repaint();
    }

    /**
     * Shows the range rectangle centered on the point.
     */
    private void track(Point point) {
        if (view.viewRangeModel == null || view.rangeRectCache == null) {
            return;
        }
        Rectangle range = view.rangeRectCache;
        view.draggingRectCache = new Rectangle(point.x - range.width / 2, point.y - range.height / 2, range.width,
                range.height);
        view.repaint();
    }

    /**
     * Component pixels per stage pixel, or 0 before the first paint.
     */
    private float ratio() {
        Dimension drawn = view.backgroundSizeCache;
        Dimension stage = view.viewRangeModel == null ? null : view.viewRangeModel.getStage();
        if (drawn == null || stage == null || stage.width <= 0) {
            return 0;
        }
        return (float) drawn.width / stage.width;
    }
}
