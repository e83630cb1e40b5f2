/*
 * Draws one chromosome as a bar scaled against a shared maximum length, with its name beside it,
 * arrows grouped by kind and a highlighted range, and lets a left-button drag pick a range on the
 * bar. paintComponent lays out the name and the bar rectangle only when the panel size changes,
 * caches that layout in an image, and draws arrows and selection rectangles over it on every
 * paint. On release, a drag is turned from pixels into base positions and published to the shared
 * ChromSelectionModel. Each registered panel then repaints, and updateSelectedBounds maps the
 * model's selection back into pixels, so a first paint must set rectChrom before arrows or
 * selections can be placed.
 */
package jp.elvera.ui.analysis.chromosome;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import jp.elvera.event.ChromSelectionEvent;
import jp.elvera.event.ChromSelectionListener;
import jp.elvera.event.ChromSelectionModel;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.ui.component.IconFrame;

public class ChromPanel extends JPanel implements ChromSelectionListener {

    /**
     * Width of the selection bounds drawn over the chromosome, capped by the panel width.
     */
    public final int SELECTED_WIDTH_MIN;
    /**
     * Pixel width of the bar image and of rectChrom, read from the loaded image.
     */
    public final int CHROM_THICKNESS;
    /**
     * Vertical gaps in pixels: above the name in top-down layout, below the lowest item, and
     * between the name and the bar.
     */
    public static final int MARGIN_TOP = 4;
    public static final int MARGIN_BOTTOM = 16;
    public static final int MARGIN_CENTER = 4;

    public static final Color SELECTION_BOUNDS_FILL_COLOR = UIManager.getColor("subio.chartSelectionBoundsFillColor");
    public static final Color SELECTION_BOUNDS_LINE_COLOR = UIManager.getColor("subio.chartSelectionBoundsBorderColor");

    private final Image CHROM_BAR_IMAGE;
    /**
     * Chromosome shown; its end is the full bar length in bases, and paintComponent draws nothing
     * while this is null.
     */
    private ChromPosition chromPosition;
    /**
     * Length that a full-height bar stands for; zero or less makes the bar fill the available
     * height.
     */
    private final long maxValue;
    /**
     * True only while this panel publishes its own drag, so the model's callback to this panel
     * skips its repaint.
     */
    private boolean selfSelect;
    /**
     * Current selection in bases; both are 0 when cleared.
     */
    private long selectedChromStart;
    private long selectedChromEnd;
    private final Map<ChromArrow.Kind, Set<ChromArrow>> arrowSetMap;
    /**
     * imageCache holds the name and bar layout and is rebuilt only when its size differs from the
     * panel's.
     */
    private BufferedImage imageCache, imageChrom;
    /**
     * True puts the name at the top with the bar below it and positions counted downward; false
     * puts the name at the bottom with the bar above it and positions counted upward from the
     * bar's bottom.
     */
    private final boolean upToDown;
    /**
     * Alias of this panel, used as the conversion target, so the conversions below leave
     * coordinates unchanged.
     */
    private final ChromPanel plotPanel = this;
    /**
     * rectChrom is the bar in panel pixels and stays null until the first layout pass.
     */
    private Rectangle2D rectChrom, chromNameBounds;
    /**
     * Rubber-band rectangle, non-null from the first drag event until the release is handled.
     */
    private Rectangle selectingBounds;
    private Rectangle selectedBounds;

    private static final Logger LOGGER = Logger.getLogger(ChromPanel.class.getName());

    public ChromPanel() {
        this(null, 0);
    }

    public ChromPanel(long maxValue) {
        this(null, maxValue);
    }

    public ChromPanel(ChromPosition chromPosition, long maxValue) {
        this(chromPosition, maxValue, true);
    }

