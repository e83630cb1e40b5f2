/*
 * Draws a clustered tree as a heat map. Each row is a leaf of the measurement tree, taken in
 * depth-first order, and each column is a sample group. Each cell is the mean signal of that
 * group's samples for the chosen signal kind. Property listeners on the platform's series manager
 * rebuild the state in order: the tree leaves go into measurementIDList, resetDatasetRelatedItems
 * picks the columns in sampleGroupIDs, and makeHeatMapData fills the shared heatMapData grid that
 * both heat-map views paint. Zoom and hover navigation go through the MeasurementTreeZoomModel and
 * MeasurementTreeMoveModel singletons. These pass the chosen node to the views, the tree labels,
 * the names label and the button panel, so none of these parts calls another directly.
 */
package jp.elvera.ui.analysis.chart.tree;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputAdapter;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IColorRange;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalColorRangeMap;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.model.SubioTreeNode;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.chart.ColorBar;
import jp.elvera.framework.ui.chart.IChartPanel;
import jp.elvera.model.DatasetImpl;
import jp.elvera.ui.analysis.chart.ColorBarEditor;
import jp.elvera.ui.component.HideComponentOnResizeHandler;
import jp.elvera.ui.component.IconFrame;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.beansbinding.PropertyStateListener;

/**
 * The panel's state is driven by the platform's series manager rather than by callers. The zoomed
 * view and its labels fill the center, and the full overview with the navigation buttons sits on
 * the east side.
 */
public class TreeGraphPanel extends javax.swing.JPanel implements IChartPanel {

    private static final Logger LOGGER = Logger.getLogger(TreeGraphPanel.class.getName());
    private static final long serialVersionUID = -7524287899165276329L;
    private static final String CONFIG_PREFIX = "jp.elvera.treeGraph";
    /**
     * Rows follow measurementIDList and columns follow sampleGroupIDs. A cell is NaN when no
     * sample had a usable value. The field is null when there is no signal map, no measurement
     * list or no columns. The zoom view picks rows by each leaf's getOrder value, so that value is
     * taken to be the leaf's position in this list.
     */
    private float[][] heatMapData;
    private ZoomMeasurementTreeLabel zoomTree;
    private ZoomHeatMapView zoomHeatMap;
    private DrawNamesLabel namesLabel;
    private FullHeatMapView fullHeatMap;
    private MeasurementTreeLabel fullTree;
    private SampleTreeLabel sampleTree;
    private TreeButtonPanel buttonPanel;
    private ColorBar colorBar;
    /**
     * Root of the sample tree drawn above the heat map. It is null whenever the columns do not
     * follow that tree.
     */
    private SubioTreeNode sampleTreeNode;
    private SubioTreeNode measurementTreeNode;
    /**
     * Leaf names of the measurement tree in depth-first order. It is an empty list when no tree is
     * selected, so the names label then gets an empty array.
     */
    private List<String> measurementIDList;

    /**
     * Black with alpha 255 / 5 * 2 = 51 * 2 = 102, so selected rows are tinted without hiding
     * their colors.
     */
    private final Color SELECTCOLOR = new Color(0, 0, 0, 255 / 5 * 2);
    private final Color MOVECOLOR = (Color) UIManager.get("Measurement.selectionColor");
    private final Color ZOOMCOLOR = (Color) UIManager.get("Table.selectionBackground");
    /**
     * Chooses which ISignal getter makeHeatMapData reads. The color-range listener also reads this
     * field at event time, so changing it redirects that listener without registering it again.
     */
    private SignalKind signalKind = SignalKind.PROCESSED_SIGNAL;
    /**
     * Column order of heatMapData. It holds either the sample-tree leaves in depth-first order or
     * the dataset's group IDs in sorted order.
     */
    private String[] sampleGroupIDs;

    // IDs of the measurements selected in the series panel; empty means all are shown
    private final Set<String> seriesPanelSelectedMeasurementIDSet = new HashSet<>();

    private SampleGroupInformationLabel sampleGroupLabel;

    private ClusteredTree clusteredTree;
    private IDataset dataset;
    private JPanel sampleTitlePanel;
    private JComboBox signalCombobox;
    private JCheckBox sampleTreeCheckBox;
    /**
     * Measurement selection model of the current series. It is swapped when the platform ID
     * changes, and the two heat maps are moved from the old model to the new one.
     */
    private MeasurementSelectionModel mlModel;
    /**
     * Remembered so that its listener can be removed before a different series is attached.
     */
    private SignalColorRangeMap listenedColorRangeMap;
    private PropertyChangeListener colorRangeListener;
    private ColorBarLabelPanel colorBarLabelPanel;
    /**
     * Set by repaintWithMouseIntercepter, then read and cleared by the next call to paint.
     */
    private boolean showMouseIntercepter;

