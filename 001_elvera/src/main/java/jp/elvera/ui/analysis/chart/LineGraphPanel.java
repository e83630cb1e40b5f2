package jp.elvera.ui.analysis.chart;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IColorRange;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.SignalAxisMap;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalColorRangeMap;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.ScaleType;
import jp.elvera.framework.ui.chart.AxisBar;
import jp.elvera.framework.ui.chart.ColorBar;
import jp.elvera.framework.ui.chart.IChartPanel;
import jp.elvera.preference.PlatformPreferenceImpl;
import jp.elvera.ui.component.chart.ColorBlockPanel;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;

/**
 * A line graph panel used in analysis view.
 */
public class LineGraphPanel extends JPanel implements IChartPanel {
    /**
     * Receives finest-level timing and cancellation messages from the workers and
     * calculateAverages.
     */
    private static final Logger LOGGER = Logger.getLogger(LineGraphPanel.class
            .getName());

    /**
     * Thin stroke for base and selected lines; butt caps end each segment at its endpoint instead
     * of extending past it.
     */
    private static final Stroke LINE_STROKE = new BasicStroke(0.8f,
            BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);

    /**
     * Thicker stroke used only for the active measurement's line, which is drawn on the topmost
     * layer.
     */
    private static final Stroke ACTIVE_LINE_STROKE = new BasicStroke(2.4f,
            BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);

    /**
     * Shown over the axis bar, color bar and color labels, the areas where a double-click opens an
     * editor.
     */
    private static final Cursor HAND_CURSOR = Cursor
            .getPredefinedCursor(Cursor.HAND_CURSOR);

    /**
     * Upper bound on the number of PaintLinesTask chunks and pool threads, set to twice the
     * processor count; for example, 4 processors allow up to 8 chunks, and fewer are used when
     * fewer measurements have segments.
     */
    private final static int THREAD_COUNT = Runtime.getRuntime()
            .availableProcessors() * 2;

    /**
     * Long loops check isCancelled only when their counter is a multiple of this value (iterations
     * 0, 100, 200 and so on), which keeps the check cheap but still responsive.
     */
    private final static int CANCELING_FREQUENCY = 100;

    /**
     * Pixels by which the slider extends past the plot on each side: 13 on Mac OS X and 5
     * elsewhere.
     */
    private final static int SLIDER_MARGIN_ADJUSTMENT = SystemUtils.IS_OS_MAC_OSX ? 13
            : 5;

    /**
     * Delay before a lone click selects lines. It uses the desktop's multi-click interval when the
     * toolkit reports one and 500 ms otherwise, so a following second click can cancel the
     * selection and toggle the active line instead.
     */
    private final static int MULTI_CLICK_INTERVAL = Toolkit
            .getDefaultToolkit().getDesktopProperty("awt.multiClickInterval") == null ? 500
            : (Integer) (Toolkit.getDefaultToolkit()
                    .getDesktopProperty("awt.multiClickInterval"));

    /**
     * The four property names are the bean properties targeted in bind(), so they must match the
     * setter names (setSeries, setSampleSignalMap, setMeasurementList, setDataset).
     */
    public static final String SERIES_PROPERTY = "series";

    public static final String SAMPLE_SIGNAL_MAP_PROPERTY = "sampleSignalMap";

    public static final String MEASUREMENT_LIST_PROPERTY = "measurementList";

    public static final String DATASET_PROPERTY = "dataset";

    /**
     * Lists only the signal kinds that the current series supports; selecting an entry calls
     * setSignalKind through SignalKindComboBoxHandler.
     */
    private final JComboBox signalKindComboBox;

    private final JPanel mainPanel;

    private final AxisBar axisBar;

    private final ColorBlockPanel colorBlockPanel;

    private final ColorBar colorBar;

    private final ColorBarLabelPanel colorBarLabelPanel;

    /**
     * Holds no children; it paints the cached layers, and its size decides the width and height of
     * every rendered image.
     */
    private final JPanel plotPanel;

    /**
     * Its value is the index of the sample group whose averages pick each line's color and the
     * line drawing order.
     */
    private final JSlider sampleGroupSlider;

    private ISeries series;

    /**
     * Volatile because worker constructors and the slider handler read it, and the worker keeps
     * its own copy taken at construction.
     */
    private volatile int selectedSampleGroupIndex;

    /**
     * Chooses which signal field of each ISignal is averaged; it falls back to PROCESSED_SIGNAL
     * when a new series lacks support for the current kind.
     */
    private SignalKind signalKind = SignalKind.PROCESSED_SIGNAL;

    /**
     * Maps average values to vertical locations and grid ticks; isPaintable requires it to be
     * non-null.
     */
    private SignalAxisModel axisModel;

    /**
     * At most one worker of each kind is tracked; each new paint request cancels the tracked
     * worker of the same kind before starting a replacement.
     */
    private LinePaintWorker linePaintWorker;

    private SelectedLinePaintWorker selectedLinePaintWorker;

    private ActiveLinePaintWorker activeLinePaintWorker;

    /**
     * Every segment of every measurement, with no deduplication, keyed by measurement ID; used for
     * hit testing and for the selected and active layers.
     */
    private MultiLineMap fullLineMap = new MultiLineMap();

    /**
     * Segments deduplicated across measurements, in drawing order from the line nearest the color
     * anchor to the farthest, so reused lines keep the same stacking.
     */
    private LinkedMultiLineMap uniqueLineMap = new LinkedMultiLineMap();

    /**
     * Base layer with colored lines and grid; null means the next LinePaintWorker constructor
     * installs an empty grid image first.
     */
    private BufferedImage cachedImage;

    /**
     * Layer drawn over the base image with the selected measurements' lines.
     */
    private BufferedImage cachedSelectedImage;

    /**
     * Topmost layer with the active measurement's line.
     */
    private BufferedImage cachedActiveImage;

    /**
     * Smallest and largest finite averages from the last calculateAverages run; isPaintable needs
     * it, and createAxisModel reads it for data-driven bounds.
     */
    private Range minMaxRange;

    /**
     * Per-measurement arrays of group averages, indexed by sample group. It is a concurrent map
     * because background paint tasks read it while the event thread may clear it.
     */
    private final Map<String, float[]> averageMap = new ConcurrentHashMap<String, float[]>();

    /**
     * Rubber-band rectangle in this panel's coordinates, painted over the children; null when no
     * selection is in progress.
     */
    private Rectangle selectingRect;

    /**
     * The three listeners are created lazily and reused, so setSeries can remove the same
     * instances from the old series.
     */
    private PropertyChangeListener colorRangeListener = null;

    private PropertyChangeListener axisListener;

    private MeasurementSelectionHandler measurementSelectionHandler;

    /**
     * Set when data changes while the panel is off screen or when the selection changes; PlotPanel
     * clears it on its next paint and starts a full rebuild.
     */
    private volatile boolean modifiedOnBackground = false;

    /**
     * Kept so setDataset can detach it while it resets the slider range without triggering a
     * repaint.
     */
    private SampleGroupSliderHandler sampleGroupSliderHandler;

    /**
     * Initializes a new instance of LineGraphPanel class.
     */
    public LineGraphPanel() {
        setLayout(new BorderLayout());
        setOpaque(true);
        setBackground(Color.WHITE);

        {
            // The north strip only hosts the signal kind combo box at its left.
            JPanel northPanel = new JPanel(new BorderLayout());
            add(northPanel, BorderLayout.NORTH);

            northPanel.setOpaque(false);

            // Starts with processed signal only; setSeries installs a model built from what the
            // series supports.
            signalKindComboBox = new JComboBox(
                    new SignalKind[] { SignalKind.PROCESSED_SIGNAL });
            northPanel.add(signalKindComboBox, BorderLayout.WEST);

            signalKindComboBox.setFocusable(false);
            signalKindComboBox.addItemListener(new SignalKindComboBoxHandler());
        }

        {
            // SpringLayout constraints are not set here; doLayout rebuilds them on every layout
            // pass.
            mainPanel = new JPanel(new SpringLayout());
            add(mainPanel, BorderLayout.CENTER);

            mainPanel.setOpaque(false);

            axisBar = new AxisBar(SwingConstants.VERTICAL);
            axisBar.setSubTitleVisible(false);
            axisBar.setOpaque(false);
            axisBar.setCursor(HAND_CURSOR);

            colorBlockPanel = new ColorBlockPanel();
            colorBlockPanel.setOpaque(false);

            colorBar = new ColorBar();
            colorBar.setPreferredSize(new Dimension(25, 25));
            colorBar.setCursor(HAND_CURSOR);

            colorBarLabelPanel = new ColorBarLabelPanel();
            colorBarLabelPanel.setOpaque(false);
            colorBarLabelPanel.setCursor(HAND_CURSOR);

            // The component listener repaints lines when the plot is moved, resized or shown,
            // because images are rendered at the plot's pixel size.
            plotPanel = new PlotPanel();
            plotPanel.addComponentListener(new ComponentHandler());
            plotPanel.setOpaque(false);

            sampleGroupSlider = new JSlider();
            sampleGroupSlider.setOpaque(false);
            sampleGroupSlider.setFocusable(false);
            // Tick spacing 1 with snapping keeps the slider value a whole sample group index.
            sampleGroupSlider.setMajorTickSpacing(1);
            sampleGroupSlider.setSnapToTicks(true);

            sampleGroupSliderHandler = new SampleGroupSliderHandler();
            sampleGroupSlider.addChangeListener(sampleGroupSliderHandler);

            mainPanel.add(axisBar);
            mainPanel.add(colorBlockPanel);
            mainPanel.add(colorBarLabelPanel);
            mainPanel.add(colorBar);
            mainPanel.add(sampleGroupSlider);
            mainPanel.add(plotPanel);
        }

        // Mouse events are received on the whole panel, so child bounds are found by converting
        // points from this panel's coordinates.
        MouseAdapter mouseHandler = new MouseHandler();
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);

        // Hidden until isPaintable holds, which needs a series with data, an axis model and a
        // computed min-max range.
        setVisible(isPaintable());

        // With the READ strategy the target is set from the source when binding, so this call can
        // already run the setters and calculateAverages.
        bind();

