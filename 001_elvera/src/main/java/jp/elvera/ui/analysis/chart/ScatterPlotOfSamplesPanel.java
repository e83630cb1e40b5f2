package jp.elvera.ui.analysis.chart;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.awt.Transparency;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.SampleGroupSelectionModel;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.AbstractColorRange;
import jp.elvera.framework.model.AxisModel;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.IProfileCoefficient;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.RGBColorRange;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.ScaleType;
import jp.elvera.framework.ui.SelectionMode;
import jp.elvera.framework.ui.chart.Arrow2D;
import jp.elvera.framework.ui.chart.AxisBar;
import jp.elvera.framework.ui.chart.CategoricalColorPanel;
import jp.elvera.framework.ui.chart.ColorBar;
import jp.elvera.framework.ui.chart.ColorByParameterWindow;
import jp.elvera.framework.ui.chart.IChartPanel;
import jp.elvera.framework.ui.dnd.DnDUtils;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.SeriesImpl;
import jp.elvera.preference.PlatformPreferenceImpl;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;
import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.BindingListener;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.PropertyStateEvent;

/**
 * Sample グループ同士を X-Y に配置し、カラーリングは parameter 及び 濃度で制御できる
 */
public class ScatterPlotOfSamplesPanel extends JPanel implements IChartPanel {

    /** Number format input to text field of the ControlPanel. */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("###,###.###");

    /**
     * Diameter in pixels of a plotted dot; the hit test widens it by 1.5 px, to 6.5 px.
     */
    private static final float PLOT_SIZE = 5f;
    /**
     * Extra diameter of the selection ring, so a selected group is ringed at 5 + 2.5 = 7.5 px
     * around its dot.
     */
    private static final float EDGING_BLANK_SELECTED = 2.5f;
    /**
     * Extra diameter of the dark disc behind a parameter-colored dot (6.5 px in total); it is also
     * the stroke width of the hollow outline drawn when no color parameter is chosen.
     */
    private static final float EDGING_BLANK_PARAMETER = 1.5f;
    /**
     * Axis codes passed to AxisBar and reused as the codes of CalculateTargetAxis.Horizontal and
     * Vertical.
     */
    public static final int X_AXIS = 0;
    public static final int Y_AXIS = 1;
    /**
     * Root of the per-series configuration keys; "horizontal" or "vertical" plus "AxisModel" is
     * appended, then "log" or "linear".
     */
    private static final String CONFIG_PREFIX = "jp.elvera.scatterPlotOfSamples";
    private static final String LOG_PREFIX = "log";
    private static final String LINEAR_PREFIX = "linear";
    /**
     * Card names of colorViewPanel: index 0 shows the numerical ColorBar, index 1 the categorical
     * legend, and updateColorView switches between them.
     */
    private final String[] CARD_NAMES = { "numerical", "categorical" };

    private final JPanel colorViewPanel;
    private JPanel colorBarPanel;
    private CategoricalColorPanel categoricalColorPanel;
    private CardLayout cardLayout;
    private final ColorBar colorBar;
    private RGBColorRange colorRange;
    private final ControlPanel controlPanel;
    private IDataset dataset;
    private final AxisBar horizontalAxisBar;
    /**
     * Maps a sample group ID to its computed x value. ScatterPanelCoordinate gets this same map
     * instance and fills it, and getPlotPoint reads it when drawing.
     */
    private final Map<String, Float> horizontalValueMap = new HashMap<>();
    private final SpringLayout layout;
    /**
     * After a valid calculation this field is replaced by ScatterPanelCoordinate's own location
     * map, so both refer to the same object. PaintActionHandler clears it and fills it with pixel
     * positions in plotPanel coordinates, which the hit test and selection painting then read.
     */
    private Map<String, Point2D.Float> locationMap = new HashMap<>();
    private final JPanel mainPanel;
    private SeriesItemTreeNode measurementListTreeNode;
    /**
     * Set to true while this panel pushes its own selection to the shared selection model, so the
     * model listener ignores the event that comes back.
     */
    public boolean mySelection;
    private final PlotPanel plotPanel;
    /**
     * The committed selection, drawn into selectionImageCache and published by
     * updateSelectedSampleGroup().
     */
    private Set<String> selectedSampleGroupIDSet = new HashSet<>();
    /**
     * The drag rectangle in this panel's coordinates; mouseDragged sets it and paint draws it once
     * and then sets it back to null.
     */
    private Rectangle selectionBounds;
    private ISeries seriesModel;
    private final AxisBar verticalAxisBar;
    /**
     * Maps a sample group ID to its computed y value and is shared with ScatterPanelCoordinate in
     * the same way as horizontalValueMap.
     */
    private final Map<String, Float> verticalValueMap = new HashMap<>();
    private static final Logger LOGGER = Logger.getLogger(ScatterPlotOfSamplesPanel.class.getName());
    private final ScatterPanelCoordinate scatterPanelCoordinate;
    private final ColorByParameterWindow colorByParameterWindow;
    private BindingGroup bindingGroup;
    private final String BINDING_NAME_SERIES_MODEL = "seriesModel";
    private final String BINDING_NAME_DATASET = "dataset";
    /**
     * Selection still in progress: the committed set merged with the groups under the current
     * click or drag. It is copied into the committed set only when the mouse is released or a
     * single click is processed.
     */
    private Set<String> temporarySelectedSampleGroupIDSet = new HashSet<>();
    /**
     * Translucent image of the committed-selection overlay at plot size; PlotPanel.paint rebuilds
     * it whenever it is null, so setting it to null is how callers force a redraw of the
     * selection.
     */
    private BufferedImage selectionImageCache;