    /**
     * Creates a new instance of TreeGraphPanel
     */
    public TreeGraphPanel() {
        initialize();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initialize() {
        // Builds a grid bag. Column 0 holds the signal combo, the zoom tree and the parameter
        // titles. Column 1 holds the sample tree, the zoom heat map and the group information.
        // Column 2 holds the names, and column 3 holds the color bar. Row 1 takes most of the
        // height.
        setLayout(new BorderLayout());
        setOpaque(true);
        setBackground(Color.white);
        final JPanel zoomPanel = new JPanel();
        zoomPanel.setOpaque(false);
        add(zoomPanel, BorderLayout.CENTER);
        final GridBagLayout layout = new GridBagLayout();
        zoomPanel.setLayout(layout);
        final GridBagConstraints gbc = new GridBagConstraints();
        // One constraints object is reused for every cell. Fields such as insets and anchor carry
        // over to later cells unless they are set again, so each block resets what it needs.
        gbc.fill = GridBagConstraints.BOTH;
        final JPanel comboBoxPanel = new JPanel();
        comboBoxPanel.setLayout(new BoxLayout(comboBoxPanel, BoxLayout.Y_AXIS));
        comboBoxPanel.setOpaque(false);
        // Starts with two choices. Once a tree is loaded, setSignalComboBoxItems refills it with
        // the kinds the selected series supports.
        signalCombobox = new JComboBox(new SignalKind[]{SignalKind.PROCESSED_SIGNAL, SignalKind.CH1_RAW_SIGNAL});
        // Pins the maximum size to the preferred size so the vertical BoxLayout does not stretch
        // the combo.
        signalCombobox.setMaximumSize(new Dimension(signalCombobox.getPreferredSize().width, signalCombobox.getPreferredSize().height));
        signalCombobox.addItemListener(new SignalComboBoxListener());
        signalCombobox.setAlignmentX(Component.LEFT_ALIGNMENT);
        comboBoxPanel.add(signalCombobox);
        // Glue under the combo keeps it at the top of its cell.
        comboBoxPanel.add(Box.createGlue());
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        layout.setConstraints(comboBoxPanel, gbc);
        zoomPanel.add(comboBoxPanel);

        sampleTree = new SampleTreeLabel();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0.2;
        final int top = 10;
        // The 10-pixel top inset gives the sample tree some space above it.
        gbc.insets = new Insets(top, 0, 0, 0);
        layout.setConstraints(sampleTree, gbc);
        zoomPanel.add(sampleTree);
        sampleTree.setOpaque(false);

        zoomTree = new ZoomMeasurementTreeLabel();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        final int left = 10;
        // Only the zoom tree gets a left inset. The heat map next to it is reset to zero insets.
        gbc.insets = new Insets(0, left, 0, 0);
        layout.setConstraints(zoomTree, gbc);
        zoomTree.setOpaque(false);
        zoomPanel.add(zoomTree);

        zoomHeatMap = new ZoomHeatMapView();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        zoomHeatMap.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        layout.setConstraints(zoomHeatMap, gbc);
        zoomHeatMap.setOpaque(false);
        zoomPanel.add(zoomHeatMap);

        namesLabel = new DrawNamesLabel();
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.weightx = 0.15;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.BOTH;
        layout.setConstraints(namesLabel, gbc);
        zoomPanel.add(namesLabel);
        namesLabel.setOpaque(false);

        sampleGroupLabel = new SampleGroupInformationLabel();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 0.3;
        gbc.weighty = 0;
        gbc.insets = new Insets(3, 0, 3, 0);
        gbc.fill = GridBagConstraints.BOTH;
        layout.setConstraints(sampleGroupLabel, gbc);
        zoomPanel.add(sampleGroupLabel);
        sampleGroupLabel.setOpaque(false);

        sampleTitlePanel = new JPanel();
        sampleTitlePanel.setLayout(new BoxLayout(sampleTitlePanel, BoxLayout.Y_AXIS));
        sampleTitlePanel.setOpaque(false);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(3, 0, 3, 5);
        gbc.fill = GridBagConstraints.BOTH;
        layout.setConstraints(sampleTitlePanel, gbc);
        zoomPanel.add(sampleTitlePanel);

        JPanel colorBarPanel = new JPanel();
        colorBarPanel.setOpaque(false);
        colorBarPanel.setLayout(new BorderLayout());

        signalKind = SignalKind.PROCESSED_SIGNAL;

        colorBarLabelPanel = new ColorBarLabelPanel();
        colorBarLabelPanel.setOpaque(false);
        colorBarPanel.add(colorBarLabelPanel, BorderLayout.WEST);

        colorBar = new ColorBar();
        colorBarPanel.add(colorBar, BorderLayout.CENTER);
        colorBar.setPreferredSize(new Dimension(25, 25));
        colorBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        colorBar.setToolTipText("Double-click to change color settings.");
        // A left double-click on the bar opens the color editor (see ColorBarMouseHandler).
        colorBar.addMouseListener(new ColorBarMouseHandler());

        gbc.gridx = 3;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.BOTH;
        layout.setConstraints(colorBarPanel, gbc);
        zoomPanel.add(colorBarPanel);

        // Despite its name, this panel is added at EAST. It holds the full overview and the
        // navigation buttons.
        final JPanel westPanel = new JPanel();
        add(westPanel, BorderLayout.EAST);

        westPanel.setOpaque(false);
        westPanel.setLayout(new BorderLayout());
        westPanel.setBorder(new EmptyBorder(5, 0, 5, 0));

        JPanel rightPanel = new JPanel();
        rightPanel.setBorder(new EmptyBorder(0, 5, 0, 5));
        rightPanel.setOpaque(false);
        westPanel.add(rightPanel, BorderLayout.CENTER);
        rightPanel.setLayout(new BorderLayout());

        JPanel fullViewPanel = new JPanel();
        fullViewPanel.setOpaque(false);
        rightPanel.add(fullViewPanel, BorderLayout.CENTER);
        fullViewPanel.setLayout(new BorderLayout());

        fullTree = new MeasurementTreeLabel();
        fullTree.setOpaque(false);
        fullTree.setPreferredSize(new Dimension(40, 50));
        fullViewPanel.add(fullTree, BorderLayout.WEST);

        fullHeatMap = new FullHeatMapView();
        fullHeatMap.setPreferredSize(new Dimension(135, 50));
        fullViewPanel.add(fullHeatMap, BorderLayout.CENTER);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        fullViewPanel.add(panel, BorderLayout.SOUTH);
        panel.setOpaque(false);
        // The 40-pixel strut matches fullTree's preferred width, so the check box starts under the
        // full heat map rather than under the tree.
        panel.add(Box.createHorizontalStrut(40));
        sampleTreeCheckBox = new JCheckBox("Show Sample Tree");
        sampleTreeCheckBox.setOpaque(false);
        sampleTreeCheckBox.setFocusable(false);
        sampleTreeCheckBox.addItemListener(new SampleTreeCheckBoxListener());
        panel.add(sampleTreeCheckBox);

        buttonPanel = new TreeButtonPanel();
        rightPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Hover (move) events go only to the two heat maps. Zoom events also reach the names label
        // and the zoom tree. Both models are singletons, so their state is shared with anything
        // else that registers on them.
        MeasurementTreeMoveModel model = MeasurementTreeMoveModel.getInstance();
        model.addMeasurementTreeEventListener(fullHeatMap);
        model.addMeasurementTreeEventListener(zoomHeatMap);
        MeasurementTreeZoomModel zoomModel = MeasurementTreeZoomModel.getInstance();
        zoomModel.addMeasurementTreeZoomEventListener(namesLabel);
        zoomModel.addMeasurementTreeZoomEventListener(fullHeatMap);
        zoomModel.addMeasurementTreeZoomEventListener(zoomHeatMap);
        zoomModel.addMeasurementTreeZoomEventListener(zoomTree);

        SubioPlatform platform = SubioPlatform.getInstance();
        final ISeriesManager seriesManager = platform.getSeriesManager();
        // When the selected series changes, the old color-range listener is removed first, so no
        // listener stays on the previous series' map. If the new value is not a series, the method
        // returns with nothing attached. Otherwise a listener is attached that reacts only to the
        // property matching the current signalKind, and the current range is applied at once.
        BeanProperty.create("selectedElement").addPropertyStateListener(seriesManager,
                new PropertyStateListener() {
                    public void propertyStateChanged(PropertyStateEvent pse) {
                        Object newValue = pse.getNewValue();
                        if (listenedColorRangeMap != null) {
                            listenedColorRangeMap.removePropertyChangeListener(colorRangeListener);
                            listenedColorRangeMap = null;
                        }
                        if (!(newValue instanceof ISeries)) {
                            return;
                        }
                        ISeries series = (ISeries) newValue;
                        SignalColorRangeMap scrm = series.getSignalColorRangeMap();
                        colorRangeListener = new PropertyChangeListener() {
                            public void propertyChange(PropertyChangeEvent evt) {
                                String propertyName = evt.getPropertyName();
                                // Every case handles one property name. An event for a signal kind
                                // that is not shown is ignored, so editing another kind's range
                                // does not change the bar.
                                switch (signalKind) {
                                    case PROCESSED_SIGNAL:
                                        if (propertyName.equals("colorRangeForProcessedSignal")) {
                                            setColorRange((IColorRange) evt.getNewValue());
                                        }
                                        break;
                                    case CH1_RAW_SIGNAL:
                                        if (propertyName.equals("colorRangeForCh1RawSignal")) {
                                            setColorRange((IColorRange) evt.getNewValue());
                                        }
                                        break;
                                    case CH2_RAW_SIGNAL:
                                        if (propertyName.equals("colorRangeForCh2RawSignal")) {
                                            setColorRange((IColorRange) evt.getNewValue());
                                        }
                                        break;
                                    case CH1_RESERVED:
                                        if (propertyName.equals("colorRangeForCh1Reserved")) {
                                            setColorRange((IColorRange) evt.getNewValue());
                                        }
                                        break;
                                    case CH2_RESERVED:
                                        if (propertyName.equals("colorRangeForCh2Reserved")) {
                                            setColorRange((IColorRange) evt.getNewValue());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        scrm.addPropertyChangeListener(colorRangeListener);
                        listenedColorRangeMap = scrm;

                        // The listener fires only on later changes, so the range in force now is
                        // pushed to the color bar here.
                        setColorRange(scrm.getColorRange(signalKind));
                    }
                });

        // When the platform ID of the selected series changes, the heat maps are moved to that
        // series' selection model. Both tree labels get the same model. If no series is selected,
        // the previous model and its listeners stay in place.
        BeanProperty.create("selectedElement.platformID").addPropertyStateListener(
                seriesManager, new PropertyStateListener() {
                    public void propertyStateChanged(PropertyStateEvent pse) {
                        ISeries seriesAppModel = seriesManager.getSelectedElement();

                        if (seriesAppModel != null) {
                            if (mlModel != null) {
                                mlModel.removeMeasurementSelectionListener(fullHeatMap);
                                mlModel.removeMeasurementSelectionListener(zoomHeatMap);
                            }
                            mlModel = seriesAppModel.getMeasurementSelectionModel();

                            fullTree.setMlModel(mlModel);
                            zoomTree.setMlModel(mlModel);

                            mlModel.addMeasurementSelectionListener(fullHeatMap);
                            mlModel.addMeasurementSelectionListener(zoomHeatMap);
                        }
                    }
                });

        BeanProperty.create("selectedTree").addPropertyStateListener(
                seriesManager, new PropertyStateListener() {
                    public void propertyStateChanged(PropertyStateEvent pse) {
                        // A null tree leads makeTreeGraph to clear the dataset and show empty
                        // views.
                        clusteredTree = (ClusteredTree) pse.getNewValue();
                        ISeries series = seriesManager.getSelectedElement();
                        if (series != null && clusteredTree != null) {
                            dataset = series.getDataset(clusteredTree.getDatasetID());
                        } else {
                            dataset = null;
                        }

                        // If the box was unchecked, this fires SampleTreeCheckBoxListener, which
                        // runs datasetChanged for the new tree once before makeTreeGraph does the
                        // full rebuild.
                        sampleTreeCheckBox.setSelected(true);

                        makeTreeGraph();
                    }
                });

        // Replaces the row filter with the IDs of the list chosen in the series panel. A null list
        // clears the filter, so every row paints again.
        BeanProperty.create("selectedMeasurementList").addPropertyStateListener(
                seriesManager, new PropertyStateListener() {
                    public void propertyStateChanged(PropertyStateEvent pse) {
                        DefaultMeasurementList measurementList = (DefaultMeasurementList) pse.getNewValue();
                        if (measurementList != null) {
                            seriesPanelSelectedMeasurementIDSet.clear();

                            for (IMeasurement measurement : measurementList) {
                                seriesPanelSelectedMeasurementIDSet.add(measurement.getID());
                            }

                            fullHeatMap.repaint();
                            zoomHeatMap.repaint();
                        } else {
                            seriesPanelSelectedMeasurementIDSet.clear();
                            fullHeatMap.repaint();
                            zoomHeatMap.repaint();
                        }
                    }
                });

        BeanProperty.create("selectedDataset").addPropertyStateListener(
                seriesManager, new PropertyStateListener() {
                    public void propertyStateChanged(PropertyStateEvent pse) {
                        // The cast requires the selected dataset to be a DatasetImpl. Only the
                        // dataset-dependent parts are rebuilt, and the measurement tree stays as
                        // it is.
                        dataset = (DatasetImpl) pse.getNewValue();

                        sampleTreeCheckBox.setSelected(true);

                        datasetChanged();
                    }
                });

        // A new sample data map only triggers a repaint. heatMapData is not recomputed here, so
        // cells keep the values from the last makeHeatMapData call.
        BeanProperty.create("selectedElement.sampleDataMap").addPropertyStateListener(
                seriesManager, new PropertyStateListener() {
                    public void propertyStateChanged(PropertyStateEvent pse) {
                        fullHeatMap.repaint();
                        zoomHeatMap.repaint();
                    }
                });

        // Repaints when the platform preference renderingMode changes.
        SubioPlatform.getInstance().getPreferenceManager().getPlatformPreference()
                .addPropertyChangeListener("renderingMode", new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        repaint();
                    }
                });

        addComponentListener(new HideComponentOnResizeHandler(this));
    }

    /**
     * Full rebuild after the selected tree changes. The measurement leaves and the columns must
     * both be set before makeHeatMapData runs. Refilling the combo afterwards selects its first
     * item, the processed signal. The resulting item event sets signalKind back to the processed
     * signal and recomputes heatMapData through SignalComboBoxListener.
     */
    private void makeTreeGraph() {
        if (clusteredTree == null) {
            LOGGER.fine("clusteredTree is null.");
            dataset = null;
            measurementTreeNode = null;
            measurementIDList = new ArrayList<String>();
        } else {
            measurementTreeNode = clusteredTree.getMeasurementTreeNode();
            // Arrays.asList gives a fixed-size list, which is fine because it is only iterated and
            // copied.
            measurementIDList = Arrays.asList(getLeafs(measurementTreeNode));
        }
        resetDatasetRelatedItems();

        makeHeatMapData();

        setSignalComboBoxItems();

        // Every view starts at the root of the measurement tree. The zoom views change only when a
        // zoom event arrives.
        fullTree.setNode(measurementTreeNode);
        fullHeatMap.setNode(measurementTreeNode);
        zoomTree.setNode(measurementTreeNode);
        zoomHeatMap.setNode(measurementTreeNode);
        namesLabel.setNames(measurementIDList.toArray(new String[0]));
        buttonPanel.setNode(measurementTreeNode);

        sampleTree.setNode(sampleTreeNode);

        setSampleTitlePanel(dataset);

        sampleGroupLabel.setSampleGroupInformation(dataset, sampleGroupIDs);
    }

    /**
     * Rebuild for a changed dataset or check box. The measurement tree, its leaf list and the
     * signal combo stay as they are; only the columns, the data and the sample-side labels are
     * refreshed.
     */
    void datasetChanged() {
        resetDatasetRelatedItems();
        makeHeatMapData();

        fullHeatMap.repaint();
        zoomHeatMap.repaint();

        sampleTree.setNode(sampleTreeNode);

        setSampleTitlePanel(dataset);

        sampleGroupLabel.setSampleGroupInformation(dataset, sampleGroupIDs);
    }

    /**
     * Chooses the columns. With no dataset there are no columns and the box is disabled. With a
     * dataset but no tree, the method returns and keeps the previous values. If every sample-tree
     * leaf is a group of the dataset, the tree is used while the box is checked. Example: groups
     * {B, A, C} and leaves [C, A] give columns C, A when checked and A, B, C when unchecked.
     * Leaves [C, D] give A, B, C and a disabled box, because D is not a group.
     */
    void resetDatasetRelatedItems() {
        if (dataset != null) {
            LOGGER.fine("dataset is not null.");

            if (clusteredTree == null) {
                return;
            }

            // Read again from the tree on every call, so checking the box again brings back the
            // sample tree that an earlier unchecked pass cleared.
            sampleTreeNode = clusteredTree.getSampleTreeNode();

            sampleGroupIDs = getLeafs(sampleTreeNode);

            ISampleGroup[] sampleGroups = dataset.getSampleGroups();

            // the sample tree can be shown only if all its leaves are sample groups of the dataset
            boolean sameSampleGroup = true;
            // A TreeSet gives the columns in sorted string order whenever they do not follow the
            // sample tree.
            Set<String> sampleGroupIDSet = new TreeSet<String>();
            for (int i = 0, sampleGroupCount = sampleGroups.length; i < sampleGroupCount; i++) {
                sampleGroupIDSet.add(sampleGroups[i].getID());
            }

            for (int i = 0, sampleGroupIDCount = sampleGroupIDs.length; i < sampleGroupIDCount; i++) {
                if (!sampleGroupIDSet.contains(sampleGroupIDs[i])) {
                    sameSampleGroup = false;
                    break;
                }
            }
            if (sameSampleGroup) {
                LOGGER.fine("sampleTreeIDs equals sampleGroupIDs.");
                sampleTreeCheckBox.setEnabled(true);

                if (!sampleTreeCheckBox.isSelected()) {
                    sampleGroupIDs = sampleGroupIDSet.toArray(new String[0]);
                    sampleTreeNode = null;
                }
            } else {
                LOGGER.fine("sampleTreeIDs not equals sampleGroupIDs.");

                // Unchecking here fires SampleTreeCheckBoxListener, which enters datasetChanged
                // once more. The nested pass takes this same branch, finds the box already
                // unchecked and raises no further event.
                sampleGroupIDs = sampleGroupIDSet.toArray(new String[0]);
                sampleTreeNode = null;
                sampleTreeCheckBox.setEnabled(false);
                sampleTreeCheckBox.setSelected(false);
            }
        } else {
            LOGGER.fine("dataset is null.");
            sampleTreeNode = null;
            sampleGroupIDs = null;

            sampleTreeCheckBox.setEnabled(false);
            sampleTreeCheckBox.setSelected(false);
        }
    }

    /**
     * Processed signal is listed first whenever a series is selected. The other kinds are added
     * only if the signal map reports support for them. With no series selected the combo stays
     * empty.
     */
    private void setSignalComboBoxItems() {
        DefaultComboBoxModel model = (DefaultComboBoxModel) signalCombobox.getModel();
        model.removeAllElements();

        ISampleSignalMap sampleDataMap = getSampleDataMap();
        if (sampleDataMap != null) {
            model.addElement(SignalKind.PROCESSED_SIGNAL);
            if (sampleDataMap.isCh1RawSignalSupported()) {
                model.addElement(SignalKind.CH1_RAW_SIGNAL);
            }
            if (sampleDataMap.isCh1ReservedSupported()) {
                model.addElement(SignalKind.CH1_RESERVED);
            }
            if (sampleDataMap.isCh2RawSignalSupported()) {
                model.addElement(SignalKind.CH2_RAW_SIGNAL);
            }
            if (sampleDataMap.isCh2ReservedSupported()) {
                model.addElement(SignalKind.CH2_RESERVED);
            }
        }
    }

    /**
     * Signal map of the series currently selected in the platform, or null when none is selected.
     */
    private ISampleSignalMap getSampleDataMap() {
        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();

        ISeries selectedElement = seriesManager.getSelectedElement();

        if (selectedElement == null) {
            return null;
        }

        return selectedElement.getSampleSignalMap();
    }

    private class SignalComboBoxListener implements ItemListener {

        /**
         * Invoked when an item has been selected or deselected by the user.
         */
        public void itemStateChanged(ItemEvent e) {
            // DESELECTED events are ignored, so each change of choice runs one recomputation, not
            // two.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                signalKind = (SignalKind) e.getItem();

                // The color range comes from the shown dataset's series. Without a dataset the bar
                // keeps its current range.
                if (dataset != null) {
                    setColorRange(dataset.getSeries().getSignalColorRangeMap().getColorRange(signalKind));
                }
                makeHeatMapData();
                fullHeatMap.repaint();
                zoomHeatMap.repaint();
            }
        }
    }

    private class SampleTreeCheckBoxListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            // Checking the box resolves the dataset again from the tree's dataset ID, which
            // replaces a dataset set earlier through selectedDataset. Unchecking keeps the current
            // dataset, and datasetChanged then reads the new box state.
            if (sampleTreeCheckBox.isSelected()) {
                SubioPlatform platform = SubioPlatform.getInstance();
                ISeriesManager seriesManager = platform.getSeriesManager();
                ISeries series = seriesManager.getSelectedElement();

                if (series == null) {
                    dataset = null;
                } else {
                    if (clusteredTree != null) {
                        dataset = series.getDataset(clusteredTree.getDatasetID());
                    } else {
                        dataset = null;
                    }
                }
            }
            datasetChanged();
        }
    }