        // A rendering mode change invalidates the base image, because the mode is part of the
        // cache key and of how images are drawn.
        SubioPlatform.getInstance().getPreferenceManager()
            .getPlatformPreference()
            .addPropertyChangeListener(
                    "renderingMode",
                    new PreferenceChangeListener());
    }

    /**
     * Gets series.
     *
     * @return series
     */
    public ISeries getSeries() {
        return series;
    }

    /**
     * Sets series.
     *
     * @param series
     *            series
     */
    public void setSeries(ISeries series) {
        // Order matters: listeners are removed from the previous series before the field changes,
        // and averages are recomputed last, after the signal kind has been checked against the new
        // series.
        ISeries oldValue = this.series;

        // Detach from the old series so its axis, color and selection events stop driving this
        // panel.
        if (oldValue != null) {
            SignalColorRangeMap scrm = this.series.getSignalColorRangeMap();
            scrm.removePropertyChangeListener(colorRangeListener);
            this.series.getSignalAxisMap().removePropertyChangeListener(axisListener);
            this.series.getMeasurementSelectionModel()
                    .removeMeasurementSelectionListener(measurementSelectionHandler);
        }

        this.series = series;

        // Refreshes visibility first so a null series hides the panel before anything else runs.
        setVisible(isPaintable());

        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
        // PROCESSED_SIGNAL is always offered; each other kind is added only when the sample signal
        // map reports support, and EnumSet keeps enum order in the combo box.
        EnumSet<SignalKind> supportedSignalSet = EnumSet
                .of(SignalKind.PROCESSED_SIGNAL);

        if (series != null) {
            if (measurementSelectionHandler == null) {
                measurementSelectionHandler = new MeasurementSelectionHandler();
            }
            series.getMeasurementSelectionModel().addMeasurementSelectionListener(
                    measurementSelectionHandler);

            ISampleSignalMap sampleSignal = series.getSampleSignalMap();

            if (sampleSignal.isCh1RawSignalSupported()) {
                supportedSignalSet.add(SignalKind.CH1_RAW_SIGNAL);
            }

            if (sampleSignal.isCh1ReservedSupported()) {
                supportedSignalSet.add(SignalKind.CH1_RESERVED);
            }

            if (sampleSignal.isCh2RawSignalSupported()) {
                supportedSignalSet.add(SignalKind.CH2_RAW_SIGNAL);
            }

            if (sampleSignal.isCh2ReservedSupported()) {
                supportedSignalSet.add(SignalKind.CH2_RESERVED);
            }

            if (axisListener == null) {
                axisListener = new AxisChangeListener();
            }

            this.series.getSignalAxisMap().addPropertyChangeListener(axisListener);

            if (colorRangeListener == null) {
                colorRangeListener = new ColorRangeChangeListener();
            }

            SignalColorRangeMap scrm = this.series.getSignalColorRangeMap();
            scrm.addPropertyChangeListener(colorRangeListener);
        }

        for (SignalKind signalKind : supportedSignalSet) {
            comboBoxModel.addElement(signalKind);
        }

        // For example, switching from a series with CH2 raw signals to one without them resets the
        // view to processed signal instead of averaging a field that does not exist.
        if (!supportedSignalSet.contains(this.signalKind)) {
            this.signalKind = SignalKind.PROCESSED_SIGNAL;
        }

        // Installing the model and selecting the kind can fire an item event, but setSignalKind
        // ignores a value that equals the current one, so no extra recompute happens.
        signalKindComboBox.setModel(comboBoxModel);
        signalKindComboBox.setSelectedItem(getSignalKind());

        // Caches are flushed only when the series instance changes; binding the same series again
        // keeps line maps and stored images. flushAll clears the ImageCacheStore for every key,
        // not just this series.
        if (oldValue != this.series) {
            // flush all caches
            fullLineMap.clear();
            uniqueLineMap.clear();
            averageMap.clear();
            ImageCacheStore.getDefaultStore().flushAll();
            cachedImage = null;
            cachedSelectedImage = null;
            cachedActiveImage = null;
        }

        // Runs even for an unchanged series, because supported kinds or data may differ from the
        // last computation.
        calculateAverages();
    }

    /**
     * Retrieves a sample signal map.
     *
     * @return sample signal map.
     */
    public ISampleSignalMap getSampleSignalMap() {
        return series == null ? null : series.getSampleSignalMap();
    }

    /**
     * Sets a sample signal map.
     *
     * @param sampleSignalMap
     *            sample signal map
     */
    public void setSampleSignalMap(ISampleSignalMap sampleSignalMap) {
        // The argument is not stored; getSampleSignalMap reads through the series, so this bound
        // setter only refreshes visibility and recomputes.
        setVisible(isPaintable());

        calculateAverages();
    }

    /**
     * Retrieves a selected measurement list.
     *
     * @return selected measurement list.
     */
    public IMeasurementList getMeasurementList() {
        return series == null ? null : series.getSelectedMeasurementList();
    }

    /**
     * Sets a selected measurement list.
     *
     * @param measurementList
     *            selected measurement list
     */
    public void setMeasurementList(IMeasurementList measurementList) {
        // Like setSampleSignalMap, the argument is ignored and the list is read from the series
        // during recomputation.
        setVisible(isPaintable());

        calculateAverages();
    }

    /**
     * Retrieves a selected dataset
     *
     * @return selected dataset.
     */
    public IDataset getDataset() {
        return series == null ? null : series.getSelectedDataset();
    }

    /**
     * Sets a selected dataset.
     *
     * @param dataset
     *            selected dataset
     */
    public void setDataset(IDataset dataset) {
        setVisible(isPaintable());

        // A null dataset leaves the slider and averages as they were; only visibility is
        // refreshed.
        if (dataset != null) {
            ISampleGroup[] sampleGroups = dataset.getSampleGroups();
            colorBlockPanel.setDataset(dataset);

            // select the last sample group without notifying the slider handler
            selectedSampleGroupIndex = sampleGroups.length - 1;
            sampleGroupSlider.removeChangeListener(sampleGroupSliderHandler);
            // setRangeProperties takes value, extent, minimum, maximum and adjusting; for 6 groups
            // this gives range 0..5 with the thumb at 5. The dataset needs at least one group for
            // the index to be valid.
            sampleGroupSlider.getModel().setRangeProperties(
                    selectedSampleGroupIndex, 0, 0, selectedSampleGroupIndex,
                    false);
            sampleGroupSlider.addChangeListener(sampleGroupSliderHandler);

            // Recomputes with the reset group index so colors and line order follow the last
            // group.
            calculateAverages();
        }
    }

    /**
     * Retrieves signal kind
     *
     * @return signal kind
     */
    public SignalKind getSignalKind() {
        return signalKind;
    }

    /**
     * Sets signal kind
     *
     * @param signalKind
     *            signal kind
     */
    public void setSignalKind(SignalKind signalKind) {
        SignalKind oldValue = this.signalKind;

        this.signalKind = signalKind;

        setVisible(isPaintable());

        // Only a real change syncs the combo box and recomputes; the combo box handler calls back
        // here with the same value, which ends that loop.
        if (!oldValue.equals(signalKind)) {
            signalKindComboBox.setSelectedItem(signalKind);
            calculateAverages();
        }

    }

    /**
     * Retrieves a signal axis model
     *
     * @return signal axis model
     */
    public SignalAxisModel getAxisModel() {
        return axisModel;
    }

    /**
     * Sets a signal axis model
     *
     * @param axisModel
     *            new axis model
     */
    public void setAxisModel(SignalAxisModel axisModel) {
        // Only stores and shows the model; callers that need lines to move also call
        // calculateAverages, which rebuilds the axis from this data.
        this.axisModel = axisModel;

        setVisible(isPaintable());

        axisBar.setModel(axisModel);
        axisBar.revalidate();
    }

    /**
     * Gets color range.
     *
     * @return color range
     */
    public IColorRange getColorRange() {
        return colorBar.getModel();
    }

    /**
     * Sets color range.
     *
     * @param colorRange
     *            color range
     */
    public void setColorRange(IColorRange colorRange) {
        // The color bar keeps the model itself, so getColorRange returns whatever was set last,
        // including null.
        colorBar.setModel(colorRange);

        String upperLabelText = "";
        String lowerLabelText = "";
        String centerLabelText = "";

        // A null range leaves all three labels blank instead of formatting values.
        if (colorRange != null) {
            upperLabelText = DECIMAL_FORMAT.format(colorRange.getUpperValue());
            lowerLabelText = DECIMAL_FORMAT.format(colorRange.getLowerValue());
            centerLabelText = DECIMAL_FORMAT.format(colorRange.getAnchorValue());
        }

        colorBarLabelPanel.upperLabel.setText(upperLabelText);
        colorBarLabelPanel.lowerLabel.setText(lowerLabelText);
        colorBarLabelPanel.centerLabel.setText(centerLabelText);

        setVisible(isPaintable());

        colorBarLabelPanel.revalidate();

        // Dropping the base image makes the next worker's constructor install an empty grid image
        // until the recolored lines arrive.
        cachedImage = null;
        // Off screen, paintLines returns at once, so the flag makes the next PlotPanel paint do
        // the work.
        if(!isShowing()) {
            modifiedOnBackground = true;
        }
        // Line geometry does not depend on colors, so the existing line maps are reused and only
        // the colors and stacking order are redone.
        paintLines(false, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Image createChartImage() {
        // Without a graphics configuration (the panel not displayable), no image can be created
        // and null is returned.
        GraphicsConfiguration config = getGraphicsConfiguration();
        if(config == null) {
            return null;
        }
        // create a buffered image in which to draw
        BufferedImage image = config.createCompatibleImage(mainPanel.getWidth(),
                mainPanel.getHeight(), Transparency.TRANSLUCENT);

        // create a graphics contents on the buffered image
        Graphics2D gfx = image.createGraphics();

        // draw graphics
        mainPanel.print(gfx);

        // graphics contents no longer needed
        gfx.dispose();

        // return the buffered image
        return image;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doLayout() {
        // The color block panel's preferred size is updated from the current width before its axis
        // insets are read below.
        colorBlockPanel.updatePreferredSize(getWidth());

        // vInsets are the axis bar's vertical insets; hInsets are the color block panel's left and
        // right margins around the first and last group positions.
        Insets vInsets = axisBar.getAxisInsets();
        Insets hInsets = colorBlockPanel.getAxisInsets();

        int leftOffset = hInsets.left;
        int rightOffset = hInsets.right;

        // layout components in mainPanel to place axisBar and colorBlockPanel
        // exactly
        // on the edges of plotPanel.
        SpringLayout layout = (SpringLayout) mainPanel.getLayout();
        // Constraints are removed and rebuilt on every pass so the branch chosen last time leaves
        // no stale constraint behind.
        layout.removeLayoutComponent(axisBar);
        layout.removeLayoutComponent(colorBlockPanel);
        layout.removeLayoutComponent(colorBar);
        layout.removeLayoutComponent(colorBarLabelPanel);
        layout.removeLayoutComponent(plotPanel);
        layout.removeLayoutComponent(sampleGroupSlider);
        layout.removeLayoutComponent(mainPanel);

        // The axis bar starts at the top, and the plot, color bar and labels start vInsets.top
        // below it, so the scale's top lines up with the plot's top.
        layout.putConstraint(SpringLayout.NORTH, axisBar, 0,
                SpringLayout.NORTH, mainPanel);
        layout.putConstraint(SpringLayout.NORTH, plotPanel, vInsets.top,
                SpringLayout.NORTH, axisBar);
        layout.putConstraint(SpringLayout.NORTH, colorBar, vInsets.top,
                SpringLayout.NORTH, axisBar);
        layout.putConstraint(SpringLayout.NORTH, colorBarLabelPanel,
                vInsets.top, SpringLayout.NORTH, axisBar);

        // Check if preferred size of axis bar is lesser than a margin
        // from view box.
        if (axisBar.getPreferredSize().width < leftOffset) {
            // The axis bar is narrower than the left margin: the color block panel starts at the
            // panel edge and the axis bar ends leftOffset into it. For example, leftOffset 60 and
            // a bar 40 wide put the bar at 20..60 and the plot from 60.
            layout.putConstraint(SpringLayout.WEST, colorBlockPanel, 0,
                    SpringLayout.WEST, mainPanel);
            layout.putConstraint(SpringLayout.EAST, axisBar, leftOffset,
                    SpringLayout.WEST, colorBlockPanel);
            layout.putConstraint(SpringLayout.WEST, sampleGroupSlider,
                    leftOffset - SLIDER_MARGIN_ADJUSTMENT, SpringLayout.WEST,
                    colorBlockPanel);
            layout.putConstraint(SpringLayout.WEST, plotPanel, leftOffset,
                    SpringLayout.WEST, colorBlockPanel);
        } else {
            // The axis bar is wider than the margin: it starts at the panel edge, the plot starts
            // at its right edge, and the color block panel is pulled left by leftOffset so its
            // first group position meets the plot's left edge.
            layout.putConstraint(SpringLayout.WEST, axisBar, 0,
                    SpringLayout.WEST, mainPanel);
            layout.putConstraint(SpringLayout.WEST, colorBlockPanel,
                    -leftOffset, SpringLayout.EAST, axisBar);
            layout.putConstraint(SpringLayout.WEST, sampleGroupSlider,
                    -SLIDER_MARGIN_ADJUSTMENT, SpringLayout.EAST, axisBar);
            layout.putConstraint(SpringLayout.WEST, plotPanel, 0,
                    SpringLayout.EAST, axisBar);
        }

        // Bottom to top: the color block panel at the bottom, the slider above it, then the plot,
        // color bar and labels ending at the slider's top.
        layout.putConstraint(SpringLayout.SOUTH, colorBlockPanel, 0,
                SpringLayout.SOUTH, mainPanel);
        layout.putConstraint(SpringLayout.SOUTH, sampleGroupSlider, 0,
                SpringLayout.NORTH, colorBlockPanel);
        // The axis bar ends vInsets.bottom below the plot's bottom, so the bar's scale runs
        // exactly over the plot's height.
        layout.putConstraint(SpringLayout.SOUTH, axisBar, vInsets.bottom,
                SpringLayout.NORTH, sampleGroupSlider);
        layout.putConstraint(SpringLayout.SOUTH, plotPanel, 0,
                SpringLayout.NORTH, sampleGroupSlider);
        layout.putConstraint(SpringLayout.SOUTH, colorBar, 0,
                SpringLayout.NORTH, sampleGroupSlider);
        layout.putConstraint(SpringLayout.SOUTH, colorBarLabelPanel, 0,
                SpringLayout.NORTH, sampleGroupSlider);

        if (colorBar.getPreferredSize().width
                + colorBarLabelPanel.getPreferredSize().width < rightOffset) {
            // Mirror of the left side: if the color bar and its labels fit inside the right
            // margin, they sit inside it, with the labels starting rightOffset before the color
            // block panel's right edge.
            layout.putConstraint(SpringLayout.EAST, colorBlockPanel, 0,
                    SpringLayout.EAST, mainPanel);
            layout.putConstraint(SpringLayout.WEST, colorBarLabelPanel,
                    -rightOffset, SpringLayout.EAST, colorBlockPanel);
            layout.putConstraint(SpringLayout.WEST, colorBar, 0,
                    SpringLayout.EAST, colorBarLabelPanel);
        } else {
            // Otherwise the color bar is flush right, the labels sit left of it, and the color
            // block panel reaches rightOffset past the labels' left edge.
            layout.putConstraint(SpringLayout.EAST, colorBar, 0,
                    SpringLayout.EAST, mainPanel);
            layout.putConstraint(SpringLayout.EAST, colorBarLabelPanel, 0,
                    SpringLayout.WEST, colorBar);
            layout.putConstraint(SpringLayout.EAST, colorBlockPanel,
                    rightOffset, SpringLayout.WEST, colorBarLabelPanel);
        }

        // The slider runs SLIDER_MARGIN_ADJUSTMENT past the plot on both sides; for example, with
        // the plot at 60..460 on a non-Mac system the slider spans 55..465.
        layout.putConstraint(SpringLayout.EAST, sampleGroupSlider,
                -rightOffset + SLIDER_MARGIN_ADJUSTMENT, SpringLayout.EAST,
                colorBlockPanel);
        layout.putConstraint(SpringLayout.EAST, plotPanel, -rightOffset,
                SpringLayout.EAST, colorBlockPanel);

        // Uses the constraints just installed.
        super.doLayout();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint(Graphics g) {
        // Children paint first, so the selection rectangle is drawn over the plot, axis and color
        // bar.
        super.paint(g);
        if (selectingRect == null) {
            return;
        }
        Graphics2D gfx = (Graphics2D) g;
        gfx.setRenderingHints(getRenderingHints());

        gfx.setPaint(SELECTION_BOUNDS_FILL_COLOR);
        gfx.fill(selectingRect);

        gfx.setPaint(SELECTION_BOUNDS_LINE_COLOR);
        gfx.draw(selectingRect);

        gfx.dispose();
    }

    /**
     * Four read-only auto bindings take the series manager's selected series and its sample signal
     * map, selected measurement list and selected dataset, and push them into the matching setters
     * whenever they change.
     */
    private void bind() {
        BindingGroup bindingGroup = new BindingGroup();

        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();

        // bind series
        AutoBinding.UpdateStrategy readOnlyStrategy = AutoBinding.UpdateStrategy.READ;
        // The nested paths ("selectedElement.sampleSignalMap" and so on) also update when a
        // different series becomes selected, not just when the property changes on the same
        // series.
        Property<ISeriesManager, ISeries> sourceSeriesProperty = BeanProperty
                .create("selectedElement");
        Property<LineGraphPanel, ISeries> targetSeriesProperty = BeanProperty
                .create(SERIES_PROPERTY);
        Binding<ISeriesManager, ISeries, LineGraphPanel, ISeries> seriesBinding = Bindings
                .createAutoBinding(readOnlyStrategy, seriesManager,
                        sourceSeriesProperty, this, targetSeriesProperty);
        bindingGroup.addBinding(seriesBinding);

        // bind sample signal map
        Property<ISeriesManager, ISampleSignalMap> sourceSampleDataMapProperty = BeanProperty
            .create("selectedElement.sampleSignalMap");
        Property<LineGraphPanel, ISampleSignalMap> targetSampleDataMapProperty = BeanProperty
                .create(SAMPLE_SIGNAL_MAP_PROPERTY);
        Binding<ISeriesManager, ISampleSignalMap, LineGraphPanel, ISampleSignalMap> sampleDataMapBinding = Bindings
                .createAutoBinding(readOnlyStrategy, seriesManager,
                        sourceSampleDataMapProperty, this,
                        targetSampleDataMapProperty);
        bindingGroup.addBinding(sampleDataMapBinding);

        // bind measurement list
        Property<ISeriesManager, IMeasurementList> sourceMeasurementListProperty = BeanProperty
                .create("selectedElement.selectedMeasurementList");
        Property<LineGraphPanel, DefaultMeasurementList> targetMeasurementListProperty = BeanProperty
                .create(MEASUREMENT_LIST_PROPERTY);
        Binding<ISeriesManager, IMeasurementList, LineGraphPanel, DefaultMeasurementList> measurementListBinding = Bindings
                .createAutoBinding(readOnlyStrategy, seriesManager,
                        sourceMeasurementListProperty, this,
                        targetMeasurementListProperty);
        bindingGroup.addBinding(measurementListBinding);

        // bind selected dataset
        Property<ISeriesManager, IDataset> sourceDatasetProperty = BeanProperty
                .create("selectedElement.selectedDataset");
        Property<LineGraphPanel, IDataset> targetDatasetProperty = BeanProperty
                .create(DATASET_PROPERTY);
        Binding<ISeriesManager, IDataset, LineGraphPanel, IDataset> datasetBinding = Bindings
                .createAutoBinding(readOnlyStrategy, seriesManager,
                        sourceDatasetProperty, this, targetDatasetProperty);
        bindingGroup.addBinding(datasetBinding);

        bindingGroup.bind();
    }

    /**
     * All of these must hold before lines can be drawn: a series with a sample signal map, a
     * selected measurement list, a dataset with at least one group and one sample, an axis model,
     * and a range computed by calculateAverages.
     */
    private boolean isPaintable() {
        if (series == null)
            return false;
        if (series.getSampleSignalMap() == null)
            return false;
        if (series.getSelectedMeasurementList() == null)
            return false;

        IDataset dataset = series.getSelectedDataset();
        if (dataset == null)
            return false;
        if (dataset.getSampleGroups().length == 0)
            return false;
        if (dataset.getSamples().length == 0)
            return false;
        if (axisModel == null)
            return false;
        if (minMaxRange == null)
            return false;

        return true;
    }

    /**
     * Recalculates the averages and rebuilds the axis model from the given
     * model, or from the series if it is null.
     */
    private void calculateAverages(SignalAxisModel originalModel) {
        // The checks mirror isPaintable without the axis and range, which this method produces
        // itself; any missing input returns with the old averages left in place.
        if (series == null)
            return;

        IMeasurementList measurementList = getMeasurementList();
        if (measurementList == null)
            return;

        IDataset dataset = series.getSelectedDataset();
        if (dataset == null)
            return;

        ISampleGroup[] sampleGroups = dataset.getSampleGroups();
        if (sampleGroups == null || sampleGroups.length == 0)
            return;

        if (dataset.getSamples().length == 0)
            return;

        if (getSignalKind() == null)
            return;

        // Off screen, the flag makes the next PlotPanel paint rebuild, because paintLines returns
        // without work while not showing.
        if (!isShowing()) {
            modifiedOnBackground = true;
        }

        StopWatch sw = new StopWatch();
        sw.start();

        // cancel paint tasks

        if (linePaintWorker != null && !linePaintWorker.isDone()) {
            linePaintWorker.cancel(true);
        }

        linePaintWorker = null;

        if (selectedLinePaintWorker != null
                && !selectedLinePaintWorker.isDone()) {
            selectedLinePaintWorker.cancel(true);
        }

        selectedLinePaintWorker = null;

        if (activeLinePaintWorker != null && !activeLinePaintWorker.isDone()) {
            activeLinePaintWorker.cancel(true);
        }

        activeLinePaintWorker = null;

        // clear collected values

        if (this.averageMap != null) {
            this.averageMap.clear();
        }
        // The range is cleared so isPaintable reports false until it is computed again below.
        minMaxRange = null;
        if (this.fullLineMap != null) {
            this.fullLineMap.clear();
        }
        if (this.uniqueLineMap != null) {
            this.uniqueLineMap.clear();
        }

        ISampleSignalMap sampleSignalMap = getSampleSignalMap();

        int sampleGroupCount = sampleGroups.length;
        // Filled locally and copied into the shared map in one putAll, so paint tasks never see a
        // half-filled array.
        Map<String, float[]> averageMap = new ConcurrentHashMap<String, float[]>();

        // calculate min-max range
        float min = Float.MAX_VALUE;
        // The start values are sentinels; if they are still in place after the loop, no finite
        // average was found.
        float max = -Float.MAX_VALUE;

        // A given model decides log scale for previews; otherwise the series' stored axis for the
        // current kind decides it.
        boolean logScale = originalModel == null ? series.getSignalAxisMap().getAxis(getSignalKind()).isLog() : originalModel.isLog();

        for (IMeasurement measurement : measurementList) {
            String measurementID = measurement.getID();

            // One slot per sample group, in the order of dataset.getSampleGroups(), which matches
            // the order the line builders walk.
            float[] averages = new float[sampleGroupCount];
            averageMap.put(measurementID, averages);

            for (int i = 0; i < sampleGroupCount; ++i) {
                // A new Mean per group and measurement; samples with no signal or a NaN value add
                // nothing.
                Mean mean = new Mean();
                for (ISample sample : sampleGroups[i].getSamples()) {
                    ISignal signal = sampleSignalMap.getSignal(
                            sample.getID(), measurementID);
                    if (null != signal) {
                        float value = Float.NaN;

                        // Only the field for the current signal kind is read; a kind not handled
                        // here throws instead of averaging nothing.
                        switch (getSignalKind()) {
                        case PROCESSED_SIGNAL:
                            value = signal.getProcessedSignal();
                            break;
                        case CH1_RAW_SIGNAL:
                            value = signal.getCh1RawSignal();
                            break;
                        case CH2_RAW_SIGNAL:
                            value = signal.getCh2RawSignal();
                            break;
                        case CH1_RESERVED:
                            value = signal.getCh1Reserved();
                            break;
                        case CH2_RESERVED:
                            value = signal.getCh2Reserved();
                            break;
                        default:
                            throw new IllegalStateException(
                                    "Unknown SignalKind: " + getSignalKind());
                        }

                        if (!Float.isNaN(value)) {
                            mean.increment(value);
                        }
                    }
                }

                // For example, a group with values 2, NaN and 4 averages to 3, and a group whose
                // samples are all missing or NaN gets NaN and later breaks the line at that point.
                if (mean.getN() == 0) {
                    averages[i] = Float.NaN;
                } else {
                    float average = (float) mean.getResult();
                    // On a log axis a non-positive mean cannot be placed, so it becomes NaN and is
                    // left out of the range; for example, a mean of -1 breaks the line and does
                    // not lower min.
                    if (logScale && Float.compare(average, 0) <= 0) {
                        averages[i] = Float.NaN;
                    } else {
                        averages[i] = average;

                        min = Math.min(min, average);
                        max = Math.max(max, average);
                    }
                }
            }
        }

        // With no finite averages at all, the range defaults to 1..100 so the axis still has valid
        // bounds.
        if (Float.compare(min, Float.MAX_VALUE) == 0
                || Float.compare(max, -Float.MAX_VALUE) == 0) {
            min = 1f;
            max = 100f;
        }

        this.averageMap.putAll(averageMap);

        // Must be set before the axis model is built below, because createAxisModel reads it for
        // data-driven bounds.
        minMaxRange = new FloatRange(min, max);

        // Logs the time taken for averaging alone, from the stopwatch started above.
        LOGGER.finest("task finished successfully in " + sw.getTime() + "ms.");

        {
            // update axis model
            setAxisModel(originalModel == null ? createAxisModel(series,
                    getSignalKind()) : createAxisModel(originalModel));

            // The color range comes from the series for the current kind; setColorRange also
            // starts a paint that reuses the old lines, which the rebuild below then cancels.
            IColorRange colorRange = series.getSignalColorRangeMap()
                    .getColorRange(getSignalKind());
            setColorRange(colorRange);
        }

        // repaint process is called once here,
        // but internally another background worker will be executed.
        paintLines(false, true);
    }

    /**
     * Recalculates the averages and rebuilds the axis model from the series.
     */
    private void calculateAverages() {
        calculateAverages(null);
    }

    /**
     * Rectangle2D.intersects never reports a hit for a zero-width or zero-height rectangle, so a
     * degenerate rectangle is treated as the segment along its diagonal. For example, a horizontal
     * drag from (10,50) to (90,50) gives an 80x0 rectangle tested as a line.
     */
    private boolean intersects(Rectangle2D r1, Rectangle2D r2) {
        if (r1.isEmpty()) {
            Line2D l1 = new Line2D.Double(r1.getMinX(), r1.getMinY(), r1
                    .getMaxX(), r1.getMaxY());
            if (r2.isEmpty()) {
                Line2D l2 = new Line2D.Double(r2.getMinX(), r2.getMinY(), r2
                        .getMaxX(), r2.getMaxY());
                return l1.intersectsLine(l2);
            }

            return l1.intersects(r2);
        }

        if (r2.isEmpty()) {
            Line2D l2 = new Line2D.Double(r2.getMinX(), r2.getMinY(), r2
                    .getMaxX(), r2.getMaxY());
            return l2.intersects(r1);
        }

        return r1.intersects(r2);
    }

    /**
     * Copies every tick, scope and flag setting of both the log and linear submodels. When a
     * bound's used flag is set, that bound is replaced with the data range; for example, linear
     * 0..10 with maxUsed and data 0.5..42 becomes 0..42. minMaxRange must be non-null.
     */
    private SignalAxisModel createAxisModel(SignalAxisModel original) {
        LogAxisModel logModel = original.getLogModel();
        float max = logModel.getMax();
        float min = logModel.getMin();
        boolean maxUsed = logModel.isMaxUsed();
        boolean minUsed = logModel.isMinUsed();

        if (maxUsed) {
            max = minMaxRange.getMaximumFloat();
        }

        if (minUsed) {
            min = minMaxRange.getMinimumFloat();
        }

        LogAxisModel.Builder logBuilder = new LogAxisModel.Builder(
                new FloatRange(min, max));
        logBuilder.majorTicksInterval(logModel.getMajorTicksInterval());
        logBuilder.maxUsed(logModel.isMaxUsed());
        logBuilder.minorTicksEnabled(logModel.isMinorTicksEnabled());
        logBuilder.minorTicksInterval(logModel.getMinorTicksInterval());
        logBuilder.minUsed(logModel.isMinUsed());
        logBuilder.scope(logModel.getScope());
        LogAxisModel newLogModel = logBuilder.build();

        LinearAxisModel linearModel = original.getLinearModel();
        max = linearModel.getMax();
        min = linearModel.getMin();
        maxUsed = linearModel.isMaxUsed();
        minUsed = linearModel.isMinUsed();

        if (maxUsed) {
            max = minMaxRange.getMaximumFloat();
        }

        if (minUsed) {
            min = minMaxRange.getMinimumFloat();
        }

        LinearAxisModel.Builder linearBuilder = new LinearAxisModel.Builder(
                new FloatRange(min, max));
        linearBuilder.majorTicksInterval(linearModel.getMajorTicksInterval());
        linearBuilder.maxUsed(linearModel.isMaxUsed());
        linearBuilder.minorTicksEnabled(linearModel.isMinorTicksEnabled());
        linearBuilder.minorTicksInterval(linearModel.getMinorTicksInterval());
        linearBuilder.minUsed(linearModel.isMinUsed());
        linearBuilder.scope(linearModel.getScope());
        LinearAxisModel newLinearModel = linearBuilder.build();

        // The log or linear choice, title and subtitle are kept from the original.
        return new SignalAxisModel(newLinearModel, newLogModel,
                original.isLog(), original.getTitle(), original.getSubTitle());
    }

    /**
     * Builds the model from the series' stored axis for the given kind, with the same data-driven
     * bounds.
     */
    private SignalAxisModel createAxisModel(ISeries series,
            SignalKind signalKind) {
        return createAxisModel(series.getSignalAxisMap().getAxis(signalKind));
    }

    /**
     * Guard order: not showing or not paintable returns silently, and so does a plot with no area.
     * Otherwise all three workers are cancelled, because a new base paint also redraws the
     * selected and active layers. delay makes the worker wait a second first; needToRebuildLineMap
     * chooses between new and reused segments.
     */
    private void paintLines(boolean delay, boolean needToRebuildLineMap) {
        if (!isShowing() || !isPaintable()) {
            return;
        }

        if (plotPanel.getWidth() <= 0 || plotPanel.getHeight() <= 0) {
            return;
        }

        // The old base worker is not nulled here because the field is replaced right after.
        if (linePaintWorker != null && !linePaintWorker.isDone()) {
            linePaintWorker.cancel(true);
        }

        if (selectedLinePaintWorker != null
                && !selectedLinePaintWorker.isDone()) {
            selectedLinePaintWorker.cancel(true);
        }
        selectedLinePaintWorker = null;

        if (activeLinePaintWorker != null && !activeLinePaintWorker.isDone()) {
            activeLinePaintWorker.cancel(true);
        }
        activeLinePaintWorker = null;

        linePaintWorker = new LinePaintWorker(delay, needToRebuildLineMap);

        linePaintWorker.execute();
    }

    /**
     * Redraws only the selected layer from the current fullLineMap, so it shows the segments of
     * the last finished base paint.
     */
    private void paintSelectedLines() {
        if (!isShowing() || !isPaintable()) {
            return;
        }

        if (plotPanel.getWidth() <= 0 || plotPanel.getHeight() <= 0) {
            return;
        }

        if (selectedLinePaintWorker != null
                && !selectedLinePaintWorker.isDone()) {
            selectedLinePaintWorker.cancel(true);
        }

        selectedLinePaintWorker = new SelectedLinePaintWorker();
        selectedLinePaintWorker.execute();
    }

    /**
     * Redraws only the active layer; like paintSelectedLines, it cancels only its own kind of
     * worker.
     */
    private void paintActiveLines() {
        if (!isShowing() || !isPaintable()) {
            return;
        }

        if (plotPanel.getWidth() <= 0 || plotPanel.getHeight() <= 0) {
            return;
        }

        if (activeLinePaintWorker != null && !activeLinePaintWorker.isDone()) {
            activeLinePaintWorker.cancel(true);
        }

        activeLinePaintWorker = new ActiveLinePaintWorker();
        activeLinePaintWorker.execute();
    }

    /**
     * Opens the axis editor for every offered signal kind and applies previews live. On OK it
     * stores all models, saving only the changed ones; on cancel it restores the starting kind and
     * axis.
     */
    private void showAxisWindow() {
        // look up initial values
        Map<SignalKind, SignalAxisModel> oldModels = new HashMap<SignalKind, SignalAxisModel>();

        SignalAxisMap sam = series.getSignalAxisMap();
        SignalColorRangeMap scm = series.getSignalColorRangeMap();

        // Takes a snapshot of the stored axis for every kind in the combo box, so changes can be
        // detected and reverted later.
        for (int i = 0; i < signalKindComboBox.getItemCount(); ++i) {
            SignalKind signal = (SignalKind) signalKindComboBox.getItemAt(i);
            oldModels.put(signal, sam.getAxis(signal));
        }

        SignalKind oldSignal = getSignalKind();

        SignalAxisEditor editor = new SignalAxisEditor(oldSignal, oldModels);

        // Each preview switches the kind, and recomputes only when the previewed axis differs from
        // the shown one.
        ActionListener previewListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SignalAxisEditor editor = (SignalAxisEditor) e.getSource();

                Map<SignalKind, SignalAxisModel> previewModels = editor
                        .getModels();
                SignalKind previewSignal = editor.getSelectedSignal();

                // set signal kind
                setSignalKind(previewSignal);

                SignalAxisModel previewModel = previewModels.get(previewSignal);

                if (!previewModel.equals(getAxisModel())) {
                    setAxisModel(previewModel);
                    calculateAverages(previewModel);
                }
            }
        };

        editor.addPreviewActionListener(previewListener);

        // showDialog returns the chosen option, so everything after it runs once the dialog is
        // closed.
        if (editor.showDialog(axisBar, SwingConstants.WEST) == JOptionPane.OK_OPTION) {
            SignalKind newSignal = editor.getSelectedSignal();

            // set signal kind
            setSignalKind(newSignal);

            Map<SignalKind, SignalAxisModel> models = editor.getModels();

            for (Map.Entry<SignalKind, SignalAxisModel> entry : models
                    .entrySet()) {
                SignalKind s = entry.getKey();
                SignalAxisModel m = entry.getValue();

                // Every model is stored, but only changed ones are saved and have their color
                // range scale switched to log or linear to match the axis.
                sam.setAxis(s, m);

                if (!oldModels.get(s).equals(m)) {
                    // signal is required to update axis model
                    sam.save(s);

                    // signal is required to update color range.
                    scm.getColorRange(s).setScaleType(
                            m.isLog() ? ScaleType.LOG : ScaleType.LINEAR);
                }
            }

            // create the axis model first to compare it with the current one
            SignalAxisModel newModel = createAxisModel(series, newSignal);
            // createAxisModel fills data-driven bounds from the current range, so the comparison
            // is between like-built models and skips a recompute when nothing changed.
            if (!newModel.equals(getAxisModel())) {
                setAxisModel(newModel);
                calculateAverages(newModel);
            }
        } else {
            // Cancel undoes previews: the original kind is restored and the axis is rebuilt from
            // the stored (unchanged) model.
            setSignalKind(oldSignal);
            SignalAxisModel oldModel = createAxisModel(series, oldSignal);
            if (!oldModel.equals(getAxisModel())) {
                setAxisModel(oldModel);
                calculateAverages(oldModel);
            }
        }

        // Removed so the editor no longer reaches this panel after the dialog.
        editor.removePreviewActionListener(previewListener);
    }

    /**
     * Needs an axis model because the editor receives the axis scope bounds; without one the
     * dialog is not shown.
     */
    private void showColorWindow() {
        SignalAxisModel axisModel = getAxisModel();
        if (axisModel == null) {
            return;
        }

        IColorRange oldModel = getColorRange();
        ColorBarEditor editor = new ColorBarEditor(getSignalKind(), oldModel,
                axisModel.getScopeMin(), axisModel.getScopeMax());

        ActionListener previewListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ColorBarEditor editor = (ColorBarEditor) e.getSource();

                IColorRange previewModel = editor.getModel();

                // Previews only repaint when the color range actually differs from the one shown.
                if (!previewModel.equals(getColorRange())) {
                    setColorRange(editor.getModel());
                    paintLines(false, false);
                }
            }
        };

        editor.addPreviewActionListener(previewListener);

        if (editor.showDialog(colorBar, SwingConstants.EAST) == JOptionPane.OK_OPTION) {
            IColorRange newModel = editor.getModel();
            SignalKind signal = getSignalKind();

            SignalColorRangeMap scrm = series.getSignalColorRangeMap();

            // The new range is stored even when equal to the old one, but it is saved and
            // repainted only when it changed.
            scrm.setColorRange(signal, newModel);
            if (!oldModel.equals(newModel)) {
                scrm.save(signal);

                setColorRange(newModel);
                paintLines(false, false);
            }
        } else {
            // Cancel restores the range that was shown before the first preview.
            if (!oldModel.equals(getColorRange())) {
                setColorRange(oldModel);
                paintLines(false, false);
            }
        }

        editor.removePreviewActionListener(previewListener);
    }

    /**
     * Gathers every input that shapes the base image (data, group index, signal kind, axis,
     * colors, plot size, rendering hints and rendering mode) into the key under which
     * ImageCacheStore keeps and finds base images.
     */
    private UniqueKey createUniqueKey() {
        return new UniqueKey(getSampleSignalMap(), getMeasurementList(),
                getDataset(), selectedSampleGroupIndex, getSignalKind(),
                getAxisModel(), getColorRange(),
                plotPanel.getSize(), getRenderingHints(),
                SubioPlatform.getInstance().getPreferenceManager()
                    .getPlatformPreference().getRenderingMode());
    }

    /**
     * The platform preference must be a PlatformPreferenceImpl; any other implementation makes
     * this cast throw.
     */
    private Map<RenderingHints.Key,Object> getRenderingHints() {
        PlatformPreferenceImpl pref = (PlatformPreferenceImpl)
            SubioPlatform.getInstance().getPreferenceManager().getPlatformPreference();
        return pref.getRenderingHints();
    }

    /**
     * Paints the three cached layers stretched over the inner area; an image rendered at an older
     * size is scaled until the next paint finishes.
     */
    private class PlotPanel extends JPanel {
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            // The inner area excludes insets, which is the same area the workers measure when
            // sizing images.
            Insets insets = getInsets();
            int left = insets.left;
            int top = insets.top;
            int width = getWidth() - left - insets.right;
            int height = getHeight() - top - insets.bottom;

            Graphics2D gfx = (Graphics2D) g;
            gfx.setRenderingHints(getRenderingHints());

            // Layer order is base, then selected, then active, so the active line stays on top.
            if (cachedImage != null) {
                gfx.drawImage(cachedImage, left, top, width, height, this);
            }

            if (cachedSelectedImage != null) {
                gfx.drawImage(cachedSelectedImage, left, top, width, height,
                        this);
            }

            if (cachedActiveImage != null) {
                gfx.drawImage(cachedActiveImage, left, top, width, height, this);
            }

            // The flag is cleared before paintLines so the repaint at the end of that worker does
            // not start yet another rebuild.
            if (modifiedOnBackground) {
                modifiedOnBackground = false;
                paintLines(false, true);
            }
        }
    }

    /**
     * Three small right-aligned labels for the upper, anchor and lower values of the color range,
     * filled by setColorRange.
     */
    private static class ColorBarLabelPanel extends JPanel {
        private final JLabel centerLabel;
        private final JLabel lowerLabel;
        private final JLabel upperLabel;

        public ColorBarLabelPanel() {
            setLayout(new BorderLayout());
            setOpaque(false);
            setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

            // label setups

            add(upperLabel = new JLabel(), BorderLayout.NORTH);
            add(centerLabel = new JLabel(), BorderLayout.CENTER);
            add(lowerLabel = new JLabel(), BorderLayout.SOUTH);

            for (JLabel label : new JLabel[] { upperLabel, centerLabel,
                    lowerLabel }) {
                label.setFont(label.getFont().deriveFont(10f));
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            }
        }
    }

    /**
     * Renders the base layer, and also the selected and active layers, from a snapshot taken on
     * the calling thread. The two flags choose one of four paths: new or reused segments, and new
     * or stored base image. Results reach the panel only in done.
     */
    private class LinePaintWorker extends SwingWorker<PaintResult, Void> {
        private ISeries series;

        private IDataset dataset;

        /**
         * Copy of the panel's group index taken at construction, so a slider move during the work
         * cannot mix colors from two groups.
         */
        private final int selectedSampleGroupIndex;

        private final SignalKind signalKind;

        private final int width;

        private final int height;

        private GraphicsConfiguration config;

        private SignalAxisModel axisModel;

        private IColorRange colorRange;

        /**
         * The panel's own averageMap instance, not a copy; it is used for the drawing order.
         */
        private Map<String, float[]> originalAverageMap;

        private BufferedImage storedImage;

        private StopWatch sw;

        /**
         * Set only when segments are reused; it is the panel's fullLineMap at construction.
         */
        private MultiLineMap originalFullLineMap;

        /**
         * Reused segments re-sorted for the current group and color anchor, so drawing order
         * follows the new colors.
         */
        private Map<String, Set<Line2D>> originalUniqueLineMap;

        /**
         * When true, doInBackground sleeps one second first; a cancel during that sleep interrupts
         * it before any work is done.
         */
        private boolean delay = false;

        private boolean needToRebuildLineMap;

        /**
         * Fixed at construction, so done stores the image under the inputs it was rendered from.
         */
        private final UniqueKey uniqueKey;

        /**
         * Runs on the thread that calls paintLines. It reads panel state, sizes and the graphics
         * configuration before the background thread starts.
         */
        public LinePaintWorker(boolean delay, boolean needToRebuildLineMap) {
            sw = new StopWatch();
            sw.start();

            this.delay = delay;
            this.needToRebuildLineMap = needToRebuildLineMap;

            series = getSeries();
            dataset = getDataset();
            selectedSampleGroupIndex = LineGraphPanel.this.selectedSampleGroupIndex;
            signalKind = getSignalKind();
            originalAverageMap = LineGraphPanel.this.averageMap;
            axisModel = getAxisModel();
            // Color range is read from the series for the captured kind, not from the color bar,
            // so a preview range set only on the color bar is not used here.
            colorRange = series.getSignalColorRangeMap().getColorRange(
                    signalKind);

            Insets insets = plotPanel.getInsets();

            // Width and height are the plot's inner size and must be positive for
            // createEmptyImage; paintLines checks only the outer size.
            width = plotPanel.getWidth() - insets.left - insets.right;
            height = plotPanel.getHeight() - insets.top - insets.bottom;

            // Null when the plot is not displayable; images then come back null.
            config = plotPanel.getGraphicsConfiguration();

            uniqueKey = createUniqueKey();
            // If a base image is already stored under this key, it is reused and only segments and
            // overlays are redone.
            boolean imageIsStored = ImageCacheStore.getDefaultStore().keyExists(
                    uniqueKey);

            if (!needToRebuildLineMap) {
                originalFullLineMap = LineGraphPanel.this.fullLineMap;
                // TreeMap ordered ascending by distance from the color anchor at the captured
                // group; every key must exist in averageMap, which holds because the segments were
                // built from it.
                originalUniqueLineMap = new TreeMap<String, Set<Line2D>>(
                        new SignalValueAscComparator(originalAverageMap,
                                selectedSampleGroupIndex, colorRange));
                originalUniqueLineMap.putAll(LineGraphPanel.this.uniqueLineMap);
            }

            if (imageIsStored) {
                storedImage = (BufferedImage) ImageCacheStore.getDefaultStore()
                        .get(uniqueKey);
            }

            // Gives the plot an immediate grid-only background while the real image is being
            // built.
            if (0 < width && 0 < height && cachedImage == null) {
                // create initializing empty image on current thread.
                cachedImage = createEmptyImage();
            }

            // The interceptor is hidden again in done, whether the work finished, failed or was
            // cancelled.
            FrameworkComponentUtilities.showMouseInterceptor(plotPanel);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected PaintResult doInBackground() throws Exception {
            if (delay) {
                try {
                    // Used for resizes: each new resize cancels the sleeping worker, so only the
                    // last size in a burst is rendered.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LOGGER.finest(e.getMessage());
                    throw e;
                }
            }

            // Rebuild plus no stored image computes everything; rebuild plus stored image only
            // recomputes segments; reuse plus no stored image re-renders known segments; reuse
            // plus stored image only redraws overlays.
            if (needToRebuildLineMap) {
                if (storedImage == null) {
                    return calculateLinesAndCreateImage();
                }

                return calculateLinesAndReuseImage();
            }

            if (storedImage == null) {
                return reuseLinesAndCreateImage();
            }

            return reuseLinesAndReuseImage();
        }

        /**
         * Sorts measurements by distance from the color anchor, turns averages into rounded
         * segments (full and deduplicated), reverses the deduplicated order so the farthest lines
         * are drawn last, and renders them in parallel chunks. The selected and active layers are
         * rendered alongside.
         */
        private PaintResult calculateLinesAndCreateImage() throws Exception {
            // Reversed order puts the measurement farthest from the anchor first, so it claims
            // shared segments during deduplication; NaN references sort last.
            Map<String, float[]> averageMap = new TreeMap<String, float[]>(
                    Collections
                            .reverseOrder(new SignalValueAscComparator(
                                    originalAverageMap, selectedSampleGroupIndex,
                                    colorRange)));

            int cancelCounter = 0;
            for (Map.Entry<String, float[]> entry : originalAverageMap.entrySet()) {
                // background
                if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                    if (isCancelled()) {
                        InterruptedException e = new InterruptedException(
                                "Paint worker was canceled in " + sw.getTime()
                                        + " ms on creating sorted map.");
                        LOGGER.finest(e.getMessage());
                        throw e;
                    }
                }

                averageMap.put(entry.getKey(), entry.getValue());
            }

            LinkedMultiLineMap slimLineMap = new LinkedMultiLineMap();
            MultiLineMap fatLineMap = new MultiLineMap();
            // Groups split into blocks; lines are drawn only within a block, so they break between
            // blocks.
            ISampleGroup[][] separateBlocks = dataset
                    .splitSampleGroupsByParameters();
            // Positions run over all groups across blocks: with 5 groups span is 4, and index 2
            // lands at half the width.
            float span = dataset.getSampleGroups().length - 1;
            // Carried across measurements and blocks, but the j != 0 test below skips any segment
            // whose start belongs to an earlier measurement or block.
            float previousValue = Float.NaN;

            cancelCounter = 0;
            // Keyed on rounded coordinates: the first measurement (the farthest from the anchor)
            // to produce a segment keeps it in the deduplicated map, and later identical segments
            // are only added to the full map.
            Set<ShortLine> uniquenessGuardian = new HashSet<ShortLine>();
            for (Map.Entry<String, float[]> entry : averageMap.entrySet()) {
                String measurementID = entry.getKey();
                float[] averages = entry.getValue();

                // index runs across all blocks, matching the averages array, while j restarts in
                // each block.
                int index = 0;
                for (ISampleGroup[] sampleGroups : separateBlocks) {
                    for (int j = 0; j < sampleGroups.length; ++j) {
                        // background
                        if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                            if (isCancelled()) {
                                InterruptedException e = new InterruptedException(
                                        "Paint worker was canceled in "
                                                + sw.getTime()
                                                + " ms in calculating line locations.");
                                LOGGER.finest(e.getMessage());
                                throw e;
                            }
                        }

                        float value = averages[index];

                        // draw line if both values are not NaN
                        if (j != 0) {
                            if (!Float.isNaN(value)
                                    && !Float.isNaN(previousValue)) {
                                // For example, width 400 and span 4 give x1 = 100 and x2 = 200 for
                                // index 2.
                                float x1 = width * (index - 1) / span;
                                float x2 = width * index / span;
                                // Locations are measured from the bottom: height 300 with a
                                // location of 0.25 gives y = 225.
                                float y1 = height * (1 - axisModel
                                        .valueToLocation(previousValue));
                                float y2 = height * (1 - axisModel
                                        .valueToLocation(value));

                                // An axis that cannot place a value (for example a log axis and a
                                // non-positive value) gives NaN, and that segment is skipped.
                                if (!Float.isNaN(x1) && !Float.isNaN(x2)
                                        && !Float.isNaN(y1) && !Float.isNaN(y2)) {
                                    ShortLine line = new ShortLine(x1, y1, x2, y2);

                                    if (uniquenessGuardian.add(line)) {
                                        slimLineMap.put(measurementID, line);
                                    }

                                    // Every segment goes into the full map, even one already
                                    // claimed, so hit tests and selection highlights see whole
                                    // lines.
                                    fatLineMap.put(measurementID, line);
                                }
                            }
                        }

                        ++index;
                        previousValue = value;
                    }
                }
            }

            if (isCancelled()) {
                InterruptedException e = new InterruptedException(
                        "Paint worker was canceled in " + sw.getTime()
                                + " ms after calculating line locations.");
                LOGGER.finest(e.getMessage());
                throw e;
            }

            // No drawable segments: the result is an empty grid image and no overlays, which also
            // avoids a zero-sized thread pool.
            if (slimLineMap.isEmpty()) {
                return new PaintResult(fatLineMap, slimLineMap,
                        createEmptyImage(), null, null);
            }

            List<Map.Entry<String, Set<Line2D>>> lineList = new ArrayList<Map.Entry<String, Set<Line2D>>>(
                    slimLineMap.entrySet());
            // After reversing, the order is nearest to the anchor first and farthest last; drawing
            // follows this order, so the farthest lines end up on top.
            Collections.reverse(lineList);
            slimLineMap.clear();

            cancelCounter = 0;
            for (Map.Entry<String, Set<Line2D>> entry : lineList) {
                // background
                if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                    if (isCancelled()) {
                        InterruptedException e = new InterruptedException(
                                "Paint worker was canceled in " + sw.getTime()
                                        + " ms on creating sorted map.");
                        LOGGER.finest(e.getMessage());
                        throw e;
                    }
                }

                slimLineMap.put(entry.getKey(), entry.getValue());
            }

            int mapSize = slimLineMap.size();

            // One chunk per thread, never more chunks than measurements; for example, 3
            // measurements use 3 threads even with 8 allowed.
            int threadCount = Math.min(mapSize, THREAD_COUNT);
            int latchCount = threadCount;

            MeasurementSelectionModel selectionModel = series
                    .getMeasurementSelectionModel();

            // The latch counts every chunk task, plus one each for the selected and active tasks
            // when those are drawn.
            boolean drawSelected = !selectionModel.isSelectionEmpty();
            if (drawSelected) {
                latchCount++;
            }

            boolean drawActive = selectionModel.getActiveMeasurementID() != null;
            if (drawActive) {
                latchCount++;
            }

            ExecutorService service = Executors.newFixedThreadPool(threadCount);

            // wait for all paint threads
            CountDownLatch latch = new CountDownLatch(latchCount);

            // Exactly threadCount chunks are created by the loop below, so the array fills
            // completely.
            Future<BufferedImage>[] futures = new Future[threadCount];

            // Splits entries as evenly as possible: 10 entries over 4 chunks gives 3, 3, 2 and 2,
            // with the residue spread over the first chunks.
            int eachSize = mapSize / threadCount;
            int residue = mapSize % threadCount;

            int entryIndex = 0;
            int taskIndex = 0;

            Map<String, Set<Line2D>> subMap = new LinkedMultiLineMap();
            cancelCounter = 0;
            for (Map.Entry<String, Set<Line2D>> entry : slimLineMap.entrySet()) {
                // background
                if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                    if (isCancelled()) {
                        InterruptedException e = new InterruptedException(
                                "Paint worker was canceled in " + sw.getTime()
                                        + " ms in creating tasks.");
                        LOGGER.finest(e.getMessage());
                        service.shutdown();
                        throw e;
                    }
                }

                // When the current chunk reaches its size, it is submitted and a new one is
                // started with this entry.
                if (entryIndex == eachSize + (taskIndex < residue ? 1 : 0)) {
                    if (subMap != null) {
                        PaintLinesTask task = new PaintLinesTask(subMap,
                                colorRange, averageMap, selectedSampleGroupIndex,
                                config, width, height, latch);
                        futures[taskIndex++] = service
                                .submit(task);
                    }

                    subMap = new LinkedMultiLineMap();
                    entryIndex = 0;
                }

                subMap.put(entry.getKey(), entry.getValue());
                ++entryIndex;
            }

            // The chunk being filled when the loop ends is the last one.
            if (subMap != null) {
                PaintLinesTask task = new PaintLinesTask(subMap, colorRange,
                        averageMap, selectedSampleGroupIndex, config, width,
                        height, latch);
                futures[taskIndex++] = service
                        .submit(task);
            }

            Future<BufferedImage> selectedFuture = null;
            if (drawSelected) {
                // Overlays use the full segment map, so a selected line is complete even where its
                // segments were deduplicated away.
                PaintSelectedLinesTask task = new PaintSelectedLinesTask(series,
                        fatLineMap, config, width, height, latch);
                selectedFuture = service.submit(task);
            }

            Future<BufferedImage> activeFuture = null;
            if (drawActive) {
                PaintActiveLinesTask task = new PaintActiveLinesTask(series,
                        fatLineMap, config, width, height, latch);
                activeFuture = service.submit(task);
            }

            try {
                // Waits for all tasks, because each counts down in its finally block even when it
                // returns null or fails.
                latch.await();
            } catch (InterruptedException e) {
                InterruptedException e1 = new InterruptedException(
                        "Paint worker was canceled in " + sw.getTime()
                                + " ms in awaiting latch.");
                LOGGER.finest(e1.getMessage());
                throw e1;
            } finally {
                // shutdown lets submitted tasks finish but accepts no new ones; the threads end
                // once idle.
                service.shutdown();
            }

            // Starts from background and grid; chunk images are composited over it in submission
            // order.
            BufferedImage baseImage = createEmptyImage();
            Graphics2D gfx = baseImage.createGraphics();
            gfx.setRenderingHints(getRenderingHints());

            try {
                // Chunk order matches drawing order, so later chunks (farther from the anchor)
                // cover earlier ones.
                for (int i = 0; i < futures.length; ++i) {
                    if (isCancelled()) {
                        InterruptedException e = new InterruptedException(
                                "Paint worker was canceled in " + sw.getTime()
                                        + " ms in drawing images.");
                        LOGGER.finest(e.getMessage());
                        throw e;
                    }

                    BufferedImage image = futures[i].get();

                    // Grid lines are drawn over each chunk's lines before compositing, so the grid
                    // stays visible above every chunk.
                    paintGrids(image.createGraphics());
                    gfx.drawImage(image, 0, 0, null);
                    image.flush();
                }
            } catch (InterruptedException e) {
                InterruptedException e1 = new InterruptedException(
                        "Paint worker was canceled in " + sw.getTime()
                                + " ms in drawing images(2).");
                LOGGER.finest(e1.getMessage());
                throw e1;
            } catch (ExecutionException e) {
                throw e;
            } finally {
                gfx.dispose();
            }

            // get would throw NullPointerException if the flags were true without futures; they
            // are set together above.
            BufferedImage selectedImage = drawSelected ? selectedFuture.get()
                    : null;
            BufferedImage activeImage = drawActive ? activeFuture.get() : null;

            return new PaintResult(fatLineMap, slimLineMap, baseImage,
                    selectedImage, activeImage);
        }

        /**
         * Same segment building as calculateLinesAndCreateImage, but the stored base image stands
         * in for the chunk rendering, so only the selected and active overlays run in a pool.
         */
        private PaintResult calculateLinesAndReuseImage() throws Exception {
            Map<String, float[]> averageMap = new TreeMap<String, float[]>(
                    Collections
                            .reverseOrder(new SignalValueAscComparator(
                                    originalAverageMap,
                                    selectedSampleGroupIndex, colorRange)));

            int cancelCounter = 0;
            for (Map.Entry<String, float[]> entry : originalAverageMap.entrySet()) {
                // background
                if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                    if (isCancelled()) {
                        InterruptedException e = new InterruptedException(
                                "Paint worker was canceled in " + sw.getTime()
                                        + " ms on creating sorted map.");
                        LOGGER.finest(e.getMessage());
                        throw e;
                    }
                }

                averageMap.put(entry.getKey(), entry.getValue());
            }

            LinkedMultiLineMap slimLineMap = new LinkedMultiLineMap();
            MultiLineMap fatLineMap = new MultiLineMap();
            ISampleGroup[][] separateBlocks = dataset
                    .splitSampleGroupsByParameters();
            float span = dataset.getSampleGroups().length - 1;
            float previousValue = Float.NaN;

            cancelCounter = 0;
            Set<ShortLine> uniqnessGuardian = new HashSet<ShortLine>();
            for (Map.Entry<String, float[]> entry : averageMap.entrySet()) {
                String measurementID = entry.getKey();
                float[] averages = entry.getValue();

                {
                    int index = 0;
                    for (ISampleGroup[] sampleGroups : separateBlocks) {
                        for (int j = 0; j < sampleGroups.length; ++j) {
                            // background
                            if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                                if (isCancelled()) {
                                    InterruptedException e = new InterruptedException(
                                            "Paint worker was canceled in "
                                                    + sw.getTime()
                                                    + " ms in calculating line locations.");
                                    LOGGER.finest(e.getMessage());
                                    throw e;
                                }
                            }

                            float value = averages[index];

                            // draw line if both values are not NaN
                            if (!Float.isNaN(value) && j != 0
                                    && !Float.isNaN(previousValue)) {
                                float x1 = width * (index - 1) / span;
                                float x2 = width * index / span;
                                float y1 = height * (1 - axisModel
                                        .valueToLocation(previousValue));
                                float y2 = height * (1 - axisModel
                                        .valueToLocation(value));

                                if (!Float.isNaN(x1) && !Float.isNaN(x2)
                                        && !Float.isNaN(y1) && !Float.isNaN(y2)) {
                                    ShortLine line = new ShortLine(x1, y1, x2, y2);
                                    if (uniqnessGuardian.add(line)) {
                                        slimLineMap.put(measurementID, line);
                                    }
                                    fatLineMap.put(measurementID, line);
                                }
                            }

                            ++index;
                            previousValue = value;
                        }
                    }
                }
            }

            if (isCancelled()) {
                InterruptedException e = new InterruptedException(
                        "Paint worker was canceled in " + sw.getTime()
                                + " ms after calculating line locations.");
                LOGGER.finest(e.getMessage());
                throw e;
            }

            if (slimLineMap.isEmpty()) {
                return new PaintResult(fatLineMap, slimLineMap,
                        createEmptyImage(), null, null);
            }

            List<Map.Entry<String, Set<Line2D>>> lineList = new ArrayList<Map.Entry<String, Set<Line2D>>>(
                    slimLineMap.entrySet());
            Collections.reverse(lineList);
            slimLineMap.clear();

            cancelCounter = 0;
            for (Map.Entry<String, Set<Line2D>> entry : lineList) {
                // background
                if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                    if (isCancelled()) {
                        InterruptedException e = new InterruptedException(
                                "Paint worker was canceled in " + sw.getTime()
                                        + " ms on creating sorted map.");
                        LOGGER.finest(e.getMessage());
                        throw e;
                    }
                }

                slimLineMap.put(entry.getKey(), entry.getValue());
            }

            // Pool and latch are sized for just the overlays, and are not created at all when
            // there is nothing to overlay.
            int taskCount = 0;

            MeasurementSelectionModel selectionModel = series
                    .getMeasurementSelectionModel();
            boolean drawSelected = !selectionModel.isSelectionEmpty();

            if (drawSelected) {
                taskCount++;
            }

            boolean drawActive = selectionModel.getActiveMeasurementID() != null;
            if (drawActive) {
                taskCount++;
            }

            Future<BufferedImage> selectedFuture = null;
            Future<BufferedImage> activeFuture = null;
            if (drawSelected || drawActive) {
                ExecutorService service = Executors
                        .newFixedThreadPool(taskCount);
                CountDownLatch latch = new CountDownLatch(taskCount);

                if (drawSelected) {
                    PaintSelectedLinesTask task = new PaintSelectedLinesTask(
                            series, fatLineMap, config, width, height, latch);
                    selectedFuture = service
                            .submit(task);
                }

                if (drawActive) {
                    PaintActiveLinesTask task = new PaintActiveLinesTask(series,
                            fatLineMap, config, width, height, latch);
                    activeFuture = service.submit(task);
                }

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    InterruptedException e1 = new InterruptedException(
                            "Paint worker was canceled in " + sw.getTime()
                                    + " ms in awaiting latch.");
                    LOGGER.finest(e1.getMessage());
                    throw e1;
                } finally {
                    service.shutdown();
                }
            }

            BufferedImage selectedImage = drawSelected ? selectedFuture.get()
                    : null;
            BufferedImage activeImage = drawActive ? activeFuture.get() : null;

            // The stored image from ImageCacheStore becomes the base layer as it is.
            return new PaintResult(fatLineMap, slimLineMap, storedImage,
                    selectedImage, activeImage);
        }

        /**
         * Copies the segments built by an earlier worker, then renders them in chunks as in the
         * full path; used when only colors or stacking changed.
         */
        private PaintResult reuseLinesAndCreateImage() throws Exception {
            // create full lines
            MultiLineMap fatLineMap = new MultiLineMap();
            int cancelCounter = 0;
            for (Map.Entry<String, Set<Line2D>> entry : originalFullLineMap.entrySet()) {
                // background
                if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                    if (isCancelled()) {
                        InterruptedException e = new InterruptedException(
                                "Paint worker was canceled in " + sw.getTime()
                                        + " ms on creating sorted map.");
                        LOGGER.finest(e.getMessage());
                        throw e;
                    }
                }

                // Copies set references, not segments, so the new map shares line sets with the
                // panel's old map.
                fatLineMap.put(entry.getKey(), entry.getValue());
            }

            // create unique lines
            LinkedMultiLineMap slimLineMap = new LinkedMultiLineMap();
            // The tree-sorted copy is already nearest to farthest from the anchor, the same
            // drawing order the full path reaches after reversing.
            for (Map.Entry<String, Set<Line2D>> entry : originalUniqueLineMap.entrySet()) {
                // background
                if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                    if (isCancelled()) {
                        InterruptedException e = new InterruptedException(
                                "Paint worker was canceled in " + sw.getTime()
                                        + " ms on creating sorted map.");
                        LOGGER.finest(e.getMessage());
                        throw e;
                    }
                }

                slimLineMap.put(entry.getKey(), entry.getValue());
            }

            if (slimLineMap.isEmpty()) {
                return new PaintResult(fatLineMap, slimLineMap,
                        createEmptyImage(), null, null);
            }

            int mapSize = slimLineMap.size();

            int threadCount = Math.min(mapSize, THREAD_COUNT);
            int latchCount = threadCount;

            MeasurementSelectionModel selectionModel = series
                    .getMeasurementSelectionModel();

            boolean drawSelected = !selectionModel.isSelectionEmpty();
            if (drawSelected) {
                latchCount++;
            }

            boolean drawActive = selectionModel.getActiveMeasurementID() != null;
            if (drawActive) {
                latchCount++;
            }

            ExecutorService service = Executors.newFixedThreadPool(threadCount);

            // wait for all paint threads
            CountDownLatch latch = new CountDownLatch(latchCount);

            Future<BufferedImage>[] futures = new Future[threadCount];

            int eachSize = mapSize / threadCount;
            int residue = mapSize % threadCount;

            int entryIndex = 0;
            int taskIndex = 0;

            Map<String, Set<Line2D>> subMap = new LinkedMultiLineMap();
            cancelCounter = 0;
            for (Map.Entry<String, Set<Line2D>> entry : slimLineMap.entrySet()) {
                // background
                if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                    if (isCancelled()) {
                        InterruptedException e = new InterruptedException(
                                "Paint worker was canceled in " + sw.getTime()
                                        + " ms in creating tasks.");
                        LOGGER.finest(e.getMessage());
                        service.shutdown();
                        throw e;
                    }
                }

                if (entryIndex == eachSize + (taskIndex < residue ? 1 : 0)) {
                    if (subMap != null) {
                        // Colors come from the panel's averageMap field at the captured group
                        // index.
                        PaintLinesTask task = new PaintLinesTask(subMap,
                                colorRange, averageMap, selectedSampleGroupIndex,
                                config, width, height, latch);
                        futures[taskIndex++] = service
                                .submit(task);
                    }

                    subMap = new LinkedMultiLineMap();
                    entryIndex = 0;
                }

                subMap.put(entry.getKey(), entry.getValue());
                ++entryIndex;
            }

            if (subMap != null) {
                PaintLinesTask task = new PaintLinesTask(subMap, colorRange,
                        averageMap, selectedSampleGroupIndex, config, width,
                        height, latch);
                futures[taskIndex++] = service
                        .submit(task);
            }

            Future<BufferedImage> selectedFuture = null;
            if (drawSelected) {
                PaintSelectedLinesTask task = new PaintSelectedLinesTask(series,
                        fatLineMap, config, width, height, latch);
                selectedFuture = service.submit(task);
            }

            Future<BufferedImage> activeFuture = null;
            if (drawActive) {
                PaintActiveLinesTask task = new PaintActiveLinesTask(series,
                        fatLineMap, config, width, height, latch);
                activeFuture = service.submit(task);
            }

            try {
                latch.await();
            } catch (InterruptedException e) {
                InterruptedException e1 = new InterruptedException(
                        "Paint worker was canceled in " + sw.getTime()
                                + " ms in awaiting latch.");
                LOGGER.finest(e1.getMessage());
                throw e1;
            } finally {
                service.shutdown();
            }

            BufferedImage baseImage = createEmptyImage();
            Graphics2D gfx = baseImage.createGraphics();
            gfx.setRenderingHints(getRenderingHints());

            try {
                for (int i = 0; i < futures.length; ++i) {
                    if (isCancelled()) {
                        InterruptedException e = new InterruptedException(
                                "Paint worker was canceled in " + sw.getTime()
                                        + " ms in drawing images.");
                        LOGGER.finest(e.getMessage());
                        throw e;
                    }

                    BufferedImage image = futures[i].get();

                    paintGrids(image.createGraphics());

                    gfx.drawImage(image, 0, 0, null);
                    image.flush();
                }
            } catch (InterruptedException e) {
                InterruptedException e1 = new InterruptedException(
                        "Paint worker was canceled in " + sw.getTime()
                                + " ms in drawing images.");
                LOGGER.finest(e1.getMessage());
                throw e1;
            } catch (ExecutionException e) {
                throw e;
            } finally {
                gfx.dispose();
            }

            BufferedImage selectedImage = drawSelected ? selectedFuture.get()
                    : null;
            BufferedImage activeImage = drawActive ? activeFuture.get() : null;

            return new PaintResult(fatLineMap, slimLineMap, baseImage,
                    selectedImage, activeImage);
        }

        /**
         * Cheapest path: segments copied and the stored base image reused; only the selected and
         * active layers are rendered.
         */
        private PaintResult reuseLinesAndReuseImage() throws Exception {
            // create full lines
            MultiLineMap fatLineMap = new MultiLineMap();
            int cancelCounter = 0;
            for (Map.Entry<String, Set<Line2D>> entry : originalFullLineMap.entrySet()) {
                // background
                if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                    if (isCancelled()) {
                        InterruptedException e = new InterruptedException(
                                "Paint worker was canceled in " + sw.getTime()
                                        + " ms on creating sorted map.");
                        LOGGER.finest(e.getMessage());
                        throw e;
                    }
                }

                fatLineMap.put(entry.getKey(), entry.getValue());
            }

            // create unique lines
            LinkedMultiLineMap slimLineMap = new LinkedMultiLineMap();
            for (Map.Entry<String, Set<Line2D>> entry : originalUniqueLineMap.entrySet()) {
                // background
                if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                    if (isCancelled()) {
                        InterruptedException e = new InterruptedException(
                                "Paint worker was canceled in " + sw.getTime()
                                        + " ms on creating sorted map.");
                        LOGGER.finest(e.getMessage());
                        throw e;
                    }
                }

                slimLineMap.put(entry.getKey(), entry.getValue());
            }

            if (isCancelled()) {
                InterruptedException e = new InterruptedException(
                        "Paint worker was canceled in " + sw.getTime() + " ms.");
                LOGGER.finest(e.getMessage());
                throw e;
            }

            if (slimLineMap.isEmpty()) {
                return new PaintResult(fatLineMap, slimLineMap,
                        createEmptyImage(), null, null);
            }

            int taskCount = 0;

            MeasurementSelectionModel selectionModel = series
                    .getMeasurementSelectionModel();
            boolean drawSelected = !selectionModel.isSelectionEmpty();

            if (drawSelected) {
                taskCount++;
            }

            boolean drawActive = selectionModel.getActiveMeasurementID() != null;
            if (drawActive) {
                taskCount++;
            }

            Future<BufferedImage> selectedFuture = null;
            Future<BufferedImage> activeFuture = null;
            if (drawSelected || drawActive) {
                ExecutorService service = Executors
                        .newFixedThreadPool(taskCount);
                CountDownLatch latch = new CountDownLatch(taskCount);

                if (drawSelected) {
                    PaintSelectedLinesTask task = new PaintSelectedLinesTask(
                            series, fatLineMap, config, width, height, latch);
                    selectedFuture = service
                            .submit(task);
                }

                if (drawActive) {
                    PaintActiveLinesTask task = new PaintActiveLinesTask(series,
                            fatLineMap, config, width, height, latch);
                    activeFuture = service.submit(task);
                }

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    InterruptedException e1 = new InterruptedException(
                            "Paint worker was canceled in " + sw.getTime()
                                    + " ms in awaiting latch.");
                    LOGGER.finest(e1.getMessage());
                    throw e1;
                } finally {
                    service.shutdown();
                }
            }

            BufferedImage selectedImage = drawSelected ? selectedFuture.get()
                    : null;
            BufferedImage activeImage = drawActive ? activeFuture.get() : null;

            return new PaintResult(fatLineMap, slimLineMap, storedImage,
                    selectedImage, activeImage);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void done() {
            // Runs on the event dispatch thread; get returns the result or throws what
            // doInBackground threw, wrapped.
            try {
                PaintResult result = get();

                // The panel's maps and layers are replaced only on success, so a cancelled worker
                // leaves the previous picture in place.
                fullLineMap = result.fullLineMap;
                uniqueLineMap = result.uniqueLineMap;
                cachedImage = result.baseImage;
                // The base image is stored under this worker's key, so the same inputs later skip
                // rendering.
                if (cachedImage != null) {
                    ImageCacheStore.getDefaultStore().set(uniqueKey,
                            cachedImage);
                }
                cachedSelectedImage = result.selectedImage;
                cachedActiveImage = result.activeImage;

                needToRebuildLineMap = false;
                LOGGER.finest("Paint task finished successfully in "
                        + sw.getTime() + "ms.");
            } catch (CancellationException e) {
                // do nothing
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
                return;
            } finally {
                // Runs on every outcome: the mouse interceptor is removed, the plot is repainted
                // with whatever layers exist, and references are released.
                FrameworkComponentUtilities.hideMouseInterceptor();
                plotPanel.repaint();

                dispose();
            }
        }

        /**
         * Null without a graphics configuration; callers store that null as the base layer.
         */
        private BufferedImage createEmptyImage() {
            if (config == null) {
                return null;
            }

            BufferedImage image = config.createCompatibleImage(width, height,
                    Transparency.TRANSLUCENT);
            Graphics2D gfx = image.createGraphics();

            paintBackground(gfx);
            paintGrids(gfx);

            gfx.dispose();

            return image;
        }

        /**
         * Fills only within each block: with 5 groups in blocks of 3 and 2 and width 400, the
         * fills cover 0..200 and 300..400, leaving the gap between blocks transparent, where no
         * lines are drawn either.
         */
        private void paintBackground(Graphics2D gfx) {
            if (!plotPanel.isOpaque()) {
                return;
            }

            gfx.setPaint(plotPanel.getBackground());
            gfx.setRenderingHints(getRenderingHints());

            ISampleGroup[][] separateBlocks = dataset
                    .splitSampleGroupsByParameters();

            float spanWidth = (float) width
                    / (dataset.getSampleGroups().length - 1);

            int index = 0;
            for (ISampleGroup[] sampleGroups : separateBlocks) {
                int length = sampleGroups.length;
                gfx.fill(new Rectangle2D.Float(index * spanWidth, 0,
                        (length - 1) * spanWidth, height));
                index += length;
            }
        }

        /**
         * Draws a vertical line at each group, horizontal major and minor tick lines within each
         * block, and a horizontal line at the color anchor.
         */
        private void paintGrids(Graphics2D gfx) {
            gfx.setRenderingHints(getRenderingHints());

            ISampleGroup[][] separateBlocks = dataset
                    .splitSampleGroupsByParameters();

            float span = dataset.getSampleGroups().length - 1;
            int index = 0;

            boolean minorTicksEnabled = axisModel.isMinorTicksEnabled();
            float[] majorTickLocations = axisModel.getMajorTickLocations();

            float[] minorTickLocations = axisModel.getMinorTickLocations();

            for (ISampleGroup[] sampleGroups : separateBlocks) {
                for (int j = 0; j < sampleGroups.length; ++j) {
                    // Clamped to width - 1 so the last group's vertical line stays inside the
                    // image instead of at x = width.
                    float x1 = Math.min(width * index++ / span, width - 1);

                    // sample line
                    {
                        gfx.setPaint(MAJOR_LINE_COLOR);
                        gfx.draw(new Line2D.Float(x1, 0, x1, height));
                    }

                    // The last group of a block has no following span, so no horizontal tick lines
                    // run into the gap after it.
                    if (j == sampleGroups.length - 1) {
                        continue;
                    }

                    float x2 = Math.min(width * index / span, width - 1);

                    // minor lines
                    {
                        if (minorTicksEnabled) {
                            gfx.setPaint(MINOR_LINE_COLOR);

                            for (float location : minorTickLocations) {
                                // Clamped to height - 1 so a tick at location 0 is drawn on the
                                // last pixel row.
                                float y = Math
                                        .min(height * (1 - location), height - 1);
                                gfx.draw(new Line2D.Float(x1, y, x2, y));
                            }
                        }
                    }

                    // major lines
                    {
                        gfx.setPaint(MAJOR_LINE_COLOR);
                        for (float location : majorTickLocations) {
                            float y = Math
                                    .min(height * (1 - location), height - 1);
                            gfx.draw(new Line2D.Float(x1, y, x2, y));
                        }
                    }
                }
            }

            // center line
            {
                // The anchor line marks the value where colors are centered and crosses all
                // blocks.
                float centerValue = colorRange.getAnchorValue();
                float centerLocation = axisModel.valueToLocation(centerValue);
                float centerY = height * (1 - centerLocation);

                gfx.setPaint(MAJOR_LINE_COLOR);
                gfx.draw(new Line2D.Float(0, centerY, width, centerY));
            }
        }

        /**
         * Releases captured data and stops the stopwatch. It also cancels and clears the selected
         * and active workers and clears the panel's base worker reference.
         */
        private void dispose() {
            series = null;
            dataset = null;
            config = null;
            axisModel = null;
            colorRange = null;
            originalAverageMap = null;
            storedImage = null;
            sw.stop();
            sw = null;
            originalFullLineMap = null;
            originalUniqueLineMap = null;

            if (selectedLinePaintWorker != null
                    && !selectedLinePaintWorker.isDone()) {
                selectedLinePaintWorker.cancel(true);
            }
            selectedLinePaintWorker = null;

            if (activeLinePaintWorker != null
                    && !activeLinePaintWorker.isDone()) {
                activeLinePaintWorker.cancel(true);
            }
            activeLinePaintWorker = null;

            linePaintWorker = null;
        }
    }

    /**
     * Redraws only the selected layer from a copy of the current full segment map, for example
     * after the selection changes.
     */
    private class SelectedLinePaintWorker extends
            SwingWorker<BufferedImage, Void> {
        private final int width;

        private final int height;

        private GraphicsConfiguration config;

        private ISeries series;

        private MultiLineMap lineMap;

        private StopWatch sw;

        public SelectedLinePaintWorker() {
            sw = new StopWatch();
            sw.start();

            // A shallow copy, so missing-key lookups that insert empty sets do not change the
            // panel's map.
            lineMap = new MultiLineMap(fullLineMap);

            series = LineGraphPanel.this.series;

            Insets insets = plotPanel.getInsets();

            width = plotPanel.getWidth() - insets.left - insets.right;
            height = plotPanel.getHeight() - insets.top - insets.bottom;

            config = plotPanel.getGraphicsConfiguration();

            FrameworkComponentUtilities.showMouseInterceptor(plotPanel);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected BufferedImage doInBackground() throws Exception {
            // With no segments, no selection or no graphics configuration, the result is null,
            // which clears the selected layer in done.
            if (lineMap.isEmpty()) {
                return null;
            }

            MeasurementSelectionModel selectionModel = series
                    .getMeasurementSelectionModel();

            if (selectionModel.isSelectionEmpty()) {
                return null;
            }

            if (config == null) {
                return null;
            }

            BufferedImage selectionImage = config.createCompatibleImage(width,
                    height, Transparency.TRANSLUCENT);
            Graphics2D gfx = selectionImage.createGraphics();
            gfx.setRenderingHints(getRenderingHints());
            gfx.setStroke(LINE_STROKE);
            gfx.setPaint(SELECTED_ITEM_COLOR);

            // A segment shared by several selected measurements is drawn only once; this relies on
            // ShortLine equality on rounded coordinates.
            Set<Line2D> uniquenessGuardian = new HashSet<Line2D>();

            try {
                int cancelCounter = 0;
                for (String measurementID : selectionModel.getSelection()) {
                    for (Line2D line : lineMap.get(measurementID)) {
                        // background
                        if (cancelCounter++ % CANCELING_FREQUENCY == 0) {
                            if (isCancelled()) {
                                InterruptedException e = new InterruptedException(
                                        "Paint selection worker was canceled in "
                                                + sw.getTime()
                                                + " ms on drawing lines.");
                                throw e;
                            }
                        }

                        if (uniquenessGuardian.add(line)) {
                            gfx.draw(line);
                        }
                    }
                }
            } finally {
                gfx.dispose();
            }

            return selectionImage;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void done() {
            try {
                // A null result clears the layer, so removing the whole selection erases the
                // highlight.
                cachedSelectedImage = get();
                LOGGER.finest("Selected Paint task finished successfully in "
                        + sw.getTime() + "ms.");
            } catch (CancellationException e) {
                // Cancellation clears the layer instead of leaving a highlight that no longer
                // matches the selection.
                cachedSelectedImage = null;
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            } catch (ExecutionException e) {
                e.printStackTrace();
                return;
            } finally {
                FrameworkComponentUtilities.hideMouseInterceptor();
                plotPanel.repaint();

                dispose();
            }
        }

        private void dispose() {
            config = null;
            series = null;
            lineMap = null;
            // called in same thread, this should be safe.
            sw.stop();
            sw = null;
            selectedLinePaintWorker = null;
        }
    }

    /**
     * Redraws only the active layer, in the active color with the thick stroke, for the single
     * active measurement.
     */
    private class ActiveLinePaintWorker extends
            SwingWorker<BufferedImage, Void> {
        private final int width;

        private final int height;

        private GraphicsConfiguration config;

        private ISeries series;

        private MultiLineMap lineMap;

        private StopWatch sw;

        public ActiveLinePaintWorker() {
            sw = new StopWatch();
            sw.start();

            lineMap = new MultiLineMap(fullLineMap);

            series = LineGraphPanel.this.series;

            Insets insets = plotPanel.getInsets();

            width = plotPanel.getWidth() - insets.left - insets.right;
            height = plotPanel.getHeight() - insets.top - insets.bottom;

            config = plotPanel.getGraphicsConfiguration();

            FrameworkComponentUtilities.showMouseInterceptor(plotPanel);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected BufferedImage doInBackground() throws Exception {
            if (lineMap.isEmpty()) {
                return null;
            }

            MeasurementSelectionModel selectionModel = series
                    .getMeasurementSelectionModel();

            String activeMeasurementID = selectionModel
                    .getActiveMeasurementID();
            if (activeMeasurementID == null) {
                return null;
            }

            if (config == null) {
                return null;
            }

            BufferedImage activeImage = config.createCompatibleImage(width,
                    height, Transparency.TRANSLUCENT);
            Graphics2D gfx = activeImage.createGraphics();
            try{
                gfx.setRenderingHints(getRenderingHints());
                gfx.setStroke(ACTIVE_LINE_STROKE);
                gfx.setPaint(ACTIVE_ITEM_COLOR);

                // Draws from the copied map; an ID with no segments draws nothing and leaves a
                // blank transparent layer.
                for (Line2D line : lineMap.get(activeMeasurementID)) {
                    gfx.draw(line);
                }
            }finally{
                gfx.dispose();
            }
            return activeImage;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void done() {
            try {
                cachedActiveImage = get();
                LOGGER.finest("Active Paint task finished successfully in "
                        + sw.getTime() + "ms.");
            } catch (CancellationException e) {
                cachedActiveImage = null;
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            } catch (ExecutionException e) {
                e.printStackTrace();
                return;
            } finally {
                FrameworkComponentUtilities.hideMouseInterceptor();
                plotPanel.repaint();

                dispose();
            }
        }

        private void dispose() {
            config = null;
            series = null;
            lineMap = null;
            // called in same thread, this should be safe.
            sw.stop();
            sw = null;
            activeLinePaintWorker = null;
        }
    }

    /**
     * Carries the new segment maps and all three layers from the background thread to done.
     */
    private static class PaintResult {
        private final MultiLineMap fullLineMap;
        private final LinkedMultiLineMap uniqueLineMap;
        private final BufferedImage baseImage;
        private final BufferedImage selectedImage;
        private final BufferedImage activeImage;

        public PaintResult(MultiLineMap fullLineMap,
                LinkedMultiLineMap uniqueLineMap, BufferedImage baseImage,
                BufferedImage selectedImage, BufferedImage activeImage) {
            this.fullLineMap = fullLineMap;
            this.uniqueLineMap = uniqueLineMap;
            this.baseImage = baseImage;
            this.selectedImage = selectedImage;
            this.activeImage = activeImage;
        }
    }
    /**
     * Line2D with coordinates rounded to whole pixels and stored as shorts; equal rounded
     * endpoints make equal lines, which is how segments are deduplicated.
     */
    private static class ShortLine extends Line2D implements Comparable<ShortLine> {
        private short x1;
        private short y1;
        private short x2;
        private short y2;

        /**
         * With a factor of 1 the rounding is to whole pixels; a larger factor would snap
         * coordinates to multiples of it.
         */
        private static final float THIN_OUT_FACTOR = 1.0f;

        /**
         * Delegates to the float setLine, so rounding also applies at construction.
         */
        public ShortLine(float x1, float y1, float x2, float y2) {
            setLine(x1, y1, x2, y2);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Point2D getP1() {
            // Returns integer Points built from the stored shorts.
            return new Point(x1, y1);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Point2D getP2() {
            return new Point(x2, y2);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getX1() {
            return x1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getX2() {
            return x2;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getY1() {
            return y1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getY2() {
            return y2;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setLine(double x1, double y1, double x2, double y2) {
            // Math.rint rounds half to even: 10.4 becomes 10, 2.5 becomes 2 and 3.5 becomes 4, so
            // near-identical segments from different measurements meet on one pixel grid.
            this.x1 = (short) (Math.rint(x1 / THIN_OUT_FACTOR) * THIN_OUT_FACTOR);
            this.y1 = (short) (Math.rint(y1 / THIN_OUT_FACTOR) * THIN_OUT_FACTOR);
            this.x2 = (short) (Math.rint(x2 / THIN_OUT_FACTOR) * THIN_OUT_FACTOR);
            this.y2 = (short) (Math.rint(y2 / THIN_OUT_FACTOR) * THIN_OUT_FACTOR);
        }

        public void setLine(float x1, float y1, float x2, float y2) {
            this.x1 = (short) (Math.rint(x1 / THIN_OUT_FACTOR) * THIN_OUT_FACTOR);
            this.y1 = (short) (Math.rint(y1 / THIN_OUT_FACTOR) * THIN_OUT_FACTOR);
            this.x2 = (short) (Math.rint(x2 / THIN_OUT_FACTOR) * THIN_OUT_FACTOR);
            this.y2 = (short) (Math.rint(y2 / THIN_OUT_FACTOR) * THIN_OUT_FACTOR);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Rectangle2D getBounds2D() {
            // Builds the bounds from ordered corners; a horizontal or vertical segment gives a
            // zero height or zero width.
            int x;
            int y;
            int w;
            int h;

            if (x1 < x2) {
                x = x1;
                w = x2 - x1;
            } else {
                x = x2;
                w = x1 - x2;
            }

            if (y1 < y2) {
                y = y1;
                h = y2 - y1;
            } else {
                y = y2;
                h = y1 - y2;
            }
            return new Rectangle(x, y, w, h);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object obj) {
            // Compares rounded coordinates only; any other object falls back to the superclass
            // equals.
            if (obj instanceof ShortLine) {
                ShortLine line = (ShortLine) obj;
                return x1 == line.x1 && y1 == line.y1 && x2 == line.x2
                        && y2 == line.y2;
            }

            return super.equals(obj);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, so HashSet deduplication agrees
            // with equality.
            return new HashCodeBuilder(17, 37).append(x1).append(y1).append(x2)
                    .append(y2).toHashCode();
        }

        @Override
        public int compareTo(ShortLine o) {
            // Orders by x1, then y1, then x2, then y2; a null sorts first.
            if (o == null) {
                return 1;
            }

            if (x1 < o.x1) {
                return -1;
            }
            if (o.x1 < x1) {
                return 1;
            }

            if (y1 < o.y1) {
                return -1;
            }
            if (o.y1 < y1) {
                return 1;
            }

            if (x2 < o.x2) {
                return -1;
            }
            if (o.x2 < x2) {
                return 1;
            }

            if (y2 < o.y2) {
                return -1;
            }
            if (o.y2 < y2) {
                return 1;
            }

            return 0;
        }

        @Override
        public String toString() {

            return "ShortLine [x1=" + x1 + ", x2=" + x2 + ", y1=" + y1
                    + ", y2=" + y2 + "]";
        }

    }

    /**
     * Orders measurement IDs by how far their average at the selected group lies from the color
     * anchor, nearest first. Log color ranges measure the distance in decades.
     */
    private static class SignalValueAscComparator implements
            Comparator<String> {
        private final Map<String, float[]> averageMap;

        private final int selectedIndex;

        private final IColorRange colorRange;

        private final float anchorValue;

        public SignalValueAscComparator(Map<String, float[]> averageMap,
                int selectedIndex, IColorRange colorRange) {
            this.averageMap = averageMap;
            this.selectedIndex = selectedIndex;
            this.colorRange = colorRange;
            // The anchor is read once, so the ordering stays fixed for the map that uses this
            // comparator.
            this.anchorValue = colorRange.getAnchorValue();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compare(String o1, String o2) {
            // Equal IDs return 0 before any lookup, which TreeMap needs when it replaces a key.
            if (ObjectUtils.equals(o1, o2)) {
                return 0;
            }

            double d1;
            double d2;

            // Log example: anchor 10 with values 100 and 1 gives distances 1 and -1, which are
            // equal in size and then ordered by sign. A non-positive anchor skips the subtraction.
            if (colorRange.isLogScale()) {
                d1 = Math.log10(averageMap.get(o1)[selectedIndex]);
                d2 = Math.log10(averageMap.get(o2)[selectedIndex]);

                if (anchorValue > 0) {
                    d1 -= Math.log10(anchorValue);
                    d2 -= Math.log10(anchorValue);
                }
            } else {
                // Linear example: anchor 0 with values 3 and -5 gives distances 3 and -5, so 3
                // sorts first by absolute distance.
                d1 = averageMap.get(o1)[selectedIndex] - anchorValue;
                d2 = averageMap.get(o2)[selectedIndex] - anchorValue;
            }

            // compare absolute values
            if (Double.isNaN(d1)) {
                return Double.isNaN(d2) ? o1.compareTo(o2) : -1;
            }

            if (Double.isNaN(d2)) {
                return Double.isNaN(d1) ? 0 : 1;
            }
            // Absolute distance decides first; this method takes abs, and Double.compare is used
            // on the results.
            int result = Double.compare(Math.abs(d1), Math.abs(d2));
            if (result != 0) {
                return result;
            }

            // equal distances from the anchor are ordered by signed value
            if (d1 < d2) {
                return -1;
            }

            if (d2 < d1) {
                return 1;
            }

            // should be unique
            return o1.compareTo(o2);
        }
    }

    /**
     * Renders one chunk of deduplicated segments into its own translucent image, coloring each
     * measurement by its average at the selected group.
     */
    private class PaintLinesTask implements Callable<BufferedImage> {
        private Map<String, Set<Line2D>> lineMap;

        private IColorRange colorRange;

        private Map<String, float[]> averageMap;

        private final int selectedIndex;

        private CountDownLatch latch;

        private GraphicsConfiguration config;

        private final int width;

        private final int height;

        /**
         * Initializes a new instance of PaintLinesTask class.
         * 
         * @param lineMap line map
         * @param colorRange color range
         * @param averageMap average map
         * @param selectedIndex selected sample group index
         * @param config configuration
         * @param width width
         * @param height height
         * @param latch latch
         */
        public PaintLinesTask(Map<String, Set<Line2D>> lineMap,
                IColorRange colorRange, Map<String, float[]> averageMap,
                int selectedIndex, GraphicsConfiguration config, int width,
                int height, CountDownLatch latch) {
            this.lineMap = lineMap;
            this.colorRange = colorRange;
            this.averageMap = averageMap;
            this.selectedIndex = selectedIndex;
            this.config = config;
            this.width = width;
            this.height = height;

            this.latch = latch;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public BufferedImage call() throws Exception {
            Graphics2D gfx = null;

            try {
                // Without a graphics configuration the chunk contributes null; the finally block
                // still counts down the latch.
                if (config == null) {
                    return null;
                }

                BufferedImage image = config.createCompatibleImage(width,
                        height, Transparency.TRANSLUCENT);

                gfx = image.createGraphics();
                gfx.setRenderingHints(getRenderingHints());
                gfx.setStroke(LINE_STROKE);

                for (Entry<String, Set<Line2D>> entry : lineMap.entrySet()) {
                    String measurementID = entry.getKey();

                    Set<Line2D> lineSet = entry.getValue();

                    // A null set is skipped, so a key with no lines draws nothing.
                    if (lineSet == null) {
                        continue;
                    }

                    // Every key must exist in averageMap; a NaN reference paints that
                    // measurement's lines white.
                    float refValue = averageMap.get(measurementID)[selectedIndex];

                    gfx.setPaint(Float.isNaN(refValue) ? Color.WHITE
                            : colorRange.valueToColor(refValue));
                    for (Line2D line : lineSet) {
                        gfx.draw(line);
                    }
                }

                return image;
            } finally {
                if (gfx != null) {
                    gfx.dispose();
                }

                // Counting down in finally lets the waiting worker continue even if drawing
                // throws; the fields are then released.
                latch.countDown();
                lineMap = null;
                colorRange = null;
                averageMap = null;
                latch = null;
                config = null;
            }
        }
    }

    /**
     * Draws every selected measurement's full segment set in the selected color for the base paint
     * path.
     */
    private class PaintSelectedLinesTask implements Callable<BufferedImage> {
        private Map<String, Set<Line2D>> lineMap;

        private GraphicsConfiguration config;

        private final int width;

        private final int height;

        private CountDownLatch latch;

        private ISeries series;

        /**
         * Initializes a new instance of PaintSelectedLinesTask class.
         * 
         * @param series series
         * @param lineMap line map
         * @param config configuration
         * @param width width
         * @param height height
         * @param latch latch
         */
        public PaintSelectedLinesTask(ISeries series, MultiLineMap lineMap,
                GraphicsConfiguration config, int width, int height,
                CountDownLatch latch) {
            this.series = series;
            this.lineMap = lineMap;
            this.config = config;

            this.width = width;
            this.height = height;

            this.latch = latch;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public BufferedImage call() throws Exception {
            Graphics2D gfx = null;

            try {
                MeasurementSelectionModel selectionModel = series
                        .getMeasurementSelectionModel();

                if (selectionModel.isSelectionEmpty()) {
                    return null;
                }

                if (config == null) {
                    return null;
                }

                BufferedImage image = config.createCompatibleImage(width,
                        height, Transparency.TRANSLUCENT);

                gfx = image.createGraphics();
                gfx.setRenderingHints(getRenderingHints());
                gfx.setPaint(SELECTED_ITEM_COLOR);
                gfx.setStroke(LINE_STROKE);

                for (String measurementID : selectionModel.getSelection()) {
                    // containsKey is checked first because MultiLineMap.get inserts an empty set
                    // on a miss, which would modify a map other tasks are reading.
                    if (!lineMap.containsKey(measurementID)) {
                        continue;
                    }
                    for (Line2D line : lineMap.get(measurementID)) {
                        gfx.draw(line);
                    }
                }

                return image;
            } finally {
                if (gfx != null) {
                    gfx.dispose();
                }

                latch.countDown();
                lineMap = null;
                config = null;
                latch = null;
                series = null;
            }
        }
    }

    /**
     * Draws the active measurement's full segment set with the thick stroke.
     */
    private class PaintActiveLinesTask implements Callable<BufferedImage> {
        private Map<String, Set<Line2D>> lineMap;

        private GraphicsConfiguration config;

        private final int width;

        private final int height;

        private CountDownLatch latch;

        private ISeries series;


        /**
         * Initializes a new instance of PaintActiveLinesTask class.
         * 
         * @param series series
         * @param lineMap line map
         * @param config configuration
         * @param width width
         * @param height height
         * @param latch latch
         */
        public PaintActiveLinesTask(ISeries series,
                MultiLineMap lineMap, GraphicsConfiguration config, int width,
                int height, CountDownLatch latch) {
            this.series = series;
            this.lineMap = lineMap;
            this.config = config;
            this.width = width;
            this.height = height;

            this.latch = latch;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public BufferedImage call() throws Exception {
            Graphics2D gfx = null;

            try {
                MeasurementSelectionModel selectionModel = series
                        .getMeasurementSelectionModel();

                String activeMeasurementID = selectionModel
                        .getActiveMeasurementID();

                if (activeMeasurementID == null) {
                    return null;
                }

                if (config == null) {
                    return null;
                }

                BufferedImage image = config.createCompatibleImage(width,
                        height, Transparency.TRANSLUCENT);

                gfx = image.createGraphics();

                gfx.setRenderingHints(getRenderingHints());
                gfx.setPaint(ACTIVE_ITEM_COLOR);
                gfx.setStroke(ACTIVE_LINE_STROKE);

                // An active ID with no segments yields a blank image instead of null, so the layer
                // is cleared.
                if (!lineMap.containsKey(activeMeasurementID)) {
                    return image;
                }

                for (Line2D line : lineMap.get(activeMeasurementID)) {
                    gfx.draw(line);
                }

                return image;
            } finally {
                if (gfx != null) {
                    gfx.dispose();
                }

                latch.countDown();
                lineMap = null;
                config = null;
                latch = null;
                series = null;
            }
        }
    }

    /**
     * HashMap of measurement ID to line set with an extra put that appends one line; no ordering
     * is kept.
     */
    private static class MultiLineMap extends HashMap<String, Set<Line2D>> {

        /**
         * Shared read-only empty set returned for missing keys.
         */
        private static final Set<Line2D> EMPTY_SET = Collections
                .unmodifiableSet(new HashSet<Line2D>());


        /**
         * Initializes a new instance of MultiLineMap class.
         */
        public MultiLineMap() {
            super();
        }

        /**
         * Initializes a new instance of MultiLineMap class.
         * 
         * @param map map
         */
        public MultiLineMap(MultiLineMap map) {
            // Copies the entries, but each line set is shared with the source map.
            super(map);
        }

        /**
         * Adds a line to the set of lines for the key.
         */
        public void put(String key, Line2D value) {
            // Adds to the existing set, or creates a set for a new key; a duplicate line in the
            // same set is ignored by HashSet.
            if (super.containsKey(key)) {
                super.get(key).add(value);
            } else {
                Set<Line2D> lineSet = new HashSet<Line2D>();
                lineSet.add(value);
                super.put(key, lineSet);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<Line2D> get(Object key) {
            // Hits return a read-only view; a miss inserts a new empty set under the key and
            // returns the shared empty set, so the key then appears in iteration.
            if (super.containsKey(key)) {
                return Collections.unmodifiableSet(super.get(key));
            } else {
                super.put((String) key, new HashSet<Line2D>());
                return EMPTY_SET;
            }
        }
    }

    /**
     * Same contract as MultiLineMap, but keeps insertion order, which is the order chunks are
     * split and drawn.
     */
    private static class LinkedMultiLineMap extends
            LinkedHashMap<String, Set<Line2D>> {

        private static final Set<Line2D> EMPTY_SET = Collections
                .unmodifiableSet(new HashSet<Line2D>());

        /**
         * Initializes a new instance of LinkedMultiLineMap class.
         */
        public LinkedMultiLineMap() {
            super();
        }

        /**
         * Adds a line to the set of lines for the key.
         */
        public void put(String key, Line2D value) {
            if (super.containsKey(key)) {
                super.get(key).add(value);
            } else {
                Set<Line2D> lineSet = new HashSet<Line2D>();
                lineSet.add(value);
                super.put(key, lineSet);
            }
        }

        @Override
        public Set<Line2D> get(Object key) {
            if (super.containsKey(key)) {
                return Collections.unmodifiableSet(super.get(key));
            } else {
                super.put((String) key, new HashSet<Line2D>());
                return EMPTY_SET;
            }
        }
    }

    /**
     * Connects the series' selection model to the overlay workers; it is registered in setSeries.
     */
    private class MeasurementSelectionHandler implements
            MeasurementSelectionListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void activeChanged(MeasurementSelectionEvent e) {
            // Only the active layer is redrawn, from the current segments.
            paintActiveLines();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void selectionChanged(MeasurementSelectionEvent e) {
            // Besides the quick selected-layer redraw, the flag makes the next plot paint start a
            // full rebuild.
            modifiedOnBackground = true;
            paintSelectedLines();
        }
    }

    /**
     * Keeps rendered images in step with the plot's geometry and visibility.
     */
    private class ComponentHandler extends ComponentAdapter {
        /**
         * {@inheritDoc}
         */
        @Override
        public void componentMoved(ComponentEvent e) {
            paintLines(false, true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void componentResized(ComponentEvent e) {
            // Resizes use the delayed path, so a burst of resizes renders only once, after a
            // second of quiet.
            paintLines(true, true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void componentShown(ComponentEvent e) {
            paintLines(false, true);
        }

    }

    /**
     * Turns presses, drags and releases into rubber-band selection, delayed single-click selection
     * and double-click active toggling, and shows gene name tooltips over lines.
     */
    private class MouseHandler extends MouseAdapter {
        /**
         * Left-button press position in panel coordinates; it is not cleared on release, so the
         * click timer can still read it.
         */
        private Point pressedPoint;

        private final Timer timer;

        /**
         * Release event whose modifiers decide between replacing, adding to or toggling the
         * selection.
         */
        private MouseEvent lastEvent;

        public MouseHandler() {
            // Fires once after the multi-click interval; a second click stops it first.
            timer = new Timer(MULTI_CLICK_INTERVAL, new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    timer.stop();

                    // A single click selects through a 2x2 rectangle around the press point, so
                    // lines passing within a pixel are hit.
                    selectingRect = new Rectangle(pressedPoint.x - 1,
                            pressedPoint.y - 1, 2, 2);
                    updateSelecteds();
                }
            });
            timer.setRepeats(false);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            if (e.getClickCount() != 2) {
                return;
            }

            Point p = e.getPoint();

            // Double-click on the axis bar opens the axis editor; mouseReleased also sees this
            // click and may toggle the active line.
            if (axisBar.contains(SwingUtilities.convertPoint(
                    LineGraphPanel.this, p, axisBar))) {
                showAxisWindow();
                return;
            }

            if (colorBarLabelPanel.contains(SwingUtilities.convertPoint(
                    LineGraphPanel.this, p, colorBarLabelPanel)) || colorBar.contains(SwingUtilities.convertPoint(
                            LineGraphPanel.this, p, colorBar))) {
                showColorWindow();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseDragged(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            Point currentPoint = e.getPoint();

            // If the press was missed, the first drag point becomes the anchor.
            if (pressedPoint == null) {
                pressedPoint = currentPoint;
            }

            // Clamped to the panel, so the drawn rectangle never extends past its edges.
            int minX = Math.max(Math.min(pressedPoint.x, currentPoint.x), 0);
            int minY = Math.max(Math.min(pressedPoint.y, currentPoint.y), 0);
            int maxX = Math.min(Math.max(pressedPoint.x, currentPoint.x),
                    getWidth() - 1);
            int maxY = Math.min(Math.max(pressedPoint.y, currentPoint.y),
                    getHeight() - 1);

            // Width and height are the clamped extents; a straight drag makes one of them zero,
            // and intersects then treats it as a line.
            selectingRect = new java.awt.Rectangle(minX, minY, maxX - minX, maxY - minY);

            repaint();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            showToolTipText(e.getPoint());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void mousePressed(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            pressedPoint = e.getPoint();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            lastEvent = e;

            int clickCount = e.getClickCount();

            Point currentPoint = e.getPoint();

            if (pressedPoint == null) {
                pressedPoint = currentPoint;
            }

            // A moved pointer means a drag ended, so the rectangle is applied at once.
            if (pressedPoint.x != currentPoint.x
                    || pressedPoint.y != currentPoint.y) {
                updateSelecteds();
            } else {

                // A first click without movement only starts the timer; the selection happens when
                // it fires.
                if (clickCount == 1 && pressedPoint.x == currentPoint.x
                        && pressedPoint.y == currentPoint.y) {
                    timer.start();
                } else if (clickCount == 2 && timer.isRunning()) {
                    // A second click within the interval cancels the pending selection and toggles
                    // the active measurement instead.
                    timer.stop();
                    updateActive();
                }
            }
        }

        /**
         * Hit-tests selectingRect against every full segment, combines the hits with the current
         * selection according to the modifiers, and stores the result in the selection model.
         */
        private void updateSelecteds() {
            if (selectingRect == null || series == null) {
                lastEvent = null;
                selectingRect = null;
                repaint();

                return;
            }

            Dimension plotSize = plotPanel.getSize();

            Insets plotInsets = plotPanel.getInsets();

            // The plot's inner area in panel coordinates, used both to reject misses and to move
            // the rectangle into image coordinates.
            Rectangle plotBounds = SwingUtilities.convertRectangle(plotPanel,
                    new Rectangle(plotInsets.left, plotInsets.top, plotSize.width
                            - plotInsets.left - plotInsets.right, plotSize.height
                            - plotInsets.top - plotInsets.bottom), LineGraphPanel.this);

            if (!intersects(selectingRect, plotBounds)) {
                lastEvent = null;
                selectingRect = null;
                repaint();

                return;
            }

            // Segments are in image coordinates, with the origin at the plot's inner corner, so
            // the rectangle is shifted by the plot's offset.
            Rectangle hitTestRect = new Rectangle(selectingRect.x
                    - plotBounds.x, selectingRect.y - plotBounds.y,
                    selectingRect.width, selectingRect.height);

            Set<String> hitIdSet = new HashSet<String>();
            // A zero-size rectangle cannot hit anything with Rectangle.intersectsLine, so a line
            // from corner to corner is tested instead.
            if (hitTestRect.isEmpty()) {
                Line2D hitTestLine = new Line2D.Float((float) hitTestRect
                        .getMinX(), (float) hitTestRect.getMinY(),
                        (float) hitTestRect.getMaxX(), (float) hitTestRect
                                .getMaxY());

                for (Entry<String, Set<Line2D>> entry : fullLineMap.entrySet()) {
                    String measurementID = entry.getKey();

                    for (Line2D line : entry.getValue()) {
                        if (hitTestLine.intersectsLine(line)) {
                            hitIdSet.add(measurementID);
                            // One hit is enough per measurement, so the loop moves on to the next
                            // measurement.
                            break;
                        }
                    }
                }
            } else {
                for (Entry<String, Set<Line2D>> entry : fullLineMap.entrySet()) {
                    for (Line2D line : entry.getValue()) {
                        if (hitTestRect.intersectsLine(line)) {
                            hitIdSet.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
            MeasurementSelectionModel selectionModel = series
                    .getMeasurementSelectionModel();

            Collection<String> currentSelection = selectionModel.getSelection();

            if (FrameworkComponentUtilities.isShortcutModifier(lastEvent)) {
                // invert selection
                Set<String> toReplace = new HashSet<String>(hitIdSet);

                // Symmetric difference: for example, hits {A, B} with selection {B, C} give {A,
                // C}.
                for (String measurementID : currentSelection) {
                    if (hitIdSet.contains(measurementID)) {
                        toReplace.remove(measurementID);
                    } else {
                        toReplace.add(measurementID);
                    }
                }

                hitIdSet = toReplace;
            } else if (lastEvent != null && lastEvent.isShiftDown()){
                // union
                hitIdSet.addAll(currentSelection);
            }

            lastEvent = null;
            selectingRect = null;
            repaint();

            // Set last, after the rectangle is cleared, so listeners see the final selection.
            selectionModel.setSelection(hitIdSet);
        }

        /**
         * Finds a measurement under a 2x2 rectangle at the press point and toggles it: no active
         * ID sets the new one, the same ID clears it, and a different ID replaces it.
         */
        private void updateActive() {
            if (pressedPoint == null || series == null) {
                lastEvent = null;
                selectingRect = null;
                repaint();

                return;
            }

            selectingRect = new Rectangle(pressedPoint.x - 1,
                    pressedPoint.y - 1, 2, 2);

            Dimension plotSize = plotPanel.getSize();

            Insets plotInsets = plotPanel.getInsets();

            Rectangle plotBounds = SwingUtilities.convertRectangle(plotPanel,
                    new Rectangle(plotInsets.left, plotInsets.top, plotSize.width
                            - plotInsets.left - plotInsets.right, plotSize.height
                            - plotInsets.top - plotInsets.bottom), LineGraphPanel.this);

            if (!intersects(selectingRect, plotBounds)) {
                lastEvent = null;
                selectingRect = null;
                repaint();

                return;
            }

            Rectangle hitTestRect = new Rectangle(selectingRect.x
                    - plotBounds.x, selectingRect.y - plotBounds.y,
                    selectingRect.width, selectingRect.height);

            String newActiveMeasurementID = null;
            // The break leaves only that measurement's lines, so when several lines are under the
            // point, the last hit in map iteration order becomes the candidate.
            for (Entry<String, Set<Line2D>> entry : fullLineMap.entrySet()) {
                for (Line2D line : entry.getValue()) {
                    if (hitTestRect.intersectsLine(line)) {
                        newActiveMeasurementID = entry.getKey();
                        break;
                    }
                }
            }

            lastEvent = null;
            selectingRect = null;

            MeasurementSelectionModel selectionModel = series
                    .getMeasurementSelectionModel();

            String activeMeasurementID = selectionModel
                    .getActiveMeasurementID();

            // A miss gives null, so clicking empty space with nothing active changes nothing, and
            // clicking a different spot with no line there clears the active measurement.
            if (activeMeasurementID == null) {
                selectionModel.setActiveMeasurementID(newActiveMeasurementID);
            } else if (activeMeasurementID.equals(newActiveMeasurementID)) {
                selectionModel.setActiveMeasurementID(null);
            } else {
                selectionModel.setActiveMeasurementID(newActiveMeasurementID);
            }
        }

        /**
         * Chooses the tooltip in order of priority: the editor hint over the axis bar or color
         * area, nothing outside the plot, and otherwise the gene names of lines within a pixel of
         * the pointer.
         */
        private void showToolTipText(Point p) {
            if (series == null) {
                setToolTipText(null);
                return;
            }

            if (axisBar.contains(SwingUtilities.convertPoint(
                    LineGraphPanel.this, p, axisBar))) {
                setToolTipText("Double-click to change scale settings.");
                return;
            }

            if (colorBarLabelPanel.contains(SwingUtilities.convertPoint(
                    LineGraphPanel.this, p, colorBarLabelPanel)) || colorBar.contains(SwingUtilities.convertPoint(
                            LineGraphPanel.this, p, colorBar))) {
                setToolTipText("Double-click to change color settings.");
                return;
            }

            // Outside the plot the previous tooltip text is left as it was.
            if (!plotPanel.contains(SwingUtilities.convertPoint(
                    LineGraphPanel.this, p, plotPanel))) {
                return;
            }

            Dimension plotSize = plotPanel.getSize();

            Insets plotInsets = plotPanel.getInsets();

            Rectangle plotBounds = SwingUtilities.convertRectangle(plotPanel,
                    new Rectangle(plotInsets.left, plotInsets.top, plotSize.width
                            - plotInsets.left - plotInsets.right, plotSize.height
                            - plotInsets.top - plotInsets.bottom), LineGraphPanel.this);

            // A 2x2 box around the pointer, moved into image coordinates the same way as in the
            // selection hit test.
            Rectangle hitTestRect = new Rectangle(p.x - 1, p.y - 1, 2, 2);
            hitTestRect = new Rectangle(hitTestRect.x - plotBounds.x,
                    hitTestRect.y - plotBounds.y, hitTestRect.width,
                    hitTestRect.height);

            int hitCount = 0;
            String firstGeneName = null;
            // Counts measurements with at least one hit; each hit overwrites the name, so the name
            // shown belongs to the last hit measurement in map order.
            for (Entry<String, Set<Line2D>> entry : fullLineMap.entrySet()) {
                for (Line2D line : entry.getValue()) {
                    if (hitTestRect.intersectsLine(line)) {
                        hitCount++;
                        firstGeneName = series.getPlatform()
                                .getGeneNameMap().get(entry.getKey());
                        break;
                    }
                }
            }

            // For example, three measurements under the pointer show "<name> and more (2)".
            if (hitCount == 0) {
                setToolTipText(null);
            } else if (hitCount == 1) {
                setToolTipText(firstGeneName);
            } else {
                setToolTipText(String.format("%1$s and more (%2$d)",
                        firstGeneName, hitCount - 1));
            }
        }
    }

    /**
     * Turns combo box selections into signal kind changes.
     */
    private class SignalKindComboBoxHandler implements ItemListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void itemStateChanged(ItemEvent e) {
            // Each change fires a DESELECTED and a SELECTED event; only the latter is handled.
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }

            setSignalKind((SignalKind) e.getItem());
        }
    }

    /**
     * Repaints lines when the slider settles on a different sample group.
     */
    private class SampleGroupSliderHandler implements ChangeListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            JSlider slider = (JSlider) e.getSource();
            // Ignores intermediate values while the thumb is dragged, so only the released
            // position repaints.
            if (slider.getValueIsAdjusting()) {
                return;
            }

            int index = slider.getValue();
            // An unchanged index, such as snapping back to the same tick, does nothing.
            if (index == selectedSampleGroupIndex) {
                return;
            }

            selectedSampleGroupIndex = index;

            // reset line series
            paintLines(false, true);
        }
    }

    /**
     * Reacts only to the axis property of the current signal kind; changes to other kinds are
     * stored in the series and used when that kind is next shown.
     */
    private class AxisChangeListener implements PropertyChangeListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            SignalKind signalKind = getSignalKind();
            String propertyName = evt.getPropertyName();
            // The new value is cast before the property name is checked, so every event on this
            // map must carry a SignalAxisModel.
            SignalAxisModel newModel = (SignalAxisModel) evt.getNewValue();

            switch (signalKind) {
            case PROCESSED_SIGNAL:
                if ("axisForProcessedSignal".equals(propertyName)) {
                    setAxisModel(newModel);
                    calculateAverages(newModel);
                }
                break;
            case CH1_RAW_SIGNAL:
                if ("axisForCh1RawSignal".equals(propertyName)) {
                    setAxisModel(newModel);
                    calculateAverages(newModel);
                }
                break;
            case CH2_RAW_SIGNAL:
                if ("axisForCh2RawSignal".equals(propertyName)) {
                    setAxisModel(newModel);
                    calculateAverages(newModel);
                }
                break;
            case CH1_RESERVED:
                if ("axisForCh1Reserved".equals(propertyName)) {
                    setAxisModel(newModel);
                    calculateAverages(newModel);
                }
                break;
            case CH2_RESERVED:
                if ("axisForCh2Reserved".equals(propertyName)) {
                    setAxisModel(newModel);
                    calculateAverages(newModel);
                }
            }
        }
    }

    /**
     * Applies a changed color range only when it belongs to the current signal kind; setColorRange
     * then repaints with the reused lines.
     */
    private class ColorRangeChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            SignalKind signalKind = getSignalKind();
            String propertyName = evt.getPropertyName();

            switch (signalKind) {
            case PROCESSED_SIGNAL:
                if ("colorRangeForProcessedSignal".equals(propertyName)) {
                    setColorRange((IColorRange) evt.getNewValue());
                }
                break;
            case CH1_RAW_SIGNAL:
                if ("colorRangeForCh1RawSignal".equals(propertyName)) {
                    setColorRange((IColorRange) evt.getNewValue());
                }
                break;
            case CH2_RAW_SIGNAL:
                if ("colorRangeForCh2RawSignal".equals(propertyName)) {
                    setColorRange((IColorRange) evt.getNewValue());
                }
                break;
            case CH1_RESERVED:
                if ("colorRangeForCh1Reserved".equals(propertyName)) {
                    setColorRange((IColorRange) evt.getNewValue());
                }
                break;
            case CH2_RESERVED:
                if ("colorRangeForCh2Reserved".equals(propertyName)) {
                    setColorRange((IColorRange) evt.getNewValue());
                }
            }
        }
    }

    /**
     * The rendering mode is part of the image cache key, so the base image is dropped and the
     * lines are re-rendered, or started on the next paint if off screen.
     */
    private class PreferenceChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            cachedImage = null;
            modifiedOnBackground = true;
            paintLines(false, false);
        }
    }
}
