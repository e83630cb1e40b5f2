/*
 * Tracks a stage size and a range rectangle inside it, and reports each change through the
 * inherited firePropertyChange with the old and new values. Setting the stage resets the range to
 * the whole stage. setRange clamps the range so that its center stays on the stage, while setScale
 * and setSize resize the range about its current center. The static helpers compute centers and
 * scaled or centered rectangles without touching the model.
 */
package jp.elvera.framework.ui.pathway;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import jp.elvera.framework.PropertyChangeObservable;

import org.apache.commons.lang.Validate;

public class ViewRangeModel extends PropertyChangeObservable
{
    public final static String STAGE_PROPERTY = "stage";
    public final static String RANGE_PROPERTY = "range";

    private int stageWidth, stageHeight;
    private int rangeX, rangeY, rangeWidth, rangeHeight;

    /**
     * Until setStage is called, the stage and range sizes are Short.MAX_VALUE, so setSize accepts
     * any size up to that bound.
     */
    public ViewRangeModel() {
        rangeX = 0;
        rangeY = 0;
        rangeWidth = rangeHeight = stageWidth = stageHeight = Short.MAX_VALUE;
    }

    public Dimension getStage() {
        return new Dimension(stageWidth, stageHeight);
    }

    public void setStage(Dimension stage) {
        Validate.notNull(stage, "stage is null");
        Validate.isTrue(0 < stage.width && 0 < stage.height, "stage is empty");

        // The range is reset to the full stage here, but only STAGE_PROPERTY is fired; no
        // RANGE_PROPERTY event follows.
        Dimension oldStage = getStage();
        rangeX = rangeY = 0;
        rangeWidth = stageWidth = stage.width;
        rangeHeight = stageHeight = stage.height;

        firePropertyChange(STAGE_PROPERTY, oldStage, getStage());
    }

    public Rectangle getRange() {
        return new Rectangle(rangeX, rangeY, rangeWidth, rangeHeight);
    }

    public void setRange(Rectangle range) {
        Validate.notNull(range, "range is null");
        Validate.isTrue(!range.isEmpty(), "range is empty");
        final Dimension s = getStage();
        final Point2D c = getCenter(range);

        // The left edge may run from -w2 to the stage width minus w2, which keeps the center
        // between 0 and the stage width. For stage width 100 and range x 90, width 40: the center
        // is 110, w2 is 20, and x 90 exceeds 80, so x becomes 80 and the center lands on 100.
        final int w2 = Math.round(range.width / 2.0f);
        int x = (int)Math.round(c.getX()) - w2;
        if (x < -w2) {
            x = -w2;
        } else if ((s.width - w2) < x) {
            x = s.width - w2;
        }

        // Same clamp vertically, keeping the center between 0 and the stage height.
        final int h2 = Math.round(range.height / 2.0f);
        int y = (int)Math.round(c.getY()) - h2;
        if (y < -h2) {
            y = -h2;
        } else if ((s.height - h2) < y) {
            y = s.height - h2;
        }

        // The event fires even when the clamped range equals the old one; width and height are
        // taken as given and not checked against the stage.
        Rectangle oldRange = getRange();
        rangeX = x;
        rangeY = y;
        rangeWidth = range.width;
        rangeHeight = range.height;
        firePropertyChange(RANGE_PROPERTY, oldRange, getRange());
    }

    public void setScale(float scale) {
        Validate.isTrue(!Float.isNaN(scale), "scale is NaN");
        Validate.isTrue(0F < scale && scale <= 1.0F, "scale must be larger than 0 and less or 1");

        // Shrinks about the current center without clamping to the stage. Range 0,0,100,100 at
        // scale 0.5 has center 50,50 and size 50, so the new range is 25,25,50,50.
        final float cX = rangeX + (rangeWidth / 2.0f);
        final float cY = rangeY + (rangeHeight / 2.0f);

        final float w = rangeWidth * scale;
        final float h = rangeHeight * scale;

        int x = Math.round(cX - (w / 2.0f));
        int y = Math.round(cY - (h / 2.0f));
        int width = Math.round(w);
        int height = Math.round(h);

        // Rounding can leave the range unchanged, as at scale 1; then no event is fired.
        if (rangeX == x && rangeY == y && rangeWidth == width && rangeHeight == height) {
            return;
        }

        Rectangle oldRange = getRange();
        rangeX = x;
        rangeY = y;
        rangeWidth = width;
        rangeHeight = height;
        firePropertyChange(RANGE_PROPERTY, oldRange, getRange());
    }

    public void setSize(Dimension size) {
        Validate.notNull(size, "size is null");
        Validate.isTrue(0 < size.getWidth() && 0 < size.getHeight(), "size is empty");
        final Dimension s = getStage();
        Validate.isTrue(size.width <= s.width, "size.width must be less or stage.width.");
        Validate.isTrue(size.height <= s.height, "size.height must be less or stage.height.");

        if (size.width == rangeWidth && size.height == rangeHeight) {
            return;
        }
        Rectangle oldRange = getRange();
        // size.width / 2 is integer division, so odd sizes shift the center by half a pixel: x 0,
        // width 100 and new width 51 give 0 + 50 - 25 = 25.
        rangeX = Math.round(rangeX + (rangeWidth / 2.0f) - (size.width / 2));
        rangeY = Math.round(rangeY + (rangeHeight / 2.0f) - (size.height / 2));
        rangeWidth = size.width;
        rangeHeight = size.height;
        firePropertyChange(RANGE_PROPERTY, oldRange, getRange());
    }

    static public Point2D getCenter(Rectangle rect) {
        Validate.notNull(rect, "rect is null");
        Validate.isTrue(!rect.isEmpty(), "rect is empty");
        final double x = rect.x + (rect.width / 2.0);
        final double y = rect.y + (rect.height / 2.0);
        return new Point2D.Double(x, y);
    }

    /**
     * Static counterpart of setScale for any rectangle; Math.round of a double yields a long,
     * hence the int casts.
     */
    static public Rectangle scale(Rectangle rect, float scale) {
        Validate.notNull(rect, "rect is null");
        Validate.isTrue(!rect.isEmpty(), "rect is empty");
        Validate.isTrue(0F < scale && scale <= 1.0F, "scale must be greater than 0 and less or 1", scale);

        final Point2D c = getCenter(rect);
        final float w = rect.width * scale;
        final float h = rect.height * scale;
        return new Rectangle(
                (int)Math.round(c.getX() - (w / 2.0f)),
                (int)Math.round(c.getY() - (h / 2.0f)),
                Math.round(w), Math.round(h));
    }

    static public Rectangle fromCenterAndSize(Point2D center, Dimension size) {
        Validate.notNull(center, "center is null");
        Validate.notNull(size, "size is null");
        Validate.isTrue(0 < size.width && 0 < size.height, "size is empty: ", size);

        final double cx = center.getX();
        final double cy = center.getY();
        // The int cast truncates toward zero rather than rounding: center x 10.5 with width 4
        // gives 8.5, so x is 8.
        final int x = (int)(cx - ((double)size.width / 2.0));
        final int y = (int)(cy - ((double)size.height / 2.0));
        return new Rectangle(x, y, size.width, size.height);
    }
}