    /**
     * Both heat maps convert cell values to colors through this model, so any range set on the bar
     * recolors them on the next repaint.
     */
    public IColorRange getColorRange() {
        return colorBar.getModel();
    }

    /**
     * Three right-aligned 10-point labels sit at the top, middle and bottom beside the color bar.
     * setColorRange writes their text directly.
     */
    private class ColorBarLabelPanel extends JPanel {

        private final JLabel upperLabel;
        private final JLabel centerLabel;
        private final JLabel lowerLabel;

        public ColorBarLabelPanel() {
            setLayout(new BorderLayout());

            setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

            upperLabel = new JLabel();
            add(upperLabel, BorderLayout.NORTH);
            upperLabel.setFont(upperLabel.getFont().deriveFont(10f));
            upperLabel.setHorizontalAlignment(SwingConstants.RIGHT);

            centerLabel = new JLabel();
            add(centerLabel, BorderLayout.CENTER);
            centerLabel.setFont(centerLabel.getFont().deriveFont(10f));
            centerLabel.setHorizontalAlignment(SwingConstants.RIGHT);

            lowerLabel = new JLabel();
            add(lowerLabel, BorderLayout.SOUTH);
            lowerLabel.setFont(lowerLabel.getFont().deriveFont(10f));
            lowerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }

