/*
 * Shows the chromosome window held by ChromSelectionModel as three stacked track sections
 * (biological table, loaded regions, sample groups) in a vertically scrolling pane under a tick
 * header, with a navigation panel and two color bars on the right. The constructor builds the
 * component tree, installs listeners on the series, region and biological table managers, binds
 * keys, then calls each change handler once to match the current state. A left drag hit-tests
 * track rectangles into per-section drag-time sets that paint draws as overlays. On release these
 * sets are pushed to the selection models, whose listeners copy them back as committed sets.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;

import jp.elvera.event.ChromSelectionEvent;
import jp.elvera.event.ChromSelectionListener;
import jp.elvera.event.ChromSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.event.BiologicalEntrySelectionEvent;
import jp.elvera.framework.event.BiologicalEntrySelectionListener;
import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IColorRange;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionManager;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.model.SignalAxisMap;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalColorRangeMap;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.ScaleType;
import jp.elvera.framework.ui.SelectionMode;
import jp.elvera.framework.ui.chart.ColorBar;
import jp.elvera.framework.ui.chart.IChartPanel;
import jp.elvera.ui.analysis.chart.ColorBarEditor;
import jp.elvera.ui.analysis.chromosome.ChromosomeTabPanel;
import jp.elvera.ui.component.ComponentUtilities;
import jp.elvera.ui.component.HideComponentOnResizeHandler;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.rank.Max;
import org.apache.commons.math3.stat.descriptive.rank.Min;
import org.jdesktop.beansbinding.BeanProperty;

/**
 * The rubber band, the hit rectangles and the overlay are all kept in this panel's coordinates, so
 * every track rectangle is converted with convertRectangle2D before it is compared or painted.
 * Selection state comes in three parallel groups: measurements, biological table entries and
 * region entries. Each group has a committed set, a drag-time set, an active item and a rectangle
 * map, and all four are read by both the mouse handler and paint.
 */
public class GenomeBrowserPanel extends JPanel implements IChartPanel {
    
    /**
     * RegionTrackContainer fires this with the int pair 0 to 1 on insert and 1 to 0 on remove. The
     * pairs always differ, so PropertyChangeSupport does not suppress the event. Listeners learn
     * only that the loaded set changed, not which region was added or removed.
     */
    public static final String LOADED_REGIONS_PROPERTY = "loadedRegions";
    private static final Logger LOGGER = Logger.getLogger(GenomeBrowserPanel.class.getName());
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder();
    private static final Border COLOR_BAR_BORDER = BorderFactory.createEmptyBorder(0, 10, 0, 10);
    /**
     * Pixel gap used in several places: the outer border, the BorderLayout gaps, the SpringLayout
     * gaps between the three track sections, the label padding and the default gap between sample
     * group tracks.
     */
    private static final int MARGIN = 6;
    /**
     * Wheel zooms closer than this to the last applied zoom are dropped. E.g. a zoom handled at
     * t=1000 ms makes an event at 1080 ms ignored, while one at 1150 ms is handled because 1150 -
     * 1000 = 150 > 100.
     */
    private static final long MOUSE_WHEEL_DELAY_MS_AS_ONE_EVENT = 100;
    /* Cursors */
    private static final Cursor GRAB_CURSOR = (Cursor) UIManager.get("subio.grabCursor");
    /**
     * The grab cursor is shown on the viewport while the space bar holds pan mode. The grabbing
     * cursor replaces it only during a pan drag, and mouseReleased puts the grab cursor back.
     */
    private static final Cursor GRABBING_CURSOR = (Cursor) UIManager.get("subio.grabbingCursor");
    /* Top */
    private final JComboBox<SignalKind> signalComboBox;
    /* Center */
    private final JPanel viewPortView;
    /* Center -> Top */
    private final JPanel biologicalTablePanel;
    /**
     * Sits in the same column as the track labels below it, and its preferred size is set to the
     * combo box's in the constructor.
     */
    private final JLabel biologicalTableLabel;
    private final BiologicalTableTrack biologicalTableTrack;
    /* Center -> Middle */
    private final RegionTrackContainer regionTrackContainer;
    /* Center -> Bottom */
    private final SampleGroupTrackContainer sampleGroupTrackContainer;
    /**
     * Scrolls vertically only. Moving along the chromosome is done by changing the shared
     * chromosome selection, not by scrolling.
     */
    private final JScrollPane scrollPane;
    /* East */
    private final JPanel colorBarContainer;
    /**
     * Cards are keyed by SampleGroupChartKind.toString(): the BAR card holds parameterColorBar and
     * the HEAT_MAP card holds colorBar. SampleGroupLabelMouseHandler.updateColorBar switches
     * between them when the chart kind changes.
     */
    private final CardLayout colorBarLayout;
    private final ColorBar colorBar;
    private final ParameterColorBar parameterColorBar;
    private final NavigationPanel navigationPanel;
    /* State */
    private Rectangle selectionRect;
    /**
     * Committed measurement IDs, copied from the series' MeasurementSelectionModel each time it
     * reports a change. A REPLACE-mode drag clears this set in place before the model has heard
     * about the new selection.
     */
    private Set<String> selectedMeasurementIDSet = new HashSet<>();
    /**
     * Measurement IDs the current drag would select. They are recomputed on every drag event and
     * painted as the overlay, and the set is cleared when the model reports a selection change.
     */
    private Set<String> selectingMeasurementIDSet = new HashSet<>();
    private String activeMeasurementID;
    /**
     * Hit rectangles from the last hit test, in panel coordinates. One key can hold several
     * rectangles, e.g. one measurement drawn in several sample group tracks, so paint fills all of
     * them.
     */
    private final MultiValueMap<String, Rectangle2D> selectingMeasurementRectMap = new MultiValueMap<>();
    /**
     * Same committed, drag-time, active and rectangle pattern as the measurement fields, keyed by
     * entry, for the biological table track.
     */
    private Set<BiologicalEntrySelection> selectedBiologicalEntrySelectionSet = new HashSet<>();
    private Set<BiologicalEntrySelection> selectingBiologicalEntrySelectionSet = new HashSet<>();
    private BiologicalEntrySelection activeBiologicalEntrySelection;
    private final MultiValueMap<IBiologicalEntry, Rectangle2D> selectingBiologicalEntryRectMap = new MultiValueMap<>();
    /**
     * Same pattern for the entries of the selected region's track, synchronised with the region
     * manager's selection model.
     */
    private Set<BiologicalEntrySelection> selectedRegionEntrySelectionSet = new HashSet<>();
    private Set<BiologicalEntrySelection> selectingRegionEntrySelectionSet = new HashSet<>();
    private BiologicalEntrySelection activeRegionEntrySelection;
    private final MultiValueMap<IBiologicalEntry, Rectangle2D> selectingRegionEntryRectMap = new MultiValueMap<>();
    /* Event handlers */
    private MeasurementSelectionListener measurementSelectionListener;
    /**
     * Series whose axis and color range maps currently carry axisListener and colorRangeListener.
     * seriesChanged removes both listeners from it before attaching new ones to the newly selected
     * series.
     */
    private ISeries listenedSeries;
    private PropertyChangeListener axisListener;
    private PropertyChangeListener colorRangeListener;
    private BiologicalEntrySelectionListener biologicalTableEntrySelectionListener;
    /* Flags */
    private boolean keyScrolling = false;
    /**
     * True while the space bar is held. A left drag then pans the chromosome window instead of
     * drawing a rubber band, and the viewport cursor reflects the mode.
     */
    private boolean mouseScrolling = false;
    /**
     * Parameter shown by the bar chart tracks and the parameter color bar. datasetChanged picks
     * the first parameter that is both visible and colored, and the parameter color bar editor can
     * replace it. It is null when the dataset has no such parameter.
     */
    private IParameter selectedParameter;
    /* Components */
    private final ChromTick tick;
    /**
     * Shared by the DropTarget on this panel and by the DragSource of every RegionTrackPanel.
     * RegionTrackPanel reads this field when it is constructed, so all region drags and drops
     * report to one listener that knows regionTrackContainer.
     */
    private RegionDragDropListener regionDragDropListener;
    
    /**
     * Each nested brace block builds one component and its children, mirroring the component tree.
     * Listeners and key bindings are installed only after every final field has been assigned,
     * because the handlers read those fields. The change handlers then run last, so they act on
     * fully built sections.
     */
    public GenomeBrowserPanel() {
        setLayout(new BorderLayout(MARGIN, 0));
        setOpaque(true);
        setBackground(Color.WHITE);
        setFocusable(true);
        setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
        // Focus is requested again in ScrollPaneMouseHandler.mouseEntered. The key bindings
        // registered below act only while this panel has focus.
        requestFocusInWindow();
        JPanel eastPanel;
        IBiologicalTable biologicalTable;
        {
            eastPanel = new JPanel(new BorderLayout(MARGIN, MARGIN));
            add(eastPanel, BorderLayout.EAST);
            eastPanel.setOpaque(false);
            {
                navigationPanel = new NavigationPanel();
                eastPanel.add(navigationPanel, BorderLayout.NORTH);
                navigationPanel.setBorder(COLOR_BAR_BORDER);
            } {
                colorBarLayout = new CardLayout(0, 0);
                colorBarContainer = new JPanel(colorBarLayout);
                eastPanel.add(colorBarContainer, BorderLayout.CENTER);
                colorBarContainer.setOpaque(false);
                {
                    parameterColorBar = new ParameterColorBar();
                    // The BAR card pairs the parameter color bar with the bar chart sample group
                    // tracks.
                    colorBarContainer.add(parameterColorBar, SampleGroupChartKind.BAR.toString());
                    parameterColorBar.setOpaque(false);
                    parameterColorBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    parameterColorBar.setToolTipText("Double-click to change color settings.");
                } {
                    colorBar = new ColorBar();
                    colorBarContainer.add(colorBar, SampleGroupChartKind.HEAT_MAP.toString());
                    // Fixed 25-pixel width. The maximum height is unbounded so the bar can stretch
                    // down the east column.
                    colorBar.setPreferredSize(new Dimension(25, 25));
                    colorBar.setMaximumSize(new Dimension(25, Short.MAX_VALUE));
                    colorBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    colorBar.setToolTipText("Double-click to change color settings.");
                    colorBar.setBorder(COLOR_BAR_BORDER);
                }
            }
        } {
            // The vertical bar is always present, so the viewport width, and with it the track
            // width, does not jump when the content grows past the viewport height.
            scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            add(scrollPane, BorderLayout.CENTER);
            scrollPane.setOpaque(false);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            scrollPane.setFocusable(true);
            {
                scrollPane.getViewport().setOpaque(false);
                // Crosshair is the resting cursor. setMouseScrolling swaps it for the grab cursor
                // when pan mode starts and back when it ends.
                scrollPane.getViewport().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            } {
                // The column header stays fixed while the tracks scroll underneath. The combo box
                // sits on its left and the tick fills the rest. Because every track label is given
                // the combo's preferred width, the tick's x range matches the track area below.
                JPanel headerPanel = new JPanel(new BorderLayout(MARGIN, 0));
                scrollPane.setColumnHeaderView(headerPanel);
                headerPanel.setOpaque(false);
                {
                    scrollPane.getColumnHeader().setOpaque(false);
                } {
                    // Its items are replaced by refreshSignalComboBox, and its selection decides
                    // which signal the sample group tracks and the heat map color bar show. Its
                    // preferred width is also the width of every track label column.
                    signalComboBox = new JComboBox<>(SignalKind.values());
                    headerPanel.add(signalComboBox, BorderLayout.WEST);
                } {
                    tick = new ChromTick();
                    headerPanel.add(tick, BorderLayout.CENTER);
                }
            } {
                // SpringLayout chains the three sections top to bottom with MARGIN gaps and pins
                // each to both sides. The view's own SOUTH edge is set in updateViewPortHeight so
                // that the scroll pane learns the total height.
                viewPortView = new JPanel(new SpringLayout());
                scrollPane.setViewportView(viewPortView);
                viewPortView.setOpaque(false);
                SpringLayout layout = (SpringLayout) viewPortView.getLayout();
                {
                    biologicalTablePanel = new JPanel(new BorderLayout(MARGIN, 0));
                    viewPortView.add(biologicalTablePanel);
                    biologicalTablePanel.setOpaque(false);
                    layout.putConstraint(SpringLayout.NORTH, biologicalTablePanel, MARGIN, SpringLayout.NORTH, viewPortView);
                    layout.putConstraint(SpringLayout.WEST, biologicalTablePanel, 0, SpringLayout.WEST, viewPortView);
                    layout.putConstraint(SpringLayout.EAST, biologicalTablePanel, 0, SpringLayout.EAST, viewPortView);
                    {
                        // When no table is selected, the label starts empty and biologicalTable
                        // may be null. biologicalTableChanged then hides the whole panel.
                        IBiologicalTableManager biologicalTableManager = SubioPlatform.getInstance().getBiologicalTableManager();
                        biologicalTable = biologicalTableManager.getSelectedElement();
                        biologicalTableLabel = new JLabel(biologicalTableManager.isSelectionEmpty() ? "" : biologicalTable.getName(), UIManager.getIcon("subio.biologicalTableIcon"), JLabel.LEFT);
                        biologicalTablePanel.add(biologicalTableLabel, BorderLayout.WEST);
                        // Same width as the combo box, so the biological table track starts at the
                        // same x as the tick header.
                        biologicalTableLabel.setPreferredSize(signalComboBox.getPreferredSize());
                        biologicalTableLabel.setOpaque(false);
                        biologicalTableLabel.setBorder(BorderFactory.createEmptyBorder(0, MARGIN, 0, 0));
                        biologicalTableLabel.setCursor(DEFAULT_CURSOR);
                    } {
                        biologicalTableTrack = new BiologicalTableTrack();
                        biologicalTablePanel.add(biologicalTableTrack, BorderLayout.CENTER);
                    }
                } {
                    regionTrackContainer = new RegionTrackContainer();
                    viewPortView.add(regionTrackContainer);
                    // Each section's top hangs below the previous section's bottom edge, so a
                    // section that grows pushes the ones below it down.
                    layout.putConstraint(SpringLayout.NORTH, regionTrackContainer, MARGIN, SpringLayout.SOUTH, biologicalTablePanel);
                    layout.putConstraint(SpringLayout.WEST, regionTrackContainer, 0, SpringLayout.WEST, viewPortView);
                    layout.putConstraint(SpringLayout.EAST, regionTrackContainer, 0, SpringLayout.EAST, viewPortView);
                } {
                    sampleGroupTrackContainer = new SampleGroupTrackContainer();
                    viewPortView.add(sampleGroupTrackContainer);
                    layout.putConstraint(SpringLayout.NORTH, sampleGroupTrackContainer, MARGIN, SpringLayout.SOUTH, regionTrackContainer);
                    layout.putConstraint(SpringLayout.WEST, sampleGroupTrackContainer, 0, SpringLayout.WEST, viewPortView);
                    layout.putConstraint(SpringLayout.EAST, sampleGroupTrackContainer, 0, SpringLayout.EAST, viewPortView);
                }
            }
        }
        installListeners();
        registerKeyActions();
        
        // Initial sync: each handler is called once with the current platform state, in the order
        // chromosome window, table, region, series.
        chromPositionChanged(ChromSelectionModel.INSTANCE.getSelected());
        biologicalTableChanged(biologicalTable);
        regionChanged(SubioPlatform.getInstance().getRegionManager().getSelectedRegion());
        seriesChanged(SubioPlatform.getInstance().getSeriesManager().getSelectedElement());
        // With a null map this resets the combo box to PROCESSED_SIGNAL only and hides the sample
        // group tracks. measurementListChanged right after shows them again and rebuilds them when
        // a series is selected.
        sampleSignalMapChanged(null);
        measurementListChanged();
        // Passing null hides the sample group section and the color bars, so construction ends
        // with both hidden until a selectedDataset change reaches datasetChanged.
        datasetChanged(null);
    }
    
