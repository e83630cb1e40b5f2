package jp.elvera.framework.ui.pathway;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SignalKind;

/**
 * Base for a pathway detail view. It paints the background for the current view range and draws a
 * selection overlay on top. Subclasses decide when painting is possible and how elements are
 * drawn.
 */
public abstract class AbstractDetailView extends JComponent {

    public enum DragMode {
        /**
         * Stage shift mode.
         */
        PAN,
        /**
         * Stage area selection mode.
         */
        SELECT;
    }

    static final Logger LOGGER = Logger.getLogger(AbstractDetailView.class.getName());
    public static final String VIEW_RANGE_PROPERTY = "viewRange";
    /**
     * The name of this component 's <code>painter</code> property
     */
    public static final String PAINTER_PROPERTY = "painter";
    public static final String SIGNAL_KIND_PROPERTY = "signalKind";
    public static final String PATHWAY_PROPERTY = "pathway";
    public static final String SERIES_PROPERTY = "series";
    public static final String SAMPLE_SIGNAL_MAP_PROPERTY = "sampleSignalMap";
    public static final String MEASUREMENT_LIST_PROPERTY = "measurementList";
    public static final String DATASET_PROPERTY = "dataset";
    protected static final Color SELECTED_ITEM_COLOR = Color.BLACK;
    protected static final Color ACTIVE_ITEM_COLOR = new Color(150, 0, 0);
    protected static final Color SELECTION_BOUNDS_FILL_COLOR = new Color(240, 30, 220, 100);
    protected static final Color SELECTION_BOUNDS_OUTLINE_COLOR = new Color(240, 30, 220, 200);
    protected static final Color NO_IMAGE_BACKGROUND_COLOR = Color.WHITE;
    protected static final Stroke SELECTED_ITEM_OUTLINE_STROKE = new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    /**
     * UIManager.get returns null when the key is not installed, so these cursors may be null.
     */
    protected static final Cursor GRAB_CURSOR = (Cursor) UIManager.get("subio.grabCursor");
    protected static final Cursor GRABBING_CURSOR = (Cursor) UIManager.get("subio.grabbingCursor");

    /**
     * MessageFormat such template "{0} and more ({1})".
     */
    protected static final MessageFormat TOOL_TIP_TEXT_FORMAT = new MessageFormat("{0} and more ({1})");

    /**
     * ViewRange model.
     */
    ViewRangeModel viewRange;

    /**
     * Pathway element painter.
     */
    private IPathwayElementPainter painter;

    /**
     * The target signal kind.
     */
    private SignalKind signalKind = SignalKind.PROCESSED_SIGNAL;
    private IPathway pathway;

    private ISeries series;
    private ISampleSignalMap sampleSignalMap;
    private IMeasurementList measurementList;
    private IDataset dataset;

    private PropertyChangeListener viewRangePropertyListener;

    /**
     * Indicates the range selected by dragging the image.Should only be
     * non-null when the mouse button is pressed or dragged.
     */
    protected Rectangle selectionRect;

    protected DragMode dragMode = DragMode.SELECT;

    /**
     * Cached rectangles of the drawn elements. Keys are the measurement IDs of the elements,
     * values are the regions drawn.
     */
    private final Map<String, Rectangle> drawnElementRects = new HashMap<>();

    private MouseHandler mouseHandler;

    private KeyHandler keyHandler;

    public AbstractDetailView() {
        // These overridable factory methods run here, before subclass fields are initialized, so
        // overrides must not depend on those fields.
        addKeyListener(createKeyListener());
        addMouseListener(createMouseListener());
        addMouseMotionListener(createMouseMotionListener());
    }