    /**
     * The upper value goes to the top label, the anchor to the middle one and the lower value to
     * the bottom one. A null range clears all three labels to empty text and passes null to the
     * bar.
     */
    public void setColorRange(IColorRange colorRange) {
        colorBar.setModel(colorRange);
        String upperLabelText = "";
        String lowerLabelText = "";
        String centerLabelText = "";

        if (colorRange != null) {
            upperLabelText = DECIMAL_FORMAT.format(colorRange.getUpperValue());
            lowerLabelText = DECIMAL_FORMAT.format(colorRange.getLowerValue());
            centerLabelText = DECIMAL_FORMAT.format(colorRange.getAnchorValue());
        }
        colorBarLabelPanel.upperLabel.setText(upperLabelText);
        colorBarLabelPanel.lowerLabel.setText(lowerLabelText);
        colorBarLabelPanel.centerLabel.setText(centerLabelText);
    }

    /**
     * Buttons for navigating the zoomed node of the measurement tree.
     */
    private static class TreeButtonPanel extends JPanel {

        /**
         * Zoom node that the buttons navigate from. It is updated both by clicks and by zoom
         * events.
         */
        private SubioTreeNode node;
        private JButton rootButton;
        private JButton parentButton;
        private JButton siblingUpperButton;
        private JButton siblingLowerButton;
        private JButton childUpperButton;
        private JButton childLowerButton;

        TreeButtonPanel() {
            initialize();
        }

        TreeButtonPanel(final SubioTreeNode node) {
            this.node = node;
            initialize();
            setButtonStatus(node);
        }

        private void initialize() {
            setBackground(Color.white);

            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            // The 45-pixel strut keeps the buttons clear of the tree column on the left.
            add(Box.createHorizontalStrut(45));
            add(Box.createHorizontalGlue());

            rootButton = new JButton();
            rootButton.setPreferredSize(new Dimension(20, 60));
            add(rootButton);

            parentButton = new JButton();
            parentButton.setPreferredSize(new Dimension(30, 60));
            add(parentButton);

            JPanel panel = new JPanel();
            panel.setBackground(Color.white);

            add(panel);

            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            siblingUpperButton = new JButton();
            siblingUpperButton.setPreferredSize(new Dimension(40, 30));
            panel.add(siblingUpperButton);
            siblingLowerButton = new JButton();
            siblingLowerButton.setPreferredSize(new Dimension(40, 30));
            panel.add(siblingLowerButton);

            JPanel panel1 = new JPanel();
            panel1.setBackground(Color.white);

            add(panel1);

            panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
            childUpperButton = new JButton();
            childUpperButton.setPreferredSize(new Dimension(40, 30));
            panel1.add(childUpperButton);
            childLowerButton = new JButton();
            childLowerButton.setPreferredSize(new Dimension(40, 30));
            panel1.add(childLowerButton);
            add(Box.createHorizontalGlue());

            final Insets margin = new Insets(0, 0, 0, 0);
            final TreeActionAdapter treeActionAdapter = new TreeActionAdapter();
            final TreeMouseMotionAdapter motionAdapter = new TreeMouseMotionAdapter();
            // All six buttons share one action listener and one mouse listener, which tell them
            // apart by the event source.
            final JButton[] buttons = {rootButton, parentButton, siblingUpperButton, siblingLowerButton, childUpperButton, childLowerButton};
            for (final JButton button : buttons) {
                button.setContentAreaFilled(false);
                button.setFocusable(false);
                button.setMargin(margin);
                button.setBorder(null);
                button.addActionListener(treeActionAdapter);
                button.addMouseListener(motionAdapter);
            }
            // The arrow-key mnemonics cover parent, upper sibling and upper child. The root and
            // lower-child buttons have no key.
            parentButton.setMnemonic(KeyEvent.VK_LEFT);
            siblingUpperButton.setMnemonic(KeyEvent.VK_UP);
            siblingLowerButton.setMnemonic(KeyEvent.VK_DOWN);
            childUpperButton.setMnemonic(KeyEvent.VK_RIGHT);

            setIcon();

            MeasurementTreeZoomModel zoomModel = MeasurementTreeZoomModel.getInstance();
            // Every zoom change, including one caused by these buttons, comes back through
            // setNode.
            zoomModel.addMeasurementTreeZoomEventListener(new ButtonPanelZoomEventListener());
        }

        public void setNode(final SubioTreeNode node) {
            setButtonStatus(node);
            this.node = node;
        }

        private void setIcon() {
            rootButton.setIcon(UIManager.getIcon("subio.treeNavigationRootIcon"));
            rootButton.setDisabledIcon(UIManager.getIcon("subio.treeNavigationRootDisableIcon"));
            rootButton.setRolloverIcon(UIManager.getIcon("subio.treeNavigationRootRolloverIcon"));
            parentButton.setIcon(UIManager.getIcon("subio.treeNavigationParentIcon"));
            parentButton.setDisabledIcon(UIManager.getIcon("subio.treeNavigationParentDisableIcon"));
            parentButton.setRolloverIcon(UIManager.getIcon("subio.treeNavigationParentRolloverIcon"));
            siblingUpperButton.setIcon(UIManager.getIcon("subio.treeNavigationSiblingUpperIcon"));
            siblingUpperButton.setDisabledIcon(UIManager.getIcon("subio.treeNavigationSiblingUpperDisableIcon"));
            siblingUpperButton.setRolloverIcon(UIManager.getIcon("subio.treeNavigationSiblingUpperRolloverIcon"));
            siblingLowerButton.setIcon(UIManager.getIcon("subio.treeNavigationSiblingLowerIcon"));
            siblingLowerButton.setDisabledIcon(UIManager.getIcon("subio.treeNavigationSiblingLowerDisableIcon"));
            siblingLowerButton.setRolloverIcon(UIManager.getIcon("subio.treeNavigationSiblingLowerRolloverIcon"));
            childUpperButton.setIcon(UIManager.getIcon("subio.treeNavigationChildUpperIcon"));
            childUpperButton.setDisabledIcon(UIManager.getIcon("subio.treeNavigationChildUpperDisableIcon"));
            childUpperButton.setRolloverIcon(UIManager.getIcon("subio.treeNavigationChildUpperRolloverIcon"));
            childLowerButton.setIcon(UIManager.getIcon("subio.treeNavigationChildLowerIcon"));
            childLowerButton.setDisabledIcon(UIManager.getIcon("subio.treeNavigationChildLowerDisableIcon"));
            childLowerButton.setRolloverIcon(UIManager.getIcon("subio.treeNavigationChildLowerRolloverIcon"));
        }