    public ChromPanel(ChromPosition chromPosition, long maxValue, boolean upToDown) {
        LOGGER.setLevel(Level.ALL);
        this.chromPosition = chromPosition;
        this.maxValue = maxValue;
        this.upToDown = upToDown;
        this.arrowSetMap = new HashMap<>();

        ClassLoader classLoader = getClass().getClassLoader();
        CHROM_BAR_IMAGE = new ImageIcon(classLoader.getResource("icons/Chromosome_bar.png")).getImage();
        CHROM_THICKNESS = CHROM_BAR_IMAGE.getWidth(this);
        // The highlight is 8 pixels wider than the bar, 4 on each side once centred.
        SELECTED_WIDTH_MIN = CHROM_THICKNESS + 8;

        initialize();
    }

    private void initialize() {
        selectedChromStart = 0;
        selectedChromEnd = 0;
        setLayout(new BorderLayout());
        setOpaque(false);
        setBackground(Color.WHITE);

        // A placeholder size, so the first paint at any other size runs the layout.
        imageCache = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        SelectionHandler selectionListener = new SelectionHandler();
        addMouseListener(selectionListener);
        addMouseMotionListener(selectionListener);

        ChromSelectionModel.INSTANCE.addListener(this);
    }

    public ChromPosition getChromPosition() {
        return chromPosition;
    }

    public void setChromPosition(ChromPosition chromPosition) {
        // Only a non-null position that differs is taken; the 1x1 cache forces a new layout on the
        // next paint.
        if (chromPosition != null && !chromPosition.equals(this.chromPosition)) {
            this.chromPosition = chromPosition;
            setName(chromPosition.getChrom());
            imageCache = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

            repaint();
        }
    }

    /**
     * An unknown kind is a no-op, and no repaint is requested.
     */
    public void clearArrows(ChromArrow.Kind kind) {
        if (arrowSetMap.containsKey(kind)) {
            arrowSetMap.get(kind).clear();
        }
    }

    /**
     * @return total count of arrows of the kind.
     */
    public int addArrow(ChromArrow arrow) {
        ChromArrow.Kind kind = arrow.getKind();
        if (!arrowSetMap.containsKey(kind)) {
            arrowSetMap.put(kind, new HashSet<ChromArrow>());
        }

        // Placed against the current rectChrom, which is null before the first layout;
        // paintComponent places every stored arrow again anyway.
        arrow.calculateCoordinates(this, rectChrom);

        Set<ChromArrow> set = arrowSetMap.get(kind);
        // An arrow equal to one already stored is not added again, so the returned count does not
        // grow.
        if (!set.contains(arrow)) {
            set.add(arrow);
        }

        return set.size();
    }