    /**
     * Registers every outside listener this panel uses. The BeanProperty listeners receive
     * whatever the path now resolves to and map a value of the wrong type to null. For this reason
     * every handler they call has to accept null.
     */
    private void installListeners() {
        /* Component */
        ChromSelectionModel.INSTANCE.addListener(new ChromSelectionHandler());
        signalComboBox.addItemListener(new SignalKindChangeHandler());
        
        addComponentListener(new HideComponentOnResizeHandler(this));
        // Holding the shortcut modifier turns wheel scrolling off, so a ctrl/cmd wheel turn
        // reaches mouseWheelMoved as a zoom without also scrolling the tracks. Releasing any key
        // turns wheel scrolling back on.
        addKeyListener(new KeyAdapter() {
            
            @Override
            public void keyPressed(final KeyEvent e) {
                if (FrameworkComponentUtilities.isShortcutModifier(e)) {
                    scrollPane.setWheelScrollingEnabled(false);
                }
            }
            
            @Override
            public void keyReleased(final KeyEvent e) {
                scrollPane.setWheelScrollingEnabled(true);
            }
        });
        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();
        IRegionManager regionManager = platform.getRegionManager();
        regionManager.getSelectionModel().addSelectionListener(new RegionEntrySelectionHandler());
        IBiologicalTableManager biologicalTableManager = platform.getBiologicalTableManager();
        /* Series Manager */
        BeanProperty.create("selectedElement").addPropertyStateListener(seriesManager, e -> {
            Object newValue = e.getNewValue();
            seriesChanged(newValue instanceof ISeries ? (ISeries) newValue : null);
        });
        // A nested path such as selectedElement.sampleSignalMap reports a change when its resolved
        // value changes, whether because the selected series changed or because that series'
        // property changed. Switching series therefore also reaches the map, dataset and
        // measurement list handlers.
        BeanProperty.create("selectedElement.sampleSignalMap").addPropertyStateListener(seriesManager, e -> {
            Object newValue = e.getNewValue();
            sampleSignalMapChanged(newValue instanceof ISampleSignalMap ? (ISampleSignalMap) newValue : null);
        });
        BeanProperty.create("selectedElement.selectedDataset").addPropertyStateListener(seriesManager, e -> {
            Object newValue = e.getNewValue();
            datasetChanged(newValue instanceof IDataset ? (IDataset) newValue : null);
        });
        BeanProperty.create("selectedElement.selectedMeasurementList").addPropertyStateListener(seriesManager, e -> measurementListChanged());
        /* Region Manager */
        BeanProperty.create("selectedRegion").addPropertyStateListener(regionManager, e -> {
            Object oldValue = e.getOldValue();
            Object newValue = e.getNewValue();
            IRegion oldRegion = (oldValue instanceof IRegion ? (IRegion) oldValue : null);
            IRegion newRegion = (newValue instanceof IRegion ? (IRegion) newValue : null);
            // When the new selected region carries the same ID as the old one, its track is
            // replaced by one built on the new object. Because remove followed by add appends, the
            // replaced track moves to the bottom of the region stack.
            if ((oldRegion != null) && (newRegion != null) && (StringUtils.equals(oldRegion.getID(), newRegion.getID()))) {
                regionTrackContainer.remove(oldRegion);
                regionTrackContainer.add(newRegion);
            }
            regionChanged(newRegion);
        });
        /* Biological Table Manager */
        biologicalTableManager.addPropertyChangeListener("selectedElement", e -> {
            // Reads the manager from the event source and passes its current selection, which may
            // be null.
            IBiologicalTableManager biologicalTableManager2 = (IBiologicalTableManager) e.getSource();
            biologicalTableChanged(biologicalTableManager2.getSelectedElement());
        });
        /* Others */
        regionManager.getSelectionModel().addSelectionListener(new RegionEntrySelectionHandler());
        // One handler instance receives press, motion and wheel events, so its drag and click
        // fields are shared among all three kinds of event.
        ScrollPaneMouseHandler scrollPaneMouseHandler = new ScrollPaneMouseHandler();
        /* Scroll Pane */
        scrollPane.addMouseListener(scrollPaneMouseHandler);
        scrollPane.addMouseMotionListener(scrollPaneMouseHandler);
        scrollPane.addMouseWheelListener(scrollPaneMouseHandler);
        /* Color Bar */
        colorBar.addMouseListener(new ColorBarMouseHandler());
        // Double-clicks on either color bar open an editor. Other clicks are forwarded to the
        // bar's parent.
        parameterColorBar.addMouseListener(new ParameterColorBarMouseHandler());
        /* Preference Manager */
        platform.getPreferenceManager().getPlatformPreference().addPropertyChangeListener("renderingMode", e -> renderingModeChanged());
        /* Drag and drop */
        regionDragDropListener = new RegionDragDropListener(regionTrackContainer);
        // The whole panel is the drop target. Drop points arrive in this panel's coordinates, and
        // RegionTrackContainer converts them to its own before drawing the drop line or choosing
        // an index.
        new DropTarget(this, DnDConstants.ACTION_COPY, regionDragDropListener);
    }
    