        /**
         * Enabled state follows the node's position. A node with no parent cannot go to root,
         * parent or siblings, and a leaf cannot go to children. Example: for a first child that
         * has a next sibling, only the lower sibling button stays on. For the root, upper sibling
         * is already off and the null next sibling turns lower sibling off too.
         */
        private void setButtonStatus(final SubioTreeNode node) {
            if (node == null) {
                rootButton.setEnabled(false);
                parentButton.setEnabled(false);
                childUpperButton.setEnabled(false);
                childLowerButton.setEnabled(false);
                siblingUpperButton.setEnabled(false);
                siblingLowerButton.setEnabled(false);
                return;
            }
            rootButton.setEnabled(true);
            parentButton.setEnabled(true);
            childUpperButton.setEnabled(true);
            childLowerButton.setEnabled(true);
            siblingUpperButton.setEnabled(true);
            siblingLowerButton.setEnabled(true);

            if (node.getParent() == null) {
                rootButton.setEnabled(false);
                parentButton.setEnabled(false);
                siblingUpperButton.setEnabled(false);
                siblingLowerButton.setEnabled(false);
            }
            if (node.isLeaf()) {
                childUpperButton.setEnabled(false);
                childLowerButton.setEnabled(false);
            }
            // a node with a next sibling is the upper child, otherwise the lower one
            if (node.getNextSibling() == null) {
                siblingLowerButton.setEnabled(false);
            } else {
                siblingUpperButton.setEnabled(false);
            }
        }

        private class TreeActionAdapter implements ActionListener {

            /**
             * Invoked when an action occurs.
             */
            public void actionPerformed(final ActionEvent e) {
                // Only the node is changed here. The buttons are updated later, when the zoom
                // event reaches ButtonPanelZoomEventListener.
                if (node == null) {
                    return;
                }
                if (e.getSource() == rootButton) {
                    node = (SubioTreeNode) node.getRoot();
                } else if (e.getSource() == parentButton) {
                    node = (SubioTreeNode) node.getParent();
                } else if (e.getSource() == siblingUpperButton) {
                    node = (SubioTreeNode) node.getPreviousSibling();
                } else if (e.getSource() == siblingLowerButton) {
                    node = (SubioTreeNode) node.getNextSibling();
                } else if (e.getSource() == childUpperButton) {
                    // Upper and lower child are the first and second children, so the navigation
                    // treats the tree as binary.
                    node = (SubioTreeNode) node.getChildAt(0);
                } else if (e.getSource() == childLowerButton) {
                    node = (SubioTreeNode) node.getChildAt(1);
                }
                MeasurementTreeZoomModel zoomModel = MeasurementTreeZoomModel.getInstance();
                zoomModel.setZoomNode(node);
            }
        }

        /**
         * Highlights the node a button would navigate to while the mouse is over it.
         */
        private class TreeMouseMotionAdapter implements MouseListener {

            /**
             * Invoked when the mouse button has been clicked
             */
            public void mouseClicked(final MouseEvent e) {
            }

            /**
             * Invoked when the mouse enters a component.
             *
             * @param e the event to be processed
             */
            public void mouseEntered(final MouseEvent e) {
                // Disabled buttons show no hover box, so only reachable targets are highlighted.
                final JButton button = (JButton) e.getSource();
                if (!button.isEnabled()) {
                    return;
                }

                if (node == null) {
                    return;
                }
                SubioTreeNode targetNode = null;

                if (e.getSource() == rootButton) {
                    targetNode = (SubioTreeNode) node.getRoot();
                } else if (e.getSource() == parentButton) {
                    targetNode = (SubioTreeNode) node.getParent();
                } else if (e.getSource() == siblingUpperButton) {
                    targetNode = (SubioTreeNode) node.getPreviousSibling();
                } else if (e.getSource() == siblingLowerButton) {
                    targetNode = (SubioTreeNode) node.getNextSibling();
                } else if (e.getSource() == childUpperButton) {
                    targetNode = (SubioTreeNode) node.getChildAt(0);
                } else if (e.getSource() == childLowerButton) {
                    targetNode = (SubioTreeNode) node.getChildAt(1);
                }
                // The move model passes the target to both heat maps, which fill its rows with the
                // hover color.
                MeasurementTreeMoveModel model = MeasurementTreeMoveModel.getInstance();
                model.setMoveNode(targetNode);
            }

            /**
             * Invoked when the mouse exits a component.
             *
             * @param e the event to be processed
             */
            public void mouseExited(final MouseEvent e) {
                // Leaving any button clears the hover box, including a button whose entry set
                // nothing.
                MeasurementTreeMoveModel model = MeasurementTreeMoveModel.getInstance();
                model.setMoveNode(null);
            }

            /**
             * Invoked when a mouse button has been pressed on a component.
             */
            public void mousePressed(final MouseEvent e) {
            }

            /**
             * Invoked when a mouse button has been released on a component.
             */
            public void mouseReleased(final MouseEvent e) {
            }
        }

        private class ButtonPanelZoomEventListener
                implements MeasurementTreeZoomEventListener {

            public void zoomChanged(final MeasurementTreeZoomEvent e) {
                MeasurementTreeZoomModel model = (MeasurementTreeZoomModel) e.getSource();
                setNode(model.getZoomNode());
            }
        }
    }

