/*
 * Paints a labeled grid of colored cells from a dataset. Each visible parameter gets a row, with
 * its name right-aligned in a left column, and each sample group gets a column; columns are
 * gathered into the groups returned by splitSampleGroupsByParameters, with a gap before each
 * group. paintComponent draws everything into a cached image that is rebuilt only when it is
 * missing or the panel size changes, and setDataset and clearImageCache drop it to force a
 * rebuild. During a rebuild, the same layout arithmetic used by updatePreferredSize fills the
 * shared block location list and margins, which getBlockLocations and getAxisInsets read. The
 * rebuild also records each cell's rectangle with its full value text for the mouse-motion tooltip
 * handler. main builds a small demonstration dataset and shows it in a frame.
 */
package jp.elvera.ui.component.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.ui.ColorUtils;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.ParameterImpl;
import jp.elvera.model.ParameterValue;
import jp.elvera.model.SampleGroupImpl;
import jp.elvera.model.SampleImpl;
import jp.elvera.model.SeriesImpl;
import jp.elvera.model.SetupParameterImpl;

/**
 * The Class ColorBlockPanel.
 */
public class ColorBlockPanel extends JPanel {

    /**
     * The layout fields below are shared state: margins and block locations come from whichever of
     * updatePreferredSize or a cache rebuild in paintComponent ran last, while the tooltip map is
     * filled only by a cache rebuild.
     */
    private static final long serialVersionUID = -469982953241478138L;

    /** Size of the margin between texts. */
    private final int textMargin = 5;

    /** Size of the margin between blocks. */
    private final int blockMargin = 5;

    /** Left Margin. */
    private int leftMargin = 0;

    /** Right Margin. */
    private int rightMargin = 0;

    /** Image cache for drawing. */
    private BufferedImage imageCache;

    /** Currently selected dataset. */
    private IDataset dataset;

    /** Locations of separators between sample groups. */
    private final List<Double> blockLocationList;

    /** Map between tooltip text and rectangles for each value. */
    private final Map<Rectangle2D, String> toolTipTextMap = new HashMap<>();

    /**
     * Instantiates a new color block panel.
     */
    public ColorBlockPanel() {
        // Holds pixel x-coordinates, two per sample group (start, then end), in left-to-right
        // order; it stays empty until updatePreferredSize or a cache rebuild fills it.
        blockLocationList = new ArrayList<>();

        // The handler reads toolTipTextMap, which is filled only while paintComponent rebuilds the
        // image cache, so no tooltip appears before the first paint with a dataset.
        addMouseMotionListener(new ToolTipHandler());

        // Set dummy preferred size
        setPreferredSize(new Dimension(41, 41));
    }

    /**
     * Instantiates a new color block panel.
     *
     * @param dataset dataset
     */
    public ColorBlockPanel(DatasetImpl dataset) {
        // The dataset is assigned directly, so unlike setDataset no property change event is
        // fired; no cache exists yet that would need clearing.
        this();

        // Set dataset.
        this.dataset = dataset;
    }

    /**
     * Get the dataset.
     * 
     * @return Dataset
     */
    public IDataset getDataset() {
        return dataset;
    }

    /**
     * Set a dataset.
     * 
     * @param dataset Dataset
     */
    public void setDataset(final IDataset dataset) {

        // The previous value is captured so "dataset" listeners receive both old and new values;
        // when both are non-null and equal, firePropertyChange sends no event.
        final IDataset oldValue = this.dataset;
        this.dataset = dataset;

        firePropertyChange("dataset", oldValue, dataset);

        // Remove an image cache due to it is no longer valid
        clearImageCache();

        // Update UI
        revalidate();
        // repaint leads to paintComponent, which rebuilds the image because imageCache is now
        // null; with a null dataset only the background is painted.
        repaint();
    }

