/*
 * Turns left-button gestures on a detail view into a pan of its view range or a measurement
 * selection, and mouse moves into a tool tip and cursor. mousePressed must come first: it sets
 * pressPoint and, when panning, pressRange; drag and release do nothing while pressPoint is null,
 * and release clears both. The drag mode is read from the view at each event.
 */
package jp.elvera.framework.ui.pathway;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import jp.elvera.framework.event.MeasurementSelectionModel;

/**
 * The mouse in a detail view. In PAN mode a drag moves the view range; in SELECT mode a drag (or a
 * click) selects the measurements of the elements in the rectangle (or under the mouse), added to
 * the selection with Shift. The tool tip names the elements under the mouse.
 */
class MouseHandler extends MouseInputAdapter {

    private final AbstractDetailView view;

    private Point pressPoint;

    private Rectangle pressRange;

    MouseHandler(AbstractDetailView view) {
        this.view = view;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Other buttons leave pressPoint null, so the drag and release that follow are ignored.
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        view.requestFocusInWindow();
        pressPoint = e.getPoint();
        if (view.dragMode == AbstractDetailView.DragMode.PAN && view.viewRange != null) {
            // Drags offset this range by the total movement since the press, so rounding does not
            // add up.
            pressRange = view.viewRange.getRange();
            view.setCursor(AbstractDetailView.GRABBING_CURSOR);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (pressPoint == null) {
            return;
        }
        Point p = e.getPoint();
        if (view.dragMode == AbstractDetailView.DragMode.PAN) {
            if (pressRange == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
                return;
            }
            // Mouse pixels become stage pixels, opposite to the movement: a view 400 wide showing
            // a range 800 wide, with the mouse 10 to the left, gives dx = round(10 * 800 / 400) =
            // 20.
            int dx = Math.round((float) (pressPoint.x - p.x) * pressRange.width / view.getWidth());
            int dy = Math.round((float) (pressPoint.y - p.y) * pressRange.height / view.getHeight());
            view.viewRange.setRange(new Rectangle(pressRange.x + dx, pressRange.y + dy, pressRange.width,
                    pressRange.height));
        } else {
            // Min and abs keep width and height non-negative when dragging up or left.
            view.setSelectionRect(new Rectangle(Math.min(pressPoint.x, p.x), Math.min(pressPoint.y, p.y),
                    Math.abs(p.x - pressPoint.x), Math.abs(p.y - pressPoint.y)));
            view.repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (pressPoint == null) {
            return;
        }
        if (view.dragMode == AbstractDetailView.DragMode.PAN) {
            view.setCursor(AbstractDetailView.GRAB_CURSOR);
        } else {
            Rectangle selection = view.getSelectionRect();
            // A release without a drag has no rectangle; a zero-size one at the release point
            // stands for a click.
            if (selection == null) {
                selection = new Rectangle(e.getPoint());
            }
            Rectangle area = selection;
            // An empty rectangle, from a click or a drag with no width or height, picks the
            // elements containing its corner; any other picks every element it overlaps.
            List<String> ids = idsWhere(area.isEmpty() ? rect -> rect.contains(area.getLocation()) : area::intersects);
            MeasurementSelectionModel selectionModel = view.getMeasurementSelectionModel();
            if (selectionModel != null) {
                if (e.isShiftDown()) {
                    selectionModel.addSelection(ids);
                } else {
                    selectionModel.setSelection(ids);
                }
            }
            view.setSelectionRect(null);
            view.repaint();
        }
        pressPoint = null;
        pressRange = null;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        List<String> ids = idsWhere(rect -> rect.contains(e.getPoint()));
        // One id is shown as is; for three ids the format gets the first id and 2, the count of
        // the others.
        if (ids.isEmpty()) {
            view.setToolTipText(null);
        } else if (ids.size() == 1) {
            view.setToolTipText(ids.get(0));
        } else {
            view.setToolTipText(AbstractDetailView.TOOL_TIP_TEXT_FORMAT.format(new Object[] { ids.get(0),
                    ids.size() - 1 }));
        }
        Cursor cursor = view.dragMode == AbstractDetailView.DragMode.PAN ? AbstractDetailView.GRAB_CURSOR
                : Cursor.getDefaultCursor();
        view.setCursor(cursor);
    }

    /**
     * The ids of the drawn elements whose rectangles pass the test.
     */
    private List<String> idsWhere(Predicate<Rectangle> test) {
        // The ids follow the map's iteration order, which decides the first id of the tool tip.
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Rectangle> entry : view.getDrawnElementRects().entrySet()) {
            if (test.test(entry.getValue())) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }
}
