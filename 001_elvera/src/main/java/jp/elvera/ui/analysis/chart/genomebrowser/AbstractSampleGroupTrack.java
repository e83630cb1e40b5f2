/*
 * Draws a sample group's signal track over a grid for its signal axis, and keeps two translucent
 * overlay images in step with the measurement selection: one fills the rectangles of the selected
 * measurements and one fills the active measurement. Each selection or active change drops its
 * overlay, cancels the worker still drawing it and starts a new SwingWorker whose task paints the
 * overlay off the event thread; done() then stores the image on the track and repaints. The
 * rectangles come from the subclass through getMeasurementRects for the currently selected
 * chromosome position. The prefetch worker subclass runs the same paint tasks directly. Painting
 * waits until the sample group, signal kind, position, series, signal map and measurement list are
 * all present.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jp.elvera.event.ChromSelectionModel;
import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.chart.IChartPanel;

import org.apache.commons.lang.Validate;

abstract class AbstractSampleGroupTrack extends AbstractTrack implements
        MeasurementSelectionListener {

    private static final Logger LOGGER = Logger
            .getLogger(AbstractSampleGroupTrack.class.getName());

    static final String SAMPLE_GROUP_PROPERTY = "sampleGroup";

    /**
     * Name of the property event that setSignalKind fires with the old and new kind.
     */
    static final String SIGNAL_KIND_PROPERTY = "signalKind";

    protected ISampleGroup sampleGroup;

    /**
     * Defaults to processed signal; prepareGraphics uses this kind to pick the axis it draws.
     */
    protected SignalKind signalKind = SignalKind.PROCESSED_SIGNAL;

    /**
     * Newest worker drawing the selected-entries overlay, kept so the next selection change can
     * cancel it before it stores a stale image.
     */
    private SelectedEntriesPaintWorker selectedEntriesPaintWorker;

    /**
     * Newest worker drawing the active-entry overlay, kept for the same cancellation as the
     * selected-entries worker.
     */
    private ActiveEntryPaintWorker activeEntryPaintWorker;

    public AbstractSampleGroupTrack(ISampleGroup sampleGroup) {
        setOpaque(true);
        setBackground(Color.WHITE);

        this.sampleGroup = sampleGroup;
    }

    /**
     * The old overlay is cleared first, so a repaint that comes before the new worker finishes
     * shows no stale highlight. Cancelling the unfinished worker matters because a cancelled
     * worker's done() returns early, so only the newest worker writes the cache.
     */
    @Override
    public void selectionChanged(MeasurementSelectionEvent e) {
        setCachedSelectedEntriesImage(null);

        if (selectedEntriesPaintWorker != null && !selectedEntriesPaintWorker.isDone()) {
            selectedEntriesPaintWorker.cancel(true);
        }

        // The worker's constructor reads the rectangles for the current chromosome position on
        // this thread; only the image drawing runs in the background.
        selectedEntriesPaintWorker = new SelectedEntriesPaintWorker(this);
        selectedEntriesPaintWorker.execute();
    }

    /**
     * Same sequence as selectionChanged, but for the single active-measurement overlay and its own
     * worker.
     */
    @Override
    public void activeChanged(MeasurementSelectionEvent e) {
        setCachedActiveEntryImage(null);

        if (activeEntryPaintWorker != null && !activeEntryPaintWorker.isDone()) {
            activeEntryPaintWorker.cancel(true);
        }

        activeEntryPaintWorker = new ActiveEntryPaintWorker(this);
        activeEntryPaintWorker.execute();
    }

    /**
     * Checks each input in turn and returns without painting, logging only at finest level, at the
     * first one that is missing; these checks keep prepareGraphics from dereferencing null. Only
     * when all six exist does it defer to AbstractTrack, which paints the grid and cached images
     * and may start a prefetch worker.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if (sampleGroup == null) {
            LOGGER.finest("Cannot show view because no sampleGroup is set.");

            return;
        }
        if (signalKind == null) {
            LOGGER.finest("Cannot show view because no signalKind is set.");

            return;
        }

        ChromSelectionModel chromSelectionModel = ChromSelectionModel.INSTANCE;
        ChromPosition chromPosition = chromSelectionModel.getSelected();
        if (chromPosition == null) {
            LOGGER.finest("Cannot show view because no chromPosition is selected.");

            return;
        }

        ISeries series = sampleGroup.getSeries();
        if (series == null) {
            LOGGER.finest("Cannot show view because sampleGroup's series is null.");

            return;
        }

        ISampleSignalMap sampleSignalMap = series.getSampleSignalMap();
        if (sampleSignalMap == null) {
            LOGGER.finest("Cannot show view because series's sampleSignalMap is null.");

            return;
        }

        IMeasurementList measurementList = series.getSelectedMeasurementList();
        if (measurementList == null) {
            LOGGER.finest("Cannot show view because series's measurementList is null.");

            return;
        }

        super.paintComponent(g);
    }

    ISampleGroup getSampleGroup() {
        return sampleGroup;
    }

    SignalKind getSignalKind() {
        return signalKind;
    }

    /**
     * Validate rejects null with IllegalArgumentException. Listeners hear of the change before
     * clearCaches drops every cached image, which was drawn for the old kind's axis. With no main
     * image left, the repaint makes AbstractTrack start a new prefetch worker once the inputs are
     * present.
     */
    void setSignalKind(SignalKind signalKind) {
        Validate.notNull(signalKind, "signalKind is null or empty.");

        SignalKind oldValue = this.signalKind;
        this.signalKind = signalKind;

        LOGGER.finest("signalKind has changed.");
        firePropertyChange(SIGNAL_KIND_PROPERTY, oldValue, signalKind);

        clearCaches();

        repaint();
    }

    @Override
    void prepareGraphics(Graphics2D gfx) {
        int width = getWidth();
        int height = getHeight();

        SignalAxisModel axisModel = sampleGroup.getSeries()
                .getSignalAxisMap()
                .getAxis(signalKind);
        // The flip maps axis location 0 to row height and location 1 to row 0; with height 200 and
        // a baseline at location 0.25, the row is (1 - 0.25) * 200 = 150.
        float baselineYPosition = (1 - axisModel.valueToLocation(axisModel
                .getBaselineValue()))
                * height;
        // A baseline at location 0 would land on row height, one past the last visible row.
        // Anything within 1px of it is pulled to height - 1 so the line stays visible; for
        // example, height 200 gives row 199.
        if (Math.abs(baselineYPosition - height) < 1f) {
            baselineYPosition = height - 1;
        }

        gfx.setRenderingHints(getRenderingHints());

        if (isOpaque()) {
            gfx.setPaint(getBackground());
            gfx.fillRect(0, 0, width, height);
        }

        gfx.setPaint(MAJOR_LINE_COLOR);
        float[] locations = axisModel.getMajorTickLocations();
        for (float location : locations) {
            float majorTickYPosition = (1 - location) * height;
            // Same bottom-edge clamp for a tick at exactly location 0.
            if (location == 0f) {
                majorTickYPosition = height - 1;
            }
            // Skips a tick lying on the baseline row, so the baseline drawn afterwards in its own
            // color is not doubled by a grid line.
            if (Math.abs(majorTickYPosition - baselineYPosition) < 0.1) {
                continue;
            }

            gfx.draw(new Line2D.Float(0f, majorTickYPosition, width,
                    majorTickYPosition));
        }

        // Drawn last so the baseline sits above the grid lines.
        gfx.setPaint(BASELINE_COLOR);
        gfx.draw(new Line2D.Float(0f, baselineYPosition, width,
                baselineYPosition));
    }

    /**
     * Subclasses map each measurement ID to its rectangle in track pixels for the given position.
     * The paint tasks fill these rectangles, looking them up by the IDs from the selection model.
     */
    abstract Map<String, Rectangle2D> getMeasurementRects(ChromPosition chromPosition);

    /**
     * Builds the selected and active overlays for a given position by calling the paint tasks
     * directly, rather than through the SwingWorkers used for selection events.
     */
    static abstract class AbstractSampleGroupPrefetchWorker extends AbstractPrefetchWorker {

        public AbstractSampleGroupPrefetchWorker(AbstractTrack track) {
            super(track);

            // The casts in both overrides rely on this check; any other track type fails here with
            // IllegalArgumentException.
            Validate.isTrue(track instanceof AbstractSampleGroupTrack, "track must be AbstractSampleGroupTrack");
        }

        @Override
        Image createSelectedTrackImage(ChromPosition chromPosition) throws Exception {
            AbstractSampleGroupTrack track = (AbstractSampleGroupTrack) getTrack();

            return new SelectedEntriesPaintTask(track, track.getMeasurementRects(chromPosition)).call();
        }

        @Override
        Image createActiveTrackImage(ChromPosition chromPosition) throws Exception {
            AbstractSampleGroupTrack track = (AbstractSampleGroupTrack) getTrack();

            return new ActiveEntryPaintTask(track, track.getMeasurementRects(chromPosition)).call();
        }
    }

    private static class SelectedEntriesPaintTask implements Callable<Image> {

        private final AbstractSampleGroupTrack track;

        private final Map<String, Rectangle2D> rects;

        public SelectedEntriesPaintTask(AbstractSampleGroupTrack track,
                                        Map<String, Rectangle2D> rects) {
            this.track = track;
            this.rects = rects;
        }

        /**
         * Returns null, meaning no overlay, when there are no rectangles, the track is not on
         * screen, nothing is selected or there is no graphics configuration yet. Otherwise it
         * paints onto a transparent image the size of the track.
         */
        @Override
        public Image call() throws Exception {
            Graphics2D gfx = null;

            try {
                if (rects.isEmpty()) {
                    return null;
                }

                if (!track.isShowing()) {
                    return null;
                }

                MeasurementSelectionModel selectionModel = track.getSampleGroup()
                        .getSeries()
                        .getMeasurementSelectionModel();
                if (selectionModel.isSelectionEmpty()) {
                    return null;
                }

                GraphicsConfiguration config = track.getGraphicsConfiguration();
                if (config == null) {
                    return null;
                }

                BufferedImage image = config.createCompatibleImage(
                        track.getWidth(),
                        track.getHeight(), Transparency.TRANSLUCENT);
                gfx = image.createGraphics();
                gfx.setRenderingHints(track.getRenderingHints());

                gfx.setPaint(IChartPanel.SELECTED_ITEM_COLOR);

                // Selected IDs that have no rectangle at this position are skipped, so the
                // selection may hold measurements outside the view.
                for (String measurementID : selectionModel.getSelection()) {
                    if (!rects.containsKey(measurementID)) {
                        continue;
                    }

                    Rectangle2D rect = rects.get(measurementID);
                    // Outlined tracks draw an outline of OUTLINE_WEIGHT around each entry, so the
                    // highlight grows by that much on every side to cover it. For example, x 10, y
                    // 20, width 5 and height 30 become 9.6, 19.6, 5.8 and 30.8.
                    if (track.isOutlined()) {
                        rect = new Rectangle2D.Float((float) rect.getX() - OUTLINE_WEIGHT,
                                (float) rect.getY() - OUTLINE_WEIGHT,
                                (float) rect.getWidth() + OUTLINE_WEIGHT * 2,
                                (float) rect.getHeight() + OUTLINE_WEIGHT * 2);
                    }
                    gfx.fill(rect);
                }

                return image;
            } finally {
                // The graphics is disposed on every path; on the early returns it is still null.
                if (gfx != null) {
                    gfx.dispose();
                }
            }
        }
    }

    /**
     * Runs a SelectedEntriesPaintTask in the background and hands its image to the track on the
     * event thread.
     */
    private static class SelectedEntriesPaintWorker extends
            SwingWorker<Image, Void> {

        private final AbstractSampleGroupTrack track;

        private final SelectedEntriesPaintTask task;

        public SelectedEntriesPaintWorker(AbstractSampleGroupTrack track) {
            this.track = track;

            ChromSelectionModel chromSelectionModel = ChromSelectionModel.INSTANCE;
            task = new SelectedEntriesPaintTask(track, track
                    .getMeasurementRects(chromSelectionModel.getSelected()));
        }

        @Override
        protected Image doInBackground() throws Exception {
            return task.call();
        }

        /**
         * A cancelled worker returns without touching the cache, so a superseded worker cannot
         * overwrite the newer worker's overlay. Failures from get() are rethrown unchecked, but
         * the finally block first stores the image (null when drawing failed) and repaints.
         */
        @Override
        protected void done() {
            if (isCancelled()) {
                return;
            }

            // When the track is off screen the result is dropped and the overlay stays cleared.
            if (!track.isShowing()) {
                return;
            }

            Image image = null;

            try {
                image = get();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            } finally {
                track.setCachedSelectedEntriesImage(image);

                track.repaint();
            }
        }
    }

    /**
     * Works like SelectedEntriesPaintTask but fills only the active measurement's rectangle, in
     * the active-item color. It returns null when there is no active ID or no rectangle for it at
     * this position.
     */
    private static class ActiveEntryPaintTask implements Callable<Image> {

        private final AbstractSampleGroupTrack track;

        private final Map<String, Rectangle2D> rects;

        public ActiveEntryPaintTask(AbstractSampleGroupTrack track,
                                    Map<String, Rectangle2D> rects) {
            this.track = track;
            this.rects = rects;
        }

        @Override
        public Image call() throws Exception {
            Graphics2D gfx = null;

            try {
                if (rects.isEmpty()) {
                    return null;
                }

                if (!track.isShowing()) {
                    return null;
                }

                MeasurementSelectionModel selectionModel = track.getSampleGroup()
                        .getSeries()
                        .getMeasurementSelectionModel();
                String activeMeasurementID = selectionModel
                        .getActiveMeasurementID();
                if (activeMeasurementID == null) {
                    return null;
                }

                Rectangle2D rect = rects.get(activeMeasurementID);
                if (rect == null) {
                    return null;
                }

                GraphicsConfiguration config = track.getGraphicsConfiguration();
                if (config == null) {
                    return null;
                }

                BufferedImage image = config.createCompatibleImage(
                        track.getWidth(),
                        track.getHeight(), Transparency.TRANSLUCENT);
                gfx = image.createGraphics();
                gfx.setRenderingHints(track.getRenderingHints());

                gfx.setPaint(IChartPanel.ACTIVE_ITEM_COLOR);

                if (track.isOutlined()) {
                    rect = new Rectangle2D.Float((float) rect.getX() - OUTLINE_WEIGHT,
                            (float) rect.getY() - OUTLINE_WEIGHT,
                            (float) rect.getWidth() + OUTLINE_WEIGHT * 2,
                            (float) rect.getHeight() + OUTLINE_WEIGHT * 2);
                }
                gfx.fill(rect);

                return image;
            } finally {
                if (gfx != null) {
                    gfx.dispose();
                }
            }
        }
    }

    /**
     * Mirrors SelectedEntriesPaintWorker for the active overlay. Its result goes to the
     * active-entry cache, which AbstractTrack paints above the selected-entries overlay.
     */
    private static class ActiveEntryPaintWorker extends
            SwingWorker<Image, Void> {

        private final AbstractSampleGroupTrack track;

        private final ActiveEntryPaintTask task;

        public ActiveEntryPaintWorker(AbstractSampleGroupTrack track) {
            this.track = track;

            ChromSelectionModel chromSelectionModel = ChromSelectionModel.INSTANCE;
            task = new ActiveEntryPaintTask(track, track
                    .getMeasurementRects(chromSelectionModel.getSelected()));
        }

        @Override
        protected Image doInBackground() throws Exception {
            return task.call();
        }

        @Override
        protected void done() {
            if (isCancelled()) {
                return;
            }

            if (!track.isShowing()) {
                return;
            }

            Image image = null;

            try {
                image = get();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            } finally {
                track.setCachedActiveEntryImage(image);

                track.repaint();
            }
        }
    }
}