    /**
     * Heat map of the whole measurement tree.
     */
    private class FullHeatMapView extends JLabel implements MeasurementTreeEventListener,
            MeasurementTreeZoomEventListener, MeasurementSelectionListener {

        private static final long serialVersionUID = -4151284305303939374L;
        private final HeatMapSelectionAreaModel moveAreaModel = new HeatMapSelectionAreaModel();
        private final HeatMapSelectionAreaModel zoomAreaModel;
        /**
         * Leaf names in the same depth-first order as heatMapData rows, so position i names row i.
         */
        private final ArrayList<String> measurementOrderList;
        private String activeMeasurementID;
        private HashSet<String> selectedMeasurementIDSet;

        /**
         * Creates a new instance of FullHeatMapView
         */
        FullHeatMapView() {
            moveAreaModel.setColor(MOVECOLOR);

            zoomAreaModel = new HeatMapSelectionAreaModel();
            zoomAreaModel.setColor(ZOOMCOLOR);
            measurementOrderList = new ArrayList<String>();
            addMouseListener(new HeatMapMouseAdapter());
        }

        protected void paintComponent(final Graphics g) {
            super.paintComponent(g);
            final Graphics2D g2 = (Graphics2D) g;
            // With no data or no leaves there is nothing to scale, and the tile sizes would divide
            // by zero.
            if (heatMapData == null || heatMapData.length <= 0 || measurementOrderList == null || measurementOrderList.isEmpty()) {
                return;
            }

            final int rowCount = heatMapData.length;
            final int columnCount = heatMapData[0].length;
            final float width = (float) getSize().getWidth();
            final float height = (float) getSize().getHeight();

            // Floating-point tiles fill the whole area. Example: 135 pixels and 4 columns give
            // tiles 33.75 pixels wide.
            final float tileWidth = width / columnCount;
            final float tileHeight = height / rowCount;

            Color color;

            for (int i = 0; i < rowCount; i++) {
                // Rows outside a non-empty filter are not painted and show the background.
                if (seriesPanelSelectedMeasurementIDSet.isEmpty() || seriesPanelSelectedMeasurementIDSet.contains(measurementOrderList.get(i))) {
                    for (int j = 0; j < columnCount; j++) {
                        // Cells with no usable value paint white rather than being converted by
                        // the color range.
                        if (Float.isNaN(heatMapData[i][j])) {
                            color = Color.white;
                        } else {
                            color = getColorRange().valueToColor(heatMapData[i][j]);
                        }
                        g2.setPaint(color);
                        g2.fill(new Rectangle2D.Float(j * tileWidth, i * tileHeight, tileWidth, tileHeight));
                    }
                }
            }

            paintSelectedArea(g2);
            paintActiveArea(g2);

            if (zoomAreaModel.enable) {
                paintBox(g2, zoomAreaModel, false);
            }

            if (moveAreaModel.enable) {
                paintBox(g2, moveAreaModel, true);
            }
        }

        /**
         * Covers rows startIndex through startIndex + size - 1. Example: 10 rows at 100 pixels
         * high give 10-pixel tiles, so startIndex 2 and size 3 span y = 20 to 50. The hover box is
         * filled, and the zoom box is only outlined.
         */
        private void paintBox(final Graphics2D g2,
                final HeatMapSelectionAreaModel model, final boolean fill) {
            g2.setPaint(model.getColor());
            final int rowCount = heatMapData.length;
            final float width = (float) getSize().getWidth();
            final float height = (float) getSize().getHeight();

            final float tileHeight = height / rowCount;
            if (fill) {
                final Rectangle2D area = new Rectangle2D.Float(0, model.getStartIndex()
                        * tileHeight, width, model.getSize() * tileHeight);
                g2.fill(area);
            } else {
                // A box taller than one pixel is inset by 1. Otherwise it uses the current stroke
                // width, which paintSelectedArea may already have reduced. The inset keeps the
                // right and bottom edges inside the component.
                float lineWidth = ((BasicStroke) g2.getStroke()).getLineWidth();
                if (model.getSize() * tileHeight > 1f) {
                    lineWidth = 1f;
                }
                final Rectangle2D area = new Rectangle2D.Float(0, model.getStartIndex()
                        * tileHeight, width - lineWidth, model.getSize() * tileHeight - lineWidth);
                g2.draw(area);
            }
        }

        /**
         * Tints each selected row. The stroke is reduced to half a tile when rows are thinner than
         * the default line. The reduced stroke stays on g2 for the outlines drawn after this.
         */
        private void paintSelectedArea(final Graphics2D g2) {
            g2.setPaint(SELECTCOLOR);
            final int rowCount = heatMapData.length;
            final float width = (float) getSize().getWidth();
            final float height = (float) getSize().getHeight();
            final float tileHeight = height / rowCount;

            float lineWidth = ((BasicStroke) g2.getStroke()).getLineWidth();
            if (lineWidth > tileHeight / 2) {
                lineWidth = tileHeight / 2;
                if (lineWidth > 0d) {
                    g2.setStroke(new BasicStroke(lineWidth));
                }
            }

            if (selectedMeasurementIDSet != null) {
                for (final String selectedMeasurementID : selectedMeasurementIDSet) {
                    // indexOf is a linear scan, so the cost grows with the number of selected IDs
                    // times the number of rows.
                    int index = measurementOrderList.indexOf(selectedMeasurementID);
                    if (index >= 0) {
                        g2.fill(new Rectangle2D.Float(0, index * tileHeight, width, tileHeight));
                    }
                }
            }
        }

        /**
         * Outlines the active row in the table selection color. An ID that is not in this tree
         * draws nothing.
         */
        private void paintActiveArea(final Graphics2D g2) {
            g2.setPaint((Color) UIManager.get("Table.selectionBackground"));
            final int rowCount = heatMapData.length;
            final float width = (float) getSize().getWidth();
            final float height = (float) getSize().getHeight();
            final float tileHeight = height / rowCount;

            float lineWidth = ((BasicStroke) g2.getStroke()).getLineWidth();
            if (activeMeasurementID != null) {
                int index = measurementOrderList.indexOf(activeMeasurementID);
                if (index >= 0) {
                    g2.draw(new Rectangle2D.Float(0, index * tileHeight, width - lineWidth, tileHeight - lineWidth));
                }
            }
        }

        /**
         * The hover box starts at the first leaf's order and spans the node's leaf count. Example:
         * a node whose leaves have orders 4, 5 and 6 covers rows 4 to 6. A null node hides the
         * box.
         */
        public void moveChanged(final MeasurementTreeEvent e) {
            MeasurementTreeMoveModel model = (MeasurementTreeMoveModel) e.getSource();
            SubioTreeNode node = model.getMoveNode();
            if (node == null) {
                moveAreaModel.setEnable(false);
            } else {
                int startIndex = (int) ((SubioTreeNode) node.getFirstLeaf()).getOrder();
                moveAreaModel.setEnable(true);
                moveAreaModel.setStartIndex(startIndex);
                moveAreaModel.setSize(node.getLeafCount());
            }
            repaint();
        }

        /**
         * Outlines the zoomed subtree in the same way as the hover box, and clears any hover box
         * because a zoom ends the hover.
         */
        public void zoomChanged(final MeasurementTreeZoomEvent e) {
            MeasurementTreeZoomModel model = (MeasurementTreeZoomModel) e.getSource();
            SubioTreeNode node = model.getZoomNode();

            int startIndex = (int) ((SubioTreeNode) node.getFirstLeaf()).getOrder();
            zoomAreaModel.setEnable(true);
            zoomAreaModel.setStartIndex(startIndex);
            zoomAreaModel.setSize(node.getLeafCount());

            moveAreaModel.setEnable(false);
            repaint();
        }

        /**
         * Invoked when the active measurement has changed.
         *
         * @param evt measurement selection event
         */
        public void activeChanged(final MeasurementSelectionEvent evt) {
            MeasurementSelectionModel selectionModel = (MeasurementSelectionModel) evt.getSource();
            activeMeasurementID = selectionModel.getActiveMeasurementID();
            repaint();
        }

        /**
         * Invoked when the measurement selection state has changed.
         *
         * @param evt event
         */
        public void selectionChanged(MeasurementSelectionEvent evt) {
            MeasurementSelectionModel selectionModel = (MeasurementSelectionModel) evt.getSource();
            // A copy is kept so that later changes to the model's collection do not affect
            // painting until the next event.
            selectedMeasurementIDSet = new HashSet<String>(selectionModel.getSelection());
            repaint();
        }

        /**
         * Rebuilds the row names in the same depth-first leaf order as getLeafs, keeping list
         * position and heatMapData row aligned. A null node leaves the list empty, so painting
         * stops at the guard.
         */
        public void setNode(final SubioTreeNode node) {
            measurementOrderList.clear();

            if (node != null) {
                Enumeration<?> leafs = node.depthFirstEnumeration();

                if (node != null) {
                    while (leafs.hasMoreElements()) {
                        SubioTreeNode leafNode = (SubioTreeNode) leafs.nextElement();
                        if (leafNode.isLeaf()) {
                            measurementOrderList.add(leafNode.getName());
                        }
                    }
                }
            }

            repaint();
        }

        private class HeatMapMouseAdapter extends MouseInputAdapter {

            /**
             * Toggles the active measurement of the clicked row.
             */
            public void mouseClicked(final MouseEvent e) {
                if (heatMapData == null || heatMapData.length <= 0) {
                    return;
                }
                int y = e.getY();

                int rowCount = heatMapData.length;
                double height = FullHeatMapView.this.getSize().getHeight();
                double tileHeight = height / rowCount;

                // Truncation maps the pointer to a row. Example: 4 rows in 100 pixels give
                // 25-pixel tiles, so y = 60 picks row 2. Clicking the active row again clears it.
                int index = (int) (y / tileHeight);
                String activeID = FullHeatMapView.this.measurementOrderList.get(index);
                String preActiveID = mlModel.getActiveMeasurementID();
                if (activeID.equals(preActiveID)) {
                    mlModel.setActiveMeasurementID(null);
                } else {
                    mlModel.setActiveMeasurementID(activeID);
                }
            }
        }
    }

    /**
     * A range of rows plus a paint color and an on/off flag. The views read the flag field
     * directly.
     */
    private static class HeatMapSelectionAreaModel {

        /**
         * First row of the area.
         */
        private int startIndex;

        /**
         * Number of rows in the area.
         */
        private int size;

        private Color color;
        private boolean enable = false;