    /**
     * Get block locations. As x-coord is normalized, the value falls between 0 and 1.
     * <p>
     * Note:Returning values falls between 0 and 1 does not mean that the values are MATHEMATICALLY seems to be
     * normalized because it might take 0 and 1 itself.
     * </p>
     *
     * @return block locations
     */
    public float[] getBlockLocations() {
        // Each stored pixel location is divided by the current component width, for example a
        // block start of 65 in a 600-pixel panel gives 65 / 600 ≈ 0.108. The array is empty when
        // no layout has been computed, and otherwise holds a start and end per laid-out sample
        // group.
        final float[] locations = new float[blockLocationList.size()];

        // The width is read at call time, so after a resize the fractions are taken against the
        // new width until a rebuild recomputes the pixel locations.
        final int width = getWidth();

        for (int i = 0, length = locations.length; i < length; i++) {
            locations[i] = (float) (blockLocationList.get(i) / width);
        }

        return locations;
    }

    /**
     * Get Axis Insets.
     *
     * @return Axis Insets
     */
    public Insets getAxisInsets() {
        // Only the horizontal insets are set. leftMargin is the x of the first block's center and
        // rightMargin the distance from the right edge to the last block's center, so an axis
        // using these insets spans center to center; both are truncated to int and are 0 before
        // any layout.
        return new Insets(0, leftMargin, 0, rightMargin);
    }

    /**
     * Clears the image cache.
     */
    public void clearImageCache() {
        // The drawing only changes without a resize after this is called, because paintComponent
        // reuses the cached image as long as its width and height match the panel.
        this.imageCache = null;
    }

    /**
     * Updates the preferred size using the given total width.
     *
     * @param width total width
     */
    public void updatePreferredSize(final int width) {

        // Without a dataset nothing is measured, and the preferred size, margins and block
        // locations stay as they were.
        if (dataset == null)
            return;

        // A Graphics2D is needed only to measure text with the panel font; when no cache exists a
        // small scratch image supplies one, and nothing is drawn on either.
        Graphics2D g2;
        if (imageCache == null) {
            g2 = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).createGraphics();
        } else {
            g2 = imageCache.createGraphics();
        }
        g2.setFont(getFont());

        // Reset margins
        rightMargin = 0;
        // Margins and locations are reset before being recomputed so values from an earlier
        // dataset or width cannot mix with the new ones.
        leftMargin = 0;

        // Clear the location list
        blockLocationList.clear();

        // Get parameters
        final IParameter[] parameters = dataset.getParameters();

        // Calculate max label width (calculate only for visible parameters)
        double labelWidth = 0;
        // labelWidth is the widest visible parameter name; paintComponent right-aligns labels to
        // this x, and the first block group starts textMargin after it.
        for (final IParameter p : parameters) {
            if (p.isVisible()) {
                final Rectangle2D r = FrameworkComponentUtilities.getStringBounds(p.toString(), g2);
                labelWidth = Math.max(labelWidth, r.getWidth());
            }
        }

        // Calculate a total grid height
        double yPos = 0;
        // yPos accumulates one row per visible parameter, each the text height plus textMargin;
        // for example, three visible parameters with 15-pixel text give 3 × (15 + 5) = 60.
        for (final IParameter p : parameters) {
            if (p.isVisible()) {
                final String name = p.toString();
                final Rectangle2D rect = FrameworkComponentUtilities.getStringBounds(name, g2);
                yPos += rect.getHeight();
                yPos += textMargin;
            }

        }

        // Calculate widths for the blocks
        double xPos = labelWidth;
        // The space for blocks excludes the label column and one textMargin kept free at the right
        // edge.
        double restWidth = width - labelWidth - textMargin;
        final ISampleGroup[][] sampleGroupsGroups = dataset.splitSampleGroupsByParameters();
        final int blockGroupCount = sampleGroupsGroups.length;

        // Each block group is preceded by a textMargin gap and the rest is shared equally by all
        // sample groups. Example: width 600, labelWidth 60, two block groups and eight sample
        // groups give restWidth 535 and blockWidth (535 − 10) / 8 = 65.625. When the split groups
        // hold all eight sample groups, the last block ends at 595, textMargin short of the edge.
        final double blockWidth = (restWidth - blockGroupCount * textMargin) / dataset.getSampleGroups().length;