    /**
     * Share of the available height taken by the bar. Without a maxValue the bar fills it.
     */
    private double endRatio() {
        // With end 100 and maxValue 150, the ratio is 0.667, so the bar takes two thirds of the
        // free height.
        return maxValue > 0 ? (double) chromPosition.getEnd() / maxValue : 1.0;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        int width = getWidth();
        int height = getHeight();
        // At zero size or without a position nothing is drawn and the cache is kept.
        if (width == 0 || height == 0 || chromPosition == null) {
            return;
        }
        
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setFont(getFont());
        // Layout runs only on a size change, so a new name or length reaches the screen because
        // setChromPosition replaces the cache.
        if (width != imageCache.getWidth() || height != imageCache.getHeight()) {
            imageCache = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gfx = imageCache.createGraphics();
            gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            gfx.setPaint(Color.BLACK);

            String chromName = FrameworkComponentUtilities.getOmittedString(chromPosition.getChrom(), g2, width);

            chromNameBounds = g2.getFont().getStringBounds(chromName, g2.getFontRenderContext());
            if (upToDown) {
                int chromNameX, chromNameY;
                // The name is centred horizontally, with its baseline one font height below the
                // top margin.
                chromNameX = (int) (width - chromNameBounds.getWidth()) / 2;
                chromNameY = MARGIN_TOP + g2.getFontMetrics().getHeight();

                // The box is rebuilt at the top margin and extended by the descent, so its getMaxY
                // lies below the text.
                chromNameBounds = new Rectangle2D.Float(chromNameX, MARGIN_TOP, (float) chromNameBounds.getWidth(), (float) (chromNameBounds.getHeight() + g2.getFontMetrics().getDescent()));

                gfx.setFont(g2.getFont());
                gfx.setColor(Color.BLACK);
                gfx.drawString(chromName, chromNameX, chromNameY);

                // Height left under the name: 400 high with a name box ending at 24 gives
                // 400-(24+4+16)=356, and a ratio of 0.667 floors to 237.
                double imageAreaHeight = height - (chromNameBounds.getMaxY() + MARGIN_CENTER + MARGIN_BOTTOM);
                long chromImageHeight = (long) Math.floor(imageAreaHeight * endRatio());
                // The bar is never thinner than 1 pixel unless the free height is negative.
                chromImageHeight = (chromImageHeight == 0 ? 1 : chromImageHeight);

                // Centred column: a 100-pixel panel with a 12-pixel bar gives x=44, and the top
                // sits MARGIN_CENTER below the name.
                rectChrom = new Rectangle2D.Float((float) Math.floor((width - CHROM_THICKNESS) / 2.0f), ((float) chromNameBounds.getMaxY() + MARGIN_CENTER), CHROM_THICKNESS, chromImageHeight);
            } else {
                int chromNameX, chromNameY;
                chromNameX = (int) (width - chromNameBounds.getWidth()) / 2;
                // The baseline sits the descent plus MARGIN_BOTTOM above the bottom edge.
                chromNameY = height - g2.getFontMetrics().getDescent() - MARGIN_BOTTOM;
                chromNameBounds = new Rectangle2D.Float(chromNameX, height - MARGIN_BOTTOM - g2.getFontMetrics().getHeight(), (float) chromNameBounds.getWidth(), (float) chromNameBounds.getHeight());

                gfx.setFont(g2.getFont());
                gfx.drawString(chromName, chromNameX, chromNameY);

                // Free height above the name: 400 high with a 20-pixel name gives 400-20-16=364,
                // and the bar's bottom is placed there.
                float imageAreaHeight = height - (float) chromNameBounds.getHeight() - MARGIN_BOTTOM;
                long chromImageHeight = (long) Math.floor(imageAreaHeight * endRatio());
                chromImageHeight = (chromImageHeight == 0 ? 1 : chromImageHeight);

                rectChrom = new Rectangle2D.Float((float) Math.floor((width - CHROM_THICKNESS) / 2.0f), (imageAreaHeight - chromImageHeight), CHROM_THICKNESS, chromImageHeight);
            }
            // A panel shorter than the name plus margins yields a negative height, and the paint
            // ends before the bar, arrows or selection are drawn.
            if (rectChrom.getWidth() < 0 || rectChrom.getHeight() < 0) {
                return;
            }

            imageChrom = new BufferedImage((int) rectChrom.getWidth(), (int) rectChrom.getHeight(), BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2Chrom = (Graphics2D) imageCache.getGraphics();
            // The bar image is tiled one pixel row at a time from the bar's top to its bottom onto
            // the cache.
            for (int y = (int) rectChrom.getMinY(), maxY = (int) rectChrom.getMaxY(); y < maxY; y++) {
                g2Chrom.drawImage(CHROM_BAR_IMAGE, (int) rectChrom.getMinX(), y, null);
            }
            gfx.drawImage(imageChrom, (int) rectChrom.getMinY(), (int) rectChrom.getMinX(), null);
        }
        // The cache is drawn first so arrows and selections lie on top of it.
        g2.drawImage(imageCache, 0, 0, null);
        for (ChromArrow.Kind kind : arrowSetMap.keySet()) {
            Set<ChromArrow> set = arrowSetMap.get(kind);
            for (ChromArrow arrow : set) {
                // Arrows are placed again on every paint so they follow size changes.
                arrow.calculateCoordinates(this, rectChrom);
                g2.drawImage(arrow.getImage(), arrow.getPoint().x, arrow.getPoint().y, null);
            }
        }

        if (selectingBounds != null) {
            g2.setPaint(SELECTION_BOUNDS_FILL_COLOR);
            g2.fill(selectingBounds);
            g2.setPaint(SELECTION_BOUNDS_LINE_COLOR);
            g2.draw(selectingBounds);
        }
        // The highlight is derived again from the shared model on each paint.
        updateSelectedBounds();
        if (selectedBounds != null) {
            g2.setPaint(SELECTION_BOUNDS_FILL_COLOR);
            g2.fill(selectedBounds);
            g2.setPaint(SELECTION_BOUNDS_LINE_COLOR);
            g2.draw(selectedBounds);
        }
    }

    /**
     * Turns the model's selection into a pixel rectangle over the bar; it is skipped during a drag
     * and before the first layout.
     */
    private void updateSelectedBounds() {
        if (selectingBounds != null) {
            return;
        }

        if (rectChrom == null) {
            LOGGER.warning("rectChrom is null");
            return;
        }

        // Start and end are reset to 0 here, so selectedBounds stays null unless the model selects
        // a range on this chromosome.
        clearSelection();

        ChromPosition newSelected = ChromSelectionModel.INSTANCE.getSelected();

        if (newSelected == null || !chromPosition.getChrom().equals(newSelected.getChrom())) {
            return;
        } else if(newSelected.getStart() == selectedChromStart && newSelected.getEnd() == selectedChromEnd) {
            // nothing to do.
            return;
        }
        selectedChromStart = newSelected.getStart();
        selectedChromEnd = newSelected.getEnd();

        if (upToDown) {
            int minY, selectedHeight, selectedWidth;

            // Example: bar top 28, height 237, end 100 and start 20 give 28+floor(47.4)=75; an end
            // of 60 gives a height of floor(94.8)=94.
            minY = (int) (rectChrom.getMinY() + (int) Math.floor(rectChrom.getHeight() * selectedChromStart / chromPosition.getEnd()));
            minY = (int) Math.max(minY, rectChrom.getMinY());

            selectedHeight = (int) Math.floor(rectChrom.getHeight() * (selectedChromEnd - selectedChromStart) / chromPosition.getEnd());
            selectedHeight = Math.max(1, selectedHeight);

            int width = getWidth();
            // The highlight width is capped at the panel width and centred.
            selectedWidth = Math.min(SELECTED_WIDTH_MIN, width);
            int minX = (int) Math.floor((width - selectedWidth) / 2.0f);

            selectedBounds = new Rectangle(minX, minY, selectedWidth, selectedHeight);
        } else {
            int minY, maxY, selectedHeight, selectedWidth;

            // Counted upward from the bar's bottom, the selection end gives the top edge. Example:
            // bottom 364, height 242, end 100 and selection 20..60 give a top of 364-145=219 and a
            // bottom of 364-48=316.
            minY = (int) (rectChrom.getMaxY() - (Math.floor(((double) selectedChromEnd / chromPosition.getEnd()) * rectChrom.getHeight())));
            minY = (int) Math.max(minY, rectChrom.getMinY());

            maxY = (int) (rectChrom.getMaxY() - (Math.floor(((double) selectedChromStart / chromPosition.getEnd()) * rectChrom.getHeight())));
            maxY = (int) Math.min(maxY, rectChrom.getMaxY());

            selectedHeight = Math.max(1, maxY - minY);

            int width = getWidth();
            selectedWidth = Math.min(SELECTED_WIDTH_MIN, width);
            int minX = (int) Math.floor((width - selectedWidth) / 2.0f);

            selectedBounds = new Rectangle(minX, minY, selectedWidth, selectedHeight);
        }
    }

    @Override
    public void chromSelectionChanged(ChromSelectionEvent e) {
        if (selfSelect) {
            LOGGER.fine("this selection was by myself");
        } else {
            repaint();
        }
    }

    /**
     * Clears the state only; the caller decides when to repaint.
     */
    public void clearSelection() {
        selectedBounds = null;
        selectedChromStart = 0;
        selectedChromEnd = 0;
    }

    /**
     * Press records the start point and each drag updates selectingBounds. Release either finishes
     * a pending click or turns the drag into a published selection.
     */
    private class SelectionHandler extends MouseAdapter {

        public static final int DOUBLE_CLICK_TIME = 250;
        private boolean dragging = false;
        private Point p1;
        private final Timer timer;

        public SelectionHandler() {
            // A single click starts a one-shot 250 ms timer. If no second release comes first, the
            // timer fires and handles the click as a single click.
            timer = new Timer(DOUBLE_CLICK_TIME, new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    timer.stop();
                    processClick(false);
                }
            });
            timer.setRepeats(false);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            LOGGER.fine("in");
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            if (e.getClickCount() == 1) {
                timer.start();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            dragging = true;

            Point currentOffset = e.getPoint();
            // p1 normally comes from mousePressed; the first drag point is the fallback.
            if (p1 == null) {
                p1 = currentOffset;
            }

            int minX, maxX, minY, maxY;
            // The rectangle is normalised for any drag direction and clamped to the panel: p1
            // (50,300) and current (20,120) give Rectangle(20,120,30,180).
            minX = Math.max(Math.min(currentOffset.x, p1.x), 0);
            maxX = Math.min(Math.max(currentOffset.x, p1.x), getWidth() - 1);
            minY = Math.max(Math.min(currentOffset.y, p1.y), 0);
            maxY = Math.min(Math.max(currentOffset.y, p1.y), getHeight() - 1);

            selectingBounds = new Rectangle(minX, minY, maxX - minX, maxY - minY);
            repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // chromNameBounds is set only by a layout pass; the tooltip shows the full name while
            // the pointer is over the name area.
            Rectangle chromNameBoundsOnPlotPanel = SwingUtilities.convertRectangle(ChromPanel.this, chromNameBounds.getBounds(), ChromPanel.this);
            Point p = e.getPoint();
            Point point = SwingUtilities.convertPoint(ChromPanel.this, p, plotPanel);
            if (chromPosition.getChrom().equals("chr1")) {
                LOGGER.fine("p=" + point);
                LOGGER.fine("name=" + chromNameBoundsOnPlotPanel);
                LOGGER.fine("conv=" + chromNameBounds);
            }

            if (chromNameBoundsOnPlotPanel.contains(point)) {
                setToolTipText(chromPosition.getChrom());
            } else {
                setToolTipText(null);
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            p1 = e.getPoint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (isVisible()) {
                LOGGER.fine("in " + chromPosition.getChrom());
            }

            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            // A release while the timer runs is the second click of a double click and cancels the
            // pending single click.
            if (timer.isRunning()) {
                timer.stop();
                p1 = e.getPoint();
                processClick(true);
            } else if (dragging) {
                // selfSelect surrounds the publication so this panel's own model callback is
                // ignored, and it repaints itself afterwards.
                selfSelect = true;
                dragging = false;
                p1 = null;
                LOGGER.fine("rect=" + rectChrom);
                computeChromSelection();
                repaint();
                selfSelect = false;
            }
        }

        private void processClick(boolean doubleClick) {
            LOGGER.fine("in");
            p1 = null;
        }

        private void computeChromSelection() {
            if (isVisible()) {
                LOGGER.fine("in");
            }
            if (selectingBounds == null) {
                return;
            }

            int width = getWidth();
            int height = getHeight();

            if (width == 0 || height == 0) {
                LOGGER.fine("this container is not ready");
                return;
            }

            Rectangle selectionBoundsOnPlotPanel = SwingUtilities.convertRectangle(ChromPanel.this, selectingBounds, plotPanel);
            // A column of bar width over the drag's vertical span; the drag counts only if its
            // rectangle covers this whole column, that is, it crosses the full bar width.
            Rectangle2D selectionBoundsOnChrom = new Rectangle2D.Float((float) Math.floor((width - CHROM_THICKNESS) / 2.0), selectingBounds.y, CHROM_THICKNESS, selectingBounds.height);

            if (selectionBoundsOnPlotPanel.contains(selectionBoundsOnChrom)) {
                if (upToDown) {
                    // Top-down: clamp to the bar, take the offset from the bar top, and scale by
                    // end over height. A drag from 75 to 170 on a bar with top 28 and height 237,
                    // end 100, gives 4700/237, truncated to 19, and 14200/237, truncated to 59.
                    selectedChromStart = (long) Math.max(selectingBounds.getMinY(), rectChrom.getMinY());
                    selectedChromStart = (long) (selectedChromStart - rectChrom.getMinY());
                    selectedChromStart = selectedChromStart * chromPosition.getEnd();
                    selectedChromStart = (long) (selectedChromStart / rectChrom.getHeight());

                    selectedChromEnd = (long) Math.min(selectingBounds.getMaxY(), rectChrom.getMaxY());
                    selectedChromEnd = (long) (selectedChromEnd - rectChrom.getMinY());
                    selectedChromEnd = selectedChromEnd * chromPosition.getEnd();
                    selectedChromEnd = (long) (selectedChromEnd / rectChrom.getHeight());

                    int minX, minY, maxY, selectedWidth, selectedHeight;
                    selectedWidth = Math.min(SELECTED_WIDTH_MIN, width);
                    minX = (int) Math.floor((width - selectedWidth) / 2.0f);
                    // The highlight is built straight from the drag pixels clamped to the bar, and
                    // is at least 1 pixel tall.
                    minY = (int) Math.max(selectingBounds.getMinY(), rectChrom.getMinY());
                    selectedHeight = (int) Math.max(1, selectingBounds.getHeight());

                    maxY = (int) Math.min(selectingBounds.getMaxY(), rectChrom.getMaxY());
                    selectedHeight = Math.max(1, maxY - minY);

                    selectedBounds = new Rectangle(minX, minY, selectedWidth, selectedHeight);
                } else {
                    // Bottom-up: positions are the distance from the bar's bottom, so the lower
                    // drag edge gives the start and the upper edge gives the end.
                    selectedChromStart = (long) Math.floor(chromPosition.getEnd() * ((rectChrom.getMaxY() - Math.min(selectingBounds.getMaxY(), rectChrom.getMaxY())) / rectChrom.getHeight()));
                    selectedChromEnd = (long) Math.floor(chromPosition.getEnd() * ((rectChrom.getMaxY() - Math.max(selectingBounds.getMinY(), rectChrom.getMinY())) / rectChrom.getHeight()));
                    updateSelectedBounds();
                }
                LOGGER.fine("informing selection");
                // Positions are narrowed to int for the ChromPosition constructor, and the model
                // then notifies its listeners.
                ChromSelectionModel.INSTANCE.setSelected(new ChromPosition(chromPosition.getChrom(), (int) selectedChromStart, (int) selectedChromEnd));
                LOGGER.fine("informed selection");
            } else {
                // A drag that does not span the bar width publishes nothing.
                selectingBounds = null;
                LOGGER.fine("no area was selected");
            }
            // Cleared in both cases so later paints take the highlight from the model.
            selectingBounds = null;
        }
    }

    public static void main(String[] args) {
        // Demo of a 100-base chromosome against a 150 maximum in a 100x400 frame, printing the
        // panel size at several steps.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    UIManager.getInstalledLookAndFeels();
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch(Exception e) {
                    e.printStackTrace();
                }

                ChromPosition cp = new ChromPosition("hoge0123456789abcdef", 1, 100);
                ChromPanel panel = new ChromPanel(cp, 150);
                System.out.println(panel.getHeight());

                IconFrame frame = new IconFrame();
                frame.setSize(new Dimension(100, 400));
                frame.setLayout(new BorderLayout());
                frame.setBackground(Color.WHITE);
                frame.add(panel, BorderLayout.CENTER);
                System.out.println(panel.getWidth() + "x" + panel.getHeight());
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.setLocationRelativeTo(null);  // show on the center of screen
                frame.setTitle(this.getClass().getName());
                System.out.println(panel.getWidth() + "x" + panel.getHeight());
                frame.setVisible(true);
                System.out.println(panel.getWidth() + "x" + panel.getHeight());
            }
        });
    }

}