    /**
     * Builds the fixed component tree. scatterPanelCoordinate must exist before initialize(),
     * because the listeners and setInitialProfiles use it.
     */
    public ScatterPlotOfSamplesPanel() {
        mySelection = false;
        setOpaque(true);
        setBackground(Color.WHITE);
        layout = new SpringLayout();
        setLayout(new BorderLayout());
        mainPanel = new JPanel(layout);
        mainPanel.setOpaque(true);
        mainPanel.setBackground(Color.WHITE);
        mainPanel.setCursor(CROSS_CURSOR);
        // No series is set yet, so getSeriesConfiguration returns an empty configuration and both
        // axis models start from the built-in defaults (linear, -100000 to 100000).
        SignalAxisModel horizontalAxisModel = createDefaultAxisModel(true);
        SignalAxisModel verticalAxisModel = createDefaultAxisModel(false);
        scatterPanelCoordinate = new ScatterPanelCoordinate(horizontalAxisModel, verticalAxisModel, horizontalValueMap,
                verticalValueMap);

        // Color view panel
        colorViewPanel = new JPanel();
        cardLayout = new CardLayout();
        colorViewPanel.setLayout(cardLayout);
        colorViewPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        colorViewPanel.setToolTipText("Double-click to change color settings.");
        colorViewPanel.setOpaque(false);

        // The wrapper keeps the color bar at its preferred height inside the card instead of
        // letting CardLayout stretch it.
        colorBarPanel = new JPanel(); // this is a container for fix up color bar view.
        colorBarPanel.setLayout(new BorderLayout());
        colorViewPanel.add(colorBarPanel, CARD_NAMES[0]);
        colorBarPanel.setOpaque(false);
        // Initial range 0 to 100 with a linear scale and center 50; updateColorView replaces it
        // with the color window's range when a numerical parameter is chosen.
        colorRange = new RGBColorRange(0, LOWER_COLOR, 100, UPPER_COLOR, ScaleType.LINEAR, 50, CENTER_COLOR);
        colorBar = new ColorBar(colorRange);
        colorBarPanel.add(colorBar, BorderLayout.CENTER);
        colorBar.setPreferredSize(new Dimension(50, 25)); // ToDo: fix hard code
        colorBarPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));

        categoricalColorPanel = new CategoricalColorPanel(true);
        categoricalColorPanel.setOpaque(false);
        colorViewPanel.add(categoricalColorPanel, CARD_NAMES[1]);

        // Component
        controlPanel = new ControlPanel();
        plotPanel = new PlotPanel();
        // Both axis bars receive a MyTransferHandler just below, so dropping a single profile node
        // onto either bar replaces that axis's profile.
        horizontalAxisBar = new AxisBar(horizontalAxisModel, X_AXIS);
        horizontalAxisBar.setOpaque(false);
        verticalAxisBar = new AxisBar(verticalAxisModel, Y_AXIS);
        verticalAxisBar.setOpaque(false);

        // Attach TransferHandlers.
        horizontalAxisBar.setTransferHandler(new MyTransferHandler());
        verticalAxisBar.setTransferHandler(new MyTransferHandler());
        // Only the control panel scrolls; the plot area keeps the center of the BorderLayout.
        JScrollPane scrollPane = new JScrollPane(controlPanel);

        // Layout
        controlPanel.setPreferredSize(new Dimension(160, controlPanel.getPreferredSize().height)); // ToDo: fix hard code
        add(mainPanel, BorderLayout.CENTER);

        // mainPanel
        mainPanel.add(colorViewPanel);
        mainPanel.add(plotPanel);
        mainPanel.add(horizontalAxisBar);
        mainPanel.add(verticalAxisBar);

        // controlPanel
        add(scrollPane, BorderLayout.EAST);
        horizontalAxisBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        horizontalAxisBar.setToolTipText("Double-click to change horizontal axis settings.");
        horizontalAxisBar.setBackground(Color.WHITE);
        verticalAxisBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        verticalAxisBar.setToolTipText("Double-click to change vertical axis settings.");
        verticalAxisBar.setBackground(Color.WHITE);
        // At construction time the panel has no parent yet, so getWindowAncestor yields null and
        // the window is created without an owner frame.
        colorByParameterWindow = new ColorByParameterWindow((JFrame) SwingUtilities.getWindowAncestor(this), null);

        // Called last because it attaches listeners to, and loads data into, every component
        // created above.
        initialize();
    }

    @Override
    public Image createChartImage() {
        // Renders the current state of mainPanel (axes, plot and color view, without the control
        // panel) into an offscreen image the size of mainPanel.
        Image image = createImage(mainPanel.getWidth(), mainPanel.getHeight());
        Graphics imageGraphics = image.getGraphics();
        mainPanel.paint(imageGraphics);
        imageGraphics.dispose();
        return image;
    }

    public AbstractColorRange getColorRange() {
        return colorRange;
    }

    public IDataset getDatasetTreeNode() {
        return dataset;
    }

    public SignalAxisModel getHorizontalAxisModel() {
        return scatterPanelCoordinate.getHorizontalAxisModel();
    }

    public SeriesItemTreeNode getMeasurementListTreeNode() {
        return measurementListTreeNode;
    }

    public ISeries getSeriesModel() {
        return seriesModel;
    }

    public SignalAxisModel getVerticalAxisModel() {
        return scatterPanelCoordinate.getVerticalAxisModel();
    }

    /**
     * Wires mouse handlers, the two series-manager bindings, the resize and rendering-mode cache
     * resets and the shared selection listener. initialize() calls it once.
     */
    private void installListeners() {
        LOGGER.finer("in");

        // For axes.
        MouseListener mouseListener = new AxisMouseHandler();
        // One AxisMouseHandler serves both bars; it tells them apart by the event source.
        horizontalAxisBar.addMouseListener(mouseListener);
        verticalAxisBar.addMouseListener(mouseListener);

        // For colorView.
        MouseListener colorViewMouseListener = new ColorViewMouseHandler();
        colorViewPanel.addMouseListener(colorViewMouseListener);
        bindingGroup = new BindingGroup();

        // Note about the BeanProperty object: the value should be same as the field variable.
        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();

        // seriesManager.selectedElement -> seriesModel
        Property<ISeriesManager, SeriesImpl> sourceProperty = BeanProperty.create("selectedElement");
        Property<ScatterPlotOfSamplesPanel, SeriesImpl> targetProperty = BeanProperty.create("seriesModel");
        // READ binding: whenever the series manager's selectedElement changes, setSeriesModel
        // receives it. The binding name is what SeriesSelectionBindingHandler switches on, so it
        // must stay equal to BINDING_NAME_SERIES_MODEL.
        Binding<ISeriesManager, SeriesImpl, ScatterPlotOfSamplesPanel, SeriesImpl> bindings = Bindings
                .createAutoBinding(AutoBinding.UpdateStrategy.READ, seriesManager, sourceProperty, this, targetProperty,
                        BINDING_NAME_SERIES_MODEL);
        bindings.bind();
        bindingGroup.addBinding(bindings);

        // seriesManager.selectedElement.selectedDataset -> dataset
        Property<ISeriesManager, DatasetImpl> datasetSourceProperty = BeanProperty
                .create("selectedElement.selectedDataset");
        Property<ScatterPlotOfSamplesPanel, DatasetImpl> datasetTargetProperty = BeanProperty.create("dataset");
        // The nested path "selectedElement.selectedDataset" syncs when either the selected series
        // or that series' selected dataset changes, and pushes the result through setDataset.
        Binding<ISeriesManager, DatasetImpl, ScatterPlotOfSamplesPanel, DatasetImpl> datasetBinding = Bindings
                .createAutoBinding(AutoBinding.UpdateStrategy.READ, seriesManager, datasetSourceProperty, this,
                        datasetTargetProperty, BINDING_NAME_DATASET);
        datasetBinding.bind();
        bindingGroup.addBinding(datasetBinding);
        // The handler reacts to syncs of both named bindings: a series change reloads the initial
        // profiles, and a dataset change recomputes the coordinates.
        bindingGroup.addBindingListener(new SeriesSelectionBindingHandler());
        bindingGroup.bind();

        // For plot panel
        MouseInputListener mouseInputListener = new MouseInputHandler();
        // Mouse input is taken on the outer panel, not on plotPanel, so the drag rectangle can be
        // painted over every child; each handler converts points into plotPanel coordinates before
        // hit testing.
        addMouseListener(mouseInputListener);
        addMouseMotionListener(mouseInputListener);
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                // Both cached images are sized to plotPanel, so a resize discards them; the next
                // paint rebuilds them at the new size.
                plotPanel.clearImageCache();
                selectionImageCache = null;
                repaint();
            }
        });

        // To listen SampleGroup selection changed
        SampleGroupSelectionModel.INSTANCE.addListener(e -> {
            // To avoid infinite loop between mouse selection and model selection
            if (mySelection) {
                return;
            }
            // Both sets are cleared so that a partly built mouse selection cannot survive a
            // selection made elsewhere; the incoming list becomes the committed selection and the
            // plot is redrawn.
            temporarySelectedSampleGroupIDSet.clear();
            selectedSampleGroupIDSet.clear();
            List<String> selectList = e.getSelectList();
            if (selectList != null && selectList.size() > 0) {
                selectedSampleGroupIDSet.addAll(selectList);
                LOGGER.fine("selected=" + selectedSampleGroupIDSet.size());
            }
            updatePlotPanel();
        });

        // For RenderingMode
        SubioPlatform.getInstance().getPreferenceManager().getPlatformPreference()
                .addPropertyChangeListener("renderingMode", (PropertyChangeEvent evt) -> {
                    // A change of rendering mode alters the hints used when drawing the cached
                    // images, so both caches are discarded.
                    plotPanel.clearImageCache();
                    selectionImageCache = null;
                    repaint();
                });
    }

    /**
     * Loads a starting state: the first series of the manager (index 0, not its selected element)
     * and the first DATASET node met breadth-first under that series' dataset folder. It then
     * fills the color view and loads the first two profiles. Each missing step logs and stops,
     * leaving the plot empty.
     */
    private void initialize() {
        LOGGER.finer("in");
        installListeners();

        // Get first series
        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();
        if (seriesManager.isEmpty()) {
            LOGGER.finest("controller contains no SeriesAppModels");
            return;
        }
        ISeries firstSeries = seriesManager.get(0);
        if (firstSeries == null) {
            LOGGER.finest("couldn't get 1st series");
            return;
        }
        LOGGER.finest("firstSeries=" + firstSeries.getName());
        setSeriesModel(firstSeries);

        // Get first dataset
        SeriesItemTreeNode datasetTreeNode = firstSeries.getDatasetTreeNode();
        if (datasetTreeNode == null || datasetTreeNode.getChildCount() < 1) {
            LOGGER.config("datasetTreeNode is null or has no children");
            return;
        }
        LOGGER.fine("dataset=" + datasetTreeNode.getName());
        Enumeration<?> it = datasetTreeNode.breadthFirstEnumeration();
        SeriesItemTreeNode firstDatasetTreeNode = null;
        while (it.hasMoreElements()) {
            SeriesItemTreeNode node = (SeriesItemTreeNode) it.nextElement();
            if (node.getKind() == SeriesItemTreeNode.Kind.DATASET) {
                firstDatasetTreeNode = node;
                break;
            }
        }
        if (firstDatasetTreeNode == null) {
            LOGGER.config("firstDatasetTree is null");
            return;
        }
        // seriesModel is the firstSeries just set above.
        IDataset ds = seriesModel.getDataset(firstDatasetTreeNode.getID());
        LOGGER.fine("firstDataset=" + ds.getName());
        setDataset(ds);
        // Must follow setDataset, because updateColorView hands the dataset field to the color
        // window and returns early while it is null.
        updateColorView();

        // Get profiles
        setInitialProfiles();
    }

    /**
     * Gives the current dataset to the color window, then shows the numerical card with the
     * window's color range, or the categorical card with the values of the selected parameter. The
     * categorical branch does nothing while no parameter is selected.
     */
    private void updateColorView() {
        if (colorByParameterWindow == null) {
            LOGGER.warning("Color by Parameter window is null");
            return;
        }
        colorByParameterWindow.setDataset(dataset);
        if (seriesModel == null || dataset == null) {
            LOGGER.fine("insufficient parameters series=" + seriesModel + " dataset=" + dataset);
            return;
        }
        if (colorByParameterWindow.isNumerical()) {
            setColorRange(colorByParameterWindow.getColorRange());
            colorBar.setModel(colorRange);
            cardLayout.show(colorViewPanel, CARD_NAMES[0]);
            LOGGER.fine("colorRange=" + colorRange);
        } else {
            if (colorByParameterWindow.getSelectedParameter() == null) {
                return;
            }
            categoricalColorPanel.setCategoricalParameterValues(colorByParameterWindow.getSelectedParameter()
                    .getValues());
            cardLayout.show(colorViewPanel, CARD_NAMES[1]);
        }
    }

    /**
     * Chooses a dataset, then plots the first two profile nodes of the series: the first on x, the
     * second on y. The dataset is taken from the series' selected dataset, then the dataset field,
     * then the first DATASET node of the folder. Each failure clears scatterPanelCoordinate, which
     * makes isValidBothAxis false, and updatePlotPanel then does nothing.
     */
    private void setInitialProfiles() {
        LOGGER.finer("in");
        if (seriesModel == null) {
            LOGGER.fine("no series models");
            scatterPanelCoordinate.clear();
            return;
        }

        // This local shadows the field. calculateCoordinates reads the dataset field through
        // prepareCalculate, and the field is changed here only in the last fallback, through
        // setDataset.
        IDataset dataset = seriesModel.getSelectedDataset();
        if (dataset == null) {
            LOGGER.finer("getting datasetTreeNode from field");
            dataset = this.dataset;
        }
        if (dataset == null) {
            LOGGER.finer("getting datasetTreeNode from 1st node");
            SeriesItemTreeNode datasetFolder = seriesModel.getDatasetTreeNode();
            if (datasetFolder == null || datasetFolder.getChildCount() < 1) {
                LOGGER.info("no dataset found at this series");
                scatterPanelCoordinate.clear();
                return;
            }
            Enumeration<?> it = datasetFolder.breadthFirstEnumeration();
            SeriesItemTreeNode firstDatasetTreeNode = null;
            while (it.hasMoreElements()) {
                SeriesItemTreeNode node = (SeriesItemTreeNode) it.nextElement();
                if (node.getKind() == SeriesItemTreeNode.Kind.DATASET) {
                    firstDatasetTreeNode = node;
                    break;
                }
            }
            if (firstDatasetTreeNode == null) {
                LOGGER.info("no dataset found at this series");
                scatterPanelCoordinate.clear();
                return;
            }

            LOGGER.finer("getting dataset form 1st child of dataset folder");
            LOGGER.finer("folder=" + datasetFolder.getName() + "1st child=" + firstDatasetTreeNode.getID());
            dataset = seriesModel.getDataset(firstDatasetTreeNode.getID());
            if (dataset == null) {
                LOGGER.fine("failed to get dataset");
                scatterPanelCoordinate.clear();
            } else {
                LOGGER.fine("dataset=" + dataset.getName());
                setDataset(dataset);
            }
        }

        // Get profile
        SeriesItemTreeNode profileTreeNode = seriesModel.getProfileTreeNode();
        if (profileTreeNode == null || profileTreeNode.getChildCount() < 1) {
            LOGGER.config("profileTreeNode is null or has no children");
            scatterPanelCoordinate.clear();
            return;
        }
        LOGGER.fine("profileTreeNode=" + profileTreeNode);
        List<SeriesItemTreeNode> profileNodeList = getInitialProfileList(profileTreeNode);
        // Two profiles are needed, one per axis; with fewer, the coordinates are cleared and
        // nothing is plotted.
        if (profileNodeList.size() < 2) {
            LOGGER.config("profileTree is null or has less profiles than 2");
            scatterPanelCoordinate.clear();
            return;
        }
        IProfile hProfile = seriesModel.getProfile(profileNodeList.get(0).getID());
        IProfile vProfile = seriesModel.getProfile(profileNodeList.get(1).getID());
        if (hProfile == null || vProfile == null) {
            LOGGER.fine("couldn't get profiles");
            scatterPanelCoordinate.clear();
            return;
        }
        LOGGER.fine("h=" + hProfile.getName() + "/v=" + vProfile.getName());
        // Fresh axis models are read from the saved settings so that calculateCoordinates can set
        // their min and max from the new data instead of keeping the previous profiles' ranges.
        setHorizontalAxisModel(createDefaultAxisModel(true));
        setVerticalAxisModel(createDefaultAxisModel(false));

        // update scatterPanelCoordinate
        scatterPanelCoordinate.calculateCoordinates(CalculateTargetAxis.Both, hProfile, vProfile);
        // locationMap is adopted only when both axes produced values; otherwise the previous map
        // stays in place.
        if (scatterPanelCoordinate.isValidBothAxis()) {
            locationMap = scatterPanelCoordinate.getLocationMap();
        }
        // clear temporarySelectedSampleGroupIDSet
        if (temporarySelectedSampleGroupIDSet != null) {
            temporarySelectedSampleGroupIDSet.clear();
        }
        updatePlotPanel();
    }

    // ToDo: should be in the framework
    private List<SeriesItemTreeNode> getInitialProfileList(SeriesItemTreeNode node) {
        // Returns at most the first two PROFILE nodes in the order depthFirstEnumeration yields
        // them, stopping as soon as two are found. The result has fewer than two entries when the
        // tree holds fewer profiles.
        List<SeriesItemTreeNode> list = new ArrayList<>();
        Enumeration<SeriesItemTreeNode> en = (Enumeration) node.depthFirstEnumeration();
        while (en.hasMoreElements()) {
            SeriesItemTreeNode itemNode = en.nextElement();
            if (itemNode.getKind() != SeriesItemTreeNode.Kind.PROFILE) {
                continue;
            }
            list.add(itemNode);
            if (2 == list.size()) {
                break;
            }
        }
        return list;
    }

    /**
     * paint
     *
     * Used for draw & reset selected area.
     *
     * @param g gc
     */
    @Override
    public void paint(Graphics g) {
        // Children are painted first, so the drag rectangle and temporary selection appear on top
        // of the plot.
        super.paint(g);
        if (!isShowing()) {
            return;
        }

        if (selectionBounds != null) {
            Graphics2D g2 = (Graphics2D) g;
            // The selection is drawn straight onto plotPanel's graphics outside its paint cycle,
            // using the temporary set, so the user sees the selection that would result from the
            // current drag. selectionBounds is then set to null so that a later repaint without a
            // drag draws no rectangle.
            g2.setRenderingHints(getRenderingHints());

            g2.setPaint(SELECTION_BOUNDS_FILL_COLOR);
            g2.fill(selectionBounds);
            g2.setPaint(SELECTION_BOUNDS_LINE_COLOR);
            g2.draw(selectionBounds);
            Graphics2D selectionGraphics = (Graphics2D) plotPanel.getGraphics();
            plotPanel.paintSelection(selectionGraphics, temporarySelectedSampleGroupIDSet);
            selectionGraphics.dispose();
            selectionBounds = null;
        }
    }

    /**
     * setColorRange
     *
     * @param colorRange
     */
    public void setColorRange(RGBColorRange colorRange) {
        // Fires "colorRange" with the old value so that bound listeners can compare the two
        // ranges.
        AbstractColorRange oldValue = this.colorRange;
        this.colorRange = colorRange;
        firePropertyChange("colorRange", oldValue, colorRange);
    }

    /**
     * Fires the same property name the dataset binding targets, so Beans Binding can observe the
     * setter.
     */
    public void setDataset(IDataset dataset) {
        LOGGER.finer("in >" + dataset);
        IDataset oldValue = this.dataset;
        this.dataset = dataset;
        firePropertyChange(BINDING_NAME_DATASET, oldValue, dataset);
    }

    @Override
    public void doLayout() {
        // Constraints are rebuilt on every layout because they depend on the axis bars' current
        // insets, which can change with their labels and scale.
        updateLayoutConstraints();
        super.doLayout();
    }

    /**
     * Replaces the x-axis model in the coordinate holder and the axis bar, then fires
     * "horizontalAxisModel". The ControlPanel bindings on "horizontalAxisModel.scope" follow this
     * event and refresh their text fields, and updatePlotPanel redraws when both axes are valid.
     */
    public void setHorizontalAxisModel(SignalAxisModel horizontalAxisModel) {
        SignalAxisModel oldValue = scatterPanelCoordinate.getHorizontalAxisModel();
        scatterPanelCoordinate.setHorizontalAxisModel(horizontalAxisModel);
        horizontalAxisBar.setModel(horizontalAxisModel);
        firePropertyChange("horizontalAxisModel", oldValue, horizontalAxisModel);
        updatePlotPanel();
    }

    public void setMeasurementListTreeNode(SeriesItemTreeNode measurementListTreeNode) {
        SeriesItemTreeNode oldValue = this.measurementListTreeNode;
        this.measurementListTreeNode = measurementListTreeNode;
        firePropertyChange("measurementListTreeNode", oldValue, measurementListTreeNode);
    }

    /**
     * Fires under BINDING_NAME_SERIES_MODEL, the property the series binding writes through.
     */
    public void setSeriesModel(ISeries seriesModel) {
        LOGGER.finer("in");
        ISeries oldValue = this.seriesModel;
        this.seriesModel = seriesModel;
        firePropertyChange(BINDING_NAME_SERIES_MODEL, oldValue, seriesModel);
    }

    /**
     * Same as setHorizontalAxisModel for the y axis; the vertical ControlPanel fields follow the
     * "verticalAxisModel" event.
     */
    public void setVerticalAxisModel(SignalAxisModel verticalAxisModel) {
        SignalAxisModel oldValue = scatterPanelCoordinate.getVerticalAxisModel();
        scatterPanelCoordinate.setVerticalAxisModel(verticalAxisModel);
        verticalAxisBar.setModel(verticalAxisModel);
        firePropertyChange("verticalAxisModel", oldValue, verticalAxisModel);
        updatePlotPanel();
    }

    /**
     * Recomputes only the x values from the dropped profile and keeps the stored vertical profile
     * and values. Unlike updatePlotPanel, it discards the caches and repaints even when an axis is
     * invalid, so an empty result is shown as well.
     */
    public void setHorizontalProfile(IProfile profile) {
        if (profile == null) {
            LOGGER.info("selected profile is null");
            return;
        }
        LOGGER.fine("profile=" + profile.getID() + " - " + profile.getName());
        scatterPanelCoordinate.calculateCoordinates(CalculateTargetAxis.Horizontal, profile, null);
        if (scatterPanelCoordinate.isValidBothAxis()) {
            locationMap = scatterPanelCoordinate.getLocationMap();
        }
        if (temporarySelectedSampleGroupIDSet != null) {
            temporarySelectedSampleGroupIDSet.clear();
        }
        plotPanel.clearImageCache();
        selectionImageCache = null;
        repaint();
    }

    /**
     * Same as setHorizontalProfile for the y axis; only the vertical profile and values change.
     */
    public void setVerticalProfile(IProfile profile) {
        if (profile == null) {
            LOGGER.info("selected profile is null");
            return;
        }
        LOGGER.fine("profile=" + profile.getID() + " - " + profile.getName());
        scatterPanelCoordinate.calculateCoordinates(CalculateTargetAxis.Vertical, null, profile);
        if (scatterPanelCoordinate.isValidBothAxis()) {
            locationMap = scatterPanelCoordinate.getLocationMap();
        }
        if (temporarySelectedSampleGroupIDSet != null) {
            temporarySelectedSampleGroupIDSet.clear();
        }
        plotPanel.clearImageCache();
        selectionImageCache = null;
        repaint();
    }

    /**
     * Shows the names of the sample groups under the mouse point as tooltip.
     */
    private void showSampleGroupOn(Point p) {
        // Groups whose hit circle contains the point are collected, and their names are joined
        // with commas; two overlapping dots named A and B give the tooltip "A,B". An empty result
        // removes the tooltip.
        if (!plotPanel.getBounds().contains(p)) {
            return;
        }
        // locationMap holds plotPanel coordinates, so the mouse point is converted before testing.
        Point point = SwingUtilities.convertPoint(this, p, plotPanel);
        List<String> sampleGroupsOnPoints = locationMap.entrySet().stream()
                .filter(locationEntry -> isSampleGroupContainsMousePoint(locationEntry.getValue(), point))
                .map(locationEntry -> dataset.getSampleGroup(locationEntry.getKey()).getName())
                .collect(Collectors.toList());
        if (sampleGroupsOnPoints.isEmpty()) {
            setToolTipText(null);
        } else {
            setToolTipText(StringUtils.join(sampleGroupsOnPoints.toArray(new String[sampleGroupsOnPoints.size()]), ","));
        }
    }

    /**
     * Called on each drag step. In REPLACE mode the committed set is emptied first, so only the
     * groups inside the rectangle remain in the merge. The groups whose location lies inside the
     * rectangle (converted to plotPanel coordinates) are merged into the temporary set.
     */
    private void updateDragSelection(SelectionMode mode) {
        if (!isShowing()) {
            return;
        }
        if (mode == SelectionMode.REPLACE) {
            selectedSampleGroupIDSet.clear(); // ToDo: debug this method
        }
        Set<String> newSelectionSet = new HashSet<>();
        if (selectionBounds != null) {
            Rectangle bounds = SwingUtilities.convertRectangle(this, selectionBounds, plotPanel);
            newSelectionSet.addAll(locationMap.keySet().stream()
                    .filter(sampleGroupID -> bounds.contains(locationMap.get(sampleGroupID)))
                    .collect(Collectors.toList()));
            updateSelectedSampleGroup(mode, newSelectionSet);
        }
        // The committed overlay is rebuilt on the next paint.
        selectionImageCache = null;
    }

    /**
     * Lays out mainPanel: the vertical axis bar on the left and the horizontal bar at the bottom,
     * the color view on the right 5 px from the edge, and the plot filling the space between them.
     * The axis insets shift the bars so that their axis lines meet the plot's edges. For example,
     * the horizontal bar starts its left inset to the left of the vertical bar's east edge, and
     * the vertical bar reaches its bottom inset below the horizontal bar's top.
     */
    private void updateLayoutConstraints() {
        Insets horizontalInsets = horizontalAxisBar.getAxisInsets();
        Insets verticalInsets = verticalAxisBar.getAxisInsets();
        layout.removeLayoutComponent(colorViewPanel);
        layout.removeLayoutComponent(plotPanel);
        layout.removeLayoutComponent(horizontalAxisBar);
        layout.removeLayoutComponent(verticalAxisBar);
        layout.putConstraint(SpringLayout.NORTH, verticalAxisBar, 0, SpringLayout.NORTH, mainPanel);
        layout.putConstraint(SpringLayout.WEST, verticalAxisBar, 0, SpringLayout.WEST, mainPanel);
        layout.putConstraint(SpringLayout.SOUTH, verticalAxisBar, verticalInsets.bottom, SpringLayout.NORTH,
                horizontalAxisBar);
        layout.putConstraint(SpringLayout.NORTH, plotPanel, verticalInsets.top, SpringLayout.NORTH, mainPanel);
        layout.putConstraint(SpringLayout.WEST, plotPanel, 0, SpringLayout.EAST, verticalAxisBar);
        layout.putConstraint(SpringLayout.SOUTH, plotPanel, 0, SpringLayout.NORTH, horizontalAxisBar);
        layout.putConstraint(SpringLayout.EAST, plotPanel, 0, SpringLayout.WEST, colorViewPanel);
        layout.putConstraint(SpringLayout.SOUTH, horizontalAxisBar, 0, SpringLayout.SOUTH, mainPanel);
        layout.putConstraint(SpringLayout.WEST, horizontalAxisBar, -horizontalInsets.left, SpringLayout.EAST,
                verticalAxisBar);
        layout.putConstraint(SpringLayout.EAST, horizontalAxisBar, horizontalInsets.right, SpringLayout.WEST,
                colorViewPanel);
        layout.putConstraint(SpringLayout.EAST, colorViewPanel, -5, SpringLayout.EAST, mainPanel);
        layout.putConstraint(SpringLayout.NORTH, colorViewPanel, verticalInsets.top, SpringLayout.NORTH,
                verticalAxisBar);
        layout.putConstraint(SpringLayout.SOUTH, colorViewPanel, 0, SpringLayout.NORTH, horizontalAxisBar);
    }

    /**
     * Single-click counterpart of updateDragSelection. It selects the groups whose hit circle
     * contains the clicked point; in REPLACE mode, clicking empty space leaves the temporary set
     * empty.
     */
    private void updateClickedSelection(Point point, SelectionMode mode) {
        if (!isShowing()) {
            return;
        }
        if (point == null) {
            return;
        }
        if (mode == SelectionMode.REPLACE) {
            selectedSampleGroupIDSet.clear(); // ToDo: debug this method
        }
        Set<String> newSelectionSet = new HashSet<>();
        // locationMap holds plotPanel coordinates, so the click point is converted before testing.
        final Point p = SwingUtilities.convertPoint(this, point, plotPanel);
        newSelectionSet.addAll(locationMap.entrySet().stream()
                .filter(locationEntry -> isSampleGroupContainsMousePoint(locationEntry.getValue(), p))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList()));
        updateSelectedSampleGroup(mode, newSelectionSet);
        selectionImageCache = null;
    }

    private boolean isSampleGroupContainsMousePoint(Point2D.Float sampleGroupPoint, Point mousePoint) {
        // The hit area is a circle 6.5 px across centered on the dot. For a dot at (100, 50) it
        // spans x 96.75 to 103.25, so (103, 50) hits and (104, 50) misses.
        Ellipse2D.Float sampleGroupCircle = new Ellipse2D.Float(sampleGroupPoint.x - (PLOT_SIZE / 2) - 0.75f,
                sampleGroupPoint.y - (PLOT_SIZE / 2) - 0.75f, PLOT_SIZE + 1.5f, PLOT_SIZE + 1.5f);
        return sampleGroupCircle.contains(mousePoint);
    }

    private SignalAxisModel createDefaultAxisModel(boolean horizontal) {
        // Keys look like jp.elvera.scatterPlotOfSamples.horizontalAxisModel.log for the scale flag
        // and ….log.min or ….linear.max for each scale. The axis editor writes the same keys on
        // OK.
        Configuration config = getSeriesConfiguration().subset(String.format("%1$s.%2$sAxisModel", CONFIG_PREFIX,
                horizontal ? "horizontal" : "vertical"));
        // The "log" flag chooses which of the two models is active. Both the log and the linear
        // model are always built, each from its own sub-keys, so switching scale keeps each one's
        // settings.
        boolean log = config.getBoolean("log", false);
        LogAxisModel logAxisModel = null;
        LinearAxisModel linearAxisModel = null;
        for (String prefix : new String[] { LOG_PREFIX, LINEAR_PREFIX }) {
            Configuration axisConfig = config.subset(prefix);
            boolean maxUsed = axisConfig.getBoolean("maxUsed", true);
            boolean minUsed = axisConfig.getBoolean("minUsed", true);
            boolean minorTicksEnabled = axisConfig.getBoolean("minorTicksEnabled", true);
            // Missing keys give a range of -100000 to 100000. NaN marks an unset scope or tick
            // interval, so the builder keeps its own default for it.
            float min = axisConfig.getFloat("min", -100000);
            float max = axisConfig.getFloat("max", 100000);
            float scopeMin = axisConfig.getFloat("scopeMin", Float.NaN);
            float scopeMax = axisConfig.getFloat("scopeMax", Float.NaN);
            float majorTicksInterval = axisConfig.getFloat("majorTicksInterval", Float.NaN);
            float minorTicksInterval = axisConfig.getFloat("minorTicksInterval", Float.NaN);
            if (LOG_PREFIX.equals(prefix)) {
                LogAxisModel.Builder builder = new LogAxisModel.Builder(new FloatRange(min, max)).maxUsed(maxUsed)
                        .minUsed(minUsed).minorTicksEnabled(minorTicksEnabled);
                // A scope is applied only when both of its ends are stored; one end alone is
                // ignored.
                if (!Float.isNaN(scopeMin) && !Float.isNaN(scopeMax)) {
                    builder.scope(new FloatRange(scopeMin, scopeMax));
                }
                if (!Float.isNaN(majorTicksInterval)) {
                    builder.majorTicksInterval(majorTicksInterval);
                }
                if (!Float.isNaN(minorTicksInterval)) {
                    builder.minorTicksInterval(minorTicksInterval);
                }
                logAxisModel = builder.build();
            } else {
                LinearAxisModel.Builder builder = new LinearAxisModel.Builder(new FloatRange(min, max)).maxUsed(maxUsed)
                        .minUsed(minUsed).minorTicksEnabled(minorTicksEnabled);
                if (!Float.isNaN(scopeMin) && !Float.isNaN(scopeMax)) {
                    builder.scope(new FloatRange(scopeMin, scopeMax));
                }
                if (!Float.isNaN(majorTicksInterval)) {
                    builder.majorTicksInterval(majorTicksInterval);
                }
                if (!Float.isNaN(minorTicksInterval)) {
                    builder.minorTicksInterval(minorTicksInterval);
                }
                linearAxisModel = builder.build();
            }
        }
        // The axis starts with an empty title; calculateCoordinates later sets it to the profile's
        // name or ID.
        return new SignalAxisModel(linearAxisModel, logAxisModel, log, "");
    }

    /**
     * Opens the settings file of the current series at the series folder, the series ID and
     * "series.settings". If the file cannot be loaded, an empty configuration bound to the same
     * location is used, so the first save creates the file. With autosave on, every setProperty
     * writes the file at once. A new instance is built on each call, so each caller reads the file
     * as it is on disk.
     */
    private PropertiesConfiguration getSeriesConfiguration() {
        if (seriesModel == null) {
            // Without a series there is no file, and an unbound empty configuration makes every
            // key fall back to its default.
            return new PropertiesConfiguration();
        }
        File file = new File(IOUtils.FOLDER_SERIES + File.separator + seriesModel.getID() + File.separator
                + "series.settings").getAbsoluteFile();
        PropertiesConfiguration settings = null;
        try {
            settings = new PropertiesConfiguration(file.toURI().toURL());
        } catch (ConfigurationException e) {
            settings = new PropertiesConfiguration();
            try {
                settings.setURL(file.toURI().toURL());
            } catch (MalformedURLException urlException) {
                ;
            }
        } catch (MalformedURLException e) {
            settings = new PropertiesConfiguration();
            settings.setFile(file);
        }
        settings.setAutoSave(true);
        return settings;
    }

    /**
     * A double left-click on an axis bar opens a ProfileAxisEditor next to that bar. The preview
     * listener applies each edit live, OK keeps the edited model and saves it to the series
     * settings, and Cancel puts the previous model back.
     */
    private class AxisMouseHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {

            // Only proceed left-click
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            // Only proceed double-click
            if (e.getClickCount() != 2) {
                return;
            }

            SignalAxisModel oldModel;
            ActionListener listener;

            if (e.getSource() == horizontalAxisBar) {
                oldModel = getHorizontalAxisModel();
                // The preview listener applies the editor's model as it changes, so the plot
                // follows the edits before the dialog closes.
                listener = (ActionEvent event) -> {
                    ProfileAxisEditor previewEditor = (ProfileAxisEditor) event.getSource();
                    SignalAxisModel previewModel = previewEditor.getModel();
                    setHorizontalAxisModel(previewModel);
                };
            } else {
                oldModel = getVerticalAxisModel();
                listener = (ActionEvent event) -> {
                    ProfileAxisEditor previewEditor = (ProfileAxisEditor) event.getSource();
                    SignalAxisModel previewModel = previewEditor.getModel();
                    setVerticalAxisModel(previewModel);
                };
            }
            ProfileAxisEditor editor = new ProfileAxisEditor(oldModel);
            editor.addPreviewActionListener(listener);

            Component source = e.getComponent();
            // The dialog is placed below the horizontal bar and to the left side of the vertical
            // bar.
            int returnValue = editor.showDialog(source, source == horizontalAxisBar ? SwingConstants.SOUTH
                    : SwingConstants.WEST);
            if (returnValue == JOptionPane.OK_OPTION) {
                SignalAxisModel model = editor.getModel();

                if (source == horizontalAxisBar) {
                    setHorizontalAxisModel(model);
                } else {
                    setVerticalAxisModel(model);
                }
                // These are the keys createDefaultAxisModel reads, so the saved axis is restored
                // the next time default models are built for this series.
                String prefix = String.format("%1$s.%2$sAxisModel", CONFIG_PREFIX,
                        (e.getSource() == horizontalAxisBar) ? "horizontal" : "vertical");
                Configuration config = getSeriesConfiguration().subset(prefix);
                config.setProperty("log", model.isLog());
                for (String scalePrefix : new String[] { LOG_PREFIX, LINEAR_PREFIX }) {
                    AxisModel axisModel;
                    if (LOG_PREFIX.equals(scalePrefix)) {
                        axisModel = model.getLogModel();
                    } else {
                        axisModel = model.getLinearModel();
                    }
                    Configuration axisConfig = config.subset(scalePrefix);
                    axisConfig.setProperty("maxUsed", axisModel.isMaxUsed());
                    axisConfig.setProperty("minUsed", axisModel.isMinUsed());
                    axisConfig.setProperty("minorTicksEnabled", axisModel.isMinorTicksEnabled());
                    axisConfig.setProperty("min", axisModel.getMin());
                    axisConfig.setProperty("max", axisModel.getMax());
                    axisConfig.setProperty("scopeMin", axisModel.getScopeMin());
                    axisConfig.setProperty("scopeMax", axisModel.getScopeMax());
                    axisConfig.setProperty("majorTicksInterval", axisModel.getMajorTicksInterval());
                    axisConfig.setProperty("minorTicksInterval", axisModel.getMinorTicksInterval());
                }
            } else {
                // The preview may have changed the axis already, so Cancel restores the model
                // captured before the dialog opened.
                if (source == horizontalAxisBar) {
                    setHorizontalAxisModel(oldModel);
                } else {
                    setVerticalAxisModel(oldModel);
                }
            }
            // The listener is detached once showDialog returns, so later edits made through this
            // editor no longer reach the panel.
            editor.removePreviewActionListener(listener);
        }
    };

    /**
     * Returns the smallest value greater than 0 and less than 0.1, or 0.1 when there is none; it
     * becomes the log axis minimum, since a log scale cannot show zero or negatives. {-3, 0.02, 5}
     * gives 0.02; {-3, 2, 5} gives 0.1.
     */
    private float getPositiveMin(Collection<Float> values) {
        float value = 0.1f; // ToDo: fix hard code, use constant
        for (float f : values) {
            if (f > 0.0f && f < value) {
                value = f;
            }
        }
        return value;
    }

    /**
     * A double-click with any button on the color view opens the color-by-parameter window beside
     * it; the plot is recolored only when the window reports a save.
     */
    private class ColorViewMouseHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            LOGGER.finer("in");
            // Only proceed double-click
            if (e.getClickCount() != 2) { // Double-click
                return;
            }
            // The check uses the panel's dataset field, but the window is then given the series
            // manager's selected dataset.
            if (dataset == null) {
                LOGGER.finer("dataset is invalid");
                return;
            }
            SubioPlatform platform = SubioPlatform.getInstance();
            ISeriesManager seriesManager = platform.getSeriesManager();
            IDataset dataset = seriesManager.getSelectedDataset();
            colorByParameterWindow.setDataset(dataset);
            // The window is placed 8 px to the right of the color view and centered on it
            // vertically, in screen coordinates.
            Point offset = new Point(colorViewPanel.getWidth() + 8,
                    (colorViewPanel.getHeight() - colorByParameterWindow.getHeight()) / 2);
            SwingUtilities.convertPointToScreen(offset, colorViewPanel);
            colorByParameterWindow.setLocation(offset);
            colorByParameterWindow.setVisible(true);
            // Read once setVisible returns; without a save, the color view and plot keep their
            // current settings.
            if (!colorByParameterWindow.isSaved()) {
                return;
            }
            updateColorView();
            updatePlotPanel();
        }
    }

    /**
     * Side panel with Max and Min fields for each axis, bound both ways to the axis model's scope.
     * The "Same as Horizontal" box and the mode button are built but hidden.
     */
    private class ControlPanel extends JPanel {

        private final JButton displayModeButton;
        private final JLabel horizontalAxisMaxLabel;
        private final JTextField horizontalAxisMaxTextField;
        private final JLabel horizontalAxisMinLabel;
        private final JTextField horizontalAxisMinTextField;
        private final JLabel verticalAxisMaxLabel;
        private final JTextField verticalAxisMaxTextField;
        private final JLabel verticalAxisMinLabel;
        private final JTextField verticalAxisMinTextField;
        private final JCheckBox verticalAxisSameAsHorizontalCheckBox;

        /**
         * Creates new ControlPanel
         */
        public ControlPanel() {
            // Vertical axis fields are stacked on top, horizontal below them, and the mode button
            // is anchored at the bottom.
            SpringLayout layout = new SpringLayout();
            setLayout(layout);
            JPanel verticalAxisPanel = new JPanel();
            {
                add(verticalAxisPanel);
                verticalAxisPanel.setLayout(new BoxLayout(verticalAxisPanel, BoxLayout.Y_AXIS));
                verticalAxisPanel.setBorder(BorderFactory.createTitledBorder("Vertical Axis"));
                verticalAxisPanel.setOpaque(false);
                {
                    JPanel verticalAxisMaxValuePanel = new JPanel(new BorderLayout());
                    verticalAxisPanel.add(verticalAxisMaxValuePanel);
                    verticalAxisMaxValuePanel.setOpaque(false);
                    verticalAxisMaxValuePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                    verticalAxisMaxLabel = new JLabel("Max:");
                    verticalAxisMaxValuePanel.add(verticalAxisMaxLabel, BorderLayout.WEST);
                    verticalAxisMaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                    {
                        verticalAxisMaxTextField = new JTextField();
                        verticalAxisMaxValuePanel.add(verticalAxisMaxTextField, BorderLayout.CENTER);
                        verticalAxisMaxTextField.setHorizontalAlignment(SwingConstants.RIGHT);
                    }
                }
                {
                    JPanel verticalAxisMinValuePanel = new JPanel(new BorderLayout());
                    verticalAxisPanel.add(verticalAxisMinValuePanel);
                    verticalAxisMinValuePanel.setOpaque(false);
                    verticalAxisMinValuePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                    verticalAxisMinLabel = new JLabel("Min:");
                    verticalAxisMinValuePanel.add(verticalAxisMinLabel, BorderLayout.WEST);
                    // The Min label takes the Max label's width so that both text fields start at
                    // the same x.
                    verticalAxisMinLabel.setPreferredSize(new Dimension(verticalAxisMaxLabel.getPreferredSize().width,
                            verticalAxisMinLabel.getPreferredSize().height));
                    verticalAxisMinLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                    {
                        verticalAxisMinTextField = new JTextField();
                        verticalAxisMinValuePanel.add(verticalAxisMinTextField, BorderLayout.CENTER);
                        verticalAxisMinTextField.setHorizontalAlignment(SwingConstants.RIGHT);
                    }
                }
                {
                    verticalAxisSameAsHorizontalCheckBox = new JCheckBox("Same as Horizontal");
                    verticalAxisPanel.add(verticalAxisSameAsHorizontalCheckBox);
                    verticalAxisSameAsHorizontalCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
                    verticalAxisSameAsHorizontalCheckBox.setVisible(false); // ToDo: To be implemented
                }
            }
            JPanel horizontalAxisPanel = new JPanel();
            {
                add(horizontalAxisPanel);
                horizontalAxisPanel.setOpaque(false);
                horizontalAxisPanel.setLayout(new BoxLayout(horizontalAxisPanel, BoxLayout.Y_AXIS));
                horizontalAxisPanel.setBorder(BorderFactory.createTitledBorder("Horizontal Axis"));
                horizontalAxisPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                {
                    JPanel horizontalAxisMaxValuePanel = new JPanel(new BorderLayout());
                    horizontalAxisPanel.add(horizontalAxisMaxValuePanel);
                    horizontalAxisMaxValuePanel.setOpaque(false);
                    horizontalAxisMaxValuePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                    horizontalAxisMaxLabel = new JLabel("Max:");
                    horizontalAxisMaxValuePanel.add(horizontalAxisMaxLabel, BorderLayout.WEST);
                    horizontalAxisMaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                    {
                        horizontalAxisMaxTextField = new JTextField();
                        horizontalAxisMaxValuePanel.add(horizontalAxisMaxTextField, BorderLayout.CENTER);
                        horizontalAxisMaxTextField.setHorizontalAlignment(SwingConstants.RIGHT);
                    }
                }
                {
                    JPanel horizontalAxisMinValuePanel = new JPanel(new BorderLayout());
                    horizontalAxisPanel.add(horizontalAxisMinValuePanel);
                    horizontalAxisMinValuePanel.setOpaque(false);
                    horizontalAxisMinValuePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                    horizontalAxisMinLabel = new JLabel("Min:");
                    horizontalAxisMinValuePanel.add(horizontalAxisMinLabel, BorderLayout.WEST);
                    horizontalAxisMinLabel.setPreferredSize(new Dimension(horizontalAxisMaxLabel.getPreferredSize().width,
                            verticalAxisMinLabel.getPreferredSize().height));
                    horizontalAxisMinLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                    {
                        horizontalAxisMinTextField = new JTextField();
                        horizontalAxisMinValuePanel.add(horizontalAxisMinTextField, BorderLayout.CENTER);
                        horizontalAxisMinTextField.setHorizontalAlignment(SwingConstants.RIGHT);
                    }
                }
            }
            {
                displayModeButton = new JButton("3D"); // sample text
                add(displayModeButton);
                // Disabled and hidden; its handler logs the shared selection and clears it.
                displayModeButton.setEnabled(false);
                displayModeButton.setVisible(false);
                displayModeButton.addActionListener((ActionEvent e) -> {
                    // for Debug: logs and clears the current selection
                    LOGGER.finer("in");
                    List<String> selectedList = SampleGroupSelectionModel.INSTANCE.getSelectList();
                    LOGGER.finer("s.size()=" + selectedList.size());
                    selectedList.forEach(LOGGER::finer);
                    SampleGroupSelectionModel.INSTANCE.clearSelection();
                });
            }
            {
                layout.putConstraint(SpringLayout.NORTH, verticalAxisPanel, 0, SpringLayout.NORTH, this);
                layout.putConstraint(SpringLayout.WEST, verticalAxisPanel, 0, SpringLayout.WEST, this);
                layout.putConstraint(SpringLayout.EAST, verticalAxisPanel, 0, SpringLayout.EAST, this);
                layout.putConstraint(SpringLayout.NORTH, horizontalAxisPanel, 0, SpringLayout.SOUTH, verticalAxisPanel);
                layout.putConstraint(SpringLayout.WEST, horizontalAxisPanel, 0, SpringLayout.WEST, this);
                layout.putConstraint(SpringLayout.EAST, horizontalAxisPanel, 0, SpringLayout.EAST, this);
                layout.putConstraint(SpringLayout.SOUTH, displayModeButton, 0, SpringLayout.SOUTH, this);
                layout.putConstraint(SpringLayout.WEST, displayModeButton, 0, SpringLayout.WEST, this);
                layout.putConstraint(SpringLayout.EAST, displayModeButton, 0, SpringLayout.EAST, this);
            }
            {
                // Preferred size is the widest child by the sum of the three children's heights,
                // plus insets. The outer constructor then overrides the preferred width with 160.
                Dimension verticalAxisPanelSize = verticalAxisPanel.getPreferredSize();
                Dimension horizontalAxisPanelSize = horizontalAxisPanel.getPreferredSize();
                Dimension displayModeButtonSize = displayModeButton.getPreferredSize();
                int width = 0;
                int height = 0;
                Dimension[] sizes = new Dimension[] { verticalAxisPanelSize, horizontalAxisPanelSize,
                    displayModeButtonSize
                };
                for (Dimension size : sizes) {
                    if (width < size.width) {
                        width = size.width;
                    }
                    height += size.height;
                }
                Insets insets = getInsets();
                Dimension dim = new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
                setMinimumSize(dim);
                setPreferredSize(dim);
            }
            // Keeps Tab navigation among the four text fields inside this panel.
            setFocusCycleRoot(true);
            initialize();
        }

        /**
         * Binds each text field to one end of its axis scope and adds a listener that reformats
         * the field after every sync and redraws the plot.
         */
        private void initialize() {
            BindingGroup bindingGroup = new BindingGroup();
            bindingGroup.addBindingListener(new BindingListener() {

                @Override
                public void bindingBecameBound(Binding binding) {
                }

                @Override
                public void bindingBecameUnbound(Binding binding) {
                }

                @Override
                public void sourceChanged(Binding binding, PropertyStateEvent event) {
                }

                @Override
                public void synced(Binding binding) {
                    // After a sync the text is normalized through DECIMAL_FORMAT, so "1234.5"
                    // becomes "1,234.5". "min" or "max" fail to parse and are left as typed.
                    // Selecting all makes the next keystroke replace the value.
                    if (binding.getTargetObject() instanceof JTextComponent) {
                        JTextComponent target = (JTextComponent) binding.getTargetObject();
                        try {
                            float floatValue = Float.parseFloat(target.getText());
                            target.setText(DECIMAL_FORMAT.format(floatValue));
                        } catch (NumberFormatException e) {
                        }
                        target.selectAll();
                    }
                    // Any sync can change a scope, so the plot is redrawn; updatePlotPanel does
                    // nothing unless both axes are valid.
                    updatePlotPanel();
                }

                @Override
                public void syncFailed(Binding binding, Binding.SyncFailure failure) {
                }

                @Override
                public void targetChanged(Binding binding, PropertyStateEvent event) {
                }
            });
            // This Beans Binding text property writes back only on Enter or on focus loss, not on
            // every keystroke.
            Property<Component, String> textFieldProperty = BeanProperty.create("text_ON_ACTION_OR_FOCUS_LOST");
            // Both fields of an axis bind the same scope Range; the converter decides which end a
            // field shows and edits.
            Property<ScatterPlotOfSamplesPanel, Range> horizontalAxisScopeProperty = BeanProperty
                    .create("horizontalAxisModel.scope");
            Property<ScatterPlotOfSamplesPanel, Range> verticalAxisScopeProperty = BeanProperty
                    .create("verticalAxisModel.scope");
            Binding<ScatterPlotOfSamplesPanel, Range, Component, String> horizontalAxisUpperValueBinding = Bindings
                    .createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, ScatterPlotOfSamplesPanel.this,
                            horizontalAxisScopeProperty, horizontalAxisMaxTextField, textFieldProperty,
                            "horizontalAxisModel.scope <-> horizontalAxisMaxTextField");
            horizontalAxisUpperValueBinding
                    .setConverter(new UpperValueConverter() {

                        @Override
                        protected SignalAxisModel getModel() {
                            return getHorizontalAxisModel();
                        }
                    });
            bindingGroup.addBinding(horizontalAxisUpperValueBinding);
            Binding<ScatterPlotOfSamplesPanel, Range, Component, String> horizontalAxisLowerValueBinding = Bindings
                    .createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, ScatterPlotOfSamplesPanel.this,
                            horizontalAxisScopeProperty, horizontalAxisMinTextField, textFieldProperty,
                            "horizontalAxisModel.scope <-> horizontalAxisMinTextField");
            horizontalAxisLowerValueBinding
                    .setConverter(new LowerValueConverter() {

                        @Override
                        protected SignalAxisModel getModel() {
                            return getHorizontalAxisModel();
                        }
                    });
            bindingGroup.addBinding(horizontalAxisLowerValueBinding);
            Binding<ScatterPlotOfSamplesPanel, Range, Component, String> verticalAxisUpperValueBinding = Bindings
                    .createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, ScatterPlotOfSamplesPanel.this,
                            verticalAxisScopeProperty, verticalAxisMaxTextField, textFieldProperty,
                            "verticalAxisModel.scope <-> verticalAxisMaxTextField");
            verticalAxisUpperValueBinding
                    .setConverter(new UpperValueConverter() {

                        @Override
                        protected SignalAxisModel getModel() {
                            return getVerticalAxisModel();
                        }
                    });
            bindingGroup.addBinding(verticalAxisUpperValueBinding);
            Binding<ScatterPlotOfSamplesPanel, Range, Component, String> verticalAxisLowerValueBinding = Bindings
                    .createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, ScatterPlotOfSamplesPanel.this,
                            verticalAxisScopeProperty, verticalAxisMinTextField, textFieldProperty,
                            "verticalAxisModel.scope <-> verticalAxisMinTextField");
            verticalAxisLowerValueBinding
                    .setConverter(new LowerValueConverter() {

                        @Override
                        protected SignalAxisModel getModel() {
                            return getVerticalAxisModel();
                        }
                    });
            bindingGroup.addBinding(verticalAxisLowerValueBinding);
            bindingGroup.bind();
            // Select the value of JTextField when it's gain the focus.
            FocusListener focusListener = new FocusAdapter() {

                @Override
                public void focusGained(FocusEvent e) {
                    // A temporary focus loss and regain (for example a window switch) does not
                    // reselect the text.
                    if (!e.isTemporary()) {
                        ((JTextField) e.getComponent()).selectAll();
                    }
                }
            };
            horizontalAxisMaxTextField.addFocusListener(focusListener);
            horizontalAxisMinTextField.addFocusListener(focusListener);
            verticalAxisMaxTextField.addFocusListener(focusListener);
            verticalAxisMinTextField.addFocusListener(focusListener);
        }

        /**
         * Shows and edits the lower end of a scope. "min" stands for the automatic minimum: it is
         * shown while the min flag is on and the scope starts at the model minimum. Typing "min"
         * turns the flag on and returns the current scope unchanged; a number turns it off.
         */
        private abstract class LowerValueConverter extends Converter<Range, String> {

            protected abstract SignalAxisModel getModel();

            @Override
            public String convertForward(Range value) {
                SignalAxisModel model = getModel();
                float min = value.getMinimumFloat();
                if (model.isMinUsed() && (model.getMin() == min)) {
                    return "min";
                }
                return DECIMAL_FORMAT.format(min);
            }

            @Override
            public Range convertReverse(String value) {
                SignalAxisModel model = getModel();
                if (value.equals("min")) {
                    model.setMinUsed(true);
                    return model.getScope();
                }
                model.setMinUsed(false);
                // Grouping commas from DECIMAL_FORMAT are stripped, so "1,500" becomes 1500 and
                // the new scope is 1500 to the current scope max. FloatRange puts its two ends in
                // order, so a min above the current max yields a range with the ends swapped.
                float floatValue = Float.parseFloat(value.replaceAll(",", ""));
                return new FloatRange(floatValue, model.getScopeMax());
            }
        }

        /**
         * Mirror of LowerValueConverter for the upper end: "max" shows and restores the automatic
         * maximum, and a number replaces the scope max, keeping the current scope min.
         */
        private abstract class UpperValueConverter extends Converter<Range, String> {

            protected abstract SignalAxisModel getModel();

            @Override
            public String convertForward(Range value) {
                SignalAxisModel model = getModel();
                float max = value.getMaximumFloat();
                if (model.isMaxUsed() && (model.getMax() == max)) {
                    return "max";
                }
                return DECIMAL_FORMAT.format(max);
            }

            @Override
            public Range convertReverse(String value) {
                SignalAxisModel model = getModel();
                if (value.equals("max")) {
                    model.setMaxUsed(true);
                    return model.getScope();
                }
                model.setMaxUsed(false);
                float floatValue = Float.parseFloat(value.replaceAll(",", ""));
                return new FloatRange(model.getScopeMin(), floatValue);
            }
        }
    }

    /**
     * Turns clicks and drags on the outer panel into selections. mouseOffset is the drag anchor
     * and is null between gestures; selectionMode comes from the modifier keys of the latest
     * event.
     */
    private class MouseInputHandler extends MouseInputAdapter {

        private Point mouseOffset;
        private SelectionMode selectionMode;

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only proceed left-click
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            // Raised for the whole click so that the echo from the shared selection model is
            // ignored.
            mySelection = true;

            mouseOffset = e.getPoint();
            selectionMode = getSelectionMode(e);

            // Single click
            processSingleClick();

            mySelection = false;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Only proceed left-click
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            mySelection = true;

            Point currentOffset = e.getPoint();
            // The press is not handled, so the first drag event supplies the anchor and the
            // rectangle starts where dragging was first seen.
            if (mouseOffset == null) {
                mouseOffset = currentOffset;
            }
            // The rectangle is clamped to this panel; on a panel 600 px wide, dragging from x=500
            // to x=650 gives minX 500, maxX 599 and width 99.
            int minX = Math.max(Math.min(currentOffset.x, mouseOffset.x), 0);
            int maxX = Math.min(Math.max(currentOffset.x, mouseOffset.x), getWidth() - 1);
            int minY = Math.max(Math.min(currentOffset.y, mouseOffset.y), 0);
            int maxY = Math.min(Math.max(currentOffset.y, mouseOffset.y), getHeight() - 1);

            selectionBounds = new Rectangle(minX, minY, maxX - minX, maxY - minY);
            selectionMode = getSelectionMode(e);
            // The temporary selection is recomputed on every drag step, and repaint shows the
            // rectangle and the preview; the committed selection changes only on release.
            updateDragSelection(selectionMode);
            repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Only proceed left-click
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            // A release with no drag in progress has nothing to commit; a plain click is handled
            // in mouseClicked.
            if (mouseOffset == null) {
                return;
            }
            mouseOffset = null;
            selectionBounds = null;
            selectionImageCache = null;

            mySelection = true;
            // Commits the temporary set and publishes it; mySelection keeps the returning model
            // event from clearing the sets.
            updateSelectedSampleGroup();
            mySelection = false;
            repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            showSampleGroupOn(e.getPoint());
        }

        /**
         * The framework's shortcut modifier inverts the selection, Shift adds to it, and no
         * modifier replaces it; when both are held, the shortcut modifier wins.
         */
        private SelectionMode getSelectionMode(MouseEvent e) {
            // ToDo: このメソッドは様々なコンポーネントで共通なので framework に持っていく。
            if (FrameworkComponentUtilities.isShortcutModifier(e)) {
                return SelectionMode.INVERT;
            }
            if (e.isShiftDown()) {
                return SelectionMode.ADD;
            }
            return SelectionMode.REPLACE;
        }

        private void processSingleClick() {
            // Hit-tests the click into the temporary set, then commits and publishes it at once.
            updateClickedSelection(mouseOffset, selectionMode);
            mouseOffset = null;
            selectionBounds = null;
            mySelection = true;
            updateSelectedSampleGroup();
            mySelection = false;
            repaint();
        }
    }

    /**
     * Draws the scatter plot of the sample groups.
     */
    private class PlotPanel extends JPanel {

        /**
         * plotImageCache holds the grid plus all points drawn so far by the timer; null means the
         * points must be drawn again from the start.
         */
        private PaintActionHandler paintActionListener;
        private BufferedImage plotImageCache = null;
        /**
         * rangeLineIsVisible and rangeValue are constants that only their getters read.
         */
        private static final boolean rangeLineIsVisible = true; // ToDo: not implemented yet
        private static final float rangeValue = Float.NaN; // ToDo: not implemented yet
        private Timer timer;
        private boolean arrowMode;
        private final Color DEFAULT_COLOR = new Color(80, 80, 80); // ToDo: fix value for Greyness
        /**
         * The selection ring uses the look and feel's table selection color, so it matches
         * selected rows elsewhere.
         */
        private final Color SELECTED_COLOR = (Color) UIManager.get("Table.selectionBackground");

        /**
         * Creates new PlotPanel
         */
        public PlotPanel() {
            setOpaque(true);
            setBackground(Color.WHITE);
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            initialize();
        }

        private void clearImageCache() {
            plotImageCache = null;
        }

        /**
         * paintMajorLines
         *
         * @param g graphic context
         */
        private void paintMajorLines(Graphics2D g) {
            // Tick locations are fractions from 0 to 1 along each axis. Vertical ones are flipped
            // because screen y grows downward, and a location of exactly 1 is drawn on the last
            // pixel so the edge line stays visible. With height 200, tick 0.25 gives y = 200 ×
            // 0.75 = 150, and tick 0 gives y = 199.
            int width = getWidth();
            int height = getHeight();

            g.setPaint(MAJOR_LINE_COLOR);
            for (float location : getVerticalAxisModel().getMajorTickLocations()) {
                location = 1.0F - location;
                float y = location == 1F ? height - 1 : height * location;
                g.draw(new Line2D.Float(0, y, width, y));
            }
            g.setPaint(MAJOR_LINE_COLOR);
            for (float location : getHorizontalAxisModel().getMajorTickLocations()) {
                float x = location == 1F ? width - 1 : width * location;
                g.draw(new Line2D.Float(x, 0, x, height));
            }
        }

        /**
         * paintMinorLines
         *
         * @param g graphic context
         */
        private void paintMinorLines(Graphics2D g) {
            // Same mapping as paintMajorLines, for minor ticks; each axis is drawn only when its
            // model enables minor ticks.
            int width = getWidth();
            int height = getHeight();
            if (getVerticalAxisModel().isMinorTicksEnabled()) {
                g.setPaint(MINOR_LINE_COLOR);
                for (float location : getVerticalAxisModel().getMinorTickLocations()) {
                    location = 1.0F - location;
                    float y = location == 1F ? height - 1 : height * location;
                    g.draw(new Line2D.Float(0, y, width, y));
                }
            }
            if (getHorizontalAxisModel().isMinorTicksEnabled()) {
                g.setPaint(MINOR_LINE_COLOR);
                for (float location : getHorizontalAxisModel().getMinorTickLocations()) {
                    float x = location == 1F ? width - 1 : width * location;
                    g.draw(new Line2D.Float(x, 0, x, height));
                }
            }
        }

        public float getRangeValue() {
            return rangeValue; // ToDo: fix workaround
        }

        private void initialize() {
            arrowMode = false; // ToDo: be get from initial settings.
        }

        public boolean isArrowMode() {
            return arrowMode;
        }

        /**
         * Changing the mode discards the caches through updatePlotPanel so the points are drawn
         * again with or without arrows.
         */
        public void setArrowMode(boolean arrowMode) {
            this.arrowMode = arrowMode;
            updatePlotPanel();
        }

        public boolean isRangeLineVisible() {
            return rangeLineIsVisible; // ToDo: fix workaround
        }

        @Override
        public void paint(Graphics g) {
            // super.paint runs paintComponent and the children first; the committed-selection
            // overlay is then drawn on top.
            super.paint(g);
            if (!isShowing()) {
                return;
            }

            if (selectionImageCache == null) {
                // No graphics configuration means the panel is not on screen, and no image can be
                // created yet.
                GraphicsConfiguration config = getGraphicsConfiguration();
                if (config == null) {
                    return;
                }
                selectionImageCache =
                        config.createCompatibleImage(plotPanel.getWidth(), plotPanel.getHeight(), Transparency.TRANSLUCENT);
                Graphics2D gfx = selectionImageCache.createGraphics(); // gfx: graphics
                gfx.setRenderingHints(getRenderingHints());
                plotPanel.paintSelection(gfx, selectedSampleGroupIDSet);
                gfx.dispose();
            }

            Graphics2D g2 = (Graphics2D) g;
            g2.drawImage(selectionImageCache, 0, 0, null);
        }

        @Override
        protected void paintComponent(Graphics g) {
            // The grid is drawn into a fresh image on each paint. The points come either from
            // plotImageCache or from the timer, which draws into that cache and then paints it
            // directly.
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHints(getRenderingHints());

            int height = getHeight();
            int width = getWidth();

            if (isOpaque()) {
                g2.setPaint(getBackground());
                g2.fillRect(0, 0, width, height);
            }
            GraphicsConfiguration config = getGraphicsConfiguration();
            if (config == null) {
                return;
            }
            BufferedImage image =
                    config.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
            Graphics2D gfx = image.createGraphics(); // gfx: graphics
            gfx.setRenderingHints(getRenderingHints());
            paintMinorLines(gfx);
            paintMajorLines(gfx);
            gfx.dispose();
            g2.drawImage(image, 0, 0, null);

            // The first paint creates a repeating Timer with zero delay that runs
            // PaintActionHandler. Later paints draw the finished cache when the timer is idle and
            // a cache exists. In every other case drawing restarts: a running timer is stopped and
            // reset to the first group, then started again.
            if (timer == null) { // If condition is met, the process has not started
                paintActionListener = new PaintActionHandler();
                timer = new Timer(0, paintActionListener);
                timer.setRepeats(true);
                timer.start();
            } else if (!timer.isRunning() && plotImageCache != null) {
                // The cache is drawn only while both axes are valid, so a cleared coordinate
                // holder shows only the grid.
                if (scatterPanelCoordinate == null || !scatterPanelCoordinate.isValidBothAxis()) {
                    return;
                }
                g2.drawImage(plotImageCache, 0, 0, null);
            } else {
                if (timer.isRunning()) {
                    timer.stop();
                    paintActionListener.reset();
                }
                timer.restart();
            }
        }

        /**
         * paintSelection
         *
         * @param g graphic context
         * @param selectedSampleGroupIDSet marked SampleGroup IDs
         */
        private void paintSelection(Graphics2D g, Set<String> selectedSampleGroupIDSet) {
            // Draws a 7.5 px ring in the selection color for each given ID that has a location.
            // With a color parameter the ring is filled and the group's parameter color is drawn
            // as a 5 px dot inside, leaving a 1.25 px rim; without one, only the outline is drawn.
            // IDs missing from locationMap are skipped.
            g.setRenderingHints(getRenderingHints());
            IParameter p = colorByParameterWindow.getSelectedParameter();

            g.setStroke(new BasicStroke(EDGING_BLANK_SELECTED));
            g.setPaint(SELECTED_ITEM_COLOR);
            for (String sampleGroupID : selectedSampleGroupIDSet) {
                Point2D.Float point = locationMap.get(sampleGroupID);
                if (point == null) {
                    continue; // noting to do
                }
                float circleX = point.x - ((PLOT_SIZE + EDGING_BLANK_SELECTED) / 2);
                float circleY = point.y - ((PLOT_SIZE + EDGING_BLANK_SELECTED) / 2);
                float diameter = PLOT_SIZE + EDGING_BLANK_SELECTED;
                Ellipse2D.Float circle = new Ellipse2D.Float(circleX, circleY, diameter, diameter);
                g.setPaint(SELECTED_COLOR);
                if (p != null) {
                    g.fill(circle);
                    // The color comes from the dataset field, so every ID in the set must name a
                    // sample group of that dataset.
                    g.setPaint(dataset.getSampleGroup(sampleGroupID).getParameterValue(p).getColor());
                    g.fill(new Ellipse2D.Float(point.x - PLOT_SIZE / 2, point.y - PLOT_SIZE / 2,
                            PLOT_SIZE, PLOT_SIZE));
                } else {
                    g.draw(circle);
                }
            }
        }

        /**
         * Draws the plot points into plotImageCache in steps driven by the timer.
         */
        private class PaintActionHandler implements ActionListener {

            /**
             * position is the index of the next group to draw and unit is the end of the slice;
             * each tick draws indexes from position up to position + unit. Both values are shared
             * by every group array of a pass.
             */
            private static final int DEFAULT_UNIT = 100;
            private int position = 0;
            private int unit = DEFAULT_UNIT;

            @Override
            public void actionPerformed(ActionEvent e) {
                int height = getHeight();
                int width = getWidth();

                // Only proceed non-zero value
                if (height <= 0 || width <= 0) {
                    return;
                }

                // A pass starts at position 0, so the wait cursor shows for the whole pass until
                // the timer stops.
                if (position == 0) { // making a plot image a snapshot
                    // Start paint process
                    setCursor(IChartPanel.WAIT_CURSOR);
                }

                boolean needToPlot = scatterPanelCoordinate.isValidBothAxis();

                // Create image after first paint
                if (plotImageCache == null) {
                    // The first tick after an invalidation only allocates the cache at the current
                    // size and empties locationMap; drawing begins on the next tick, and locations
                    // refill as dots are drawn.
                    if (width > 0 && height > 0) {
                        GraphicsConfiguration config = getGraphicsConfiguration();
                        if (config != null) {
                            plotImageCache =
                                    config.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
                        }
                    }
                    locationMap.clear();
                    return;
                }
                Graphics2D plotGraphics = plotImageCache.createGraphics();
                plotGraphics.setRenderingHints(getRenderingHints());
                // The grid is drawn into the cache on every tick, under the dots added in that
                // tick.
                paintMinorLines(plotGraphics);
                paintMajorLines(plotGraphics);

                if (needToPlot) {
                    // If the series or dataset changed since the last calculation, the values are
                    // recomputed with the stored profiles before drawing.
                    if (scatterPanelCoordinate.isNeedToCalculate()) {
                        LOGGER.fine("need to calculate");
                        scatterPanelCoordinate.calculateCoordinates();
                    }
                    // The group arrays come from the dataset of the first plotted group, split by
                    // its parameters; each array is drawn as its own sequence, and arrows link
                    // neighbors within one array.
                    ISampleGroup[][] sampleGroupsGroups = scatterPanelCoordinate
                            .getSampleGroupList()
                            .get(0).getDataset().splitSampleGroupsByParameters();
                    IParameter parameter = colorByParameterWindow.getSelectedParameter();

                    Stroke originalStroke = plotGraphics.getStroke();
                    Stroke edgeStroke = new BasicStroke(EDGING_BLANK_PARAMETER);
                    for (ISampleGroup[] sampleGroups : sampleGroupsGroups) {

                        int i = position;
                        int size = sampleGroups.length;
                        int end = position + unit;

                        // position advances only for groups that got a point, and reaching the end
                        // of an array sets it back to 0. With one array of 250 plottable groups,
                        // the first drawing tick draws 0 to 99 and raises unit to 200. The second
                        // tick covers indexes 100 to 299, draws 100 to 249 and then hits the end,
                        // so position becomes 0 and the timer stops.
                        for (; i < end; i++) {
                            if (size > i) {
                                ISampleGroup sampleGroup = sampleGroups[i];
                                Point2D.Float p = getPlotPoint(sampleGroup, width, height);

                                if (p != null) { // ToDo: separate plotFlag for parameter and arrow
                                    float x = p.x;
                                    float y = p.y;
                                    float originCircleX = x - ((PLOT_SIZE + EDGING_BLANK_PARAMETER) / 2);
                                    float originCircleY = y - ((PLOT_SIZE + EDGING_BLANK_PARAMETER) / 2);
                                    float originDiameter = PLOT_SIZE + EDGING_BLANK_PARAMETER;
                                    Ellipse2D.Float circle = new Ellipse2D.Float(originCircleX, originCircleY,
                                            originDiameter, originDiameter);

                                    plotGraphics.setPaint(DEFAULT_COLOR);

                                    // With a color parameter, a dark 6.5 px disc is drawn under a
                                    // 5 px dot in the parameter color; without one, a hollow 6.5
                                    // px circle is stroked.
                                    if (parameter != null) {
                                        plotGraphics.fill(circle);
                                        plotGraphics.setPaint(sampleGroup.getParameterValue(parameter).getColor());
                                        plotGraphics.fill(new Ellipse2D.Float(x - PLOT_SIZE / 2, y - PLOT_SIZE / 2,
                                                PLOT_SIZE, PLOT_SIZE));
                                    } else {
                                        plotGraphics.setStroke(edgeStroke);
                                        plotGraphics.draw(circle);
                                    }

                                    // In arrow mode each group points to the next group of the
                                    // same array; getPlotPoint can return null for that neighbor.
                                    if (arrowMode && i + 1 < size) {
                                        ISampleGroup sg = sampleGroups[i + 1];
                                        Point2D.Float p2 = getPlotPoint(sg, width, height);
                                        Color arrowColor = DEFAULT_COLOR;
                                        Arrow2D arrow = new Arrow2D(p, p2, arrowColor);
                                        plotGraphics.setStroke(originalStroke);
                                        plotGraphics.setPaint(arrowColor);
                                        plotGraphics.draw(arrow);
                                    }
                                    // update location map
                                    locationMap.put(sampleGroup.getID(), new Point2D.Float(x, y));
                                    position++;
                                }
                            } else {
                                position = 0;
                                break;
                            }
                        }
                        // The slice end grows by DEFAULT_UNIT after each array, so later arrays
                        // and later ticks cover wider index ranges.
                        unit += DEFAULT_UNIT;
                    }
                }
                plotGraphics.dispose();

                // Draw Graphics plotImageCache
                Graphics2D g2 = (Graphics2D) getGraphics();
                // The cache is copied to the screen through getGraphics between normal paints, so
                // progress shows while the timer runs.
                g2.setRenderingHints(getRenderingHints());
                if (isOpaque()) {
                    g2.setPaint(PlotPanel.this.getBackground());
                    g2.fillRect(0, 0, width, height);
                }
                g2.drawImage(plotImageCache, 0, 0, null);

                // position 0 after the loop means the pass is complete (or there was nothing to
                // plot), so the timer stops, the cursor returns to the parent's, and the committed
                // selection is drawn over the points.
                if (position == 0) {
                    timer.stop(); // Stop paint process
                    setCursor(null);
                    paintSelection(g2, selectedSampleGroupIDSet);
                }
                g2.dispose();
            }

            /**
             * Called when a paint interrupts a running pass, so the restarted pass begins from the
             * first group with the first slice size.
             */
            public void reset() {
                position = 0;
                unit = DEFAULT_UNIT;
            }
        }

        /**
         * getPlotPoint
         *
         * @param sampleGroup n/a
         * @param width width of this JPanel
         * @param height height of this JPanel
         */
        private Point2D.Float getPlotPoint(ISampleGroup sampleGroup, float width, float height) {
            // The value maps are turned into pixels: the axis model gives each value as a fraction
            // of its axis, and y is flipped. With width 400 and height 200, fractions 0.25 and
            // 0.25 give (100, 150). A group missing from either map makes the unboxing throw,
            // which is caught, so null is returned, as it is for NaN values.
            try {
                float xValue = horizontalValueMap.get(sampleGroup.getID()); // java.lang.NullPointerException
                float yValue = verticalValueMap.get(sampleGroup.getID());
                // ToDo: separate plot flag for parameter and arrow
                if (Float.isNaN(xValue) || Float.isNaN(yValue)) {
                    return null;
                }
                SignalAxisModel horizontalAxisModel = getHorizontalAxisModel();
                SignalAxisModel verticalAxisModel = getVerticalAxisModel();
                float xLocation = horizontalAxisModel.valueToLocation(xValue);
                float yLocation = verticalAxisModel.valueToLocation(yValue);
                float x = width * xLocation;
                float y = height * (1F - yLocation);
                return new Point2D.Float(x, y);
            } catch (Exception e) {
                return null;
            }
        }
    };

    /**
     * Reacts to the two series-manager bindings by name. A series change reloads the first two
     * profiles. A dataset change adopts the series' selected dataset, reloads the profiles if the
     * previous dataset is missing or not part of the series, and then recomputes the values with
     * the current profiles, refreshes the color view and redraws.
     */
    private class SeriesSelectionBindingHandler extends AbstractBindingListener {

        @Override
        public void synced(Binding binding) {
            String bindingName = binding.getName();
            LOGGER.finer("in>" + bindingName);
            switch (bindingName) {
                case BINDING_NAME_SERIES_MODEL:
                    setInitialProfiles();
                    break;
                case BINDING_NAME_DATASET:
                    if (seriesModel != null) {
                        // The dataset field is assigned directly here, so no "dataset" property
                        // change is fired.
                        if (dataset == null || (seriesModel.getDataset(dataset.getID()) == null)) {
                            dataset = seriesModel.getSelectedDataset(); // ToDo: -> to be framework
                            setInitialProfiles();
                        } else {
                            dataset = seriesModel.getSelectedDataset(); // ToDo: -> to be framework
                        }
                    }
                    if (dataset == null) {
                        return;
                    }
                    // A dataset belonging to another series is not plotted against this series'
                    // profiles.
                    if (!dataset.getSeries().equals(seriesModel)) {
                        return;
                    }
                    scatterPanelCoordinate.calculateCoordinates();
                    updateColorView();
                    updatePlotPanel();
                    break;
                default:
                    LOGGER.finer("nothing to do for " + bindingName);
                    break;
            }
        }
    }

    private class MyTransferHandler extends TransferHandler {

        /**
         * Accepts only a drop of exactly one tree path whose last node is a PROFILE, on either
         * axis bar. It shows the drag ghost and offers COPY, so the tree keeps its node.
         */
        @Override
        public boolean canImport(TransferSupport support) {
            Validate.notNull(support, "support is null");
            if (!support.isDrop()) {
                return false;
            }
            if (!support.getTransferable().isDataFlavorSupported(DnDUtils.TREE_PATH_ARRAY_FLAVOR)) {
                return false;
            }
            try {
                TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
                if (paths.length != 1) {
                    // You can't drop more than 1 profile.
                    return false;
                }
                TreePath path = paths[0];
                SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
                if (support.getComponent() == horizontalAxisBar) {
                    if (node.getKind() != SeriesItemTreeNode.Kind.PROFILE) {
                        return false;
                    }
                }
                if (support.getComponent() == verticalAxisBar) {
                    if (node.getKind() != SeriesItemTreeNode.Kind.PROFILE) {
                        return false;
                    }
                }
            } catch (UnsupportedFlavorException e) {
                LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
                return false;
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "IOException", e);
                return false;
            }
            DnDUtils.showGhost(support);
            support.setDropAction(TransferHandler.COPY);
            return true;
        }

        @Override
        public boolean importData(TransferSupport support) {
            // canImport is run again so that a paste or other non-drop transfer is rejected as
            // well.
            if (!canImport(support)) {
                return false;
            }
            try {
                TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
                if (paths.length != 1) {
                    return false;
                }
                TreePath path = paths[0];
                SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
                if (node == null || node.getKind() != SeriesItemTreeNode.Kind.PROFILE) {
                    LOGGER.fine("node is null or is not profile.");
                    return false;
                }
                LOGGER.fine("treeNode=" + node);
                SubioPlatform platform = SubioPlatform.getInstance();
                ISeriesManager seriesManager = platform.getSeriesManager();
                // The profile is looked up in the series manager's selected series and applied to
                // the axis of the bar it was dropped on.
                ISeries series = seriesManager.getSelectedElement();
                IProfile profile = series.getProfile(node.getID());
                if (support.getComponent().equals(horizontalAxisBar)) {
                    setHorizontalProfile(profile);
                } else {
                    setVerticalProfile(profile);
                }
                return true;
            } catch (UnsupportedFlavorException e) {
                LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "IOException", e);
            }
            return false;
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Shows the panel alone in a 600 × 400 frame that exits the program on close.
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setLayout(new BorderLayout());
        ScatterPlotOfSamplesPanel panel = new ScatterPlotOfSamplesPanel();
        frame.getContentPane().add(panel);
        frame.setSize(600, 400);
        frame.setVisible(true);
    }

    /**
     * Computes per-axis values for each sample group from a profile and keeps the axis models and
     * the last profile of each axis. The value maps are the outer panel's own instances, so
     * results are visible to drawing at once. plotSampleGroupList holds the groups with a value on
     * the axes computed in the current call, minus any that failed on either axis.
     */
    private class ScatterPanelCoordinate {

        private SignalAxisModel horizontalAxisModel;
        private Map<String, Float> horizontalValueMap;
        private IProfile horizontalAxisProfile;
        private SignalAxisModel verticalAxisModel;
        private Map<String, Float> verticalValueMap;
        private IProfile verticalAxisProfile;
        private final List<ISampleGroup> plotSampleGroupList;
        /**
         * Pairs of raw x and y values per group ID, rebuilt by updateLocationMap; the outer panel
         * adopts this map and later overwrites it with pixel positions while drawing.
         */
        private final Map<String, Point2D.Float> locationMap = new HashMap<>();

        // following members are for internal use only.
        private ISeries plotSeriesModel;
        /**
         * plotSeriesModel and plotDataset record which series and dataset the current values
         * belong to; isNeedToCalculate compares them with the panel's fields.
         */
        private IDataset plotDataset;
        private List<ISampleGroup> sampleGroupList;
        private ISampleSignalMap sampleDataMap;
        private List<ISampleGroup> invalidSampleGroupList;

        public ScatterPanelCoordinate(SignalAxisModel horizontalAxisModel, SignalAxisModel verticalAxisModel,
                Map<String, Float> horizontalValueMap, Map<String, Float> verticalValueMap) {
            this.horizontalAxisModel = horizontalAxisModel;
            this.verticalAxisModel = verticalAxisModel;
            this.horizontalValueMap = horizontalValueMap;
            this.verticalValueMap = verticalValueMap;
            horizontalAxisProfile = null;
            verticalAxisProfile = null;
            plotSampleGroupList = new ArrayList<>();
            plotSeriesModel = null;
            plotDataset = null;
        }

        /**
         * Recomputes the chosen axes. A null profile for a chosen axis is still stored, which
         * makes that axis invalid. Groups with no usable measurement on either computed axis are
         * removed from both value maps and the plot list, so a point always has both values or
         * neither. The location map is rebuilt at the end.
         */
        public void calculateCoordinates(CalculateTargetAxis t, IProfile h, IProfile v) {
            if (!prepareCalculate()) {
                LOGGER.fine("failed to prepare fields");
                return;
            }

            // A new list each call, shared by both axis passes, so a group that fails on x is also
            // dropped from y.
            invalidSampleGroupList = new ArrayList<>();
            if (t.equals(CalculateTargetAxis.Both) || t.equals(CalculateTargetAxis.Horizontal)) {
                if (h == null) {
                    LOGGER.fine("horizontalProfile is null");
                }
                horizontalAxisProfile = h;
                calculateCoordinates(horizontalAxisProfile, horizontalValueMap, horizontalAxisModel);
            }
            if (t.equals(CalculateTargetAxis.Both) || t.equals(CalculateTargetAxis.Vertical)) {
                if (v == null) {
                    LOGGER.fine("verticalProfile is null");
                }
                verticalAxisProfile = v;
                calculateCoordinates(verticalAxisProfile, verticalValueMap, verticalAxisModel);
            }
            LOGGER.fine("invalid sampleGroup count=" + invalidSampleGroupList.size());
            for (ISampleGroup sg : invalidSampleGroupList) {
                String id = sg.getID();
                horizontalValueMap.remove(id);
                verticalValueMap.remove(id);
                plotSampleGroupList.remove(sg);
            }
            updateLocationMap();
        }

        /**
         * For each group, the value is the sum over profile entries of the average processed
         * signal of the group's samples times the coefficient. Missing signals and NaN signals are
         * skipped. With a profile {m1: 1, m2: -1}, m1 signals 4 and 6 (average 5) and m2 signals 2
         * and NaN (average 2), the value is 5 − 2 = 3.
         */
        public void calculateCoordinates(IProfile profile, Map<String, Float> valueMap, SignalAxisModel axisModel) {
            LOGGER.finer("in");
            // An early return leaves the map's previous values in place.
            if (profile == null || valueMap == null || axisModel == null) {
                LOGGER.fine("invalid parameters");
                LOGGER.fine("profile=" + profile + " valueMap=" + valueMap + " axisModel=" + axisModel);
                return;
            }

            // registering data for every SG
            valueMap.clear();
            List<Float> dataList = new ArrayList<>();

            for (ISampleGroup sampleGroup : sampleGroupList) { // ToDo: convert to stream for quality improve
                /* operation for the intensity of sampleGroup with equation */
                Float data = 0.0f;
                int count = 0;
                for (Map.Entry<String, IProfileCoefficient> entry : profile.entrySet()) {
                    String measurementID = entry.getKey();
                    int sampleCount = 0;
                    float sum = 0;
                    for (ISample sample : sampleGroup.getSamples()) {
                        ISignal signalData = sampleDataMap.getSignal(sample.getID(), measurementID);
                        if (signalData != null) {
                            float value = signalData.getProcessedSignal();
                            if (!Float.isNaN(value)) { // ToDo: do not use NaN, but use calculation flag.
                                sum += value;
                                sampleCount++;
                            }
                        }
                    }
                    // A measurement with no usable sample in this group adds nothing and does not
                    // count; a group with no counted measurement at all is marked invalid.
                    if (sampleCount == 0) {
                        continue;
                    }
                    float average = sum / sampleCount;
                    float coefficient = profile.get(measurementID).getCoefficient();
                    // A NaN coefficient is only logged; it still enters the sum, so the group's
                    // value becomes NaN, and getPlotPoint then skips it.
                    if (Float.isNaN(coefficient)) { // ToDo: separate null check and coefficient check to improve
                                                    // performances.
                        LOGGER.info("coefficient is invalid");
                    }
                    data += (average * coefficient);
                    count++;
                }
                if (count == 0) {
                    if (!invalidSampleGroupList.contains(sampleGroup)) {
                        invalidSampleGroupList.add(sampleGroup);
                    }
                    continue;
                }
                valueMap.put(sampleGroup.getID(), data);
                dataList.add(data);
                if (!plotSampleGroupList.contains(sampleGroup)) {
                    plotSampleGroupList.add(sampleGroup);
                }
            }

            if (dataList.isEmpty()) {
                LOGGER.info("data is empty");
                return;
            }

            // The linear range is floor(min) to ceil(max), and the log range is the smallest
            // positive value below 0.1 (else 0.1) up to ceil(max). Values {-0.4, 0.05, 3.2} give
            // linear -1 to 4 and log 0.05 to 4.
            float min = (float) Math.floor(Collections.min(dataList));
            float positiveMin = getPositiveMin(dataList);
            float max = (float) Math.ceil(Collections.max(dataList));
            axisModel.getLogModel().setMinMax(new FloatRange(positiveMin, max));
            axisModel.getLinearModel().setMinMax(new FloatRange(min, max));

            String profileName = profile.getName();
            // An unnamed profile is titled with its ID so that the axis still gets a label.
            if (profileName == null || profileName.equals("")) {
                profileName = profile.getID();
            }
            LOGGER.finer("profile name=" + profileName);
            axisModel.setTitle(profileName);

            LOGGER.fine("exit successfully");
        }

        /**
         * Recomputes both axes with the stored profiles, for example after the dataset changes.
         */
        public void calculateCoordinates() {
            calculateCoordinates(CalculateTargetAxis.Both, horizontalAxisProfile, verticalAxisProfile);
        }

        /**
         * Needs the panel's series and dataset, and the dataset must belong to the series. It
         * records them as the plotted pair, takes the series' signal map and a copy of the
         * dataset's sample groups, and empties the plot list for the new calculation.
         */
        private boolean prepareCalculate() {
            if (seriesModel == null || dataset == null) {
                LOGGER.fine("insufficient field values");
                LOGGER.finer("seriesModel=" + seriesModel);
                LOGGER.finer("dataset=" + dataset);
                return false;
            }
            if (seriesModel.getDataset(dataset.getID()) == null) {
                LOGGER.fine("Dataset(" + dataset + ") doesn't belong to " + seriesModel);
                return false;
            }
            LOGGER.finer("seriesModel=" + seriesModel);
            LOGGER.finer("dataset=" + dataset);
            plotSeriesModel = seriesModel;
            plotDataset = dataset;
            sampleDataMap = seriesModel.getSampleSignalMap();
            if (sampleDataMap == null) {
                LOGGER.fine("couldn't get sampleDataMap");
                return false;
            }
            sampleGroupList = new ArrayList<>(Arrays.asList(dataset.getSampleGroups())); // ToDo: use stream
            if (sampleGroupList == null) {
                LOGGER.fine("couldn't get sampleGroupList");
                return false;
            }

            if (plotSampleGroupList != null && 0 < plotSampleGroupList.size()) {
                plotSampleGroupList.clear();
            }
            return true;
        }

        /**
         * Pairs each plotted group's raw x and y values; it runs only when both axes are valid,
         * and groups missing either value are left out.
         */
        private void updateLocationMap() {
            if (!isValidBothAxis()) {
                return;
            }
            locationMap.clear();

            for (ISampleGroup sampleGroup : plotSampleGroupList) {
                String sampleGroupID = sampleGroup.getID();
                Float x = horizontalValueMap.get(sampleGroupID);
                Float y = verticalValueMap.get(sampleGroupID);
                if (x == null || y == null) {
                    continue;
                }
                locationMap.put(sampleGroupID, new Point2D.Float(x, y));
            }
        }

        /**
         * @return the horizontalValueMap
         */
        public Map<String, Float> getHorizontalValueMap() {
            return horizontalValueMap;
        }

        public void setHorizontalValueMap(Map<String, Float> horizontalValueMap) {
            this.horizontalValueMap = horizontalValueMap;
        }

        public void setVerticalValueMap(Map<String, Float> verticalValueMap) {
            this.verticalValueMap = verticalValueMap;
        }

        public SignalAxisModel getHorizontalAxisModel() {
            return horizontalAxisModel;
        }

        /**
         * @param horizontalAxisModel the horizontalAxisModel to set
         */
        public void setHorizontalAxisModel(SignalAxisModel horizontalAxisModel) {
            this.horizontalAxisModel = horizontalAxisModel;
        }

        public SignalAxisModel getVerticalAxisModel() {
            return verticalAxisModel;
        }

        /**
         * @param verticalAxisModel the verticalAxisModel to set
         */
        public void setVerticalAxisModel(SignalAxisModel verticalAxisModel) {
            this.verticalAxisModel = verticalAxisModel;
        }

        public List<ISampleGroup> getSampleGroupList() {
            return plotSampleGroupList;
        }

        public boolean isValidHorizontalAxis() {
            // An axis is valid when its value map has at least one entry and a profile is stored
            // for it; clear() makes both invalid.
            return (horizontalValueMap != null && !horizontalValueMap.isEmpty()) && horizontalAxisProfile != null;
        }

        public boolean isValidVerticalAxis() {
            return (verticalValueMap != null && !verticalValueMap.isEmpty()) && verticalAxisProfile != null;
        }

        public boolean isValidBothAxis() {
            return isValidHorizontalAxis() && isValidVerticalAxis();
        }

        public boolean isValid(CalculateTargetAxis t) {
            if (t == CalculateTargetAxis.Horizontal) {
                return isValidHorizontalAxis();
            }
            if (t == CalculateTargetAxis.Vertical) {
                return isValidVerticalAxis();
            }
            return t == CalculateTargetAxis.Both && isValidBothAxis();
        }

        /**
         * True only when a calculation has recorded a series and dataset and the panel now holds a
         * different series or dataset; false after clear(), since nothing is recorded.
         */
        public boolean isNeedToCalculate() {
            return (plotSeriesModel != null && plotDataset != null) && (!plotSeriesModel.equals(seriesModel)
                    || !plotDataset.equals(dataset));
        }

        public Map<String, Point2D.Float> getLocationMap() {
            return locationMap;
        }

        /**
         * Resets profiles, titles and the recorded series and dataset. The value maps are emptied
         * in place, which empties the panel's maps too, so both axes become invalid and the plot
         * stops drawing points.
         */
        public void clear() {
            LOGGER.finer("in");
            plotDataset = null;
            plotSeriesModel = null;
            horizontalAxisProfile = null;
            verticalAxisProfile = null;
            horizontalValueMap.clear();
            verticalValueMap.clear();
            horizontalAxisModel.setTitle(null);
            horizontalAxisModel.setSubTitle(null);
            verticalAxisModel.setTitle(null);
            verticalAxisModel.setSubTitle(null);
            if (sampleGroupList != null) {
                sampleGroupList.clear();
                sampleGroupList = null;
            }
            sampleDataMap = null;
            locationMap.clear();
        }
    }

    /**
     * Selects which axes calculateCoordinates recomputes; the calculation code uses Horizontal,
     * Vertical and Both, and isValid(None) is false.
     */
    public enum CalculateTargetAxis {
        Horizontal(X_AXIS),
        Vertical(Y_AXIS),
        Both(2),
        None(3); // ToDo: fix number

        private final int target;

        CalculateTargetAxis(int t) {
            this.target = t;
        }

        /**
         * @override java.lang.Enum
         */
        @Override
        public String toString() {
            // The enum prints as its numeric code: Horizontal "0", Vertical "1", Both "2", None
            // "3".
            return String.valueOf(target);
        }
    }

    /**
     * Discards both cached images and repaints, but only while both axes are valid; otherwise the
     * screen is left as it is.
     */
    private void updatePlotPanel() {
        if (scatterPanelCoordinate == null || !scatterPanelCoordinate.isValidBothAxis()) {
            return;
        }
        selectionImageCache = null;
        plotPanel.clearImageCache();
        repaint();
    }

    public boolean isArrowMode() {
        return plotPanel.isArrowMode();
    }

    public void setArrowMode(boolean arrowMode) {
        plotPanel.setArrowMode(arrowMode);
    }

    /**
     * Makes the temporary set the committed selection and publishes it to the shared model.
     * Callers raise mySelection around this call so the returning event does not clear the sets.
     */
    private void updateSelectedSampleGroup() {
        selectedSampleGroupIDSet.clear();
        if (temporarySelectedSampleGroupIDSet != null) {
            selectedSampleGroupIDSet.addAll(temporarySelectedSampleGroupIDSet);
        }
        SampleGroupSelectionModel.INSTANCE.select(selectedSampleGroupIDSet);
    }

    /**
     * Builds the temporary set from the committed one and the groups just hit. ADD and REPLACE
     * take the union; REPLACE callers have emptied the committed set first. INVERT toggles each
     * hit group. With committed {A, B} and hits {B, C}: ADD gives {A, B, C}, INVERT gives {A, C},
     * and REPLACE gives {B, C}.
     */
    private void updateSelectedSampleGroup(SelectionMode mode, Set<String> newSelectionSet) {
        temporarySelectedSampleGroupIDSet.clear();
        temporarySelectedSampleGroupIDSet.addAll(selectedSampleGroupIDSet);
        if (mode == SelectionMode.ADD || mode == SelectionMode.REPLACE) {
            temporarySelectedSampleGroupIDSet.addAll(newSelectionSet);
        } else if (mode == SelectionMode.INVERT) {
            for (String selectionSampleGroupID : newSelectionSet) {
                if (temporarySelectedSampleGroupIDSet.contains(selectionSampleGroupID)) {
                    temporarySelectedSampleGroupIDSet.remove(selectionSampleGroupID);
                } else {
                    temporarySelectedSampleGroupIDSet.add(selectionSampleGroupID);
                }
            }
        }
    }

    /**
     * Rendering hints come from the platform preference, which is cast to its implementation class
     * to reach getRenderingHints.
     */
    private Map<RenderingHints.Key, Object> getRenderingHints() {
        PlatformPreferenceImpl pref = (PlatformPreferenceImpl) SubioPlatform.getInstance()
                .getPreferenceManager()
                .getPlatformPreference();
        return pref.getRenderingHints();
    }
}
