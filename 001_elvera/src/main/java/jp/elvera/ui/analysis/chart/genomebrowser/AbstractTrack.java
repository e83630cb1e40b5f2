/*
 * Base Swing component for a genome browser track that paints from cached images and rebuilds them
 * with a prefetch worker supplied by the subclass. paintComponent fills the background and lets
 * the subclass draw its grid through prepareGraphics. It then layers the main image, the
 * selected-entries overlay and the active-entry overlay. When no main image exists, or a
 * chromosome selection change has asked for a rebuild, the three images are dropped and the
 * running worker is replaced. A resize clears every cache, and a change of chromosome or zoom span
 * clears the per-location images.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;

import jp.elvera.event.ChromSelectionEvent;
import jp.elvera.event.ChromSelectionListener;
import jp.elvera.event.ChromSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.ui.chart.IChartPanel;
import jp.elvera.preference.PlatformPreferenceImpl;

abstract class AbstractTrack extends JComponent implements ChromSelectionListener {

    static final String AXIS_MODEL_PROPPERTY = "axisModel";

    static final float MIN_ENTRY_WIDTH = 1.0f;

    /**
     * Outline stroke width; sample group tracks also grow highlight rectangles by this much on
     * each side so the outline is covered.
     */
    static final float OUTLINE_WEIGHT = 0.4f;

    static final Stroke OUTLINE_STROKE = new BasicStroke(OUTLINE_WEIGHT);

    static final Color OUTLINE_COLOR = IChartPanel.MAJOR_LINE_COLOR;

    static final Color BASELINE_COLOR = IChartPanel.MINOR_LINE_COLOR;

    static final Color ENTRY_BASELINE_COLOR = new Color(64, 64, 64);

    static final Color MAJOR_LINE_COLOR = new Color(221, 221, 221);

    static final Stroke LINE_STROKE =
            new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f);

    /**
     * Images keyed by an integer location and held through soft references, so the garbage
     * collector may reclaim them under memory pressure; getCachedImages skips any already
     * reclaimed.
     */
    private final Map<Integer, SoftReference<Image>> cachedImagesByLocation = new TreeMap<Integer, SoftReference<Image>>();

    private Image cachedImage;

    private Image cachedSelectedEntriesImage;

    private Image cachedActiveEntryImage;

    /**
     * Chromosome and span of the last selection seen. Because lastChrom starts as null, the first
     * non-null selection always counts as a change.
     */
    private String lastChrom = null;

    private int lastScale = 0;

    /**
     * The one prefetch worker in flight, replaced whenever the images are rebuilt.
     */
    private AbstractPrefetchWorker worker;

    /**
     * Set by chromSelectionChanged so the next paint rebuilds even when a main image is cached;
     * paintComponent resets it after each pass.
     */
    private boolean repaintWithCaches = false;

    public AbstractTrack() {
        addComponentListener(new ResizeHandler());
    }

    @Override
    public void chromSelectionChanged(ChromSelectionEvent e) {
        ChromSelectionModel model = (ChromSelectionModel) e.getSource();

        ChromPosition chromPosition = model.getSelected();
        if (chromPosition != null) {
            String chrom = chromPosition.getChrom();
            // The span is end - start, for example 1000..3000 gives 2000. Panning at the same zoom
            // on the same chromosome keeps the per-location images. A chromosome or zoom change
            // drops them, and the worker drawing the old ones, so that it hands none back.
            int scale = chromPosition.getEnd() - chromPosition.getStart();
            if (!chrom.equals(lastChrom) || lastScale != scale) {
                lastChrom = chrom;
                lastScale = scale;
                setCachedImages(null);
                if (worker != null && !worker.isCancelled()) {
                    worker.cancel(true);
                    worker = null;
                }
            }

            // Even a pan that keeps the per-location images must redraw the visible image, so the
            // next paint rebuilds.
            repaintWithCaches = true;
        }

        repaint();
    }

    abstract boolean isOutlined();

    public void dispose() {
        clearCaches();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHints(getRenderingHints());

        int width = getWidth();
        int height = getHeight();

        if (isOpaque()) {
            g2.setPaint(getBackground());
            g2.fillRect(0, 0, width, height);
        }

        prepareGraphics(g2);

        // The overlays are drawn after the main image, with the active one last, so the active
        // highlight sits above the selected ones.
        Image cachedImage = getCachedImage();
        boolean useCache = false;
        if (cachedImage != null) {
            g2.drawImage(cachedImage, 0, 0, this);
            useCache = true;
        }
        Image cachedSelectedEntriesImage = getCachedSelectedEntriesImage();
        if (cachedSelectedEntriesImage != null) {
            g2.drawImage(cachedSelectedEntriesImage, 0, 0, this);
        }
        Image cachedActiveEntryImage = getCachedActiveEntryImage();
        if (cachedActiveEntryImage != null) {
            g2.drawImage(cachedActiveEntryImage, 0, 0, this);
        }

        g2.dispose();

        // Either a paint with no main image or the first paint after a chromosome selection clears
        // all three images, cancels the running worker and starts a new one. What was drawn in
        // this pass stays on screen meanwhile. Resetting the flag afterwards lets later repaints
        // reuse the caches.
        if (!useCache || repaintWithCaches) {
            setCachedImage(null);
            setCachedSelectedEntriesImage(null);
            setCachedActiveEntryImage(null);

            if (worker != null && !worker.isCancelled()) {
                worker.cancel(true);
            }

            worker = createWorker();
            worker.execute();
        }

        repaintWithCaches = false;
    }

    abstract void prepareGraphics(Graphics2D gfx);

    /**
     * Returns a new map holding only the images still reachable; changes to that map do not affect
     * the cache.
     */
    Map<Integer, Image> getCachedImages() {
        Map<Integer, Image> map = new HashMap<Integer, Image>();

        for (Map.Entry<Integer, SoftReference<Image>> entry : cachedImagesByLocation
                .entrySet()) {
            Image image = entry.getValue().get();
            if (image == null) {
                continue;
            }

            map.put(entry.getKey(), image);
        }

        return map;
    }

    /**
     * Replaces the whole per-location cache, wrapping each image in a soft reference; null just
     * empties it.
     */
    void setCachedImages(Map<Integer, Image> cachedImages) {
        cachedImagesByLocation.clear();

        if (cachedImages == null) {
            return;
        }

        for (Map.Entry<Integer, Image> entry : cachedImages.entrySet()) {
            cachedImagesByLocation.put(entry.getKey(),
                    new SoftReference<Image>(entry.getValue()));
        }
    }

    void setCachedImage(Image image) {
        this.cachedImage = image;
    }

    Image getCachedImage() {
        return cachedImage;
    }

    Image getCachedSelectedEntriesImage() {
        return cachedSelectedEntriesImage;
    }

    void setCachedSelectedEntriesImage(Image cachedSelectedEntriesImage) {
        this.cachedSelectedEntriesImage = cachedSelectedEntriesImage;
    }

    Image getCachedActiveEntryImage() {
        return cachedActiveEntryImage;
    }

    void setCachedActiveEntryImage(Image cachedActiveEntryImage) {
        this.cachedActiveEntryImage = cachedActiveEntryImage;
    }

    /**
     * Drops all four caches; the per-location map is cleared in place.
     */
    void clearCaches() {
        cachedImagesByLocation.clear();
        cachedImage = null;
        cachedSelectedEntriesImage = null;
        cachedActiveEntryImage = null;
    }

    abstract AbstractPrefetchWorker createWorker();

    AbstractPrefetchWorker getWorker() {
        return worker;
    }

    /**
     * Rendering hints come from the platform preference, which must be a PlatformPreferenceImpl or
     * the cast fails.
     */
    Map<RenderingHints.Key, Object> getRenderingHints() {
        PlatformPreferenceImpl pref = (PlatformPreferenceImpl) SubioPlatform
                .getInstance().getPreferenceManager()
                .getPlatformPreference();
        return pref.getRenderingHints();
    }

    /**
     * Cached images were drawn at the old width and height, so a resize cancels the worker, drops
     * every cache and repaints. With no main image left, that repaint starts a fresh worker.
     */
    private class ResizeHandler extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent e) {
            if (worker != null && !worker.isCancelled()) {
                worker.cancel(true);
                worker = null;
            }

            clearCaches();

            repaint();
        }
    }
}
