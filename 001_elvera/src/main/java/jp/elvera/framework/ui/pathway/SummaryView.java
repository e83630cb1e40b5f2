package jp.elvera.framework.ui.pathway;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.lang.Validate;

/**
 * Overview of the whole stage, scaled to fit, with the current view range and any drag rectangle
 * drawn as tinted rectangles. It is shown only when both a model and a pathway are set.
 */
public class SummaryView extends JComponent {

    /**
     * The name of this component 's <code>model</code> property
     */
    public static final String MODEL_PROPERTY = "model";

    /**
     * The color used to outline the range and dragging rectangles.
     */
    private static final Color OUTLINE_COLOR = new Color(0, 176, 80);
    private static final Color FILL_COLOR = new Color(0, 176, 80, 51);
    private static final Color NO_IMAGE_TEXT_COLOR = Color.GRAY;
    private static final Color NO_IMAGE_BACKGROUND_COLOR = Color.WHITE;

    private static final String NO_IMAGE_TEXT = "No Image";

    /**
     * ViewRange model.
     */
    ViewRangeModel viewRangeModel;

    private final StageChangeListener stageChangeListener = new StageChangeListener(this);

    private final RangeChangeListener rangeChangeListener = new RangeChangeListener(this);

    /**
     * Cached background image size.
     */
    Dimension backgroundSizeCache;

    /**
     * Rectangle(in component coordinate) representing the range of this
     * viewRange model.
     */
    Rectangle rangeRectCache;

    /**
     * Rectangle(in component coordinate) being dragged.
     */
    Rectangle draggingRectCache;

    /**
     * Cached pathway. These variables used to determine the display condition.
     */
    private IPathway pathway;

    /**
     * Constructs
     *
     * @param model ViewRangeModel. This view displays the information about
     * this model.
     */
    public SummaryView(ViewRangeModel model) {
        super();
        // Throws IllegalArgumentException for a null model, although setModel itself accepts null.
        Validate.notNull(model, "model is null");
        setModel(model);

        SummaryMouseHandler mouseHandler = new SummaryMouseHandler(this);
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
    }

    /**
     * Get the current model.
     *
     * @return the current model.
     */
    public ViewRangeModel getModel() {
        return viewRangeModel;
    }

    /**
     * Sets a new model.The existing model is replaced.
     *
     * @param newModel the new model to replace the old model.
     */
    public void setModel(ViewRangeModel newModel) {
        ViewRangeModel oldModel = this.viewRangeModel;

        // Old listeners are detached before the new model gets them, so this view never follows
        // two models.
        if (oldModel != null) {
            oldModel.removePropertyChangeListener("stage", stageChangeListener);
            oldModel.removePropertyChangeListener("range", rangeChangeListener);
        }
        if (newModel != null) {
            newModel.addPropertyChangeListener("stage", stageChangeListener);
            newModel.addPropertyChangeListener("range", rangeChangeListener);
        }
        this.viewRangeModel = newModel;
        setVisible(hasModelAndPathway());
        repaint();

        // Notify the UI that a new model is selected.
        firePropertyChange(MODEL_PROPERTY, oldModel, viewRangeModel);
    }

    public void setPathway(IPathway pathway) {
        this.pathway = pathway;
        updateState();

    }

    public IPathway getPathway() {
        return pathway;
    }

