/*
 * Lays out and paints IRegion entries as boxes in a track whose horizontal axis is the current
 * chromosome range. getBiologicalEntryRects turns each entry and each of its blocks into a pixel
 * rectangle, placed above, below or across the middle line according to strand. The prefetch
 * worker calls it and paints the result into an off-screen image, while prepareGraphics draws the
 * middle baseline. An entry with more than one block appears as a thin line with its blocks drawn
 * as full-height boxes over it; other entries appear as one box.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IRegion;

import org.apache.commons.lang.Validate;

/**
 * {@link jp.elvera.framework.model.IRegion IRegion} のエントリ情報を、 表示範囲を指定して表示するコンポーネントです。
 *
 * @see AbstractTrack
 * @see AbstractRegionTrack
 */
class NonScoredRegionTrack extends AbstractRegionTrack {

    /**
     * {@code Logger}。
     */
    private static final Logger LOGGER = Logger.getLogger(NonScoredRegionTrack.class.getName());

    /**
     * トラックの高さ[pt]。
     */
    private static final float TRACK_HEIGHT = 10f;

    /**
     * インスタンスを構築します。
     *
     * @param region
     *            リージョン
     */
    public NonScoredRegionTrack(IRegion region) {
        super(region);
    }

    @Override
    Map<BiologicalEntrySelection, Rectangle2D> getBiologicalEntryRects(ChromPosition position) {
        // Returns an empty map rather than null whenever nothing can be laid out, so callers can
        // iterate without checks.
        Map<BiologicalEntrySelection, Rectangle2D> map = new HashMap<>();
        if (!isShowing()) {
            return map;
        }
        if (position == null) {
            return map;
        }
        final int width = getWidth(); // component width
        final int height = getHeight(); // component height
        final int halfHeight = height / 2;
        int start = position.getStart(); // start index
        int end = position.getEnd(); // end index
        // Set correct start and end positions if inverted
        if (end < start) {
            // A reversed range is normalized so the scale below runs left to right.
            int swap = start;
            start = end;
            end = swap;
        }
        IRegion region = getRegion();
        if (region == null) {
            return map;
        }
        // Entries are fetched for the given position. A start or end of -1 causes the entry to be
        // skipped, and a zero-length entry is widened to one base.
        for (IBiologicalEntry entry : region.getEntries(position)) {
            // entry start
            int entryStart = entry.getStart();
            if (entryStart == -1) {
                continue;
            }
            // entry end
            int entryEnd = entry.getEnd();
            if (entryEnd == -1) {
                continue;
            }
            // Set correct start and end positions if inverted
            if (entryEnd == entryStart) {
                // Length of 0
                entryEnd += 1;
            } else if (entryEnd < entryStart) {
                int swap = entryStart;
                entryStart = entryEnd;
                entryEnd = swap;
            }
            // This is a linear map from bases to pixels. With view 1000..2000 and width 500, an
            // entry at 1200..1300 gets left 100 and right 150. Parts outside the view map outside
            // 0..width.
            float left = (float) (entryStart - start) / (float) (end - start) * width;
            float right = (float) (entryEnd - start) / (float) (end - start) * width;
            // The strand picks the box's top edge. PLUS sits just above the middle line (half -
            // 10), MINUS just below it (half), and any other strand straddles it (half - 5).
            float y = 0F;
            // vertical position depends on the strand
            switch (entry.getStrand()) {
            case PLUS:
                y = halfHeight - TRACK_HEIGHT;
                break;
            case MINUS:
                y = halfHeight;
                break;
            default:
                y = halfHeight - TRACK_HEIGHT / 2f;
                break;
            }
            // Draw rectangle depends on the number of block
            if (1 < entry.getBlockCount()) {
                // blocks are splitted
                map.put(new BiologicalEntrySelection(entry),
                        new Rectangle2D.Float(left, (float) Math.floor(y + TRACK_HEIGHT / 2f),
                        Math.max(right - left, 1), 1));
            } else {
                // A single-block or blockless entry is one full-height box. A multi-block entry
                // above gets a 1 px tall line at the box's vertical middle instead. Every width is
                // raised to at least 1 px so tiny entries stay visible.
                map.put(new BiologicalEntrySelection(entry),
                        new Rectangle2D.Float(left, y, Math.max(right - left, 1), TRACK_HEIGHT));
            }
            {
                // blocks
                IBiologicalEntry.IBlock[] blocks = entry.getBlocks();
                // Block start and end are offsets from the entry start, so an entry at 1200 with
                // block 10..40 covers bases 1210..1240. Each block is keyed by its index, giving
                // it its own selection.
                for (int i = 0, length = blocks.length; i < length; i++) {
                    IBiologicalEntry.IBlock block = blocks[i];
                    int blockStart = block.getStart();
                    int blockEnd = block.getEnd();
                    float blockLeft = (float) (entryStart + blockStart - start) / (float) (end - start) * width;
                    float blockRight = (float) (entryStart + blockEnd - start) / (float) (end - start) * width;
                    map.put(new BiologicalEntrySelection(entry, i),
                            new Rectangle2D.Float(blockLeft, y, Math.max(blockRight - blockLeft, 1.0F), TRACK_HEIGHT));
                }
            }
        }
        return map;
    }