        HeatMapSelectionAreaModel() {
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(final int startIndex) {
            this.startIndex = startIndex;
        }

        public int getSize() {
            return size;
        }

        /**
         * The value is the number of rows covered, whatever the parameter is called.
         */
        public void setSize(final int increment) {
            this.size = increment;
        }

        public Color getColor() {
            return color;
        }

        public void setColor(final Color color) {
            this.color = color;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(final boolean enable) {
            this.enable = enable;
        }
    }

    /**
     * Measurement tree that shows the zoomed node.
     */
    private static class ZoomMeasurementTreeLabel
            extends MeasurementTreeLabel implements MeasurementTreeZoomEventListener {

        private static final long serialVersionUID = -2666753648872065250L;

        ZoomMeasurementTreeLabel(final SubioTreeNode node) {
            super(node);
        }

        public ZoomMeasurementTreeLabel() {
        }

        public void zoomChanged(final MeasurementTreeZoomEvent e) {
            MeasurementTreeZoomModel model = (MeasurementTreeZoomModel) e.getSource();
            SubioTreeNode node = model.getZoomNode();
            setNode(node);
        }
    }

    /**
     * Heat map of the zoomed node.
     */
    private class ZoomHeatMapView extends JLabel implements MeasurementTreeEventListener,
            MeasurementTreeZoomEventListener, MeasurementSelectionListener {

        // rows of heatMapData shown in this view
        private int[] orders;
        private SubioTreeNode viewNode;
        private final HeatMapSelectionAreaModel moveAreaModel;
        private final ArrayList<String> measurementOrderList;
        private String activeMeasurementID;
        private HashSet<String> measurementSet;

        /**
         * Creates a new instance of ZoomHeatMapView
         */
        ZoomHeatMapView() {
            // Only the starting value; setNode replaces the array whenever a node is shown.
            if (heatMapData != null && heatMapData.length > 0) {
                orders = new int[heatMapData[0].length];
                for (int i = 0; i < heatMapData[0].length; i++) {
                    orders[i] = i;
                }
            } else {
                orders = new int[0];
            }

            moveAreaModel = new HeatMapSelectionAreaModel();
            moveAreaModel.setColor(MOVECOLOR);

            measurementOrderList = new ArrayList<String>();

            addMouseListener(new HeatMapMouseAdapter());
        }

        public void paintComponent(final Graphics g) {
            super.paintComponent(g);
            final Graphics2D g2 = (Graphics2D) g;
            if (heatMapData == null || heatMapData.length <= 0 || measurementOrderList == null || orders == null) {
                return;
            }
            final int columnCount = heatMapData[0].length;
            final int rowCount = orders.length;

            // A subtree with no leaves, or data with no columns, would give zero-sized tiles, so
            // painting stops.
            if (columnCount == 0 || rowCount == 0) {
                return;
            }

            final float width = (float) getSize().getWidth();
            final float height = (float) getSize().getHeight();

            final float tileWidth = width / columnCount;
            final float tileHeight = height / rowCount;

            Color c;
            for (int i = 0; i < rowCount; i++) {
                // measurementOrderList and orders are filled together, so index i names the leaf
                // whose data row is orders[i].
                if (seriesPanelSelectedMeasurementIDSet.isEmpty() || seriesPanelSelectedMeasurementIDSet.contains(measurementOrderList.get(i))) {
                    for (int j = 0; j < columnCount; j++) {
                        // Example: a view whose leaves have orders 5, 6 and 7 paints heatMapData
                        // rows 5, 6 and 7 as view rows 0, 1 and 2.
                        if (Float.isNaN(heatMapData[orders[i]][j])) {
                            c = Color.white;
                        } else {
                            c = getColorRange().valueToColor(heatMapData[orders[i]][j]);
                        }
                        g2.setPaint(c);
                        g2.fill(new Rectangle2D.Float(j * tileWidth, i * tileHeight, tileWidth, tileHeight));
                    }
                }
            }

            paintSelectedArea(g2);
            paintActiveArea(g2);
            if (moveAreaModel.enable) {
                paintBox(g2, moveAreaModel);
            }
        }

        /**
         * Only the hover box is drawn here. Its start index is already relative to viewNode.
         */
        private void paintBox(final Graphics2D g2, final HeatMapSelectionAreaModel model) {
            g2.setPaint(model.getColor());
            final int rowCount = orders.length;
            if (rowCount == 0) {
                return;
            }

            final float width = (float) getSize().getWidth();
            final float height = (float) getSize().getHeight();

            final float tileHeight = height / rowCount;

            g2.fill(new Rectangle2D.Float(0, model.getStartIndex() * tileHeight, width, model.getSize() * tileHeight));
        }

        private void paintSelectedArea(final Graphics2D g2) {
            g2.setPaint(SELECTCOLOR);
            final int rowCount = orders.length;
            if (rowCount == 0) {
                return;
            }

            final float width = (float) getSize().getWidth();
            final float height = (float) getSize().getHeight();
            final float tileHeight = height / rowCount;

            float lineWidth = ((BasicStroke) g2.getStroke()).getLineWidth();

            if (lineWidth > tileHeight / 2) {
                lineWidth = tileHeight / 2;
                if (lineWidth > 0) {
                    g2.setStroke(new BasicStroke(lineWidth));
                }
            }

            if (measurementSet != null) {
                for (final String selectedMeasurementID : measurementSet) {
                    int index = measurementOrderList.indexOf(selectedMeasurementID);
                    if (index >= 0) {
                        g2.fill(new Rectangle2D.Float(0, index * tileHeight, width, tileHeight));
                    }
                }
            }
        }

        private void paintActiveArea(final Graphics2D g2) {
            g2.setPaint((Color) UIManager.get("Table.selectionBackground"));
            final int rowCount = orders.length;
            if (rowCount == 0) {
                return;
            }

            final float width = (float) getSize().getWidth();
            final float height = (float) getSize().getHeight();
            final float tileHeight = height / rowCount;

            float lineWidth = ((BasicStroke) g2.getStroke()).getLineWidth();
            if (activeMeasurementID != null) {
                int index = measurementOrderList.indexOf(activeMeasurementID);
                if (index >= 0) {
                    g2.draw(new Rectangle2D.Float(0, index * tileHeight, width - lineWidth, tileHeight - lineWidth));
                }
            }
        }

        public void moveChanged(final MeasurementTreeEvent e) {
            MeasurementTreeMoveModel model = (MeasurementTreeMoveModel) e.getSource();
            SubioTreeNode targetNode = model.getMoveNode();
            if (targetNode == null) {
                moveAreaModel.setEnable(false);
            } else if (targetNode.isNodeAncestor(viewNode)) {
                int nodeFirstOrder = (int) ((SubioTreeNode) viewNode.getFirstLeaf()).getOrder();
                int targetFirstOrder = (int) ((SubioTreeNode) targetNode.getFirstLeaf()).getOrder();
                moveAreaModel.setStartIndex(targetFirstOrder - nodeFirstOrder);
                moveAreaModel.setSize(targetNode.getLeafCount());
                moveAreaModel.setEnable(true);
            } else {
                moveAreaModel.setEnable(false);
            }
            repaint();
        }

        public void setNode(final SubioTreeNode node) {
            viewNode = node;
            measurementOrderList.clear();
            orders = null;
            if (node != null) {
                // The array size is the leaf count, and the depth-first walk visits exactly those
                // leaves, so count ends at orders.length.
                orders = new int[node.getLeafCount()];
                Enumeration<?> leafs = node.depthFirstEnumeration();
                int count = 0;

                while (leafs.hasMoreElements()) {
                    final SubioTreeNode leafNode = (SubioTreeNode) leafs.nextElement();
                    if (leafNode.isLeaf()) {
                        orders[count] = (int) leafNode.getOrder();
                        measurementOrderList.add(leafNode.getName());
                        count++;
                    }
                }
            } else {
                orders = new int[0];
            }
            // A hover box from the previous node would be measured from the wrong first leaf, so
            // it is cleared.
            moveAreaModel.setEnable(false);
            // The mouse interceptor is shown for the next paint of the whole panel.
            repaintWithMouseIntercepter();
        }

        /**
         * Invoked when the measurement zoom state has changed.
         *
         * @param e source event object
         */
        public void zoomChanged(MeasurementTreeZoomEvent e) {
            MeasurementTreeZoomModel model = (MeasurementTreeZoomModel) e.getSource();
            SubioTreeNode node = model.getZoomNode();
            setNode(node);
        }

        /**
         * Invoked when the active measurement has changed.
         *
         * @param evt measurement selection event
         */
        public void activeChanged(final MeasurementSelectionEvent evt) {
            MeasurementSelectionModel selectionModel = (MeasurementSelectionModel) evt.getSource();
            activeMeasurementID = selectionModel.getActiveMeasurementID();
            repaint();
        }

        /**
         * Invoked when the measurement selection state has changed.
         *
         * @param evt event
         */
        public void selectionChanged(final MeasurementSelectionEvent evt) {
            MeasurementSelectionModel selectionModel = (MeasurementSelectionModel) evt.getSource();
            measurementSet = new HashSet<String>(selectionModel.getSelection());
            repaint();
        }

        private class HeatMapMouseAdapter extends MouseInputAdapter {

            /**
             * Toggles the active measurement of the double-clicked row.
             */
            public void mouseClicked(final MouseEvent e) {
                // Only a double-click changes the active row here, whereas the full view reacts to
                // any click.
                if (e.getClickCount() == 2) {
                    int y = e.getY();

                    int rowCount = orders.length;
                    if (rowCount == 0) {
                        return;
                    }

                    double height = ZoomHeatMapView.this.getSize().getHeight();
                    double tileHeight = height / rowCount;

                    int index = (int) (y / tileHeight);
                    String activeID = ZoomHeatMapView.this.measurementOrderList.get(index);
                    String preActiveID = mlModel.getActiveMeasurementID();
                    if (activeID.equals(preActiveID)) {
                        mlModel.setActiveMeasurementID(null);
                    } else {
                        mlModel.setActiveMeasurementID(activeID);
                    }
                }
            }
        }
    }

    /**
     * Shows one right-aligned label per visible dataset parameter, stacked in the cell left of the
     * group information. revalidate is needed because the children change after the layout has
     * been done.
     */
    private void setSampleTitlePanel(IDataset dataset) {
        sampleTitlePanel.removeAll();
        if (dataset != null) {
            for (IParameter parameter : dataset.getParameters()) {
                if (parameter.isVisible()) {
                    JLabel label = new JLabel(parameter.toString());
                    label.setFont(label.getFont().deriveFont(10f));
                    label.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
                    label.setHorizontalAlignment(SwingConstants.RIGHT);
                    label.setVerticalAlignment(SwingConstants.CENTER);
                    label.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
                    sampleTitlePanel.add(label);
                }
            }
        }
        sampleTitlePanel.revalidate();
        sampleTitlePanel.repaint();
    }

    /**
     * For each measurement and each column group, collects the signalKind values of the group's
     * samples. Samples with no signal or a NaN value are skipped. The cell gets NaN for no value,
     * the value itself for one, and the mean for more. A column group that the dataset cannot
     * resolve is skipped, so its cell keeps the array's initial 0.
     */
    private void makeHeatMapData() {
        double upperValue = Double.MIN_VALUE;
        double lowerValue = Double.MAX_VALUE;

        ISampleSignalMap sampleDataMap = getSampleDataMap();

        if (sampleDataMap == null || measurementIDList == null || sampleGroupIDs == null) {
            heatMapData = null;
            return;
        }
        // Rows are allocated from the measurement list and columns from the group IDs, so their
        // sizes match what the views expect.
        heatMapData = new float[measurementIDList.size()][sampleGroupIDs.length];

        // One Mean is reused. evaluate(data, 0, dataCount) averages only the filled prefix of the
        // array. Example: a group with values 2.0, NaN and 4.0 fills [2, 4, unused], and 2 values
        // average to 3.0.
        Mean mean = new Mean();

        int count = 0;
        float dataValue;

        double[] data;
        ISampleGroup sampleGroup;
        for (String measurementID : measurementIDList) {
            for (int i = 0, groupCount = sampleGroupIDs.length; i < groupCount; i++) {
                sampleGroup = dataset.getSampleGroup(sampleGroupIDs[i]);

                if (sampleGroup == null) {
                    continue;
                }

                // each cell holds the mean of the group's valid sample values
                data = new double[sampleGroup.getSamples().length];
                int dataCount = 0;
                for (ISample sample : sampleGroup.getSamples()) {
                    ISignal signalData = sampleDataMap.getSignal(sample.getID(), measurementID);
                    if (signalData != null) {
                        // Starts at NaN, so a signal kind not handled in the switch gives no
                        // value.
                        dataValue = Float.NaN;
                        switch (signalKind) {
                            case PROCESSED_SIGNAL:
                                dataValue = signalData.getProcessedSignal();
                                break;
                            case CH1_RAW_SIGNAL:
                                dataValue = signalData.getCh1RawSignal();
                                break;
                            case CH2_RAW_SIGNAL:
                                dataValue = signalData.getCh2RawSignal();
                                break;
                            case CH1_RESERVED:
                                dataValue = signalData.getCh1Reserved();
                                break;
                            case CH2_RESERVED:
                                dataValue = signalData.getCh2Reserved();
                                break;
                        }

                        if (!Float.isNaN(dataValue)) {
                            data[dataCount] = dataValue;

                            dataCount++;
                        }
                    }
                }

                if (dataCount == 0) {
                    dataValue = Float.NaN;
                } else if (dataCount == 1) {
                    dataValue = (float) data[0];
                } else {
                    dataValue = (float) mean.evaluate(data, 0, dataCount);
                }

                heatMapData[count][i] = dataValue;

                if (upperValue < dataValue) {
                    upperValue = dataValue;
                }
                if (lowerValue > dataValue) {
                    lowerValue = dataValue;
                }
            }
            // The row index advances in the iteration order of measurementIDList, matching the
            // leaf order the views use.
            count++;
        }
    }

    /**
     * Leaf names in depth-first order, the order that every row and column list in this class
     * relies on. The node must not be null.
     */
    private String[] getLeafs(SubioTreeNode node) {
        Enumeration leafs = node.depthFirstEnumeration();
        List<String> list = new ArrayList<String>();
        while (leafs.hasMoreElements()) {
            SubioTreeNode leafNode = (SubioTreeNode) leafs.nextElement();
            if (leafNode.isLeaf()) {
                list.add(leafNode.getName());
            }
        }
        return list.toArray(new String[0]);
    }

    private class ColorBarMouseHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent evt) {
            // Only a left-button double-click opens the editor.
            if (!SwingUtilities.isLeftMouseButton(evt)) {
                return;
            }
            if (evt.getClickCount() != 2) {
                return;
            }
            IColorRange oldValue = getColorRange();