    /**
     * This reads viewRangeModel whenever a pathway with an image is set, so a model must be
     * present at that point.
     */
    private void updateState() {
        // Update the stage size from the background image.
        if (pathway != null) {
            Image bkimage = pathway.getBackgroundImage();

            if (bkimage != null) {
                // The stage takes the image's pixel size, so range coordinates are in image
                // pixels.
                viewRangeModel.setStage(new Dimension(bkimage.getWidth(this), bkimage.getHeight(this)));
            }
        }
        setVisible(hasModelAndPathway());
        // Draw a new Image. 
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // The drag rectangle is drawn after super.paint so it lies over children and the border.
        if (draggingRectCache == null) {
            return;
        }

        // Draws the area to be highlighted by drag operation.
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(FILL_COLOR);
        g2.fill(draggingRectCache);
        g2.setPaint(OUTLINE_COLOR);
        g2.draw(draggingRectCache);

    }

    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);

        if (!hasModelAndPathway()) {
            return;
        }

        // Retrieves current width and height and stage of this view.
        int w = this.getWidth();
        int h = this.getHeight();

        // Fills the background.
        if (isOpaque()) {
            // An opaque component must cover every pixel, and JComponent alone paints nothing
            // here.
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);
        }

        // Compare the aspect ratios of this view's design and stage. Calculates the size for drawing the image.
        Dimension stage = viewRangeModel.getStage();
        int bw = stage.width;
        int bh = stage.height;
        // This component size.
        int dw = w;    // dw = draw width in 2d object space.
        int dh = h;    // dh = draw height in 2d object space.
        // Determines the background image's drawing size considering this component size.
        Image bkimage = pathway.getBackgroundImage();

        // Fits the stage while keeping its aspect ratio. Example: a 1000 by 500 stage in 300 by
        // 300 gives 300 by 150. In 300 by 100 the height overflows, giving 200 by 100.
        if (bw < bh) {
            dw = Math.round(h * ((float) bw / (float) bh));

            if (w < dw) {
                dh = Math.round(dh * ((float) w / (float) dw));
                dw = w;
            }

        } else {
            dh = Math.round(w * ((float) bh / (float) bw));

            if (h < dh) {
                dw = Math.round(dw * ((float) h / (float) dh));
                dh = h;
            }

        }

        if (bkimage != null) {
            // Drawn at the top left, not centered, so range coordinates need no offset.
            g.drawImage(bkimage, 0, 0, dw, dh, this);
        } else {
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(NO_IMAGE_BACKGROUND_COLOR);
            g2.fillRect(0, 0, dw, dh);
            g2.setPaint(NO_IMAGE_TEXT_COLOR);
            Rectangle2D stringBounds = FrameworkComponentUtilities.getStringBounds(NO_IMAGE_TEXT, g2);
            // Centers the text in the drawn area. The y adds half the height because drawString
            // takes the baseline.
            g2.drawString(NO_IMAGE_TEXT, dw / 2f - (float) (stringBounds.getWidth() / 2d), dh / 2f + (float) (stringBounds.getHeight() / 2d));

        }

        // Cache the background image size.
        backgroundSizeCache = new Dimension(dw, dh);

        // Convert the Range to viewport coordinate and then draws the rectangle representing the range of this viewRange.
        float ratioW = (float) dw / (float) bw;
        // One ratio serves both axes because the fit keeps the stage aspect ratio. Example: a
        // dw/bw of 0.3 maps a range at x 200 to 60.
        Rectangle range = viewRangeModel.getRange();
        float x = range.x * ratioW;
        float y = range.y * ratioW;
        float width = range.width * ratioW;
        float height = range.height * ratioW;

        int rx, ry, rw, rh;    // rw = representing rect width  rh = representing rect height.
        // Shrink a full-size rectangle by one pixel so its outline stays inside the component.
        rx = Math.round(x);

        ry = Math.round(y);
        rw = Math.round(width);

        // Graphics.draw covers width plus one pixel, so a rect as wide as the component would lose
        // its right edge.
        if (rw == w) {
            rw -= 1;
        }
        rh = Math.round(height);

        if (rh == h) {
            rh -= 1;
        }

        // Only set while painting, in component coordinates. It is null until the first paint with
        // both a model and a pathway.
        rangeRectCache = new Rectangle(rx, ry, rw, rh);
        // Paint the range rectangle.

        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(FILL_COLOR);
        g2.fill(rangeRectCache);
        g2.setPaint(OUTLINE_COLOR);
        g2.draw(rangeRectCache);

    }

    /**
     * Returns whether this view has valid the model and pathway.
     *
     * @return true if this has a viewmodel and pathway.Otherwise false.
     */
    private boolean hasModelAndPathway() {
        if (viewRangeModel == null) {
            return false;
        }
        return pathway != null;
    }

}