        // Update margins
        leftMargin = (int) (labelWidth + textMargin + blockWidth / 2.);
        // With the example numbers, leftMargin = (int)(60 + 5 + 32.8125) = 97, the center of the
        // first block, and rightMargin = (int)32.8125 + 5 = 37, the distance from the right edge
        // to the last block's center.
        rightMargin = (int) (blockWidth / 2.) + textMargin;

        // Calculate block positions
        for (final ISampleGroup[] sampleGroups : sampleGroupsGroups) {

            // Move block from a similar one
            xPos += textMargin;

            // x-coord of the start (rather than mid-point)
            for (final ISampleGroup sampleGroup : sampleGroups) {

                // Each group first moves xPos textMargin right, giving the gap between groups,
                // while blocks inside a group touch. Continuing the example, a first group of four
                // starts blocks at 65, 130.625, 196.25 and 261.875.
                blockLocationList.add(xPos);
                xPos += blockWidth;
                blockLocationList.add(xPos);
            }
        }

        // The width is kept as given and the height is the row total plus one more textMargin,
        // e.g. 60 + 5 = 65. The cache is not cleared here, so the image is redrawn only on a size
        // change or after clearImageCache.
        setPreferredSize(new Dimension((int) Math.floor(width), (int) (Math.floor(yPos)) + textMargin));
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    protected void paintComponent(final Graphics g) {

        // The superclass call and the opaque background fill run on every paint; only the labels
        // and cells below are cached.
        super.paintComponent(g);

        final int width = getWidth();
        final int height = getHeight();

        final Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (isOpaque()) {
            g2.setPaint(getBackground());
            g2.fillRect(0, 0, width, height);
        }

        if (dataset == null)
            return;

        // The image is rebuilt when missing or when its size no longer matches the panel;
        // otherwise the cached image, tooltip rectangles and block locations from the last rebuild
        // are reused unchanged.
        if (imageCache == null || imageCache.getWidth() != width || imageCache.getHeight() != height) {
            imageCache = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

            // The cache gets its own Graphics2D with antialiasing and the panel font, because
            // labels and cells are drawn into the image rather than onto the screen Graphics.
            final Graphics2D gfx = imageCache.createGraphics();
            gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            gfx.setFont(getFont());

            // Clear the indexes
            toolTipTextMap.clear();
            // Both indexes are rebuilt from scratch together with the image so tooltip rectangles
            // and block locations match what the new image shows.
            blockLocationList.clear();

            // Get parameters (excluding hidden parameters)
            final List<IParameter> parameterList = new ArrayList<>();
            // Hidden parameters are dropped once here, so index i later used into yPosList refers
            // to the same parameter as parameterList.get(i).
            for (final IParameter p : dataset.getParameters()) {
                if (p.isVisible()) {
                    parameterList.add(p);
                }
            }

            // Calculate max label width
            double labelWidth = 0;
            // Same widest-label measurement as updatePreferredSize.
            for (final IParameter p : parameterList) {
                final Rectangle2D r = FrameworkComponentUtilities.getStringBounds(p.toString(), g2);
                labelWidth = Math.max(labelWidth, r.getWidth());
            }

            // Set base color for the text
            gfx.setPaint(getForeground());

            // Draw labels and calculate y-coord positions
            double yPos = 0;
            // yPosList stores, for each visible parameter, the y just below its row (text height
            // plus textMargin); the value cells of that row use it as their bottom edge.
            final List<Double> yPosList = new ArrayList<>();
            for (final IParameter p : parameterList) {
                final String name = p.toString();
                final Rectangle2D rect = FrameworkComponentUtilities.getStringBounds(name, gfx);
                // Adding the height before drawing puts the baseline at the bottom of the text,
                // and drawing at labelWidth minus the text width right-aligns each name against
                // the block area.
                yPos += rect.getHeight();
                // baseline of the text is left-bottom
                gfx.drawString(name, (float) (labelWidth - rect.getWidth()), (float) yPos);

                yPos += textMargin;

                yPosList.add(yPos);
            }

            // Calculate widths for the blocks
            double xPos = labelWidth;
            // Same layout arithmetic as updatePreferredSize, so for an equal width both produce
            // identical margins and block locations.
            double restWidth = width - xPos - textMargin;
            final ISampleGroup[][] sampleGroupsGroups = dataset.splitSampleGroupsByParameters();
            final int blockGroupCount = sampleGroupsGroups.length;

            final double blockWidth = (restWidth - blockGroupCount * textMargin) / dataset.getSampleGroups().length;

            // Update margins
            leftMargin = (int) (labelWidth + textMargin + blockWidth / 2.);
            rightMargin = (int) (blockWidth / 2.) + textMargin;

            // Groups and their sample groups are visited left to right; each sample group gets a
            // column with one cell per visible parameter row that has a value.
            for (final ISampleGroup[] sampleGroups : sampleGroupsGroups) {

                // Move block from a similar one
                xPos += textMargin;

                // x-coord of the start (rather than mid-point)
                for (final ISampleGroup sampleGroup : sampleGroups) {

                    // The end x is recorded without advancing xPos, because all cells of this
                    // column are drawn at the block's start x; xPos moves only after the rows.
                    blockLocationList.add(xPos);
                    blockLocationList.add(xPos + blockWidth);

                    // Paint blocks using values from each parameter
                    for (int i = 0, count = parameterList.size(); i < count; i++) {
                        final IParameter parameter = parameterList.get(i);
                        if (parameter.isVisible()) {
                            final IParameterValue parameterValue = sampleGroup.getParameterValue(parameter);
                            if (parameterValue != null) {
                                // The value text is passed to getOmittedString with the block
                                // width less a textMargin on each side as the limit, and that
                                // result is drawn; the tooltip keeps the full value text.
                                final String label = FrameworkComponentUtilities.getOmittedString(parameterValue.getValue().toString(), g2, blockWidth - textMargin * 2);

                                // Calculate background rect
                                final Rectangle2D rect = FrameworkComponentUtilities.getStringBounds(label, g2);
                                // The cell spans upward from the row's bottom by the value text
                                // height plus textMargin, across the whole block width. For
                                // example, bottom 20 with 15-pixel text gives a cell from y 0 to y
                                // 20.
                                yPos = yPosList.get(i);
                                final Rectangle2D backgroundRect = new Rectangle2D.Double(xPos, yPos - (rect.getHeight() + textMargin), blockWidth, rect.getHeight() + textMargin);

                                // Background color of this value
                                final Color parameterColor = parameterValue.getColor();

                                // Calculate a readable color for this background color
                                final Color readableColor = ColorUtils.createReadableForegroundFor(parameterColor);

                                // Draw background color
                                gfx.setPaint(parameterColor);
                                // The background is filled first and the text is painted over it
                                // in the foreground color ColorUtils derives from that background
                                // color.
                                gfx.fill(backgroundRect);

                                // Draw text
                                gfx.setPaint(readableColor);
                                // Text is centered horizontally in the block, with its baseline
                                // textMargin above the cell bottom, level with the parameter label
                                // of the same row.
                                gfx.drawString(label, (float) (xPos + (blockWidth - rect.getWidth()) / 2), (float) yPos - textMargin);

                                // Hold this item (using background rectangle)
                                toolTipTextMap.put(backgroundRect, parameterValue.getValue().toString());
                            }
                        }
                    }

                    // Advancing only after every row is drawn keeps all cells of this sample group
                    // in one column.
                    xPos += blockWidth;
                }
            }

            // The cache graphics is released after the rebuild; the image itself is kept and drawn
            // below on every paint.
            gfx.dispose();
        }

        /* Draw image cache */
        g2.drawImage(imageCache, 0, 0, null);
    }