    @Override
    public void paint(Graphics g) {
        // The overlay is drawn after super.paint so it lies over children and the border.
        super.paint(g);

        if (selectionRect == null) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        Stroke s = g2.getStroke();

        g2.setPaint(SELECTED_ITEM_COLOR);
        g2.setStroke(SELECTED_ITEM_OUTLINE_STROKE);

        // Outlines every drawn element the selection touches. This happens before the translucent
        // fill so the fill tints them.
        getDrawnElementRects().values().stream().filter(selectionRect::intersects)
                .forEach(g2::draw);

        g2.setPaint(SELECTION_BOUNDS_FILL_COLOR);
        g2.fill(selectionRect);
        g2.setPaint(SELECTION_BOUNDS_OUTLINE_COLOR);
        // The original stroke is restored before the selection outline, so only element outlines
        // use the thicker stroke.
        g2.setStroke(s);
        g2.draw(selectionRect);
    }

    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);

        // Don't paint if the view can't be painted.
        if (!isPaintable()) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        // The background is painted first so elements paint over it. paintBackground needs a
        // non-null pathway and viewRange, so isPaintable must be false while either is null.
        paintBackground(g2);
        paintElements(g2);

    }

    public ViewRangeModel getViewRange() {
        return viewRange;
    }

    public void setViewRange(ViewRangeModel newViewRange) {
        ViewRangeModel oldViewRange = viewRange;
        this.viewRange = newViewRange;

        // One listener instance is reused for every model, so removing it from the old model
        // matches what was added.
        if (viewRangePropertyListener == null) {
            viewRangePropertyListener = new ViewRangeChangeListener(this);
        }

        // Only "stage" and "range" changes are followed.
        if (oldViewRange != null) {
            oldViewRange.removePropertyChangeListener("stage", viewRangePropertyListener);
            oldViewRange.removePropertyChangeListener("range", viewRangePropertyListener);
        }

        if (newViewRange != null) {

            newViewRange.addPropertyChangeListener("stage", viewRangePropertyListener);
            newViewRange.addPropertyChangeListener("range", viewRangePropertyListener);
        }

        // Visibility and repaint are updated before the property event fires.
        updateVisibility();
        firePropertyChange(VIEW_RANGE_PROPERTY, oldViewRange, newViewRange);
    }

    /**
     * Gets painter.The painter is the view that draws the data.
     *
     * @return current painter is returned.
     */
    public IPathwayElementPainter getPainter() {
        return painter;
    }

    /**
     * Sets a new painter. The existing painter is replaced.
     *
     * @param newPainter a new painter to replace the current painter.
     */
    public void setPainter(IPathwayElementPainter newPainter) {

        IPathwayElementPainter oldPainter = this.painter;
        this.painter = newPainter;

        updateVisibility();
        firePropertyChange(PAINTER_PROPERTY, oldPainter, newPainter);
    }

    public SignalKind getSignalKind() {
        return signalKind;
    }

    public void setSignalKind(SignalKind newSignalKind) {
        SignalKind oldSignalKind = this.signalKind;
        this.signalKind = newSignalKind;
        // Min and max are recomputed before the repaint, so the view is painted with bounds that
        // match the new signal kind.
        calculateMinMax();
        updateVisibility();
        firePropertyChange(SIGNAL_KIND_PROPERTY, oldSignalKind, newSignalKind);
    }

    /**
     * @return the pathway
     */
    public IPathway getPathway() {
        return pathway;
    }

    /**
     * @param newPathway the pathway to set
     */
    public void setPathway(IPathway newPathway) {
        IPathway oldPathway = this.pathway;
        this.pathway = newPathway;
        updateVisibility();
        firePropertyChange(PATHWAY_PROPERTY, oldPathway, newPathway);
    }

    /**
     * @return the series
     */
    public ISeries getSeries() {
        return series;
    }

    /**
     * @param newSeries the series to set
     */
    public void setSeries(ISeries newSeries) {
        ISeries oldSeries = this.series;
        this.series = newSeries;
        calculateMinMax();
        updateVisibility();
        firePropertyChange(SERIES_PROPERTY, oldSeries, newSeries);
    }

    /**
     * @return the SampleSignalMap.
     */
    public ISampleSignalMap getSampleSignalMap() {
        return sampleSignalMap;
    }

    /**
     * Sets the given sampleSignalMap to this.
     *
     * @param newSampleSignalMap
     */
    public void setSampleSignalMap(ISampleSignalMap newSampleSignalMap) {

        ISampleSignalMap oldSampleSignalMap = this.sampleSignalMap;
        this.sampleSignalMap = newSampleSignalMap;
        calculateMinMax();
        updateVisibility();
        firePropertyChange(SAMPLE_SIGNAL_MAP_PROPERTY, oldSampleSignalMap, newSampleSignalMap);
    }

    /**
     * @return  the measurementList.
     */
    public IMeasurementList getMeasurementList() {
        return measurementList;
    }

    /**
     * Sets the given measurementList to this.
     *
     * @param newMeasurementList
     */
    public void setMeasurementList(IMeasurementList newMeasurementList) {
        IMeasurementList oldMeasurementList = this.measurementList;
        this.measurementList = newMeasurementList;
        calculateMinMax();
        updateVisibility();
        firePropertyChange(MEASUREMENT_LIST_PROPERTY, oldMeasurementList, newMeasurementList);
    }

    /**
     * @return the dataset
     */
    public IDataset getDataset() {
        return dataset;
    }

    /**
     * @param newDataset the dataset to set
     */
    public void setDataset(IDataset newDataset) {
        IDataset oldDataSet = this.dataset;
        this.dataset = newDataset;
        calculateMinMax();
        updateVisibility();
        firePropertyChange(DATASET_PROPERTY, oldDataSet, newDataset);
    }

    /**
     * @return the MeasurementSelectionModel.
     */
    protected abstract MeasurementSelectionModel getMeasurementSelectionModel();

    /**
     * Returns the condition for displaying elements to this view at this time.
     *
     * @return true,if all necessary settings have been made for painting the
     * component contents.Otherwise, it returns false.
     */
    protected abstract boolean isPaintable();

    /**
     * Calculate the minimum and maximum value of signal..
     */
    protected abstract void calculateMinMax();

    protected void paintBackground(Graphics g) {

        // Component size in pixels. The view range is stretched to fill it on both axes, so the
        // aspect ratio follows the component.
        int paintableW = this.getWidth();
        int paintableH = this.getHeight();
        // Obtain the background image and view range.
        Image image = pathway.getBackgroundImage();
        Rectangle range = viewRange.getRange();
        // Paint image or stage background.
        Graphics2D g2 = (Graphics2D) g;

        if (image == null) {

            g2.setPaint(NO_IMAGE_BACKGROUND_COLOR);
            Rectangle rect = new Rectangle(viewRange.getStage());

            // With no image the stage is filled white. When the range lies inside the stage, the
            // whole component is covered.
            if (rect.contains(range)) {
                g2.fillRect(0, 0, paintableW, paintableH);
            } else {
                // Maps the stage into component pixels. Example: range (100, 50, 200, 100) on a
                // 400 by 200 component with a 1000 by 500 stage gives a rect at (-200, -100), 2000
                // by 1000 in size.
                rect = new Rectangle(0 - Math.round((float) range.x * (float) paintableW / (float) range.width),
                        0 - Math.round((float) range.y * (float) paintableH / (float) range.height),
                        Math.round((float) rect.width * (float) paintableW / (float) range.width),
                        Math.round((float) rect.height * (float) paintableH / (float) range.height)
                );
                g2.fill(rect);
                g2.setPaint(Color.GRAY);
                g2.draw(rect);
            }

        } else {
            AffineTransform transform = new AffineTransform();
            // The translate is applied to image points before the scale, so range.x and range.y
            // land at the component origin.
            transform.scale(((double) paintableW / (double) range.width), ((double) paintableH / (double) range.height));
            transform.translate(-range.x, -range.y);
            g2.drawImage(image, transform, this);
        }

    }

    /**
     * Draws all visible pathway elements
     */
    protected abstract void paintElements(Graphics g);

    /**
     * Draws the elements within range, mapped onto clippingRect.
     */
    protected abstract void paintElements(Graphics g, Rectangle range, Rectangle clippingRect);

    /**
     * Returns the live map, not a copy.
     */
    protected Map<String, Rectangle> getDrawnElementRects() {
        return drawnElementRects;
    }

    final void updateVisibility() {
        // Hidden while not paintable, so a view that is not ready receives no mouse or key input.
        setVisible(isPaintable());
        repaint();
    }

    /**
     * Creates a mouse listener for the View.Might be overridden to provide
     * custom listener.
     */
    protected MouseListener createMouseListener() {
        return getMouseHandler();
    }

    /**
     * Creates a mouse motion listener for the View.Might be overridden to
     * provide custom listener.
     */
    protected MouseMotionListener createMouseMotionListener() {
        return getMouseHandler();
    }

    private MouseHandler getMouseHandler() {
        if (mouseHandler == null) {
            // The same instance serves as both mouse and mouse motion listener.
            mouseHandler = new MouseHandler(this);
        }

        return mouseHandler;
    }

    protected KeyListener createKeyListener() {
        // Created once; later calls return the same handler.
        if (keyHandler == null) {
            keyHandler = new KeyHandler(this);
        }

        return keyHandler;
    }

    protected Rectangle getSelectionRect() {
        return selectionRect;
    }

    protected void setSelectionRect(Rectangle selectionRect) {
        this.selectionRect = selectionRect;
    }



}