            ColorBarEditor editor = new ColorBarEditor(signalKind, oldValue,
                    oldValue.getLowerValue(), oldValue.getUpperValue());
            // While the dialog is open, each preview from the editor is applied to the bar, so the
            // heat maps can be recolored before the user confirms.
            ActionListener preview = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    ColorBarEditor editor = (ColorBarEditor) evt.getSource();
                    setColorRange(editor.getModel());
                }
            };

            editor.addPreviewActionListener(preview);
            int returnValue = editor.showDialog((Component) evt.getSource(), 3);
            // A return value of 0 is treated as acceptance. The range is then stored and saved for
            // the current signalKind on the series of the shown dataset, or on the selected series
            // when no dataset is shown. Any other result restores
            // oldValue.
            if (returnValue == 0) {
                IColorRange model = editor.getModel();
                setColorRange(model);
                IDataset dataset = TreeGraphPanel.this.dataset;
                ISeries series = dataset != null ? dataset.getSeries()
                        : SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
                SignalColorRangeMap scrm = series.getSignalColorRangeMap();
                scrm.setColorRange(signalKind, model);
                scrm.save(signalKind);
            } else {
                // restore the range shown before the preview
                setColorRange(oldValue);
            }

            // The preview listener is removed after the dialog returns, so this editor cannot
            // change the bar again.
            editor.removePreviewActionListener(preview);
        }
    }

    /**
     * Paints the whole panel at its current size into an offscreen image. Component.createImage
     * returns null when the panel is not displayable, so this needs a shown panel.
     */
    public Image createChartImage() {
        Image image = createImage(getWidth(), getHeight());
        Graphics imageGraphics = image.getGraphics();
        paint(imageGraphics);
        imageGraphics.dispose();
        return image;
    }

    /**
     * Builds a fixed tree of six leaves with orders 0 to 5. Each inner node's order is the mean of
     * its two children's orders: node1 0.5, node2 1.25, node3 2.125, node4 4.5 and the root node5
     * 3.3125.
     */
    private SubioTreeNode getDummyTreeRootNode() {
        SubioTreeNode leaf1 = new SubioTreeNode("leaf1", 1.0f, 0);
        SubioTreeNode leaf2 = new SubioTreeNode("leaf2", 1.0f, 1);
        SubioTreeNode leaf3 = new SubioTreeNode("leaf3", 1.0f, 2);
        SubioTreeNode leaf4 = new SubioTreeNode("leaf4", 1.0f, 3);
        SubioTreeNode leaf5 = new SubioTreeNode("leaf5", 1.0f, 4);
        SubioTreeNode leaf6 = new SubioTreeNode("leaf6", 1.0f, 5);

        SubioTreeNode node1 = new SubioTreeNode("node1", (float) 0.7, (leaf1.getOrder() + leaf2.getOrder()) / 2f);
        node1.add(leaf1);
        node1.add(leaf2);

        SubioTreeNode node2 = new SubioTreeNode("node2", (float) 0.3, (leaf3.getOrder() + node1.getOrder()) / 2f);
        node2.add(node1);
        node2.add(leaf3);

        SubioTreeNode node3 = new SubioTreeNode("node3", (float) 0.2, (leaf4.getOrder() + node2.getOrder()) / 2f);
        node3.add(node2);
        node3.add(leaf4);

        SubioTreeNode node4 = new SubioTreeNode("node4", (float) 0.4, (leaf5.getOrder() + leaf6.getOrder()) / 2f);
        node4.add(leaf5);
        node4.add(leaf6);

        SubioTreeNode node5 = new SubioTreeNode("node5", (float) 0.0, (node3.getOrder() + node4.getOrder()) / 2f);
        node5.add(node3);
        node5.add(node4);

        return node5;
    }

    /**
     * When the flag is set, the interceptor is shown only while the children paint. It is then
     * hidden, and the flag is cleared on every paint.
     */
    public void paint(Graphics g) {
        if (showMouseIntercepter) {
            FrameworkComponentUtilities.showMouseInterceptor(this);
        }
        super.paint(g);
        FrameworkComponentUtilities.hideMouseInterceptor();
        showMouseIntercepter = false;
    }

    private void repaintWithMouseIntercepter() {
        showMouseIntercepter = true;
        repaint();
    }

    /**
     * Standalone launcher. It installs the system look and feel, replaces every UIManager font
     * with the menu font's family while keeping each font's style and size, and shows a new panel
     * in a frame. The second close operation set is the one that takes effect.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                try {
                    UIManager.getInstalledLookAndFeels();
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Font menuFont = UIManager.getFont("Menu.font");
                Enumeration<Object> keys = UIManager.getDefaults().keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    Object value = UIManager.get(key);
                    if (value instanceof Font) {
                        Font base = (Font) value;
                        UIManager.put(key, new Font(
                                menuFont.getName(), base.getStyle(), base.getSize()));
                    }
                }
                final JFrame frame = new IconFrame();

                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setPreferredSize(new Dimension(200, 200));
                final Container container = frame.getContentPane();
                container.setLayout(new BorderLayout());

                final TreeGraphPanel panel = new TreeGraphPanel();

                container.add(panel);

                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}