    @Override
    boolean isOutlined() {
        return false;
    }

    @Override
    void prepareGraphics(Graphics2D gfx) {
        // Draws the dividing baseline across the full width at mid height, then restores the
        // previous stroke so later drawing with the same Graphics is unaffected.
        gfx.setRenderingHints(getRenderingHints());
        gfx.setPaint(BASELINE_COLOR);
        Stroke backupStroke = gfx.getStroke();
        gfx.setStroke(LINE_STROKE);
        float halfHeight = getHeight() / 2F;
        gfx.draw(new Line2D.Float(0, halfHeight, getWidth(), halfHeight));
        gfx.setStroke(backupStroke);
    }

    @Override
    AbstractPrefetchWorker createWorker() {
        return new PrefetchWorker(this);
    }

    /**
     * トラックのイメージを作成するワーカです。
     */
    private static class PrefetchWorker extends AbstractRegionTrack.AbstractRegionPrefetchWorker {

        /**
         * コンストラクタ。
         *
         * @param track
         *            トラック
         */
        public PrefetchWorker(AbstractTrack track) {
            super(track);
        }

        @Override
        Image createTrackImage(ChromPosition position) throws Exception {
            Validate.notNull(position, "position is null");
            // One exception object is created up front and thrown at every cancellation point, so
            // cancellation surfaces as InterruptedException rather than as a partial image.
            InterruptedException e = new InterruptedException();
            if (isCancelled()) {
                throw e;
            }
            AbstractRegionTrack track = (AbstractRegionTrack) getTrack();

            // Returns null rather than throwing when the track is hidden, has no region or has no
            // GraphicsConfiguration yet.
            boolean showing = track.isShowing();
            if (!showing) {
                return null;
            }

            IRegion region = track.getRegion();
            if (region == null) {
                return null;
            }
            GraphicsConfiguration config = track.getGraphicsConfiguration();
            if (config == null) {
                return null;
            }

            final int width = track.getWidth(); // component width
            final int height = track.getHeight(); // component height
            final float halfHeight = (float) height / 2F;

            // A transparent, premultiplied-alpha image of the track's current size.
            BufferedImage image = config.createCompatibleImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
            Graphics2D gfx = image.createGraphics();
            gfx.setRenderingHints(track.getRenderingHints());

            // Sets drop rectangles that are equal by value, so coinciding boxes are painted once.
            Set<Rectangle2D> entryRectSet = new HashSet<Rectangle2D>();
            Set<Rectangle2D> blockRectSet = new HashSet<Rectangle2D>();
            int cancelCounter = 0;
            for (Map.Entry<BiologicalEntrySelection, Rectangle2D> entry : track.getBiologicalEntryRects(position)
                    .entrySet()) {
                // One counter runs through all four loops, and cancellation is checked whenever it
                // is a multiple of 100, including the very first item. The graphics are disposed
                // before throwing.
                if ((cancelCounter++ % 100) == 0 && isCancelled()) {
                    gfx.dispose();
                    throw e;
                }
                BiologicalEntrySelection selection = entry.getKey();
                Rectangle2D rect = entry.getValue();
                // Draw rectangle depends on the number of block
                if (!selection.isBlockSelection() && 1 < selection.getEntry().getBlockCount()) {
                    // blocks are splitted
                    entryRectSet.add(rect);
                } else {
                    // The thin line of a multi-block entry goes to entryRectSet; single-block
                    // entries and every block go to blockRectSet.
                    blockRectSet.add(rect);
                }
            }
            // Paint order matters: entry lines first, blocks over them, then a mid-height line in
            // ENTRY_BASELINE_COLOR spanning each multi-block entry from its left edge to its right
            // edge.
            gfx.setPaint(ENTRY_COLOR);
            for (Rectangle2D rect : entryRectSet) {
                if ((cancelCounter++ % 100) == 0 && isCancelled()) {
                    gfx.dispose();
                    throw e;
                }
                gfx.fill(rect);
            }
            gfx.setPaint(BLOCK_COLOR);
            for (Rectangle2D rect : blockRectSet) {
                if ((cancelCounter++ % 100) == 0 && isCancelled()) {
                    gfx.dispose();
                    throw e;
                }
                gfx.fill(rect);
            }
            gfx.setPaint(ENTRY_BASELINE_COLOR);
            for (Rectangle2D rect : entryRectSet) {
                if ((cancelCounter++ % 100) == 0 && isCancelled()) {
                    gfx.dispose();
                    throw e;
                }
                gfx.draw(new Line2D.Float((float) rect.getMinX(), halfHeight, (float) rect.getMaxX(), halfHeight));
            }
            gfx.dispose();

            return image;
        }
    }
}