    /**
     * Keys are bound on the WHEN_FOCUSED map, so they act only while this panel itself has focus.
     * Each action is stored under its NAME value, so every action needs a distinct name to keep
     * its own entry.
     */
    private void registerKeyActions() {
        /* InputMap and ActionMap */
        InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = getActionMap();
        /* VK_UP */
        final Action scrollUpAction = new ScrollUpAction();
        actionMap.put(scrollUpAction.getValue(Action.NAME), scrollUpAction);
        // The third argument true binds the key release, so UP and keypad UP scroll one unit when
        // the key is released rather than when it is pressed. DOWN works the same way below.
        KeyStroke vkUpKeyPressed = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true);
        inputMap.put(vkUpKeyPressed, scrollUpAction.getValue(Action.NAME));
        KeyStroke vkUpKeyReleased = KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, 0, true);
        inputMap.put(vkUpKeyReleased, scrollUpAction.getValue(Action.NAME));
        /* VK_DOWN */
        final Action scrollDownAction = new ScrollDownAction();
        actionMap.put(scrollDownAction.getValue(Action.NAME), scrollDownAction);
        KeyStroke vkDownKeyPressed = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true);
        inputMap.put(vkDownKeyPressed, scrollDownAction.getValue(Action.NAME));
        KeyStroke vkDownKeyReleased = KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, 0, true);
        inputMap.put(vkDownKeyReleased, scrollDownAction.getValue(Action.NAME));
        /* VK_ADD */
        final Action zoomInAction = new ZoomInAction();
        actionMap.put(zoomInAction.getValue(Action.NAME), zoomInAction);
        // Keypad plus and minus zoom on release as well.
        KeyStroke vkAddKeyPressed = KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0, true);
        inputMap.put(vkAddKeyPressed, zoomInAction.getValue(Action.NAME));
        /* VK_SUBTRACT */
        final Action zoomOutAction = new ZoomOutAction();
        actionMap.put(zoomOutAction.getValue(Action.NAME), zoomOutAction);
        KeyStroke vkSubtractKeyPressed = KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0, true);
        inputMap.put(vkSubtractKeyPressed, zoomOutAction.getValue(Action.NAME));
        /* VK_UP (CTRL) */
        int commandMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(); // TIPS: The <code>CTRL</code> key on Windows and Linux and <code>CMD</code> key on OS X.
        // With the shortcut modifier, UP and DOWN zoom instead of scrolling, and they fire on
        // press because the last argument is false.
        KeyStroke ctrlUpKeyPressed = KeyStroke.getKeyStroke(KeyEvent.VK_UP, commandMask, false);
        inputMap.put(ctrlUpKeyPressed, zoomInAction.getValue(Action.NAME));
        KeyStroke ctrlUpKeyReleased = KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, commandMask, false);
        inputMap.put(ctrlUpKeyReleased, zoomInAction.getValue(Action.NAME));
        /* VK_DOWN (CTRL) */
        KeyStroke ctrlDownKeyPressed = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, commandMask, false);
        inputMap.put(ctrlDownKeyPressed, zoomOutAction.getValue(Action.NAME));
        KeyStroke ctrlDownKeyReleased = KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, commandMask, false);
        inputMap.put(ctrlDownKeyReleased, zoomOutAction.getValue(Action.NAME));
        /* VK_LEFT */
        final Action startGoUpAction = new StartGoingUpAction();
        // LEFT and RIGHT start continuous navigation on press and stop it on release.
        // Auto-repeated presses reach the start action again, and keyScrolling turns all but the
        // first into no-ops.
        actionMap.put(startGoUpAction.getValue(Action.NAME), startGoUpAction);
        KeyStroke leftKeyPressed = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false);
        inputMap.put(leftKeyPressed, startGoUpAction.getValue(Action.NAME));
        KeyStroke leftKeyReleased = KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0, false);
        inputMap.put(leftKeyReleased, startGoUpAction.getValue(Action.NAME));
        /* VK_STOP_GO_UP */
        final Action stopGoUpAction = new StopGoingUpAction();
        actionMap.put(stopGoUpAction.getValue(Action.NAME), stopGoUpAction);
        KeyStroke leftKeyPressed2 = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, true);
        inputMap.put(leftKeyPressed2, stopGoUpAction.getValue(Action.NAME));
        KeyStroke leftKeyReleased2 = KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0, true);
        inputMap.put(leftKeyReleased2, stopGoUpAction.getValue(Action.NAME));
        /* VK_RIGHT */
        final Action startGoDownAction = new StartGoingDownAction();
        actionMap.put(startGoDownAction.getValue(Action.NAME), startGoDownAction);
        KeyStroke rightKeyPressed = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false);
        inputMap.put(rightKeyPressed, startGoDownAction.getValue(Action.NAME));
        KeyStroke rightKeyReleased = KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0, false);
        inputMap.put(rightKeyReleased, startGoDownAction.getValue(Action.NAME));
        /* VK_STOP_GO_DOWN */
        final Action stopGoDownAction = new StopGoingDownAction();
        actionMap.put(stopGoDownAction.getValue(Action.NAME), stopGoDownAction);
        KeyStroke rightKeyPressed2 = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, true);
        inputMap.put(rightKeyPressed2, stopGoDownAction.getValue(Action.NAME));
        KeyStroke rightKeyReleased2 = KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0, true);
        inputMap.put(rightKeyReleased2, stopGoDownAction.getValue(Action.NAME));
        /* VK_START_MOUSE_MOVING */
        final Action startMouseMovingAction = new StartMouseMovingAction();
        // Pressing the plain space key enters pan mode and releasing it leaves pan mode. No
        // modifier combinations are bound for space.
        actionMap.put(startMouseMovingAction.getValue(Action.NAME), startMouseMovingAction);
        KeyStroke whiteSpaceKeyPressed = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false);
        inputMap.put(whiteSpaceKeyPressed, startMouseMovingAction.getValue(Action.NAME));
        /* VK_STOP_MOUSE_MOVING */
        final StopMouseMovingAction stopMouseMovingAction = new StopMouseMovingAction();
        actionMap.put(stopMouseMovingAction.getValue(Action.NAME), stopMouseMovingAction);
        KeyStroke whiteSpaceKeyReleased = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true);
        inputMap.put(whiteSpaceKeyReleased, stopMouseMovingAction.getValue(Action.NAME));
        /* VK_REWARD */
        final RegionRewardAction regionRewardAction = new RegionRewardAction();
        // Shortcut-modified LEFT and RIGHT step to the previous or next region through the
        // chromosome tab panel, when one is registered.
        actionMap.put(regionRewardAction.getValue(Action.NAME), regionRewardAction);
        KeyStroke ctrlLeftKeyPressed = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, commandMask, false);
        inputMap.put(ctrlLeftKeyPressed, regionRewardAction.getValue(Action.NAME));
        KeyStroke ctrlLeftKeyReleased = KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, commandMask, false);
        inputMap.put(ctrlLeftKeyReleased, regionRewardAction.getValue(Action.NAME));
        /* VK_FORWARD */
        final RegionForwardAction regionForwardAction = new RegionForwardAction();
        actionMap.put(regionForwardAction.getValue(Action.NAME), regionForwardAction);
        KeyStroke ctrlRightKeyPressed = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, commandMask, false);
        inputMap.put(ctrlRightKeyPressed, regionForwardAction.getValue(Action.NAME));
        KeyStroke ctrlRightKeyReleased = KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, commandMask, false);
        inputMap.put(ctrlRightKeyReleased, regionForwardAction.getValue(Action.NAME));
    }
    
    /**
     * Hides the whole panel when no chromosome window is selected. The isVisible checks avoid
     * calling setVisible with the value it already has. The scroll pane is repainted in every case
     * so the tracks redraw for the new window.
     */
    private void chromPositionChanged(ChromPosition chromPosition) {
        if (chromPosition == null) {
            if (isVisible()) {
                setVisible(false);
            }
        } else {
            if (!isVisible()) {
                setVisible(true);
            }
        }
        scrollPane.repaint();
    }
    
    /**
     * A null table hides the whole panel, not just the table section, and leaves the label and
     * track as they were. Otherwise the single reused handler is added to the new table's
     * selection model and the track is rebuilt for that table.
     */
    private void biologicalTableChanged(IBiologicalTable biologicalTable) {
        if (biologicalTable == null) {
            setVisible(false);
        } else {
            if (!isVisible()) {
                setVisible(true);
            }
            if (biologicalTableEntrySelectionListener == null) {
                biologicalTableEntrySelectionListener = new BiologicalTableEntrySelectionHandler();
            }
            BiologicalEntrySelectionModel selectionModel = biologicalTable.getSelectionModel();
            selectionModel.addSelectionListener(biologicalTableEntrySelectionListener);
            rebuildBiologicalEntryTrack(biologicalTable);
        }
    }
    
    private void regionChanged(IRegion region) {
        rebuildRegionEntryTrack(region);
    }
    
    /**
     * Moves the axis and color range listeners from the previous series to the new one, then shows
     * or hides the sample group section and the color bars. For a non-null series it also rebuilds
     * the tracks from the series' selected dataset and refreshes the combo box from the series'
     * sample-signal map.
     */
    private void seriesChanged(ISeries series) {
        /* Series changed, Sample-Signal Map changed */
        if (listenedSeries != null) {
            listenedSeries.getSignalAxisMap().removePropertyChangeListener(axisListener);
            listenedSeries.getSignalColorRangeMap().removePropertyChangeListener(colorRangeListener);
        }
        listenedSeries = series;
        if (series == null) {
            if (sampleGroupTrackContainer.isVisible()) {
                sampleGroupTrackContainer.setVisible(false);
            }
            if (colorBarContainer.isVisible()) {
                colorBarContainer.setVisible(false);
            }
            /* Log/lin etc */
            refreshSignalComboBox(series);
        } else {
            if (!sampleGroupTrackContainer.isVisible()) {
                sampleGroupTrackContainer.setVisible(true);
            }
            if (!colorBarContainer.isVisible()) {
                colorBarContainer.setVisible(true);
            }
            /* Axis models */
            SignalAxisMap sam = series.getSignalAxisMap();
            // Each axis property belongs to one signal kind. The tracks are refreshed only when
            // the changed axis is the one the combo box shows, e.g. a change to
            // axisForCh1RawSignal while PROCESSED_SIGNAL is shown is ignored.
            sam.addPropertyChangeListener(axisListener = new PropertyChangeListener() {
                
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    String propertyName = evt.getPropertyName();
                    SignalKind signalKind = (SignalKind) signalComboBox.getSelectedItem();
                    if (("axisForProcessedSignal".equals(propertyName)) && (signalKind.equals(SignalKind.PROCESSED_SIGNAL))) {
                        updateTracks();
                    } else if (("axisForCh1RawSignal".equals(propertyName)) && (signalKind.equals(SignalKind.CH1_RAW_SIGNAL))) {
                        updateTracks();
                    } else if (("axisForCh1Reserved".equals(propertyName)) && (signalKind.equals(SignalKind.CH1_RESERVED))) {
                        updateTracks();
                    } else if (("axisForCh2RawSignal".equals(propertyName)) && (signalKind.equals(SignalKind.CH2_RAW_SIGNAL))) {
                        updateTracks();
                    } else if (("axisForCh2Reserved".equals(propertyName)) && (signalKind.equals(SignalKind.CH2_RESERVED))) {
                        updateTracks();
                    }
                }
                
                private void updateTracks() {
                    sampleGroupTrackContainer.refresh();
                }
            });
            /* Color ranges */
            SignalColorRangeMap scrm = series.getSignalColorRangeMap();
            // Same filter for color ranges. On a match, the range for the shown kind is read again
            // from the event's map and pushed to both the heat map color bar and the heat map
            // tracks.
            scrm.addPropertyChangeListener(colorRangeListener = new PropertyChangeListener() {
                
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    String propertyName = evt.getPropertyName();
                    SignalKind signalKind = (SignalKind) signalComboBox.getSelectedItem();
                    SignalColorRangeMap scrm = (SignalColorRangeMap) evt.getSource();
                    if (("colorRangeForProcessedSignal".equals(propertyName)) && (signalKind.equals(SignalKind.PROCESSED_SIGNAL))) {
                        updateTracks(scrm);
                    } else if (("colorRangeForCh1RawSignal".equals(propertyName)) && (signalKind.equals(SignalKind.CH1_RAW_SIGNAL))) {
                        updateTracks(scrm);
                    } else if (("colorRangeForCh1Reserved".equals(propertyName)) && (signalKind.equals(SignalKind.CH1_RESERVED))) {
                        updateTracks(scrm);
                    } else if (("colorRangeForCh2RawSignal".equals(propertyName)) && (signalKind.equals(SignalKind.CH2_RAW_SIGNAL))) {
                        updateTracks(scrm);
                    } else if (("colorRangeForCh2Reserved".equals(propertyName)) && (signalKind.equals(SignalKind.CH2_RESERVED))) {
                        updateTracks(scrm);
                    }
                }
                
                private void updateTracks(SignalColorRangeMap scrm) {
                    SignalKind signalKind = (SignalKind) signalComboBox.getSelectedItem();
                    IColorRange model = scrm.getColorRange(signalKind);
                    colorBar.setModel(model);
                    sampleGroupTrackContainer.setColorRange(model);
                }
            });
            /* Event handler */
            if (measurementSelectionListener == null) {
                measurementSelectionListener = new MeasurementSelectionHandler();
            }
            MeasurementSelectionModel selectionModel = series.getMeasurementSelectionModel();
            // The handler is created on first use and reused afterwards. It is added to the
            // series' selection model each time this code runs, including for a series seen
            // before.
            selectionModel.addMeasurementSelectionListener(measurementSelectionListener);
            // The dataset may be null here, and the sample group container is then left without
            // tracks.
            IDataset dataset = series.getSelectedDataset();
            /* Others */
            parameterColorBar.setDataset(dataset);
            rebuildSampleGroupTracks(dataset);
            /* Log/lin etc */
            refreshSignalComboBox(series);
        }
    }
    
    /**
     * The combo box is refreshed first because rebuildSampleGroupTracks creates each track with
     * the combo's selected kind, which must already reflect the new map.
     */
    private void sampleSignalMapChanged(ISampleSignalMap sampleSignalMap) {
        refreshSignalComboBox(sampleSignalMap);
        if (sampleSignalMap == null) {
            if (sampleGroupTrackContainer.isVisible()) {
                sampleGroupTrackContainer.setVisible(false);
            }
        } else {
            // A map that is not attached to a series is handled like no map: the sample group
            // section is hidden and the existing tracks are left as they are.
            ISeries series = sampleSignalMap.getSeries();
            if (series == null) {
                if (sampleGroupTrackContainer.isVisible()) {
                    sampleGroupTrackContainer.setVisible(false);
                }
            } else {
                if (!sampleGroupTrackContainer.isVisible()) {
                    sampleGroupTrackContainer.setVisible(true);
                }
                /* Event handler */
                if (measurementSelectionListener == null) {
                    measurementSelectionListener = new MeasurementSelectionHandler();
                }
                MeasurementSelectionModel selectionModel = series.getMeasurementSelectionModel();
                selectionModel.addMeasurementSelectionListener(measurementSelectionListener);
                IDataset dataset = series.getSelectedDataset();
                /* Others */
                parameterColorBar.setDataset(dataset);
                rebuildSampleGroupTracks(dataset);
            }
        }
    }
    
    /**
     * The event's value is not used. The selected series is read from the manager, and the tracks
     * are rebuilt from that series' selected dataset.
     */
    private void measurementListChanged() {
        ISeriesManager seriesManager = SubioPlatform.getInstance().getSeriesManager();
        ISeries series = seriesManager.getSelectedElement();
        if (series == null) {
            if (sampleGroupTrackContainer.isVisible()) {
                sampleGroupTrackContainer.setVisible(false);
            }
        } else {
            if (!sampleGroupTrackContainer.isVisible()) {
                sampleGroupTrackContainer.setVisible(true);
            }
            /* Event handler */
            if (measurementSelectionListener == null) {
                measurementSelectionListener = new MeasurementSelectionHandler();
            }
            MeasurementSelectionModel selectionModel = series.getMeasurementSelectionModel();
            selectionModel.addMeasurementSelectionListener(measurementSelectionListener);
            IDataset dataset = series.getSelectedDataset();
            /* Others */
            parameterColorBar.setDataset(dataset);
            rebuildSampleGroupTracks(dataset);
        }
    }
    
    /**
     * A null dataset hides the sample group section and both color bars. Otherwise the first
     * visible, colored parameter becomes selectedParameter, the parameter color bar gets padding
     * only when that parameter is numerical, and the tracks are rebuilt.
     */
    private void datasetChanged(IDataset dataset) {
        if (dataset == null) {
            if (sampleGroupTrackContainer.isVisible()) {
                sampleGroupTrackContainer.setVisible(false);
            }
            if (colorBarContainer.isVisible()) {
                colorBarContainer.setVisible(false);
            }
        } else {
            if (!sampleGroupTrackContainer.isVisible()) {
                sampleGroupTrackContainer.setVisible(true);
            }
            if (!colorBarContainer.isVisible()) {
                colorBarContainer.setVisible(true);
            }
            selectedParameter = null;
            {
                // The loop stops at the first match, so the dataset's parameter order decides
                // which one is shown. E.g. parameters [hidden A, visible colored B, visible
                // colored C] select B.
                for (IParameter parameter : dataset.getParameters()) {
                    if ((parameter.isVisible()) && (parameter.isColored())) {
                        selectedParameter = parameter;
                        break;
                    }
                }
            }
            if ((selectedParameter != null) && (selectedParameter.isNumerical())) {
                parameterColorBar.setBorder(COLOR_BAR_BORDER);
            } else {
                parameterColorBar.setBorder(EMPTY_BORDER);
            }
            /* Others */
            parameterColorBar.setDataset(dataset);
            // With no qualifying parameter, setSelectedParameter is skipped and the bar only
            // receives the new dataset.
            if (selectedParameter != null) {
                parameterColorBar.setSelectedParameter(selectedParameter);
            }
            rebuildSampleGroupTracks(dataset);
        }
    }
    
    /**
     * Cached track images are dropped and the tracks repainted, so every section redraws under the
     * new rendering mode. No track is rebuilt.
     */
    private void renderingModeChanged() {
        if (biologicalTableTrack != null) {
            biologicalTableTrack.clearCaches();
            biologicalTableTrack.repaint();
        }
        regionTrackContainer.refresh();
        sampleGroupTrackContainer.refresh();
    }
    
    private void refreshSignalComboBox(ISeries series) {
        /* Series changed */
        if (series == null) {
            // No series selected, but PROCESSED_SIGNAL is still offered for the color bar.
            signalComboBox.setModel(new DefaultComboBoxModel<>(new SignalKind[]{SignalKind.PROCESSED_SIGNAL}));
        } else {
            // A series always goes on to the map overload, where a null map again yields
            // PROCESSED_SIGNAL only.
            ISampleSignalMap sampleSignalMap = series.getSampleSignalMap();
            refreshSignalComboBox(sampleSignalMap);
        }
    }
    
    /**
     * Rebuilds the combo model from the kinds the map supports. PROCESSED_SIGNAL is always
     * offered, and each channel signal is added only when the map reports it as supported.
     */
    private void refreshSignalComboBox(ISampleSignalMap sampleSignalMap) {
        /* Sample-signal map changed */
        if (sampleSignalMap == null) {
            signalComboBox.setModel(new DefaultComboBoxModel<>(new SignalKind[]{SignalKind.PROCESSED_SIGNAL}));
        } else {
            Set<SignalKind> supportedSet = new HashSet<>();
            {
                supportedSet.add(SignalKind.PROCESSED_SIGNAL);
                if (sampleSignalMap.isCh1RawSignalSupported()) {
                    supportedSet.add(SignalKind.CH1_RAW_SIGNAL);
                }
                if (sampleSignalMap.isCh1ReservedSupported()) {
                    supportedSet.add(SignalKind.CH1_RESERVED);
                }
                if (sampleSignalMap.isCh2RawSignalSupported()) {
                    supportedSet.add(SignalKind.CH2_RAW_SIGNAL);
                }
                if (sampleSignalMap.isCh2ReservedSupported()) {
                    supportedSet.add(SignalKind.CH2_RESERVED);
                }
            }
            // Captured before the model is replaced, so it can be selected again in the new model
            // and used to pick the color range below.
            SignalKind selectedSignalKind = (SignalKind) signalComboBox.getSelectedItem();
            DefaultComboBoxModel<SignalKind> signalComboBoxModel = new DefaultComboBoxModel<>();
            {
                // Walking SignalKind.values() keeps enum order whatever the set's order. If the
                // old kind is no longer supported, DefaultComboBoxModel keeps its first added
                // element selected. E.g. CH2_RAW_SIGNAL shown and a map supporting only channel 1
                // gives PROCESSED_SIGNAL.
                for (SignalKind signalKind : SignalKind.values()) {
                    if (supportedSet.contains(signalKind)) {
                        signalComboBoxModel.addElement(signalKind);
                        if (signalKind == selectedSignalKind) {
                            signalComboBoxModel.setSelectedItem(signalKind);
                        }
                    }
                }
            }
            signalComboBox.setModel(signalComboBoxModel);
            /* Color bar */
            if ((selectedSignalKind != null) && (sampleSignalMap.getSeries() != null)) {
                // This uses the kind that was selected before the model was replaced. A map without
                // a series leaves the color bar as it is; sampleSignalMapChanged then hides the
                // tracks.
                colorBar.setModel(sampleSignalMap.getSeries().getSignalColorRangeMap().getColorRange(selectedSignalKind));
            }
        }
    }
    
    /**
     * The label follows the table name, with null text for no table. Caches are cleared before the
     * table is set, so no image drawn for the previous table is reused.
     */
    private void rebuildBiologicalEntryTrack(IBiologicalTable biologicalTable) {
        if (biologicalTable == null) {
            biologicalTableLabel.setText(null);
        } else {
            biologicalTableLabel.setText(biologicalTable.getName());
        }
        biologicalTableTrack.clearCaches();
        biologicalTableTrack.setBiologicalTable(biologicalTable);
    }
    
    /**
     * Drops every loaded region track whose region ID no longer appears anywhere in the region
     * tree, then highlights the selected region again. getTrackList returns a new list, so
     * removing tracks inside the loop does not disturb the iteration.
     */
    private void rebuildRegionEntryTrack(IRegion region) {
        /* Region changed */
        IRegionManager regionManager = SubioPlatform.getInstance().getRegionManager();
        IRegionTree regionTree = regionManager.getRegionTree();
        for (AbstractRegionTrack track : regionTrackContainer.getTrackList()) {
            IRegion r = track.getRegion();
            boolean regionExists = false;
            {
                // The breadth-first walk covers the whole tree for each track, so the cost grows
                // with the number of tracks times the number of tree nodes.
                Enumeration<?> nodeEnum = regionTree.getRegionTreeNode().breadthFirstEnumeration();
                while (nodeEnum.hasMoreElements()) {
                    RegionItemTreeNode node = (RegionItemTreeNode) nodeEnum.nextElement();
                    if (r.getID().equals(node.getID())) {
                        regionExists = true;
                        break;
                    }
                }
            }
            if (!regionExists) {
                regionTrackContainer.remove(r);
            }
        }
        regionTrackContainer.highlightSelectedRegion();
    }
    
    private void rebuildSampleGroupTracks(IDataset dataset) {
        sampleGroupTrackContainer.setDataset(dataset);
    }
    
    /**
     * The key and mouse mode flags are read and written through synchronized accessors on this
     * panel.
     */
    private synchronized boolean isKeyScrolling() {
        return keyScrolling;
    }
    
    private synchronized void setKeyScrolling(boolean b) {
        keyScrolling = b;
    }
    
    private synchronized boolean isMouseScrolling() {
        return mouseScrolling;
    }
    
    /**
     * The cursor changes only when the flag actually flips. Auto-repeated space presses therefore
     * do not reset the grabbing cursor in the middle of a pan drag.
     */
    private synchronized void setMouseScrolling(boolean b) {
        boolean oldValue = mouseScrolling;
        mouseScrolling = b;
        if (oldValue != mouseScrolling) {
            scrollPane.getViewport().setCursor(b ? GRAB_CURSOR : Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
    }
    
    /**
     * Sets the view's SOUTH edge to MARGIN + table section height + MARGIN + region section height
     * + MARGIN + sample group section height, matching the NORTH gaps set in the constructor.
     * Spring.height reads the heights each time layout runs, so later size changes count after a
     * revalidate.
     */
    private void updateViewPortHeight() {
        {
            SpringLayout layout = (SpringLayout) viewPortView.getLayout();
            Spring y = Spring.constant(0);
            {
                y = Spring.sum(y, Spring.constant(MARGIN));
                y = Spring.sum(y, Spring.height(biologicalTablePanel));
                y = Spring.sum(y, Spring.constant(MARGIN));
                y = Spring.sum(y, Spring.height(regionTrackContainer));
                y = Spring.sum(y, Spring.constant(MARGIN));
                y = Spring.sum(y, Spring.height(sampleGroupTrackContainer));
            }
            SpringLayout.Constraints c = layout.getConstraints(viewPortView);
            c.setConstraint(SpringLayout.SOUTH, y);
        }
    }
    
    /* Interface implementation */
    @Override
    public Image createChartImage() {
        // Returns null when the panel has no GraphicsConfiguration, e.g. before it has been added
        // to a window. Otherwise the whole panel, color bars and navigation included, is printed
        // into a translucent image of its current size.
        GraphicsConfiguration config = getGraphicsConfiguration();
        if (config == null) {
            return null;
        }
        BufferedImage image = config.createCompatibleImage(getWidth(), getHeight(), Transparency.TRANSLUCENT);
        Graphics2D gfx = image.createGraphics();
        print(gfx);
        gfx.dispose();
        return image;
    }
    
    /**
     * Overrides paint rather than paintComponent so the overlay lands on top of all child tracks.
     * Nothing extra is drawn unless selectionRect is set, which happens only during a drag or
     * while a click is being hit-tested. Each non-empty drag-time set is filled into its own
     * translucent image, drawn over the children before the rubber band.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        /* Dragging region */
        if (selectionRect == null) {
            // Without a rubber band there is no selection overlay to paint.
            return;
        } else {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            /* Samples selecting */
            if (!selectingMeasurementIDSet.isEmpty()) {
                int width = getWidth();
                int height = getHeight();
                GraphicsConfiguration config = getGraphicsConfiguration();
                if (config != null) {
                    BufferedImage selectionImage = config.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
                    Graphics2D selectionGraphics = selectionImage.createGraphics();
                    selectionGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    selectionGraphics.setPaint(SELECTED_ITEM_COLOR);
                    /* Clip to the visible track area, right of the combo box column */
                    JViewport viewPort = scrollPane.getViewport();
                    // The clip is the viewport minus the label column, converted into panel
                    // coordinates, so the overlay never covers labels or rows scrolled out of
                    // view. E.g. a viewport 800 wide and a combo 120 wide give comboWidth 126 and
                    // a clip 674 wide that starts 126 pixels into the viewport.
                    int comboWidth = signalComboBox.getWidth() + MARGIN;
                    Rectangle2D viewRect = ComponentUtilities.convertRectangle2D(viewPort, new Rectangle2D.Float(comboWidth, 0, (float) viewPort.getWidth() - comboWidth, (float) viewPort.getHeight()), this);
                    for (String measurementID : selectingMeasurementIDSet) {
                        // Keys without rectangles are skipped, e.g. committed measurements carried
                        // into the drag-time set whose section the band did not reach.
                        Collection<Rectangle2D> rects = selectingMeasurementRectMap.getCollection(measurementID);
                        if (rects == null) {
                            continue;
                        }
                        for (Rectangle2D rect : rects) {
                            selectionGraphics.fill(rect.createIntersection(viewRect));
                        }
                    }
                    selectionGraphics.dispose();
                    g2.drawImage(selectionImage, 0, 0, null);
                }
            }
            /* Biological entry selecting */
            if (!selectingBiologicalEntrySelectionSet.isEmpty()) {
                GraphicsConfiguration config = getGraphicsConfiguration();
                if (config != null) {
                    int width = getWidth();
                    int height = getHeight();
                    BufferedImage selectionImage = config.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
                    Graphics2D selectionGraphics = selectionImage.createGraphics();
                    selectionGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    selectionGraphics.setPaint(SELECTED_ITEM_COLOR);
                    /* Clip to the visible track area, right of the combo box column */
                    JViewport viewPort = scrollPane.getViewport();
                    int comboWidth = signalComboBox.getWidth() + MARGIN;
                    Rectangle2D viewRect = ComponentUtilities.convertRectangle2D(viewPort, new Rectangle2D.Float(comboWidth, 0, (float) viewPort.getWidth() - comboWidth, (float) viewPort.getHeight()), this);
                    for (BiologicalEntrySelection selection : selectingBiologicalEntrySelectionSet) {
                        // Same clip and fill as for measurements, with rectangles looked up by the
                        // selection's entry.
                        Collection<Rectangle2D> rects = selectingBiologicalEntryRectMap.getCollection(selection.getEntry());
                        if (rects == null) {
                            continue;
                        }
                        for (Rectangle2D rect : rects) {
                            selectionGraphics.fill(rect.createIntersection(viewRect));
                        }
                    }
                    selectionGraphics.dispose();
                    g2.drawImage(selectionImage, 0, 0, null);
                }
            }
            /* Region entry selecting */
            if (!selectingRegionEntrySelectionSet.isEmpty()) {
                GraphicsConfiguration config = getGraphicsConfiguration();
                if (config != null) {
                    int width = getWidth();
                    int height = getHeight();
                    BufferedImage selectionImage = config.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
                    Graphics2D selectionGraphics = selectionImage.createGraphics();
                    selectionGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    selectionGraphics.setPaint(SELECTED_ITEM_COLOR);
                    /* Clip to the visible track area, right of the combo box column */
                    JViewport viewPort = scrollPane.getViewport();
                    int comboWidth = signalComboBox.getWidth() + MARGIN;
                    Rectangle2D viewRect = ComponentUtilities.convertRectangle2D(viewPort, new Rectangle2D.Float(comboWidth, 0, (float) viewPort.getWidth() - comboWidth, (float) viewPort.getHeight()), this);
                    for (BiologicalEntrySelection selection : selectingRegionEntrySelectionSet) {
                        Collection<Rectangle2D> rects = selectingRegionEntryRectMap.getCollection(selection.getEntry());
                        if (rects == null) {
                            continue;
                        }
                        for (Rectangle2D rect : rects) {
                            selectionGraphics.fill(rect.createIntersection(viewRect));
                        }
                    }
                    selectionGraphics.dispose();
                    g2.drawImage(selectionImage, 0, 0, null);
                }
            }
            // The band is filled and outlined last, above all three overlays.
            g2.setPaint(SELECTION_BOUNDS_FILL_COLOR);
            g2.fill(selectionRect);
            g2.setPaint(SELECTION_BOUNDS_LINE_COLOR);
            g2.draw(selectionRect);
            g2.dispose();
        }
    }
    
    /* public method */
    public boolean isRegionLoaded(String regionID) {
        // Matches by ID through StringUtils.equals, so a null regionID matches only a track whose
        // region ID is also null.
        for (AbstractRegionTrack track : regionTrackContainer.getTrackList()) {
            if (StringUtils.equals(regionID, track.getRegion().getID())) {
                return true;
            }
        }
        return false;
    }
    
    /* Class */
    private class ScrollPaneMouseHandler extends MouseAdapter {
        
        /**
         * Separates single clicks, double clicks, selection drags, pan drags and ctrl/cmd wheel
         * zooms. A single click starts a 250 ms one-shot timer; a second click released before it
         * fires is handled as a double click. Otherwise the timer runs processClick, so
         * single-click selection lands 250 ms late. dragStartPoint is the anchor in this panel's
         * coordinates and is cleared at every release.
         */
        private Point dragStartPoint;
        /**
         * Taken from the modifiers of the latest drag event or single click, and read by the
         * selection update methods.
         */
        private SelectionMode selectionMode;
        private final Timer timer;
        private boolean mouseDragging;
        /**
         * Chromosome window at the time of the press. Pan offsets are computed from it rather than
         * from the previous drag event, so rounding does not pile up while dragging.
         */
        private ChromPosition dragStartChromPosition;
        /**
         * Time of the last wheel event that produced a zoom. It starts at construction time.
         */
        private long lastWhen = System.currentTimeMillis();
        
        // Constructor
        public ScrollPaneMouseHandler() {
            // Fires once, 250 ms after a single click, unless the release of a second click stops
            // it first.
            timer = new Timer(250, new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    timer.stop();
                    processClick();
                }
            });
            timer.setRepeats(false);
        }
        
        @Override
        public void mouseEntered(MouseEvent e) {
            // Focus is taken on entry so the WHEN_FOCUSED key bindings work without a click.
            requestFocusInWindow();
        }
        
        @Override
        public void mousePressed(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            // Events arrive in scroll pane coordinates. Converting them to this panel's
            // coordinates lets selectionRect, the track rectangles and paint share one space.
            dragStartPoint = SwingUtilities.convertPoint(scrollPane, e.getPoint(), GenomeBrowserPanel.this);
            dragStartChromPosition = ChromSelectionModel.INSTANCE.getSelected();
        }
        
        @Override
        public void mouseDragged(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            mouseDragging = true;
            Point currentPoint = SwingUtilities.convertPoint(scrollPane, e.getPoint(), GenomeBrowserPanel.this);
            // A drag whose press was not recorded, e.g. after a non-left press, starts from the
            // first drag point.
            if (dragStartPoint == null) {
                dragStartPoint = currentPoint;
            }
            if (isMouseScrolling()) {
                scrollPane.getViewport().setCursor(GRABBING_CURSOR);
                // The pixel offset is scaled to bases across the panel width and subtracted, so
                // the content follows the pointer. E.g. a span of 10,000 bases, a width of 1,000
                // pixels and a drag 100 pixels right shift the window 1,000 bases to the left.
                int offsetX = currentPoint.x - dragStartPoint.x;
                int start = dragStartChromPosition.getStart();
                int end = dragStartChromPosition.getEnd();
                int offsetBase = (int) (((float) offsetX / getWidth()) * (end - start));
                ChromSelectionModel.INSTANCE.setSelected(new ChromPosition(dragStartChromPosition.getChrom(), start - offsetBase, end - offsetBase));
            } else {
                // Starting a selection drag stops any key-driven navigation movement.
                navigationPanel.stopGoUp();
                navigationPanel.stopGoDown();
                int x = Math.min(dragStartPoint.x, currentPoint.x);
                int y = Math.min(dragStartPoint.y, currentPoint.y);
                int width = Math.abs(dragStartPoint.x - currentPoint.x);
                int height = Math.abs(dragStartPoint.y - currentPoint.y);
                // The band is clipped to the panel, shrunk by one pixel, so its outline stays
                // inside the painted area. Each drag event then recomputes the drag-time sets from
                // scratch, and the repaint shows them as the overlay.
                selectionRect = new Rectangle(getWidth() - 1, getHeight() - 1).intersection(new Rectangle(x, y, width, height));
                /* Update selection mode */
                if (FrameworkComponentUtilities.isShortcutModifier(e)) {
                    // The shortcut modifier wins over shift, so holding both gives INVERT.
                    selectionMode = SelectionMode.INVERT;
                } else if (e.isShiftDown()) {
                    selectionMode = SelectionMode.ADD;
                } else {
                    selectionMode = SelectionMode.REPLACE;
                }
                /* Selection */
                updateSelection();
                /* Paint */
                repaint();
            }
        }
        
        /**
         * The release ends a pan drag by restoring the grab cursor, treats a release while the
         * click timer runs as the second click of a double click, and commits a selection drag.
         * Swing delivers the release before the click event, so the double click is handled here
         * and the following mouseClicked with count 2 does nothing.
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            if (isMouseScrolling()) {
                navigationPanel.stopGoUp();
                navigationPanel.stopGoDown();
                scrollPane.getViewport().setCursor(GRAB_CURSOR);
            } else if (timer.isRunning()) {
                timer.stop();
                dragStartPoint = SwingUtilities.convertPoint(scrollPane, e.getPoint(), GenomeBrowserPanel.this);
                processDoubleClick();
            } else if (mouseDragging) {
                // The models' listeners answer the pushed selection by replacing the committed
                // sets and clearing the drag-time sets.
                updateSelection();
                notifySelectionChanged();
            }
            // Reset in every branch. Because dragStartPoint is cleared here, mouseClicked has to
            // record the point again for the timer.
            mouseDragging = false;
            dragStartPoint = null;
            dragStartChromPosition = null;
            selectionRect = null;
        }
        
        @Override
        public void mouseClicked(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            // Only the first click of a sequence starts the timer. The selection mode is taken now
            // because the timer's event carries no modifiers.
            if (e.getClickCount() == 1) {
                dragStartPoint = SwingUtilities.convertPoint(scrollPane, e.getPoint(), GenomeBrowserPanel.this);
                /* Update selection mode */
                if (FrameworkComponentUtilities.isShortcutModifier(e)) {
                    selectionMode = SelectionMode.INVERT;
                } else if (e.isShiftDown()) {
                    selectionMode = SelectionMode.ADD;
                } else {
                    selectionMode = SelectionMode.REPLACE;
                }
                timer.start();
            }
        }
        
        /**
         * Zooms around the pointer only while the menu shortcut modifier is held. Plain wheel
         * events are left to the scroll pane.
         */
        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            if (0 == (Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() & e.getModifiers())) {
                return;
            }
            // Ignore consecutive events coming too fast
            long when = e.getWhen();
            if (when - lastWhen <= MOUSE_WHEEL_DELAY_MS_AS_ONE_EVENT) {
                return;
            }
            /* Zoom in and out */
            int rotation = e.getWheelRotation();
            if (rotation == 0) {
                return;
            }
            ChromSelectionModel model = ChromSelectionModel.INSTANCE;
            ChromPosition position = model.getSelected();
            if (position == null) {
                return;
            }
            int start = position.getStart();
            int end = position.getEnd();
            // The pointer's x is measured in the biological table track, whose width stands for
            // the whole window. E.g. window 1000..7000 and x 300 of width 600 give newCenter 4000.
            int x = SwingUtilities.convertPoint(scrollPane, e.getPoint(), biologicalTableTrack).x;
            int width = biologicalTableTrack.getWidth();
            int newCenter = Math.max(start + (int) (((float) x / width) * (end - start)), 0);
            int scale = 0;
            // Wheel up sets the half-width to span/6, shrinking the window to a third, and wheel
            // down sets it to span, doubling the window. Continuing the example, up gives
            // 3000..5000 and down gives -2000..10000, since only the center is kept at or above 0.
            if (rotation < 0) {
                scale = (end - start) / 6;
            } else if (0 < rotation) {
                scale = (end - start) / 1;
            }
            // A half-width of at least one base keeps the window from collapsing, e.g. span 5
            // gives 5/6 = 0, which becomes 1.
            scale = Math.max(scale, 1);
            ChromPosition newPosition = new ChromPosition(position.getChrom(), newCenter - scale, newCenter + scale);
            LOGGER.finest(newPosition.toString());
            model.setSelected(newPosition);
            // Only a zoom that was applied moves the timestamp on.
            lastWhen = when;
        }
        
        // Private
        private void updateSelection() {
            // Needs both a band and a chromosome window. Each of the three sections is then
            // recomputed on its own.
            if (selectionRect == null) {
                return;
            }
            ChromPosition chromPosition = ChromSelectionModel.INSTANCE.getSelected();
            if (chromPosition == null) {
                return;
            }
            updateBiologicalTableEntrySelection(chromPosition);
            updateRegionEntrySelection(chromPosition);
            updateSampleGroupEntrySelection(chromPosition);
        }
        
        private void updateBiologicalTableEntrySelection(ChromPosition chromPosition) {
            /* Rebuild (new) selection */
            if (selectionMode == SelectionMode.REPLACE) {
                // REPLACE empties the committed set itself, so the drag-time set becomes exactly
                // the hits. With committed {A,B} and band hits {B,C}: REPLACE gives {B,C}, ADD
                // gives {A,B,C} and INVERT gives {A,C}.
                selectedBiologicalEntrySelectionSet.clear();
            }
            Set<BiologicalEntrySelection> newSelectedBiologicalEntrySelectionSet = new HashSet<>();
            // Every entry's rectangle is stored, not just the hits, because paint also fills
            // committed entries that were carried into the drag-time set.
            selectingBiologicalEntryRectMap.clear();
            // If the band misses the track entirely, no rectangles are stored, so this section's
            // committed entries are not drawn in the overlay.
            if (intersects(selectionRect, SwingUtilities.convertRectangle(biologicalTableTrack, new Rectangle(new Point(), biologicalTableTrack.getSize()), GenomeBrowserPanel.this))) {
                for (Map.Entry<BiologicalEntrySelection, Rectangle2D> entry : biologicalTableTrack.getBiologicalEntryRects(chromPosition).entrySet()) {
                    BiologicalEntrySelection selection = entry.getKey();
                    IBiologicalEntry biologicalEntry = selection.getEntry();
                    Rectangle2D rect;
                    rect = ComponentUtilities.convertRectangle2D(biologicalTableTrack, entry.getValue(), GenomeBrowserPanel.this);
                    selectingBiologicalEntryRectMap.put(biologicalEntry, rect);
                    if (intersects(selectionRect, rect)) {
                        // A new selection that wraps only the entry is added, not the map key.
                        newSelectedBiologicalEntrySelectionSet.add(new BiologicalEntrySelection(biologicalEntry));
                    }
                }
            }
            selectingBiologicalEntrySelectionSet = new HashSet<>(selectedBiologicalEntrySelectionSet);
            switch (selectionMode) {
                case REPLACE:
                case ADD:
                    selectingBiologicalEntrySelectionSet.addAll(newSelectedBiologicalEntrySelectionSet);
                    break;
                case INVERT:
                    for (BiologicalEntrySelection selection : newSelectedBiologicalEntrySelectionSet) {
                        if (selectingBiologicalEntrySelectionSet.contains(selection)) {
                            selectingBiologicalEntrySelectionSet.remove(selection);
                        } else {
                            selectingBiologicalEntrySelectionSet.add(selection);
                        }
                    }
                    break;
            }
        }
        
        /**
         * Same algorithm as for the biological table, applied only to the track of the region
         * currently selected in the region manager. Other loaded region tracks take no part.
         */
        private void updateRegionEntrySelection(ChromPosition chromPosition) {
            /* Rebuild (new) selection */
            if (selectionMode == SelectionMode.REPLACE) {
                selectedRegionEntrySelectionSet.clear();
            }
            Set<BiologicalEntrySelection> newSelectedRegionEntrySelectionSet = new HashSet<>();
            selectingRegionEntryRectMap.clear();
            if (intersects(selectionRect, SwingUtilities.convertRectangle(regionTrackContainer, new Rectangle(new Point(), regionTrackContainer.getSize()), GenomeBrowserPanel.this))) {
                IRegion selectedRegion = SubioPlatform.getInstance().getRegionManager().getSelectedRegion();
                final float outlineWeight = 0.4F;
                for (AbstractRegionTrack track : regionTrackContainer.getTrackList()) {
                    if (!ObjectUtils.equals(selectedRegion, track.getRegion())) {
                        continue;
                    }
                    for (Map.Entry<BiologicalEntrySelection, Rectangle2D> entry : track.getBiologicalEntryRects(chromPosition).entrySet()) {
                        BiologicalEntrySelection selection = entry.getKey();
                        IBiologicalEntry biologicalEntry = selection.getEntry();
                        Rectangle2D rect = ComponentUtilities.convertRectangle2D(track, entry.getValue(), GenomeBrowserPanel.this);
                        // Outlined boxes grow by 0.4 pixels on every side so hits and overlay
                        // cover the outline stroke. E.g. 10x5 at (100,20) becomes 10.8x5.8 at
                        // (99.6,19.6).
                        if (track.isOutlined()) {
                            rect.setFrame(rect.getX() - outlineWeight, rect.getY() - outlineWeight, rect.getWidth() + 2 * outlineWeight, rect.getHeight() + 2 * outlineWeight);
                        }
                        selectingRegionEntryRectMap.put(biologicalEntry, rect);
                        if (intersects(selectionRect, rect)) {
                            newSelectedRegionEntrySelectionSet.add(new BiologicalEntrySelection(biologicalEntry));
                        }
                    }
                }
            }
            selectingRegionEntrySelectionSet = new HashSet<>(selectedRegionEntrySelectionSet);
            switch (selectionMode) {
                case REPLACE:
                case ADD:
                    selectingRegionEntrySelectionSet.addAll(newSelectedRegionEntrySelectionSet);
                    break;
                case INVERT:
                    for (BiologicalEntrySelection selection : newSelectedRegionEntrySelectionSet) {
                        if (selectingRegionEntrySelectionSet.contains(selection)) {
                            selectingRegionEntrySelectionSet.remove(selection);
                        } else {
                            selectingRegionEntrySelectionSet.add(selection);
                        }
                    }
                    break;
            }
        }
        
        /**
         * Same algorithm over every sample group track that is showing. A track that is not
         * showing, e.g. inside a hidden container, is skipped.
         */
        private void updateSampleGroupEntrySelection(ChromPosition chromPosition) {
            /* Rebuild (new) selection */
            if (selectionMode == SelectionMode.REPLACE) {
                selectedMeasurementIDSet.clear();
            }
            Set<String> newSelectedMeasurementIDSet = new HashSet<>();
            selectingMeasurementRectMap.clear();
            if (intersects(selectionRect, SwingUtilities.convertRectangle(sampleGroupTrackContainer, new Rectangle(new Point(), sampleGroupTrackContainer.getSize()), GenomeBrowserPanel.this))) {
                final float outlineWeight = 0.4F;
                for (AbstractSampleGroupTrack track : sampleGroupTrackContainer.getTrackList()) {
                    if (!track.isShowing()) {
                        continue;
                    }
                    for (Map.Entry<String, Rectangle2D> entry : track.getMeasurementRects(chromPosition).entrySet()) {
                        String measurementID = entry.getKey();
                        Rectangle2D rect = ComponentUtilities.convertRectangle2D(track, entry.getValue(), GenomeBrowserPanel.this);
                        if (track.isOutlined()) {
                            rect.setFrame(rect.getX() - outlineWeight, rect.getY() - outlineWeight, rect.getWidth() + 2 * outlineWeight, rect.getHeight() + 2 * outlineWeight);
                        }
                        selectingMeasurementRectMap.put(measurementID, rect);
                        if (intersects(selectionRect, rect)) {
                            newSelectedMeasurementIDSet.add(measurementID);
                        }
                    }
                }
            }
            selectingMeasurementIDSet = new HashSet<>(selectedMeasurementIDSet);
            switch (selectionMode) {
                case REPLACE:
                case ADD:
                    selectingMeasurementIDSet.addAll(newSelectedMeasurementIDSet);
                    break;
                case INVERT:
                    for (String measurementID : newSelectedMeasurementIDSet) {
                        if (selectingMeasurementIDSet.contains(measurementID)) {
                            selectingMeasurementIDSet.remove(measurementID);
                        } else {
                            selectingMeasurementIDSet.add(measurementID);
                        }
                    }
                    break;
            }
        }
        
        /**
         * Hit-tests the small click rectangle against the three sections to toggle each section's
         * active item. Hitting the current active item clears it, and hitting another item makes
         * that one active. Rectangle2D.intersects is used directly here, so zero-size entry
         * rectangles never match.
         */
        private void updateActive() {
            if (selectionRect == null) {
                return;
            }
            ChromPosition chromPosition = ChromSelectionModel.INSTANCE.getSelected();
            if (chromPosition == null) {
                return;
            }
            updateBiologicalTableEntryActive(chromPosition);
            updateRegionEntryActive(chromPosition);
            updateSampleGroupEntryActive(chromPosition);
        }
        
        private void updateBiologicalTableEntryActive(ChromPosition chromPosition) {
            if (!selectionRect.intersects(SwingUtilities.convertRectangle(biologicalTableTrack, new Rectangle(new Point(), biologicalTableTrack.getSize()), GenomeBrowserPanel.this))) {
                return;
            }
            for (Map.Entry<BiologicalEntrySelection, Rectangle2D> entry : biologicalTableTrack.getBiologicalEntryRects(chromPosition).entrySet()) {
                BiologicalEntrySelection selection = entry.getKey();
                IBiologicalEntry biologicalEntry = selection.getEntry();
                Rectangle2D rect;
                rect = ComponentUtilities.convertRectangle2D(biologicalTableTrack, entry.getValue(), GenomeBrowserPanel.this);
                if (!selectionRect.intersects(rect)) {
                    continue;
                }
                if ((activeBiologicalEntrySelection != null) && (activeBiologicalEntrySelection.getEntry().equals(biologicalEntry))) {
                    // Two consecutive events on the same entry
                    activeBiologicalEntrySelection = null;
                } else {
                    activeBiologicalEntrySelection = new BiologicalEntrySelection(biologicalEntry);
                }
                break;
            }
        }
        
        private void updateRegionEntryActive(ChromPosition chromPosition) {
            if (!selectionRect.intersects(SwingUtilities.convertRectangle(regionTrackContainer, new Rectangle(new Point(), regionTrackContainer.getSize()), GenomeBrowserPanel.this))) {
                return;
            }
            // The break leaves only the current track's entry loop. Each further track with a hit
            // applies the toggle again to the value the earlier track left.
            for (AbstractRegionTrack track : regionTrackContainer.getTrackList()) {
                for (Map.Entry<BiologicalEntrySelection, Rectangle2D> entry : track.getBiologicalEntryRects(chromPosition).entrySet()) {
                    BiologicalEntrySelection selection = entry.getKey();
                    IBiologicalEntry biologicalEntry = selection.getEntry();
                    Rectangle2D rect = ComponentUtilities.convertRectangle2D(track, entry.getValue(), GenomeBrowserPanel.this);
                    if (selectionRect.intersects(rect)) {
                        if ((activeRegionEntrySelection != null) && (activeRegionEntrySelection.getEntry().equals(biologicalEntry))) {
                            // Two consecutive events on the same entry
                            activeRegionEntrySelection = null;
                        } else {
                            activeRegionEntrySelection = new BiologicalEntrySelection(biologicalEntry);
                        }
                        break;
                    }
                }
            }
        }
        
        private void updateSampleGroupEntryActive(ChromPosition chromPosition) {
            if (!selectionRect.intersects(SwingUtilities.convertRectangle(sampleGroupTrackContainer, new Rectangle(new Point(), sampleGroupTrackContainer.getSize()), GenomeBrowserPanel.this))) {
                return;
            }
            // As with regions, each sample group track with a hit applies the toggle in turn.
            for (AbstractSampleGroupTrack track : sampleGroupTrackContainer.getTrackList()) {
                for (Map.Entry<String, Rectangle2D> entry : track.getMeasurementRects(chromPosition).entrySet()) {
                    String measurementID = entry.getKey();
                    Rectangle2D rect = ComponentUtilities.convertRectangle2D(track, entry.getValue(), GenomeBrowserPanel.this);
                    if (selectionRect.intersects(rect)) {
                        if (measurementID.equals(activeMeasurementID)) {
                            // Two consecutive events on the same measurement
                            activeMeasurementID = null;
                        } else {
                            activeMeasurementID = measurementID;
                        }
                        break;
                    }
                }
            }
        }
        
        /**
         * Pushes the three drag-time sets to the biological table, region and measurement
         * selection models. The measurement model is skipped when no series is selected.
         */
        private void notifySelectionChanged() {
            SubioPlatform platform = SubioPlatform.getInstance();
            IBiologicalTableManager biologicalTableManager = platform.getBiologicalTableManager();
            IBiologicalTable biologicalTable = biologicalTableManager.getSelectedElement();
            biologicalTable.getSelectionModel().setSelection(selectingBiologicalEntrySelectionSet.toArray(new BiologicalEntrySelection[selectingBiologicalEntrySelectionSet.size()]));
            IRegionManager regionManager = platform.getRegionManager();
            regionManager.getSelectionModel().setSelection(selectingRegionEntrySelectionSet.toArray(new BiologicalEntrySelection[selectingRegionEntrySelectionSet.size()]));
            ISeriesManager seriesManager = platform.getSeriesManager();
            ISeries series = seriesManager.getSelectedElement();
            if (series != null) {
                MeasurementSelectionModel measurementSelectionModel = series.getMeasurementSelectionModel();
                measurementSelectionModel.select(selectingMeasurementIDSet);
            }
        }
        
        /**
         * Pushes the three active items, with null meaning none, to their models. Series and table
         * are checked for null first.
         */
        private void notifyActiveChanged() {
            SubioPlatform platform = SubioPlatform.getInstance();
            ISeriesManager seriesManager = platform.getSeriesManager();
            ISeries series = seriesManager.getSelectedElement();
            if (series != null) {
                MeasurementSelectionModel selectionModel = series.getMeasurementSelectionModel();
                selectionModel.setActiveMeasurementID(activeMeasurementID);
            }
            IBiologicalTableManager biologicalTableManager = platform.getBiologicalTableManager();
            IBiologicalTable biologicalTable = biologicalTableManager.getSelectedElement();
            if (biologicalTable != null) {
                biologicalTable.getSelectionModel().setActive(activeBiologicalEntrySelection);
            }
            IRegionManager regionManager = platform.getRegionManager();
            regionManager.getSelectionModel().setActive(activeRegionEntrySelection);
        }
        
        /**
         * Runs from the timer after mouseReleased has already reset the drag fields. The click
         * point becomes a 2x2 band centred on it, e.g. (200,50) gives (199,49,2,2), so a click
         * reuses the drag hit-testing before the band and anchor are cleared.
         */
        private void processClick() {
            if (dragStartPoint == null) {
                selectionRect = null;
                return;
            }
            selectionRect = new Rectangle(dragStartPoint.x - 1, dragStartPoint.y - 1, 2, 2);
            updateSelection();
            notifySelectionChanged();
            selectionRect = null;
            dragStartPoint = null;
        }
        
        /**
         * Same 2x2 band for the double click. mouseReleased has just set dragStartPoint to the
         * second click's point.
         */
        private void processDoubleClick() {
            selectionRect = new Rectangle(dragStartPoint.x - 1, dragStartPoint.y - 1, 2, 2);
            updateActive();
            notifyActiveChanged();
            selectionRect = null;
            dragStartPoint = null;
        }
        
        /**
         * Rectangle2D.intersects returns false when either rectangle has zero width or height,
         * which would miss entries drawn narrower than a pixel. An empty rectangle is therefore
         * treated as the segment between its corners. E.g. an entry at x=50 with width 0 and
         * height 8 becomes a vertical segment that any band crossing x=50 within those rows
         * matches.
         */
        private boolean intersects(Rectangle2D r1, Rectangle2D r2) {
            if (r1.isEmpty()) {
                Line2D l1 = new Line2D.Double(r1.getMinX(), r1.getMinY(), r1.getMaxX(), r1.getMaxY());
                if (r2.isEmpty()) {
                    Line2D l2 = new Line2D.Double(r2.getMinX(), r2.getMinY(), r2.getMaxX(), r2.getMaxY());
                    return l1.intersectsLine(l2);
                } else {
                    return l1.intersects(r2);
                }
            } else {
                if (r2.isEmpty()) {
                    Line2D l2 = new Line2D.Double(r2.getMinX(), r2.getMinY(), r2.getMaxX(), r2.getMaxY());
                    return l2.intersects(r1);
                } else {
                    return r1.intersects(r2);
                }
            }
        }
    }
    
    /**
     * A panel stacking the region tracks.
     */
    class RegionTrackContainer extends JPanel {
        
        /**
         * Children are RegionTrackPanels in display order. That order gives the index used by
         * insert, indexOf and the drop line, and relayout chains the panels again after every
         * change. A single chart kind applies to all region tracks, and BAR gives scored tracks
         * only to regions with values.
         */
        private RegionChartKind chartKind = RegionChartKind.BLOCK;
        /**
         * Axis shared by every scored track. Its min and max are overwritten by scoreRange
         * whenever one exists.
         */
        private SignalAxisModel axisModel = AbstractRegionTrack.createAxis();
        //Drop target location
        private Point dropLocation;
        private final Color dropLineColor = new Color(142, 142, 142);
        private final Stroke dropLineStroke = new BasicStroke(2F);
        /**
         * Union of the score ranges of all valued tracks, or null when none reports one.
         */
        private Range scoreRange;
        
        // Constructor
        public RegionTrackContainer() {
            super(new SpringLayout());
            setOpaque(false);
            relayout();
        }
        
        /**
         * Track classes are chosen in RegionTrackPanel's constructor, so changing the kind
         * rebuilds every panel. Constraints and components are removed and the regions added again
         * in the same order. Each re-add fires LOADED_REGIONS_PROPERTY.
         */
        public void setChartKind(RegionChartKind chartKind) {
            if (this.chartKind == chartKind) {
                return;
            }
            this.chartKind = chartKind;
            SpringLayout layout = (SpringLayout) getLayout();
            List<IRegion> regionList = new ArrayList<>();
            for (Component comp : getComponents()) {
                layout.removeLayoutComponent(comp);
                regionList.add(((RegionTrackPanel) comp).getRegion());
            }
            removeAll();
            regionList.forEach(this::add);
        }
        
        public RegionChartKind getChartKind() {
            return chartKind;
        }
        
        /**
         * Applies the current score range to the {@code axisModel}, then passes it to all the scored region tracks.
         */
        public void setAxisModel(SignalAxisModel axisModel) {
            // The score range is written into the given model, so a model coming from an editor is
            // changed in place before it is stored and handed to the scored tracks.
            if (scoreRange != null) {
                axisModel.getLinearModel().setMinMax(scoreRange);
                axisModel.getLogModel().setMinMax(scoreRange);
            }
            this.axisModel = axisModel;
            getTrackList().stream().filter(track -> track instanceof ScoredRegionTrack).forEach(track -> {
                ((ScoredRegionTrack) track).setAxisModel(axisModel);
            });
        }
        
        public SignalAxisModel getAxisModel() {
            return axisModel;
        }
        
        public void add(IRegion region) {
            insert(getComponentCount(), region);
        }
        
        /**
         * All layout constraints are removed first because relayout chains the remaining panels
         * again. Matching panels are disposed, which detaches the label listener and releases the
         * track.
         */
        public void remove(IRegion region) {
            Validate.notNull(region, "region is null");
            SpringLayout layout = (SpringLayout) getLayout();
            {
                for (Component comp : getComponents()) {
                    layout.removeLayoutComponent(comp);
                    RegionTrackPanel panel = (RegionTrackPanel) comp;
                    if (panel.getRegion().equals(region)) {
                        panel.dispose();
                        remove(comp);
                    }
                }
            }
            highlightSelectedRegion();
            relayout();
            updateScoreRange();
            GenomeBrowserPanel.this.firePropertyChange(GenomeBrowserPanel.LOADED_REGIONS_PROPERTY, 1, 0);
        }
        
        /**
         * An existing panel for the same region is removed first, so inserting an already loaded
         * region moves it to the new index.
         */
        public void insert(int index, IRegion region) {
            Validate.notNull(region, "region is null");
            Validate.isTrue(0 <= index && index <= getComponentCount(), "invalid index ", index);
            SpringLayout layout = (SpringLayout) getLayout();
            {
                for (Component comp : getComponents()) {
                    layout.removeLayoutComponent(comp);
                    if (((RegionTrackPanel) comp).getRegion().equals(region)) {
                        remove(comp);
                    }
                }
            }
            add(new RegionTrackPanel(this, region, signalComboBox.getPreferredSize().width), index);
            highlightSelectedRegion();
            relayout();
            updateScoreRange();
            // A region without values cannot be drawn as a bar, so its arrival switches every
            // track to BLOCK.
            if (!region.hasValue() && getChartKind() == RegionChartKind.BAR) {
                setChartKind(RegionChartKind.BLOCK);
            }
            GenomeBrowserPanel.this.firePropertyChange(GenomeBrowserPanel.LOADED_REGIONS_PROPERTY, 0, 1);
        }
        
        /**
         * Float infinities mean that no value has been seen yet. E.g. track ranges [0,5] and
         * [-2,3] give [-2,5]. The result is then applied to the current axis model and passed on
         * to the scored tracks.
         */
        private void updateScoreRange() {
            float min = Float.POSITIVE_INFINITY;
            float max = Float.NEGATIVE_INFINITY;
            for (AbstractRegionTrack track : getTrackList()) {
                IRegion region = track.getRegion();
                if (!region.hasValue()) {
                    continue;
                }
                Range trackScoreRange = track.getScoreRange();
                if (trackScoreRange == null) {
                    continue;
                }
                min = Math.min(min, trackScoreRange.getMinimumFloat());
                max = Math.max(max, trackScoreRange.getMaximumFloat());
            }
            if ((Float.isInfinite(min)) || (Float.isInfinite(max))) {
                scoreRange = null;
            } else {
                scoreRange = new FloatRange(min, max);
            }
            setAxisModel(getAxisModel());
        }
        
        /**
         * Hangs the first panel on the container's top and each later one on the previous panel's
         * bottom, with both sides pinned. The container's height becomes the sum of the panel
         * heights.
         */
        private void relayout() {
            SpringLayout layout = (SpringLayout) getLayout();
            {
                Component lastComponent = null;
                Spring y = Spring.constant(0);
                Component[] components = getComponents();
                for (Component comp : components) {
                    y = Spring.sum(y, Spring.height(comp));
                    if (lastComponent == null) {
                        layout.putConstraint(SpringLayout.NORTH, comp, 0, SpringLayout.NORTH, this);
                    } else {
                        layout.putConstraint(SpringLayout.NORTH, comp, 0, SpringLayout.SOUTH, lastComponent);
                    }
                    layout.putConstraint(SpringLayout.WEST, comp, 0, SpringLayout.WEST, this);
                    layout.putConstraint(SpringLayout.EAST, comp, 0, SpringLayout.EAST, this);
                    lastComponent = comp;
                }
                y = Spring.max(y, Spring.constant(2)); // Necessary to display the drop line of the last region even though all regions has been deleted.
                SpringLayout.Constraints c = layout.getConstraints(this);
                c.setConstraint(SpringLayout.SOUTH, y);
                revalidate();
                /* Keep the overall view height in sync */
                if (0 < components.length) {
                    // The outer view height is recomputed here only when at least one panel
                    // exists.
                    updateViewPortHeight();
                }
            }
        }
        
        /**
         * Builds a new list on every call, in display order, so callers may remove tracks while
         * looping over it.
         */
        public List<AbstractRegionTrack> getTrackList() {
            List<AbstractRegionTrack> list = new ArrayList<>();
            for (Component comp : getComponents()) {
                list.add(((RegionTrackPanel) comp).track);
            }
            return list;
        }
        
        public void refresh() {
            for (AbstractRegionTrack track : getTrackList()) {
                track.clearCaches();
                track.repaint();
            }
        }
        
        public boolean contains(IRegion region) {
            for (AbstractRegionTrack track : getTrackList()) {
                if (track.getRegion().equals(region)) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * The panel whose region equals the manager's selected region gets a bold label, and every
         * other panel gets a plain one.
         */
        public void highlightSelectedRegion() {
            IRegionManager manager = SubioPlatform.getInstance().getRegionManager();
            IRegion selectedRegion = manager.getSelectedRegion();
            for (Component comp : getComponents()) {
                RegionTrackPanel panel = (RegionTrackPanel) comp;
                panel.setHighlight(panel.getRegion().equals(selectedRegion));
            }
        }
        
        /**
         * Draws the drop line with the same rule as dropLocationToIndex. With three 20-pixel
         * tracks at y 0, 20 and 40, y 27 lies in the upper half of the second track and draws at
         * 20, while y 35 draws at 40. y 5 gives 0, which is moved to 1 so the 2-pixel stroke stays
         * visible.
         */
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            if (dropLocation == null) {
                return;
            }
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(dropLineColor);
            g2.setStroke(dropLineStroke);
            int height = getHeight();
            Component comp;
            Rectangle bounds;
            Component[] components = getComponents();
            if ((components.length != 0) && (0 < dropLocation.y)) {
                // The drop line is in between the first held component and the last held component (includes both).
                if (height > dropLocation.y) {
                    int y;
                    for (Component comp2 : components) {
                        comp = comp2;
                        bounds = comp.getBounds();
                        if (!bounds.contains(dropLocation)) {
                            continue;
                        }
                        if (bounds.y + bounds.height / 2 <= dropLocation.y) {
                            y = bounds.y + bounds.height;
                        } else {
                            y = bounds.y;
                        }
                        if (y == 0) {
                            y++;
                        } else if (y == getHeight()) {
                            // Keep the line inside the container when dropping below the last track
                            y = getHeight() - 1;
                        }
                        g2.drawLine(0, y, getWidth(), y);
                        break;
                    }
                } else {
                    // Below the last track the line sits on the bottom row.
                    g2.drawLine(0, height - 1, getWidth(), height - 1);
                }
            } else {
                // Drops before the first held component
                g2.drawLine(0, 1, getWidth(), 1);
            }
            g2.dispose();
        }
        
        /**
         * The location comes in panel coordinates, and null removes the line.
         */
        public void setDropLocation(Point location) {
            this.dropLocation = convertPointToLocal(location);
            repaint();
        }
        
        public Point convertPointToLocal(Point location) {
            if (location == null) {
                return null;
            }
            return SwingUtilities.convertPoint(GenomeBrowserPanel.this, location, this);
        }
        
        /**
         * A point inside no track, e.g. in a gap between tracks, gives -1 and nothing is inserted.
         */
        public void insert(Point location, IRegion region) {
            int dropIndex = dropLocationToIndex(convertPointToLocal(location));
            if (0 <= dropIndex) {
                insert(dropIndex, region);
            }
        }
        
        /**
         * The top half of a track gives its index and the bottom half the index after it. With the
         * three tracks above, y 27 gives 1 and y 35 gives 2. An empty container or y <= 0 gives 0,
         * and y at or beyond the height gives the count.
         */
        public int dropLocationToIndex(Point location) {
            Component comp;
            Rectangle bounds;
            Component[] components = getComponents();
            if (components.length == 0) {
                return 0;
            } else if (location.y <= 0) {
                return 0;
            } else if (getHeight() <= location.y) {
                return components.length;
            } else {
                for (int i = 0; i < components.length; i++) {
                    comp = components[i];
                    bounds = comp.getBounds();
                    if (!bounds.contains(location)) {
                        continue;
                    }
                    if (bounds.y + bounds.height / 2 <= location.y) {
                        return i + 1;
                    } else {
                        return i;
                    }
                }
            }
            return -1;
        }
        
        /**
         * Position in display order, or -1 when the region is not loaded.
         */
        public int indexOf(IRegion region) {
            int index = 0;
            for (AbstractRegionTrack track : getTrackList()) {
                if (track.getRegion().equals(region)) {
                    return index;
                }
                index++;
            }
            return -1;
        }
        
        /**
         * True when any loaded region lacks values. The axis editor then offers only BLOCK.
         */
        public boolean containsNonScoredRegion() {
            for (AbstractRegionTrack track : getTrackList()) {
                IRegion region = track.getRegion();
                if (!region.hasValue()) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * A panel containing a region track on the right and a {@code JLabel} with the region name on the left.
     */
    class RegionTrackPanel extends JPanel {
        
        /**
         * Each panel pairs one label with one track. The label is as wide as the combo box so the
         * tracks line up with the tick header.
         */
        private final JLabel label;
        private final AbstractRegionTrack track;
        /**
         * Each panel owns one handler so that dispose can remove the label listener again.
         */
        private final transient MouseListener mouseListener = new RegionLabelMouseHandler();
        
        // Constructor
        public RegionTrackPanel(RegionTrackContainer container, IRegion region, int labelWidth) {
            // The track is scored only when the region has values and the container is in BAR
            // mode. Dragging the label starts a region drag reported to the shared
            // regionDragDropListener.
            setOpaque(false);
            setLayout(new BorderLayout(MARGIN, 0));
            label = new JLabel(region.getName(), UIManager.getIcon(region.hasValue() ? "subio.valuedRegionIcon" : "subio.regionIcon"), JLabel.LEADING);
            add(label, BorderLayout.WEST);
            label.setPreferredSize(new Dimension(labelWidth, getFont().getSize()));
            label.setOpaque(false);
            label.setBorder(BorderFactory.createEmptyBorder(0, MARGIN, 0, 0));
            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            label.addMouseListener(mouseListener);
            label.setToolTipText("Double-click to change graph settings.\nDrag to reorder regions.");
            if (region.hasValue() && container.getChartKind() == RegionChartKind.BAR) {
                track = new ScoredRegionTrack(region);
                ((ScoredRegionTrack) track).setAxisModel(container.getAxisModel());
            } else {
                track = new NonScoredRegionTrack(region);
            }
            add(track, BorderLayout.CENTER);
            DragSource dragSource = new DragSource();
            dragSource.addDragSourceListener(regionDragDropListener);
            dragSource.createDefaultDragGestureRecognizer(label, DnDConstants.ACTION_COPY, new RegionDragGestureListener());
        }
        
        /**
         * Called by RegionTrackContainer.remove, which releases the label listener and the track
         * before the panel is dropped.
         */
        public void dispose() {
            label.removeMouseListener(mouseListener);
            track.dispose();
        }
        
        public void setHighlight(boolean b) {
            if (b) {
                label.setFont(label.getFont().deriveFont(Font.BOLD));
            } else {
                label.setFont(label.getFont().deriveFont(Font.PLAIN));
            }
        }
        
        public IRegion getRegion() {
            return track.getRegion();
        }
    }
    
    /* Inner class */
    private static class RegionRewardAction extends AbstractAction {
        
        public RegionRewardAction() {
            super("Region Reward");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Looks the chromosome tab panel up in the platform's component map each time and does
            // nothing when it is missing.
            SubioPlatform platform = SubioPlatform.getInstance();
            ComponentMap componentMap = platform.getComponentMap();
            ChromosomeTabPanel chromosomeTabPanel = (ChromosomeTabPanel) componentMap.get("chromosomeTabPanel");
            if (chromosomeTabPanel != null) {
                chromosomeTabPanel.regionReward();
            }
        }
    }
    
    private static class RegionForwardAction extends AbstractAction {
        
        public RegionForwardAction() {
            super("Region Forward");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Counterpart of RegionRewardAction, calling regionForward.
            SubioPlatform platform = SubioPlatform.getInstance();
            ComponentMap componentMap = platform.getComponentMap();
            ChromosomeTabPanel chromosomeTabPanel = (ChromosomeTabPanel) componentMap.get("chromosomeTabPanel");
            if (chromosomeTabPanel != null) {
                chromosomeTabPanel.regionForward();
            }
        }
    }
    
    /**
     * The selected series is read from the manager on each change, and the new kind is passed to
     * the heat map color bar and to every sample group track.
     */
    private class SignalKindChangeHandler implements ItemListener {
        
        @Override
        public void itemStateChanged(ItemEvent e) {
            // A change of item also fires DESELECTED for the old item; only the new selection is
            // handled. The combo box offers other kinds only for a selected series, which may have
            // no dataset selected.
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            SignalKind signalKind = (SignalKind) e.getItem();
            ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
            colorBar.setModel(series.getSignalColorRangeMap().getColorRange(signalKind));
            sampleGroupTrackContainer.setSignalKind(signalKind);
        }
    }
    
    /**
     * Moves the view one unit up. The unit is the sample group track height that setDataset
     * assigns.
     */
    private class ScrollUpAction extends AbstractAction {
        
        public ScrollUpAction() {
            super("Scroll Up");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
            BoundedRangeModel model = scrollBar.getModel();
            model.setValue(Math.max(0, model.getValue() - scrollBar.getUnitIncrement()));
        }
    }
    
    /**
     * There is no upper check here; a DefaultBoundedRangeModel, the default for JScrollBar,
     * already limits setValue to maximum minus extent.
     */
    private class ScrollDownAction extends AbstractAction {
        
        public ScrollDownAction() {
            super("Scroll Down");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
            BoundedRangeModel model = scrollBar.getModel();
            model.setValue(model.getValue() + scrollBar.getUnitIncrement());
        }
    }
    
    /**
     * Delegates to the navigation panel, which decides the zoom step.
     */
    private class ZoomInAction extends AbstractAction {
        
        public ZoomInAction() {
            super("Zoom In");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            navigationPanel.zoomIn();
        }
    }
    
    private class ZoomOutAction extends AbstractAction {
        
        public ZoomOutAction() {
            super("Zoom Out");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            navigationPanel.zoomOut();
        }
    }
    
    /**
     * keyScrolling is set by the first press of a held key and stays set until the release action,
     * so only that first press starts the movement.
     */
    private class StartGoingUpAction extends AbstractAction {
        
        public StartGoingUpAction() {
            super("Start Go Up");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            if (isKeyScrolling()) {
                return;
            } else {
                setKeyScrolling(true);
            }
            navigationPanel.startGoUp();
        }
    }
    
    /**
     * Stops the movement and clears keyScrolling so the next press can start it again.
     */
    private class StopGoingUpAction extends AbstractAction {
        
        public StopGoingUpAction() {
            super("Stop Go Up");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            navigationPanel.stopGoUp();
            setKeyScrolling(false);
        }
    }
    
    private class StartGoingDownAction extends AbstractAction {
        
        public StartGoingDownAction() {
            super("Start Go Down");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            if (isKeyScrolling()) {
                return;
            } else {
                setKeyScrolling(true);
            }
            navigationPanel.startGoDown();
        }
    }
    
    private class StopGoingDownAction extends AbstractAction {
        
        public StopGoingDownAction() {
            super("Stop Go Down");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            navigationPanel.stopGoDown();
            setKeyScrolling(false);
        }
    }
    
    /**
     * Enters pan mode. The cursor changes only on the first of the auto-repeated presses.
     */
    private class StartMouseMovingAction extends AbstractAction {
        
        public StartMouseMovingAction() {
            super("Start Mouse Moving");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            setMouseScrolling(true);
        }
    }
    
    /**
     * Leaving pan mode also stops navigation movement in both directions.
     */
    private class StopMouseMovingAction extends AbstractAction {
        
        public StopMouseMovingAction() {
            super("Stop Mouse Moving");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            navigationPanel.stopGoUp();
            navigationPanel.stopGoDown();
            setMouseScrolling(false);
        }
    }
    
    /**
     * Non-left clicks and single clicks go to the parent so its listeners still see them. A double
     * click opens the color range editor for the shown signal kind, with the scope taken from a
     * copy of that kind's axis model. Previews update the color bar and heat map tracks live.
     */
    private class ColorBarMouseHandler extends MouseAdapter {
        
        @Override
        public void mouseClicked(final MouseEvent e) {
            Component component = e.getComponent();
            Component parent = component.getParent();
            if (!SwingUtilities.isLeftMouseButton(e)) {
                parent.dispatchEvent(SwingUtilities.convertMouseEvent(component, e, parent));
                return;
            }
            if (2 != e.getClickCount()) {
                parent.dispatchEvent(SwingUtilities.convertMouseEvent(component, e, parent));
                return;
            }
            SignalKind signalKind = (SignalKind) signalComboBox.getSelectedItem();
            if (signalKind == null) {
                return;
            }
            ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
            SignalAxisModel axisModel = sampleGroupTrackContainer.getAxisModels().get(signalKind);
            SignalColorRangeMap scrm = series.getSignalColorRangeMap();
            IColorRange oldModel = scrm.getColorRange(signalKind);
            ColorBarEditor editor = new ColorBarEditor(signalKind, oldModel, axisModel.getScopeMin(), axisModel.getScopeMax());
            ActionListener listener = new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e1) {
                    ColorBarEditor editor = (ColorBarEditor) e1.getSource();
                    IColorRange model = editor.getModel();
                    colorBar.setModel(model);
                    sampleGroupTrackContainer.setColorRange(model);
                }
            };
            editor.addPreviewActionListener(listener);
            int returnValue = editor.showDialog(component, 3);
            // A return value of 0 is handled as acceptance. The range is stored in the series' map
            // and saved only when it differs from the range before the dialog.
            if (returnValue == 0) {
                IColorRange model = editor.getModel();
                colorBar.setModel(model);
                sampleGroupTrackContainer.setColorRange(model);
                scrm.setColorRange(signalKind, model);
                if (!oldModel.equals(model)) {
                    scrm.save(signalKind);
                }
            } else {
                // Previews reach only the color bar and the tracks, so these always go back.
                sampleGroupTrackContainer.setColorRange(oldModel);
                colorBar.setModel(oldModel);
                // The stored range is restored and saved only if it no longer equals the one from
                // before the dialog.
                if (!scrm.getColorRange(signalKind).equals(oldModel)) {
                    scrm.setColorRange(signalKind, oldModel);
                    scrm.save(signalKind);
                }
            }
            editor.removePreviewActionListener(listener);
        }
    }
    
    /**
     * Same forwarding rule as ColorBarMouseHandler. A double click opens the parameter editor only
     * when the selected dataset has a visible, colored parameter. Previews already change
     * selectedParameter, the bar chart tracks and the color bar.
     */
    private class ParameterColorBarMouseHandler extends MouseAdapter {
        
        @Override
        public void mouseClicked(final MouseEvent e) {
            Component component = e.getComponent();
            Component parent = component.getParent();
            if (!SwingUtilities.isLeftMouseButton(e)) {
                parent.dispatchEvent(SwingUtilities.convertMouseEvent(component, e, parent));
                return;
            }
            if (2 != e.getClickCount()) {
                parent.dispatchEvent(SwingUtilities.convertMouseEvent(component, e, parent));
                return;
            }
            ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
            IDataset dataset = series.getSelectedDataset();
            IParameter oldParameter = selectedParameter;
            // Check if there are visible parameters with parameter color.
            {
                boolean validParameterExists = false;
                for (IParameter p : dataset.getParameters()) {
                    if ((p.isVisible()) && (p.isColored())) {
                        validParameterExists = true;
                        break;
                    }
                }
                if (!validParameterExists) {
                    return;
                }
            }
            ParameterColorBarEditor editor = (selectedParameter == null ? new ParameterColorBarEditor(dataset)
                    : new ParameterColorBarEditor(dataset, selectedParameter));
            ActionListener listener = new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e1) {
                    ParameterColorBarEditor editor = (ParameterColorBarEditor) e1.getSource();
                    IParameter newParameter = editor.getSelectedParameter();
                    if (!newParameter.equals(selectedParameter)) {
                        selectedParameter = editor.getSelectedParameter();
                        sampleGroupTrackContainer.setParameter(selectedParameter);
                        parameterColorBar.setSelectedParameter(selectedParameter);
                    }
                }
            };
            editor.addPreviewActionListener(listener);
            int returnValue = editor.showDialog(component, 3);
            // On acceptance nothing more happens if a preview already applied this parameter.
            IParameter newParameter = editor.getSelectedParameter();
            if (returnValue == 0) {
                if (!newParameter.equals(selectedParameter)) {
                    selectedParameter = newParameter;
                    sampleGroupTrackContainer.setParameter(selectedParameter);
                    parameterColorBar.setSelectedParameter(selectedParameter);
                }
            } else {
                // Restores when the old and the current parameter differ in either direction, with
                // null handled on both sides. Old null with current P restores null, and old P
                // with current null restores P.
                if (((oldParameter != null) && (!oldParameter.equals(selectedParameter)))
                    || ((selectedParameter != null) && (!selectedParameter.equals(oldParameter)))) {
                    selectedParameter = oldParameter;
                    sampleGroupTrackContainer.setParameter(selectedParameter);
                    parameterColorBar.setSelectedParameter(selectedParameter);
                }
            }
            editor.removePreviewActionListener(listener);
        }
    }
    
    /**
     * Each RegionTrackPanel has its own instance on its label. The editor offers only BLOCK while
     * any region lacks values, and cancel restores the old kind and axis. revalidate and rebuild
     * act on the outer panel, since this is an inner class.
     */
    private class RegionLabelMouseHandler extends MouseAdapter implements ActionListener {
        
        @Override
        public void mouseClicked(final MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            if (2 != e.getClickCount()) {
                return;
            }
            // Retrieve current models.
            SignalAxisModel oldModel;
            RegionChartKind oldKind;
            {
                oldModel = regionTrackContainer.getAxisModel();
                oldKind = regionTrackContainer.getChartKind();
            }
            // Show the editor
            RegionAxisEditor editor = new RegionAxisEditor(oldModel, regionTrackContainer.containsNonScoredRegion() ? new RegionChartKind[]{RegionChartKind.BLOCK} : RegionChartKind.values(), oldKind);
            RegionChartKind newKind;
            {
                editor.addPreviewActionListener(this);
                Component source = e.getComponent();
                int returnValue = editor.showDialog(source, 5);
                if (returnValue == 0) {
                    newKind = editor.getSelectedChartKind();
                    regionTrackContainer.setChartKind(newKind);
                    regionTrackContainer.setAxisModel(editor.getModel());
                    // BAR to BAR needs only a relayout, BLOCK to BLOCK needs nothing, and a change
                    // of kind re-runs the region pruning and highlight. setChartKind has already
                    // rebuilt the panels by then.
                    if ((oldKind == RegionChartKind.BAR) && (newKind == RegionChartKind.BAR)) {
                        revalidate();
                    } else if ((oldKind == RegionChartKind.BLOCK) && (newKind == RegionChartKind.BLOCK)) {
                        // Do nothing
                    } else {
                        rebuild();
                    }
                } else {
                    regionTrackContainer.setChartKind(oldKind);
                    regionTrackContainer.setAxisModel(oldModel);
                    rebuild();
                }
                editor.removePreviewActionListener(this);
            }
            e.consume();
        }
        
        /**
         * Preview: applies the editor's kind and axis at once, using the same three cases as
         * acceptance.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            RegionAxisEditor editor = (RegionAxisEditor) e.getSource();
            RegionChartKind oldKind = regionTrackContainer.getChartKind();
            regionTrackContainer.setChartKind(editor.getSelectedChartKind());
            regionTrackContainer.setAxisModel(editor.getModel());
            if ((oldKind == RegionChartKind.BAR) && (regionTrackContainer.getChartKind() == RegionChartKind.BAR)) {
                revalidate();
            } else if ((oldKind == RegionChartKind.BLOCK) && (regionTrackContainer.getChartKind() == RegionChartKind.BLOCK)) {
                // Do nothing
            } else {
                rebuild();
            }
        }
        
        private void rebuild() {
            IRegionManager regionManager = SubioPlatform.getInstance().getRegionManager();
            rebuildRegionEntryTrack(regionManager.getSelectedRegion());
        }
    }
    
    /**
     * Works on cloned axis models, so editor changes reach the series' SignalAxisMap only through
     * this handler. Acceptance stores every returned axis but saves only those that differ from
     * the copy taken before the dialog. Cancel writes all copies back.
     */
    private class SampleGroupLabelMouseHandler extends MouseAdapter implements ActionListener {
        
        @Override
        public void mouseClicked(final MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            if (2 != e.getClickCount()) {
                return;
            }
            // Retrieve current models.
            Map<SignalKind, SignalAxisModel> oldModels;
            SignalKind oldSignal;
            SampleGroupChartKind oldChartKind;
            {
                oldModels = new HashMap<>(sampleGroupTrackContainer.getAxisModels());
                oldSignal = (SignalKind) signalComboBox.getSelectedItem();
                oldChartKind = sampleGroupTrackContainer.getChartKind();
            }
            // Show the editor
            SampleGroupAxisEditor editor = new SampleGroupAxisEditor(sampleGroupTrackContainer.getChartKind(), oldModels, oldSignal);
            SignalKind newSignal;
            SampleGroupChartKind newChartKind;
            {
                editor.addPreviewActionListener(this);
                SignalAxisMap sam = SubioPlatform.getInstance().getSeriesManager().getSelectedElement().getSignalAxisMap();
                Component source = e.getComponent();
                int returnValue = editor.showDialog(source, 5);
                if (returnValue == 0) {
                    newSignal = editor.getSelectedSignal();
                    Map<SignalKind, SignalAxisModel> newModels = editor.getModels();
                    newChartKind = editor.getSelectedChartKind();
                    for (Map.Entry<SignalKind, SignalAxisModel> entry : newModels.entrySet()) {
                        SignalKind signal = entry.getKey();
                        SignalAxisModel axis = entry.getValue();
                        sam.setAxis(signal, axis);
                        if (!oldModels.get(signal).equals(axis)) {
                            sam.save(signal);
                        }
                    }
                    // Selecting newSignal in the combo box also reaches SignalKindChangeHandler
                    // when the item changes. A changed chart kind needs datasetChanged to rebuild
                    // the tracks as the other track class, while an unchanged kind only needs the
                    // signal passed on.
                    sampleGroupTrackContainer.setChartKind(newChartKind);
                    signalComboBox.setSelectedItem(newSignal);
                    updateColorBar(newChartKind);
                    if (oldChartKind == newChartKind) {
                        updateSignal(newSignal);
                    } else {
                        rebuild();
                    }
                } else {
                    // Axes are always written back, because previews changed them directly in the
                    // series' map.
                    for (Map.Entry<SignalKind, SignalAxisModel> entry : oldModels.entrySet()) {
                        SignalKind signal = entry.getKey();
                        SignalAxisModel axis = entry.getValue();
                        sam.setAxis(signal, axis);
                    }
                    // Kind and signal are restored only when a preview changed one of them.
                    if ((sampleGroupTrackContainer.getChartKind() == oldChartKind) && (signalComboBox.getSelectedItem() == oldSignal)) {
                        // do nothing
                    } else {
                        // restore previous info
                        sampleGroupTrackContainer.setChartKind(oldChartKind);
                        signalComboBox.setSelectedItem(oldSignal);
                        updateColorBar(oldChartKind);
                        rebuild();
                        updateSignal(oldSignal);
                    }
                }
                editor.removePreviewActionListener(this);
            }
            e.consume();
        }
        
        /**
         * Preview: writes the selected signal's axis into the series' map at once, which also
         * reaches the axis listener. It then switches that signal's color range between log and
         * linear scale to match the axis.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            SampleGroupAxisEditor editor = (SampleGroupAxisEditor) e.getSource();
            SignalKind newSignal = editor.getSelectedSignal();
            SampleGroupChartKind newChartKind = editor.getSelectedChartKind();
            ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
            {
                SignalAxisMap sam = series.getSignalAxisMap();
                SignalAxisModel axisModel = editor.getModels().get(newSignal);
                sam.setAxis(newSignal, editor.getModels().get(newSignal));
                SignalColorRangeMap scm = series.getSignalColorRangeMap();
                scm.getColorRange(newSignal).setScaleType(axisModel.isLog() ? ScaleType.LOG : ScaleType.LINEAR);
            }
            SampleGroupChartKind oldChartKind = sampleGroupTrackContainer.getChartKind();
            sampleGroupTrackContainer.setChartKind(newChartKind);
            signalComboBox.setSelectedItem(newSignal);
            updateColorBar(newChartKind);
            if (oldChartKind == newChartKind) {
                updateSignal(newSignal);
            } else {
                rebuild();
            }
        }
        
        /**
         * Running datasetChanged again rebuilds all tracks and also picks selectedParameter afresh
         * as the first visible, colored parameter.
         */
        private void rebuild() {
            ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
            IDataset dataset = series.getSelectedDataset();
            datasetChanged(dataset);
        }
        
        private void updateSignal(SignalKind signal) {
            sampleGroupTrackContainer.setSignalKind(signal);
            revalidate();
        }
        
        /**
         * Shows the color bar card whose name matches the chart kind.
         */
        private void updateColorBar(SampleGroupChartKind chartKind) {
            colorBarLayout.show(colorBarContainer, chartKind.toString());
        }
    }
    
    /**
     * Forwards a chromosome window change to the tick, the biological table track and every region
     * and sample group track, then updates this panel's visibility.
     */
    private class ChromSelectionHandler implements ChromSelectionListener {
        
        @Override
        public void chromSelectionChanged(ChromSelectionEvent e) {
            tick.chromSelectionChanged(e);
            biologicalTableTrack.chromSelectionChanged(e);
            for (AbstractRegionTrack track : regionTrackContainer.getTrackList()) {
                track.chromSelectionChanged(e);
            }
            for (AbstractSampleGroupTrack track : sampleGroupTrackContainer.getTrackList()) {
                track.chromSelectionChanged(e);
            }
            chromPositionChanged(((ChromSelectionModel) e.getSource()).getSelected());
        }
    }
    
    /**
     * The selection model is the source of truth. On a selection change the drag-time set is
     * cleared and the committed set replaced by a copy of the model's selection, and on an active
     * change the active ID is copied. The tracks are told first, then the scroll pane repaints.
     */
    private class MeasurementSelectionHandler implements MeasurementSelectionListener {
        
        @Override
        public void activeChanged(MeasurementSelectionEvent e) {
            MeasurementSelectionModel selectionModel = (MeasurementSelectionModel) e.getSource();
            activeMeasurementID = selectionModel.getActiveMeasurementID();
            for (AbstractSampleGroupTrack track : sampleGroupTrackContainer.getTrackList()) {
                track.activeChanged(e);
            }
            scrollPane.repaint();
        }
        
        @Override
        public void selectionChanged(MeasurementSelectionEvent e) {
            MeasurementSelectionModel selectionModel = (MeasurementSelectionModel) e.getSource();
            selectingMeasurementIDSet.clear();
            selectedMeasurementIDSet = new HashSet<>(selectionModel.getSelection());
            for (AbstractSampleGroupTrack track : sampleGroupTrackContainer.getTrackList()) {
                track.selectionChanged(e);
            }
            scrollPane.repaint();
        }
    }
    
    /**
     * Biological table events are forwarded to the table track and to every region track, and the
     * whole panel is repainted, overlay included.
     */
    private class BiologicalTableEntrySelectionHandler implements BiologicalEntrySelectionListener {
        
        @Override
        public void activeChanged(BiologicalEntrySelectionEvent e) {
            BiologicalEntrySelectionModel model = (BiologicalEntrySelectionModel) e.getSource();
            activeBiologicalEntrySelection = model.getActive();
            biologicalTableTrack.activeChanged(e);
            for (AbstractRegionTrack track : regionTrackContainer.getTrackList()) {
                track.activeChanged(e);
            }
            repaint();
        }
        
        @Override
        public void selectionChanged(BiologicalEntrySelectionEvent e) {
            BiologicalEntrySelectionModel model = (BiologicalEntrySelectionModel) e.getSource();
            selectingBiologicalEntrySelectionSet.clear();
            selectedBiologicalEntrySelectionSet = new HashSet<>(Arrays.asList(model.getSelection()));
            biologicalTableTrack.selectionChanged(e);
            for (AbstractRegionTrack track : regionTrackContainer.getTrackList()) {
                track.selectionChanged(e);
            }
            repaint();
        }
    }
    
    /**
     * Same copy-back as the table handler, for the region manager's selection model. Only region
     * tracks are told.
     */
    private class RegionEntrySelectionHandler implements BiologicalEntrySelectionListener {
        
        @Override
        public void selectionChanged(BiologicalEntrySelectionEvent e) {
            BiologicalEntrySelectionModel model = (BiologicalEntrySelectionModel) e.getSource();
            selectingRegionEntrySelectionSet.clear();
            selectedRegionEntrySelectionSet = new HashSet<>(Arrays.asList(model.getSelection()));
            for (AbstractRegionTrack track : regionTrackContainer.getTrackList()) {
                track.selectionChanged(e);
            }
            scrollPane.repaint();
        }
        
        @Override
        public void activeChanged(BiologicalEntrySelectionEvent e) {
            BiologicalEntrySelectionModel model = (BiologicalEntrySelectionModel) e.getSource();
            activeRegionEntrySelection = model.getActive();
            for (AbstractRegionTrack track : regionTrackContainer.getTrackList()) {
                track.activeChanged(e);
            }
            scrollPane.repaint();
        }
    }
    
    /**
     * A panel stacking the sample group tracks.
     */
    private class SampleGroupTrackContainer extends JPanel {
        
        /**
         * Vertical gap in pixels between tracks; setDataset decides where heat map tracks use it.
         * chartKind decides whether setDataset builds bar chart or heat map tracks, and
         * setChartKind alone changes no existing track.
         */
        private int blockMargin = 0;
        private SampleGroupChartKind chartKind = SampleGroupChartKind.BAR;
        /**
         * Per signal kind, the lowest and highest sample group mean over all measurements.
         * updateSignalRanges replaces the whole map rather than changing it in place.
         */
        private Map<SignalKind, Range> signalRangesBySignalKind = new HashMap<>();
        
        public SampleGroupTrackContainer() {
            this(MARGIN);
        }
        
        public SampleGroupTrackContainer(int blockMargin) {
            super(new SpringLayout());
            setOpaque(false);
            this.blockMargin = blockMargin;
        }
        
        /* Public method */
        public void setDataset(IDataset dataset) {
            {
                // Disposes and removes all old panels first, so a null dataset leaves the
                // container empty.
                SpringLayout layout = (SpringLayout) getLayout();
                for (Component comp : getComponents()) {
                    layout.removeLayoutComponent(comp);
                    ((SampleGroupTrackPanel) comp).dispose();
                }
                removeAll();
            }
            if (dataset == null) {
                return;
            }
            SpringLayout layout = (SpringLayout) getLayout();
            {
                Component lastComponent = null;
                final boolean isBarGraph = (getChartKind() == SampleGroupChartKind.BAR);
                ISampleGroup[] sampleGroups = dataset.getSampleGroups();
                ISampleGroup[][] separatedSampleGroups = dataset.splitSampleGroupsByParameters();
                Spring y = Spring.constant(0);
                int count = sampleGroups.length;
                for (int i = 0; i < count; i++) {
                    ISampleGroup sampleGroup = sampleGroups[i];
                    // Each new track starts with the combo box's current signal kind.
                    SampleGroupTrackPanel panel = new SampleGroupTrackPanel(this, sampleGroup, signalComboBox.getPreferredSize().width, (SignalKind) signalComboBox.getSelectedItem());
                    add(panel);
                    y = Spring.sum(y, Spring.height(panel));
                    if (i == 0) {
                        layout.putConstraint(SpringLayout.NORTH, panel, blockMargin, SpringLayout.NORTH, this);
                        y = Spring.sum(y, Spring.constant(blockMargin));
                    } else {
                        // Heat map rows get a gap only before a group that starts one of the
                        // parameter blocks, compared by identity, so rows inside a block touch.
                        // E.g. groups g1..g4 split as [[g1,g2],[g3,g4]] give gaps blockMargin for
                        // g1 (first), 0 for g2, blockMargin for g3 and 0 for g4. Bar charts get
                        // blockMargin above every track.
                        if (!isBarGraph) {
                            int currentMargin = 0;
                            for (ISampleGroup[] sgs : separatedSampleGroups) {
                                if (sgs[0] == sampleGroup) {
                                    currentMargin = blockMargin;
                                    break;
                                }
                            }
                            layout.putConstraint(SpringLayout.NORTH, panel, currentMargin, SpringLayout.SOUTH, lastComponent);
                            y = Spring.sum(y, Spring.constant(currentMargin));
                        } else {
                            layout.putConstraint(SpringLayout.NORTH, panel, blockMargin, SpringLayout.SOUTH, lastComponent);
                            y = Spring.sum(y, Spring.constant(blockMargin));
                        }
                    }
                    layout.putConstraint(SpringLayout.WEST, panel, 0, SpringLayout.WEST, this);
                    layout.putConstraint(SpringLayout.EAST, panel, 0, SpringLayout.EAST, this);
                    lastComponent = panel;
                    // Scroll by one track height per unit.
                    scrollPane.getVerticalScrollBar().setUnitIncrement(lastComponent.getPreferredSize().height);
                }
                // The container's height is the sum of panel heights and gaps, with no gap after
                // the last panel.
                SpringLayout.Constraints c = layout.getConstraints(this);
                c.setConstraint(SpringLayout.SOUTH, y);
                updateViewPortHeight();
            }
            // Signal ranges are recomputed after every rebuild.
            updateSignalRanges(dataset);
        }
        
        /**
         * Builds a new list on every call, in display order.
         */
        public List<AbstractSampleGroupTrack> getTrackList() {
            List<AbstractSampleGroupTrack> list = new ArrayList<>();
            for (Component comp : getComponents()) {
                list.add(((SampleGroupTrackPanel) comp).track);
            }
            return list;
        }
        
        /**
         * Only heat map tracks take a color range, just as only bar chart tracks take a parameter
         * below.
         */
        public void setColorRange(IColorRange model) {
            getTrackList().stream().filter(track -> track instanceof HeatMapSampleGroupTrack).forEach(track -> {
                ((HeatMapSampleGroupTrack) track).setColorRange(model);
            });
        }
        
        public void setParameter(IParameter parameter) {
            getTrackList().stream().filter(track -> track instanceof BarChartSampleGroupTrack).forEach(track -> {
                ((BarChartSampleGroupTrack) track).setParameter(parameter);
            });
        }
        
        /**
         * Caches are cleared even when a track already has the kind, so every track redraws. The
         * heat map tracks then get the color range stored for the kind in the selected series.
         */
        public void setSignalKind(SignalKind signalKind) {
            for (AbstractSampleGroupTrack track : getTrackList()) {
                if (track.getSignalKind() != signalKind) {
                    track.setSignalKind(signalKind);
                }
                track.clearCaches();
                track.repaint();
            }
            ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
            if (series != null) {
                setColorRange(series.getSignalColorRangeMap().getColorRange(signalKind));
            }
        }
        
        public void refresh() {
            for (AbstractSampleGroupTrack track : getTrackList()) {
                track.clearCaches();
                track.repaint();
            }
        }
        
        public SampleGroupChartKind getChartKind() {
            return chartKind;
        }
        
        /**
         * Only stores the kind. Existing tracks keep their class until setDataset runs again.
         */
        public void setChartKind(SampleGroupChartKind chartKind) {
            this.chartKind = chartKind;
        }
        
        /**
         * Returns clones of the selected series' axis models, one per kind in the combo box, so
         * editors can change them freely. A series must be selected.
         */
        public Map<SignalKind, SignalAxisModel> getAxisModels() {
            SignalAxisMap sam = SubioPlatform.getInstance().getSeriesManager().getSelectedElement().getSignalAxisMap();
            Map<SignalKind, SignalAxisModel> models = new HashMap<>();
            {
                for (int i = 0; i < signalComboBox.getItemCount(); i++) {
                    SignalKind signal = signalComboBox.getItemAt(i);
                    models.put(signal, createSignalAxisModel(sam.getAxis(signal)));
                }
            }
            return models;
        }
        
        // Private method
        private SignalAxisModel createSignalAxisModel(SignalAxisModel original) {
            return (SignalAxisModel) original.clone();
        }
        
        /**
         * For every measurement and sample group, the non-NaN values of the group's samples are
         * averaged per supported signal kind. The smallest and largest of those means form the
         * kind's range. E.g. a group with values 2, NaN and 4 has mean 3, and with other group
         * means 7 and 1 the range is [1,7]. A kind with no finite value gets no entry.
         */
        private void updateSignalRanges(IDataset dataset) {
            // Any missing link (dataset, series, measurement list or map) leaves an empty range
            // map.
            if (dataset == null) {
                resetSignalRange();
                return;
            }
            ISeries series = dataset.getSeries();
            if (series == null) {
                resetSignalRange();
                return;
            }
            IMeasurementList measurementList = series.getSelectedMeasurementList();
            if (measurementList == null) {
                resetSignalRange();
                return;
            }
            ISampleSignalMap sampleSignalMap = series.getSampleSignalMap();
            if (sampleSignalMap == null) {
                resetSignalRange();
                return;
            }
            Set<SignalKind> supportedSignals = new HashSet<>();
            {
                supportedSignals.add(SignalKind.PROCESSED_SIGNAL);
                if (sampleSignalMap.isCh1RawSignalSupported()) {
                    supportedSignals.add(SignalKind.CH1_RAW_SIGNAL);
                }
                if (sampleSignalMap.isCh1ReservedSupported()) {
                    supportedSignals.add(SignalKind.CH1_RESERVED);
                }
                if (sampleSignalMap.isCh2RawSignalSupported()) {
                    supportedSignals.add(SignalKind.CH2_RAW_SIGNAL);
                }
                if (sampleSignalMap.isCh2ReservedSupported()) {
                    supportedSignals.add(SignalKind.CH2_RESERVED);
                }
            }
            ISampleGroup[] sampleGroups = dataset.getSampleGroups();
            Map<SignalKind, Max> maxsBySignal = new HashMap<>();
            Map<SignalKind, Min> minsBySignal = new HashMap<>();
            {
                for (SignalKind sk : supportedSignals) {
                    maxsBySignal.put(sk, new Max());
                    minsBySignal.put(sk, new Min());
                }
            }
            for (IMeasurement measurement : measurementList) {
                String measurementID = measurement.getID();
                for (ISampleGroup sampleGroup : sampleGroups) {
                    Map<SignalKind, Mean> meansBySignal = new HashMap<>();
                    {
                        for (SignalKind sk : supportedSignals) {
                            meansBySignal.put(sk, new Mean());
                        }
                    }
                    // A sample without a signal for this measurement is skipped.
                    for (ISample sample : sampleGroup.getSamples()) {
                        ISignal signal = sampleSignalMap.getSignal(sample.getID(), measurementID);
                        if (signal != null) {
                            {
                                float processedSignal = signal.getProcessedSignal();
                                if (!Float.isNaN(processedSignal)) {
                                    meansBySignal.get(SignalKind.PROCESSED_SIGNAL).increment(processedSignal);
                                }
                            }
                            if (sampleSignalMap.isCh1RawSignalSupported()) {
                                float ch1RawSignal = signal.getCh1RawSignal();
                                if (!Float.isNaN(ch1RawSignal)) {
                                    meansBySignal.get(SignalKind.CH1_RAW_SIGNAL).increment(ch1RawSignal);
                                }
                            }
                            if (sampleSignalMap.isCh1ReservedSupported()) {
                                float ch1Reserved = signal.getCh1Reserved();
                                if (!Float.isNaN(ch1Reserved)) {
                                    meansBySignal.get(SignalKind.CH1_RESERVED).increment(ch1Reserved);
                                }
                            }
                            if (sampleSignalMap.isCh2RawSignalSupported()) {
                                float ch2RawSignal = signal.getCh2RawSignal();
                                if (!Float.isNaN(ch2RawSignal)) {
                                    meansBySignal.get(SignalKind.CH2_RAW_SIGNAL).increment(ch2RawSignal);
                                }
                            }
                            if (sampleSignalMap.isCh2ReservedSupported()) {
                                float ch2Reserved = signal.getCh2Reserved();
                                if (!Float.isNaN(ch2Reserved)) {
                                    meansBySignal.get(SignalKind.CH2_RESERVED).increment(ch2Reserved);
                                }
                            }
                        }
                    }
                    for (SignalKind sk : supportedSignals) {
                        Mean mean = meansBySignal.get(sk);
                        // A group whose values were all NaN or missing does not count toward the
                        // range.
                        if (0 < mean.getN()) {
                            double result = mean.getResult();
                            maxsBySignal.get(sk).increment(result);
                            minsBySignal.get(sk).increment(result);
                        }
                    }
                }
            }
            Map<SignalKind, Range> ranges = new HashMap<>();
            {
                for (SignalKind sk : supportedSignals) {
                    Max max = maxsBySignal.get(sk);
                    Min min = minsBySignal.get(sk);
                    if ((0 < max.getN()) && (0 < min.getN())) {
                        ranges.put(sk, new FloatRange(Double.valueOf(min.getResult()), Double.valueOf(max.getResult())));
                    }
                }
            }
            signalRangesBySignalKind = ranges;
        }
        
        /**
         * A new empty map replaces the old one instead of clearing it.
         */
        private void resetSignalRange() {
            signalRangesBySignalKind = new HashMap<>();
        }
    }
    
    /**
     * A panel containing a sample group track and a {@code JLabel} with the sample group name.
     */
    private class SampleGroupTrackPanel extends JPanel {
        
        /**
         * Each panel pairs one label with one track. The label is as wide as the combo box so the
         * track columns line up.
         */
        private final JLabel label;
        private final AbstractSampleGroupTrack track;
        /**
         * One label handler per panel, removed again in dispose.
         */
        private final transient MouseListener mouseListener = new SampleGroupLabelMouseHandler();
        
        // Constructor
        public SampleGroupTrackPanel(SampleGroupTrackContainer container, ISampleGroup sampleGroup, int labelWidth, SignalKind signalKind) {
            // The container's chart kind chooses the track class. A heat map track is given the
            // color range stored for signalKind in the group's series before the kind is set on
            // it.
            setOpaque(false);
            setLayout(new BorderLayout(MARGIN, 0));
            label = new JLabel(sampleGroup.getName(), UIManager.getIcon("subio.sampleGroundIcon"), JLabel.LEADING);
            add(label, BorderLayout.WEST);
            label.setPreferredSize(new Dimension(labelWidth, getFont().getSize()));
            label.setOpaque(false);
            label.setBorder(BorderFactory.createEmptyBorder(0, MARGIN, 0, 0));
            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            label.addMouseListener(mouseListener);
            label.setToolTipText("Double-click to change graph settings.");
            if (container.getChartKind() == SampleGroupChartKind.BAR) {
                track = new BarChartSampleGroupTrack(sampleGroup);
            } else {
                track = new HeatMapSampleGroupTrack(sampleGroup);
                ((HeatMapSampleGroupTrack) track).setColorRange(sampleGroup.getSeries().getSignalColorRangeMap().getColorRange(signalKind));
            }
            add(track, BorderLayout.CENTER);
            track.setSignalKind(signalKind);
        }
        
        // Public method
        public void dispose() {
            // Called by setDataset before the panel is dropped, so the label listener and the
            // track are released.
            label.removeMouseListener(mouseListener);
            track.dispose();
        }
    }
}