    /**
     * Tool tip handler for showing values.
     */
    private class ToolTipHandler extends MouseMotionAdapter {

        /**
         * Only plain mouse movement updates the tooltip; drags do not.
         */
        @Override
        public void mouseMoved(final MouseEvent e) {

            // Reset the tool tip text
            setToolTipText(null);

            // The tooltip text is cleared first so that moving off every cell hides it; the first
            // rectangle found containing the point supplies its full value text.
            for (final Rectangle2D rect : toolTipTextMap.keySet()) {

                if (rect.contains(e.getPoint())) {
                    setToolTipText(toolTipTextMap.get(rect));
                    break;
                }
            }
        }
    }

    /**
     * Builds a demonstration dataset with three setup parameters and eight sample groups of three
     * samples each, then shows the panel for it in a frame.
     */
    public static void main(final String[] args) {

        final DatasetImpl dataset = new DatasetImpl("DS1", "dataset1");

        // Setup parameter
        final SetupParameterImpl sp1 = new SetupParameterImpl("ID1", "treated");
        final SetupParameterImpl sp2 = new SetupParameterImpl("ID2", "time");
        final SetupParameterImpl sp3 = new SetupParameterImpl("ID3", "id");

        final SeriesImpl series = new SeriesImpl();
        series.setID("SE1");
        dataset.setSeries(series);

        // Each parameter refers to its setup parameter by ID, is created with a different pair of
        // boolean flags, and is linked to the dataset before being added to its parameter list.
        final ParameterImpl p1 = new ParameterImpl(sp1.getID(), true, true);
        final ParameterImpl p2 = new ParameterImpl(sp2.getID(), true, false);
        final ParameterImpl p3 = new ParameterImpl(sp3.getID(), false, false);

        p1.setDataset(dataset);
        p2.setDataset(dataset);
        p3.setDataset(dataset);

        dataset.getParameterList().add(p1);
        dataset.getParameterList().add(p2);
        dataset.getParameterList().add(p3);

        final List<ParameterValue> vList1 = p1.getValueList();

        // Each ParameterValue carries a value and the Color used as the cell background for that
        // value.
        final ParameterValue p1v1 = new ParameterValue("ethanol", true, new Color(155, 235, 165));
        vList1.add(p1v1);
        final ParameterValue p1v2 = new ParameterValue("dexamethasone", true, new Color(180, 220, 250));
        vList1.add(p1v2);

        final List<ParameterValue> vList2 = p2.getValueList();

        final ParameterValue p2v1 = new ParameterValue(0.5, true, new Color(255, 242, 247));
        vList2.add(p2v1);
        final ParameterValue p2v2 = new ParameterValue(2, true, new Color(255, 229, 239));
        vList2.add(p2v2);
        final ParameterValue p2v3 = new ParameterValue(4, true, new Color(255, 216, 231));
        vList2.add(p2v3);
        final ParameterValue p2v4 = new ParameterValue(24, true, new Color(255, 200, 200));
        vList2.add(p2v4);

        final List<ParameterValue> vList3 = p3.getValueList();

        // The third parameter gets twenty-four values, 1 to 24, all on a white background.
        final ParameterValue p3v01 = new ParameterValue(1, true, Color.WHITE);
        final ParameterValue p3v02 = new ParameterValue(2, true, Color.WHITE);
        final ParameterValue p3v03 = new ParameterValue(3, true, Color.WHITE);
        final ParameterValue p3v04 = new ParameterValue(4, true, Color.WHITE);
        final ParameterValue p3v05 = new ParameterValue(5, true, Color.WHITE);
        final ParameterValue p3v06 = new ParameterValue(6, true, Color.WHITE);
        final ParameterValue p3v07 = new ParameterValue(7, true, Color.WHITE);
        final ParameterValue p3v08 = new ParameterValue(8, true, Color.WHITE);
        final ParameterValue p3v09 = new ParameterValue(9, true, Color.WHITE);
        final ParameterValue p3v10 = new ParameterValue(10, true, Color.WHITE);
        final ParameterValue p3v11 = new ParameterValue(11, true, Color.WHITE);
        final ParameterValue p3v12 = new ParameterValue(12, true, Color.WHITE);
        final ParameterValue p3v13 = new ParameterValue(13, true, Color.WHITE);
        final ParameterValue p3v14 = new ParameterValue(14, true, Color.WHITE);
        final ParameterValue p3v15 = new ParameterValue(15, true, Color.WHITE);
        final ParameterValue p3v16 = new ParameterValue(16, true, Color.WHITE);
        final ParameterValue p3v17 = new ParameterValue(17, true, Color.WHITE);
        final ParameterValue p3v18 = new ParameterValue(18, true, Color.WHITE);
        final ParameterValue p3v19 = new ParameterValue(19, true, Color.WHITE);
        final ParameterValue p3v20 = new ParameterValue(20, true, Color.WHITE);
        final ParameterValue p3v21 = new ParameterValue(21, true, Color.WHITE);
        final ParameterValue p3v22 = new ParameterValue(22, true, Color.WHITE);
        final ParameterValue p3v23 = new ParameterValue(23, true, Color.WHITE);
        final ParameterValue p3v24 = new ParameterValue(24, true, Color.WHITE);

        vList3.add(p3v01);
        vList3.add(p3v02);
        vList3.add(p3v03);
        vList3.add(p3v04);
        vList3.add(p3v05);
        vList3.add(p3v06);
        vList3.add(p3v07);
        vList3.add(p3v08);
        vList3.add(p3v09);
        vList3.add(p3v10);
        vList3.add(p3v11);
        vList3.add(p3v12);
        vList3.add(p3v13);
        vList3.add(p3v14);
        vList3.add(p3v15);
        vList3.add(p3v16);
        vList3.add(p3v17);
        vList3.add(p3v18);
        vList3.add(p3v19);
        vList3.add(p3v20);
        vList3.add(p3v21);
        vList3.add(p3v22);
        vList3.add(p3v23);
        vList3.add(p3v24);

        final List<SampleGroupImpl> sgList = dataset.getSampleGroupList();
        final SampleGroupImpl sg1 = new SampleGroupImpl("SG1");
        final SampleGroupImpl sg2 = new SampleGroupImpl("SG2");
        final SampleGroupImpl sg3 = new SampleGroupImpl("SG3");
        final SampleGroupImpl sg4 = new SampleGroupImpl("SG4");
        final SampleGroupImpl sg5 = new SampleGroupImpl("SG5");
        final SampleGroupImpl sg6 = new SampleGroupImpl("SG6");
        final SampleGroupImpl sg7 = new SampleGroupImpl("SG7");
        final SampleGroupImpl sg8 = new SampleGroupImpl("SG8");
        sgList.add(sg1);
        sgList.add(sg2);
        sgList.add(sg3);
        sgList.add(sg4);
        sgList.add(sg5);
        sgList.add(sg6);
        sgList.add(sg7);
        sgList.add(sg8);

        // Create samples
        final SampleImpl sm01 = new SampleImpl("SM13", "GSM109204-tbl-1.txt");
        final SampleImpl sm02 = new SampleImpl("SM14", "GSM109205-tbl-1.txt");
        final SampleImpl sm03 = new SampleImpl("SM15", "GSM109206-tbl-1.txt");
        final SampleImpl sm04 = new SampleImpl("SM16", "GSM109207-tbl-1.txt");
        final SampleImpl sm05 = new SampleImpl("SM17", "GSM109208-tbl-1.txt");
        final SampleImpl sm06 = new SampleImpl("SM18", "GSM109209-tbl-1.txt");
        final SampleImpl sm07 = new SampleImpl("SM19", "GSM109210-tbl-1.txt");
        final SampleImpl sm08 = new SampleImpl("SM20", "GSM109211-tbl-1.txt");
        final SampleImpl sm09 = new SampleImpl("SM21", "GSM109212-tbl-1.txt");
        final SampleImpl sm10 = new SampleImpl("SM22", "GSM109213-tbl-1.txt");
        final SampleImpl sm11 = new SampleImpl("SM23", "GSM109214-tbl-1.txt");
        final SampleImpl sm12 = new SampleImpl("SM24", "GSM109215-tbl-1.txt");
        final SampleImpl sm13 = new SampleImpl("SM25", "GSM109216-tbl-1.txt");
        final SampleImpl sm14 = new SampleImpl("SM26", "GSM109217-tbl-1.txt");
        final SampleImpl sm15 = new SampleImpl("SM27", "GSM109218-tbl-1.txt");
        final SampleImpl sm16 = new SampleImpl("SM28", "GSM109219-tbl-1.txt");
        final SampleImpl sm17 = new SampleImpl("SM29", "GSM109220-tbl-1.txt");
        final SampleImpl sm18 = new SampleImpl("SM30", "GSM109221-tbl-1.txt");
        final SampleImpl sm19 = new SampleImpl("SM31", "GSM109222-tbl-1.txt");
        final SampleImpl sm20 = new SampleImpl("SM32", "GSM109223-tbl-1.txt");
        final SampleImpl sm21 = new SampleImpl("SM33", "GSM109224-tbl-1.txt");
        final SampleImpl sm22 = new SampleImpl("SM34", "GSM109225-tbl-1.txt");
        final SampleImpl sm23 = new SampleImpl("SM35", "GSM109226-tbl-1.txt");
        final SampleImpl sm24 = new SampleImpl("SM36", "GSM109227-tbl-1.txt");

        // Most groups list three sample IDs spaced eight apart in creation order, for example the
        // first group holds the first, ninth and seventeenth samples.
        final List<String> sg1IDList = new ArrayList<>();
        sg1IDList.add(sm01.getID());
        sg1IDList.add(sm09.getID());
        sg1IDList.add(sm17.getID());
        sg1.setSampleIDList(sg1IDList);

        final List<String> sg2IDList = new ArrayList<>();
        sg2IDList.add(sm02.getID());
        sg2IDList.add(sm10.getID());
        sg2IDList.add(sm18.getID());
        sg2.setSampleIDList(sg2IDList);

        final List<String> sg3IDList = new ArrayList<>();
        sg3IDList.add(sm03.getID());
        sg3IDList.add(sm11.getID());
        sg3IDList.add(sm19.getID());
        sg3.setSampleIDList(sg3IDList);

        final List<String> sg4IDList = new ArrayList<>();
        sg4IDList.add(sm04.getID());
        sg4IDList.add(sm12.getID());
        sg4IDList.add(sm20.getID());
        sg4.setSampleIDList(sg4IDList);

        final List<String> sg5IDList = new ArrayList<>();
        sg5IDList.add(sm05.getID());
        sg5IDList.add(sm13.getID());
        sg5IDList.add(sm21.getID());
        sg5.setSampleIDList(sg5IDList);

        final List<String> sg6IDList = new ArrayList<>();
        sg6IDList.add(sm06.getID());
        sg6IDList.add(sm14.getID());
        sg6IDList.add(sm23.getID());
        sg6.setSampleIDList(sg6IDList);

        final List<String> sg7IDList = new ArrayList<>();
        sg7IDList.add(sm07.getID());
        sg7IDList.add(sm15.getID());
        sg7IDList.add(sm21.getID());
        sg7.setSampleIDList(sg7IDList);

        final List<String> sg8IDList = new ArrayList<>();
        sg8IDList.add(sm08.getID());
        sg8IDList.add(sm16.getID());
        sg8IDList.add(sm24.getID());
        sg8.setSampleIDList(sg8IDList);

        // Add setup parameter values
        sm01.setValue(sp1.getID(), p1v1);
        // The first setup parameter gets its first value for the samples listed in the first four
        // groups and its second value for the rest.
        sm09.setValue(sp1.getID(), p1v1);
        sm17.setValue(sp1.getID(), p1v1);
        sm02.setValue(sp1.getID(), p1v1);
        sm10.setValue(sp1.getID(), p1v1);
        sm18.setValue(sp1.getID(), p1v1);
        sm03.setValue(sp1.getID(), p1v1);
        sm11.setValue(sp1.getID(), p1v1);
        sm19.setValue(sp1.getID(), p1v1);
        sm04.setValue(sp1.getID(), p1v1);
        sm12.setValue(sp1.getID(), p1v1);
        sm20.setValue(sp1.getID(), p1v1);
        sm05.setValue(sp1.getID(), p1v2);
        sm13.setValue(sp1.getID(), p1v2);
        sm21.setValue(sp1.getID(), p1v2);
        sm06.setValue(sp1.getID(), p1v2);
        sm14.setValue(sp1.getID(), p1v2);
        sm22.setValue(sp1.getID(), p1v2);
        sm07.setValue(sp1.getID(), p1v2);
        sm15.setValue(sp1.getID(), p1v2);
        sm23.setValue(sp1.getID(), p1v2);
        sm08.setValue(sp1.getID(), p1v2);
        sm16.setValue(sp1.getID(), p1v2);
        sm24.setValue(sp1.getID(), p1v2);

        // The second setup parameter steps through its four values group by group, repeating the
        // cycle for groups five to eight.
        sm01.setValue(sp2.getID(), p2v1);
        sm09.setValue(sp2.getID(), p2v1);
        sm17.setValue(sp2.getID(), p2v1);
        sm02.setValue(sp2.getID(), p2v2);
        sm10.setValue(sp2.getID(), p2v2);
        sm18.setValue(sp2.getID(), p2v2);
        sm03.setValue(sp2.getID(), p2v3);
        sm11.setValue(sp2.getID(), p2v3);
        sm19.setValue(sp2.getID(), p2v3);
        sm04.setValue(sp2.getID(), p2v4);
        sm12.setValue(sp2.getID(), p2v4);
        sm20.setValue(sp2.getID(), p2v4);
        sm05.setValue(sp2.getID(), p2v1);
        sm13.setValue(sp2.getID(), p2v1);
        sm21.setValue(sp2.getID(), p2v1);
        sm06.setValue(sp2.getID(), p2v2);
        sm14.setValue(sp2.getID(), p2v2);
        sm22.setValue(sp2.getID(), p2v2);
        sm07.setValue(sp2.getID(), p2v3);
        sm15.setValue(sp2.getID(), p2v3);
        sm23.setValue(sp2.getID(), p2v3);
        sm08.setValue(sp2.getID(), p2v4);
        sm16.setValue(sp2.getID(), p2v4);
        sm24.setValue(sp2.getID(), p2v4);

        // The third setup parameter gives each sample the value whose number matches its position
        // in creation order.
        sm01.setValue(sp3.getID(), p3v01);
        sm09.setValue(sp3.getID(), p3v09);
        sm17.setValue(sp3.getID(), p3v17);
        sm02.setValue(sp3.getID(), p3v02);
        sm10.setValue(sp3.getID(), p3v10);
        sm18.setValue(sp3.getID(), p3v18);
        sm03.setValue(sp3.getID(), p3v03);
        sm11.setValue(sp3.getID(), p3v11);
        sm19.setValue(sp3.getID(), p3v19);
        sm04.setValue(sp3.getID(), p3v04);
        sm12.setValue(sp3.getID(), p3v12);
        sm20.setValue(sp3.getID(), p3v20);
        sm05.setValue(sp3.getID(), p3v05);
        sm13.setValue(sp3.getID(), p3v13);
        sm21.setValue(sp3.getID(), p3v21);
        sm06.setValue(sp3.getID(), p3v06);
        sm14.setValue(sp3.getID(), p3v14);
        sm22.setValue(sp3.getID(), p3v22);
        sm07.setValue(sp3.getID(), p3v07);
        sm15.setValue(sp3.getID(), p3v15);
        sm23.setValue(sp3.getID(), p3v23);
        sm08.setValue(sp3.getID(), p3v08);
        sm16.setValue(sp3.getID(), p3v16);
        sm24.setValue(sp3.getID(), p3v24);

        // The frame is built on the Swing event thread; the button prints the normalized block
        // locations from the most recent layout.
        SwingUtilities.invokeLater(() -> {
            final JFrame frame = new JFrame(ColorBlockPanel.class.getName());

            final ColorBlockPanel panel = new ColorBlockPanel(dataset);
            frame.add(panel);

            final JButton b = new JButton("Locations");
            frame.add(b, BorderLayout.SOUTH);
            b.addActionListener(e -> System.out.println(Arrays.toString(panel.getBlockLocations())));

            // Closing only hides the frame.
            frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            frame.setSize(600, 300);
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}
