/*
 * Shows a pathway diagram with measurement values drawn on its elements, and lays a collapsible
 * translucent control panel over the diagram's top-left corner. The control panel holds a
 * signal-kind combo box, a zoom slider, a summary thumbnail and color-bar/bar-graph radio buttons.
 * Listeners on the platform's series manager deliver each new series, sample signal map,
 * measurement list, dataset and pathway to the matching setter, and each setter forwards its value
 * to DetailView. DetailView, the zoom slider and the summary view share one ViewRangeModel, which
 * rangeChanged recomputes on every resize from the slider value. Changes to axis or color range
 * trigger a repaint only when they concern the signal kind currently selected.
 */
package jp.elvera.ui.analysis.chart.pathway;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.Spring;
import javax.swing.SpringLayout;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SignalAxisMap;
import jp.elvera.framework.model.SignalColorRangeMap;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.chart.IChartPanel;
import jp.elvera.framework.ui.pathway.SummaryView;
import jp.elvera.framework.ui.pathway.ViewRangeModel;
import jp.elvera.framework.ui.pathway.ZoomSlider;

import org.apache.commons.lang.SystemUtils;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.beansbinding.PropertyStateListener;

/**
 * Also serves as a chart panel: createChartImage renders the diagram off-screen and print leaves
 * the floating controls out of the result.
 */
public class PathwayView extends JPanel implements IChartPanel {
    private static final Logger LOGGER = Logger
            .getLogger(PathwayView.class.getName());

    /**
     * The pathway rectangle currently on view, shared by the detail view, the zoom slider and the
     * summary view, so a change made in any of them moves the other two.
     */
    private final ViewRangeModel viewRangeModel = new ViewRangeModel();

    private final JSlider zoomSlider;

    private final SummaryView summaryView;

    private final DetailView detailView;

    private final JComboBox signalKindComboBox;

    private final JRadioButton barGraphRadioButton, colorBarRadioButton;

    /**
     * Created lazily by the first setSeries call with a non-null series, then reused; it is
     * detached from the old series before being attached to the new one.
     */
    private MeasurementSelectionHandler measurementSelectionListener;

    /**
     * Null means there is nothing to draw; isDrawable tests only this field, so the whole panel
     * stays hidden while it is null.
     */
    private IPathway pathway;

    /**
     * The outer panel holds the open/close button and the inner panel holds the controls; only the
     * inner panel is hidden when the controls are collapsed.
     */
    private final JPanel floatingInnerPanel, floatingOuterPanel;

    public PathwayView() {
        // SpringLayout lets the floating panel and the detail view overlap, both anchored at the
        // north-west corner.
        super(new SpringLayout());
        SpringLayout layout = (SpringLayout) getLayout();

        // Must exist before createZoomSlider runs, because the ZoomSlider constructor receives the
        // detail view.
        this.detailView = new DetailView(this.viewRangeModel);
        this.floatingOuterPanel = new JPanel(new BorderLayout());
        // Added before the detail view so it has the lower component index, which Swing paints on
        // top; the controls therefore float over the diagram.
        this.add(this.floatingOuterPanel);
        layout.putConstraint("North", this.floatingOuterPanel, 0, "North", this);
        layout.putConstraint("West", this.floatingOuterPanel, 0, "West", this);
        this.floatingOuterPanel.setOpaque(true);
        // Alpha 0xDD keeps the controls slightly see-through over the diagram.
        this.floatingOuterPanel.setBackground(new Color(0xDD, 0xE4, 0xEB, 0xDD));

        {
            // The action starts with SELECTED_KEY set to true, so the button begins pressed and
            // the controls start expanded.
            JToggleButton openCloseButton = new OpenCloseButton(
                    new ToggleControlPanelAction());
            this.floatingOuterPanel.add(openCloseButton, BorderLayout.NORTH);
            openCloseButton.setFocusable(false);
        }

        // The inner panel sizes itself to its contents: its own SpringLayout constraints become
        // the widest visible child by the summed heights of all visible children plus 5 pixels.
        // Example: visible children 150x25, 160x30 and 140x20 give a width of 160 and a height of
        // 25+30+20+5 = 80.
        this.floatingInnerPanel = new JPanel() {
            @Override
            public void doLayout() {
                super.doLayout();

                Spring y = Spring.constant(0), x = Spring.constant(0);
                for (int i = 0, count = this.getComponentCount(); i < count; i++) {
                    Component comp = this.getComponent(i);
                    // Hidden children are skipped, so they take up no width or height.
                    if (!comp.isVisible()) {
                        continue;
                    }

                    x = Spring.max(x, Spring.width(comp));
                    y = Spring.sum(y, Spring.height(comp));
                }
                y = Spring.sum(y, Spring.constant(5));

                SpringLayout.Constraints constraints = ((SpringLayout) this.getLayout())
                        .getConstraints(this);
                constraints.setConstraint("East", x);
                constraints.setConstraint("South", y);
                constraints.setConstraint("Width", x);
                constraints.setConstraint("Height", y);
            }
        };
        this.floatingOuterPanel.add(this.floatingInnerPanel, BorderLayout.CENTER);
        this.floatingInnerPanel.setOpaque(false);
        SpringLayout floatingLayout = new SpringLayout();
        this.floatingInnerPanel.setLayout(floatingLayout);

        // The 5-pixel inset applies to the combo box edges and to the gap below it; on other
        // systems the combo box sits flush.
        int margin = 0;
        if (SystemUtils.IS_OS_WINDOWS) {
            margin = 5;
        }
        this.signalKindComboBox = new JComboBox(SignalKind.values());
        this.floatingInnerPanel.add(this.signalKindComboBox);
        this.signalKindComboBox.setOpaque(false);
        this.signalKindComboBox.setFocusable(false);
        floatingLayout.putConstraint("North", this.signalKindComboBox, margin, "North",
                this.floatingInnerPanel);
        floatingLayout.putConstraint("West", this.signalKindComboBox, margin, "West",
                this.floatingInnerPanel);
        floatingLayout.putConstraint("East", this.signalKindComboBox, -margin, "East",
                this.floatingInnerPanel);

        // The zoom slider's value later sets the scale in rangeChanged and setPathway: scale = (11
        // - value) * 0.1.
        this.zoomSlider = this.createZoomSlider();
        this.floatingInnerPanel.add(this.zoomSlider);
        this.zoomSlider.setOpaque(false);
        this.zoomSlider.setFocusable(false);
        floatingLayout.putConstraint("North", this.zoomSlider, margin, "South",
                this.signalKindComboBox);
        floatingLayout.putConstraint("West", this.zoomSlider, 0, "West",
                this.floatingInnerPanel);
        floatingLayout.putConstraint("East", this.zoomSlider, 0, "East",
                this.floatingInnerPanel);

        // Shares the same range model as the detail view, so the thumbnail follows the visible
        // region.
        this.summaryView = new SummaryView(this.viewRangeModel);
        this.floatingInnerPanel.add(this.summaryView);
        this.summaryView.setOpaque(false);
        floatingLayout.putConstraint("North", this.summaryView, 0, "South",
                this.zoomSlider);
        floatingLayout.putConstraint("West", this.summaryView, 5, "West",
                this.floatingInnerPanel);
        floatingLayout.putConstraint("East", this.summaryView, -5, "East",
                this.floatingInnerPanel);

        // Selected at the start to match the ColorBarPathwayElementPainter given to the detail
        // view below.
        this.colorBarRadioButton = new JRadioButton(ChartKind.COLOR.toString(), true);
        this.floatingInnerPanel.add(this.colorBarRadioButton);
        this.colorBarRadioButton.setOpaque(false);
        this.colorBarRadioButton.setFocusable(false);
        floatingLayout.putConstraint("North", this.colorBarRadioButton, 0, "South",
                this.summaryView);
        floatingLayout.putConstraint("West", this.colorBarRadioButton, 0, "West",
                this.floatingInnerPanel);
        floatingLayout.putConstraint("East", this.colorBarRadioButton, 0, "East",
                this.floatingInnerPanel);

        this.barGraphRadioButton = new JRadioButton(ChartKind.BAR.toString(), false);
        this.floatingInnerPanel.add(this.barGraphRadioButton);
        this.barGraphRadioButton.setOpaque(false);
        this.barGraphRadioButton.setFocusable(false);
        floatingLayout.putConstraint("North", this.barGraphRadioButton, 0, "South",
                this.colorBarRadioButton);
        floatingLayout.putConstraint("West", this.barGraphRadioButton, 0, "West",
                this.floatingInnerPanel);
        floatingLayout.putConstraint("East", this.barGraphRadioButton, 0, "East",
                this.floatingInnerPanel);

        // floatingInnerPanelをinnerPaner内の要素の幅と高さに拘束する。
        this.floatingInnerPanel.doLayout();

        // The group keeps the two chart kinds exclusive; each item handler acts only on SELECTED
        // events, so a switch swaps the painter once.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.colorBarRadioButton);
        buttonGroup.add(this.barGraphRadioButton);

        // Pinned to all four edges, so the detail view fills the panel beneath the floating
        // controls.
        this.add(this.detailView);
        layout.putConstraint("North", this.detailView, 0, "North", this);
        layout.putConstraint("West", this.detailView, 0, "West", this);
        layout.putConstraint("East", this.detailView, 0, "East", this);
        layout.putConstraint("South", this.detailView, 0, "South", this);

        this.detailView.setPainter(new ColorBarPathwayElementPainter());

        // Stays hidden until a pathway is set, because isDrawable is false while pathway is null.
        this.setVisible(false);

        // Runs last, because the listeners refer to components created above.
        this.installListeners();
    }

    /**
     * Returns null when the panel has no GraphicsConfiguration, which is the case until it is in a
     * displayable hierarchy. With a background image, the result has the image's own size and the
     * elements are painted over it; without one, the on-screen panel is captured through print, so
     * the floating controls are left out.
     */
    @Override
    public Image createChartImage() {
        GraphicsConfiguration config = this.getGraphicsConfiguration();
        if (config == null) {
            return null;
        }

        Image backGroudImage = this.pathway.getBackgroundImage();

        // 背景画像を取得できない場合、画面をキャプチャする
        if (backGroudImage == null) {
            BufferedImage image = config.createCompatibleImage(this.getWidth(),
                    this.getHeight(), Transparency.TRANSLUCENT);
            Graphics2D g2 = image.createGraphics();
            this.print(g2);
            g2.dispose();

            return image;
        }

        int width = backGroudImage.getWidth(null);
        int height = backGroudImage.getHeight(null);
        BufferedImage image = config.createCompatibleImage(width, height,
                Transparency.TRANSLUCENT);
        Graphics2D g2 = image.createGraphics();
        g2.drawImage(backGroudImage, 0, 0, null);
        Rectangle rect = new Rectangle(width, height);
        this.detailView.paintElements(g2, rect, rect);
        g2.dispose();

        return image;
    }

    /**
     * Hides the floating controls for the length of the paint so printouts and captures show only
     * the diagram, then shows them again.
     */
    @Override
    public void print(Graphics g) {
        this.floatingOuterPanel.setVisible(false);
        super.print(g);
        this.floatingOuterPanel.setVisible(true);
    }

    public IPathway getPathway() {
        return this.pathway;
    }

    /**
     * Visibility is updated first because it depends only on the pathway. The summary thumbnail is
     * fitted to the background image's aspect ratio: a portrait image is limited to a height of
     * 180 and a landscape or square one to a width of 200. Example: 400x800 gives round(180*0.5) =
     * 90 by 180, 800x400 gives 200 by round(200*0.5) = 100, and no image keeps 200x200.
     */
    public void setPathway(IPathway pathway) {
        this.pathway = pathway;

        this.setVisible(this.isDrawable());

        this.summaryView.setPreferredSize(new Dimension(200, 200));

        if (pathway != null) {
            Image image = pathway.getBackgroundImage();
            if (image != null) {
                int width = image.getWidth(null), height = image.getHeight(null);
                if (width < height) {
                    width = Math.round(180.0f * ((float) width / height));
                    height = 180;
                } else {
                    height = Math.round(200.0f * ((float) height / width));
                    width = 200;
                }
                this.summaryView.setPreferredSize(new Dimension(width, height));
            }
        }
        this.summaryView.setPathway(pathway);

        this.detailView.setPathway(pathway);

        // Re-applies the inner panel's self-sizing so its constraints pick up the new summary
        // size.
        this.floatingInnerPanel.doLayout();

        // この時点で描画領域が用意されている場合、すぐにズームレベルを反映する
        if (this.isShowing()) {
            int value = this.zoomSlider.getValue();
            // Example: slider value 6 gives scale 0.5, so a 500x400 detail view shows a 1000x800
            // region; value 10 gives scale 0.1 and a region ten times the view's size.
            float scale = (11 - value) * 0.1f;

            ViewRangeModel model = this.summaryView.getModel();
            // A Rectangle built from a Dimension sits at the origin, so a new pathway opens at its
            // top-left corner; Math.max keeps the size at least 1x1 when the detail view has no
            // size yet.
            model.setRange(new Rectangle(new Dimension(Math.max(1,
                    Math.round(this.detailView.getWidth() / scale)), Math.max(1,
                    Math.round(this.detailView.getHeight() / scale)))));

            this.resetRangeIsReserved = false;

        } else {
            // The detail view's size is not usable yet, so the reset to the origin waits for the
            // first resize, where rangeChanged reads this flag.
            this.resetRangeIsReserved = true;
        }
    }

    /**
     * Set when a pathway arrives before the panel is showing, and cleared by the next range
     * computation.
     */
    private boolean resetRangeIsReserved;

    /**
     * Kept so the listeners can be removed from this series when another series replaces it.
     */
    private ISeries currentSeries;

    /**
     * Single handler instances, so the remove calls in setSeries match the earlier add calls.
     */
    private final AxisChangeHandler axisChangeHandler = new AxisChangeHandler();

    private final ColorRangeChangeHandler colorRangeChangeHandler = new ColorRangeChangeHandler();

    /**
     * Detaches the three listeners from the previous series before switching, so that series'
     * axis, color range and selection changes no longer repaint this view, and then attaches them
     * to the new series. A null series leaves nothing attached.
     */
    public void setSeries(ISeries series) {
        this.setVisible(this.isDrawable());

        if (this.currentSeries != null) {
            this.currentSeries.getSignalAxisMap().removePropertyChangeListener(
                    this.axisChangeHandler);
            this.currentSeries.getSignalColorRangeMap().removePropertyChangeListener(
                    this.colorRangeChangeHandler);
            if (this.measurementSelectionListener != null) {
                this.currentSeries.getMeasurementSelectionModel()
                        .removeMeasurementSelectionListener(this.measurementSelectionListener);
            }
        }
        this.currentSeries = series;

        if (series != null) {
            SignalAxisMap sam = series.getSignalAxisMap();
            sam.addPropertyChangeListener(this.axisChangeHandler);

            SignalColorRangeMap scrm = series.getSignalColorRangeMap();
            scrm.addPropertyChangeListener(this.colorRangeChangeHandler);

            if (this.measurementSelectionListener == null) {
                this.measurementSelectionListener = new MeasurementSelectionHandler();
            }
            series.getMeasurementSelectionModel().addMeasurementSelectionListener(
                    this.measurementSelectionListener);
        }

        this.detailView.setSeries(series);
    }

    /**
     * Rebuilds the signal-kind choices: processed signal is always offered, and each raw or
     * reserved channel only when the map reports support for it. A null map leaves only processed
     * signal.
     */
    public void setSampleSignalMap(ISampleSignalMap sampleSignalMap) {
        this.setVisible(this.isDrawable());

        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(SignalKind.PROCESSED_SIGNAL);
        if (sampleSignalMap != null) {
            if (sampleSignalMap.isCh1RawSignalSupported()) {
                model.addElement(SignalKind.CH1_RAW_SIGNAL);
            }
            if (sampleSignalMap.isCh1ReservedSupported()) {
                model.addElement(SignalKind.CH1_RESERVED);
            }
            if (sampleSignalMap.isCh2RawSignalSupported()) {
                model.addElement(SignalKind.CH2_RAW_SIGNAL);
            }
            if (sampleSignalMap.isCh2ReservedSupported()) {
                model.addElement(SignalKind.CH2_RESERVED);
            }
        }
        // Carries the current selection over into the new model when it is still offered, so that
        // replacing the model does not reset the chosen kind; otherwise processed signal is chosen.
        Object selected = this.signalKindComboBox.getSelectedItem();
        if (model.getIndexOf(selected) < 0) {
            selected = SignalKind.PROCESSED_SIGNAL;
        }
        // The selection is set on the new model before it is installed, and the detail view is
        // told the kind directly instead of relying on SignalKindChangeListener firing.
        model.setSelectedItem(selected);
        this.signalKindComboBox.setModel(model);
        this.detailView.setSignalKind((SignalKind) selected);

        this.detailView.setSampleSignalMap(sampleSignalMap);
    }

    public void setMeasurementList(IMeasurementList measurementList) {
        this.setVisible(this.isDrawable());

        this.detailView.setMeasurementList(measurementList);
    }

    public void setDataset(IDataset dataset) {
        this.setVisible(this.isDrawable());

        this.detailView.setDataset(dataset);
    }

    /**
     * One resize handler watches both this panel and the detail view. Each bean property path
     * starts at the series manager's selected element, so switching series fires all the nested
     * handlers as well.
     */
    private void installListeners() {
        ComponentListener resizeListener = new ResizeHandler();
        this.addComponentListener(resizeListener);
        this.detailView.addComponentListener(resizeListener);

        this.signalKindComboBox.addItemListener(new SignalKindChangeListener());

        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();

        // Every handler turns any value that is not of its expected type into null, including
        // PropertyStateEvent.UNREADABLE, which beansbinding reports when a path cannot be
        // resolved.
        BeanProperty.create("selectedElement").addPropertyStateListener(seriesManager,
                new SeriesChangeHandler());

        BeanProperty.create("selectedElement.sampleSignalMap")
                .addPropertyStateListener(seriesManager, new SampleSignalMapChangeHandler());

        BeanProperty.create("selectedElement.selectedMeasurementList")
                .addPropertyStateListener(seriesManager, new MeasurementListChangeHandler());

        BeanProperty.create("selectedElement.selectedDataset").addPropertyStateListener(
                seriesManager, new DatasetChangeHandler());

        BeanProperty.create("selectedElement.selectedPathway")
                .addPropertyStateListener(seriesManager, new PathwayChangeHandler());

        this.barGraphRadioButton.addItemListener(new BarGraphSelectHandler());
        this.colorBarRadioButton.addItemListener(new ColorBarSelectHandler());
    }

    private boolean isDrawable() {
        return this.pathway != null;
    }

    /**
     * Built before summaryView and given the shared range model, so the slider and the detail view
     * stay linked.
     */
    private JSlider createZoomSlider() {
        return new ZoomSlider(this.detailView, this.viewRangeModel);
    }

    /**
     * The size of the range always comes from the slider value and the detail view size, never
     * from the old range, so a resize keeps the zoom factor. On a reserved reset the range moves
     * to the origin; otherwise it keeps its current center. Example: center (500,400), a 600x400
     * view and value 6 give a 1200x800 range centered on (500,400).
     */
    private void rangeChanged() {
        int value = this.zoomSlider.getValue();
        float scale = (11 - value) * 0.1f;

        // Cleared after use, so when a resize notification from both this panel and the detail
        // view follows, the second one takes the centered branch.
        if (this.resetRangeIsReserved) {
            this.viewRangeModel.setRange(new Rectangle(new Dimension(Math.max(1,
                    Math.round(this.detailView.getWidth() / scale)), Math.max(1,
                    Math.round(this.detailView.getHeight() / scale)))));

            this.resetRangeIsReserved = false;

        } else {
            Point2D center = ViewRangeModel.getCenter(this.viewRangeModel.getRange());
            Rectangle range = ViewRangeModel.fromCenterAndSize(
                    center,
                    new Dimension(Math.max(1, Math.round(this.detailView.getWidth()
                            / scale)), Math.max(1,
                            Math.round(this.detailView.getHeight() / scale))));
            this.viewRangeModel.setRange(range);
        }
    }

    @SuppressWarnings("serial")
    private final class ToggleControlPanelAction extends AbstractAction {
        /**
         * Starting as selected matches the expanded panel and the pressed state of the toggle
         * button.
         */
        public ToggleControlPanelAction() {
            this.putValue(AbstractAction.SELECTED_KEY, Boolean.TRUE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The toggle button has already flipped SELECTED_KEY by the time the action runs, so
            // this value is the new state.
            Boolean visible = (Boolean) this.getValue(AbstractAction.SELECTED_KEY);

            // While collapsed, the outer panel is transparent and only the button remains, leaving
            // the diagram behind it uncovered.
            PathwayView.this.floatingOuterPanel.setOpaque(visible);

            PathwayView.this.floatingInnerPanel.setVisible(visible);
            PathwayView.this.floatingInnerPanel.doLayout();
            PathwayView.this.floatingInnerPanel.repaint();
        }
    }

    /**
     * Also fires when the detail view itself is resized, so the range follows the drawing area's
     * actual size.
     */
    private class ResizeHandler extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent e) {
            PathwayView.this.rangeChanged();
        }
    }

    private class SignalKindChangeListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            // Changing the selection also fires a DESELECTED event for the previous item, which is
            // ignored here.
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            PathwayView.this.detailView.setSignalKind((SignalKind) e.getItem());
        }
    }

    private class SeriesChangeHandler implements PropertyStateListener {
        @Override
        public void propertyStateChanged(PropertyStateEvent e) {
            Object newValue = e.getNewValue();

            PathwayView.this.setSeries((newValue instanceof ISeries) ? (ISeries) newValue
                    : null);
        }
    }

    private class SampleSignalMapChangeHandler implements PropertyStateListener {
        @Override
        public void propertyStateChanged(PropertyStateEvent e) {
            Object newValue = e.getNewValue();

            PathwayView.this.setSampleSignalMap((newValue instanceof ISampleSignalMap) ? (ISampleSignalMap) newValue
                    : null);
        }
    }

    private class MeasurementListChangeHandler implements PropertyStateListener {
        @Override
        public void propertyStateChanged(PropertyStateEvent e) {
            Object newValue = e.getNewValue();

            PathwayView.this
                    .setMeasurementList((IMeasurementList) ((newValue instanceof IMeasurementList) ? newValue
                            : null));
        }
    }

    private class PathwayChangeHandler implements PropertyStateListener {
        @Override
        public void propertyStateChanged(PropertyStateEvent e) {
            Object newValue = e.getNewValue();

            PathwayView.this.setPathway((newValue instanceof IPathway) ? (IPathway) newValue
                    : null);
        }
    }

    private class DatasetChangeHandler implements PropertyStateListener {
        @Override
        public void propertyStateChanged(PropertyStateEvent e) {
            Object newValue = e.getNewValue();

            PathwayView.this.setDataset((newValue instanceof IDataset) ? (IDataset) newValue
                    : null);
        }
    }

    /**
     * Repaints only when the changed axis belongs to the signal kind now selected in the combo
     * box; axis changes for the other kinds are ignored because they are not on screen.
     */
    private class AxisChangeHandler implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            SignalKind signalKind = (SignalKind) PathwayView.this.signalKindComboBox
                    .getSelectedItem();
            if ("axisForProcessedSignal".equals(propertyName)
                    && signalKind.equals(SignalKind.PROCESSED_SIGNAL)) {
                PathwayView.this.repaint();
            } else if ("axisForCh1RawSignal".equals(propertyName)
                    && signalKind.equals(SignalKind.CH1_RAW_SIGNAL)) {
                PathwayView.this.repaint();
            } else if ("axisForCh1Reserved".equals(propertyName)
                    && signalKind.equals(SignalKind.CH1_RESERVED)) {
                PathwayView.this.repaint();
            } else if ("axisForCh2RawSignal".equals(propertyName)
                    && signalKind.equals(SignalKind.CH2_RAW_SIGNAL)) {
                PathwayView.this.repaint();
            } else if ("axisForCh2Reserved".equals(propertyName)
                    && signalKind.equals(SignalKind.CH2_RESERVED)) {
                PathwayView.this.repaint();
            }
        }
    }

    /**
     * Uses the same matching rule as AxisChangeHandler, applied to the color range properties.
     */
    private class ColorRangeChangeHandler implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            SignalKind signalKind = (SignalKind) PathwayView.this.signalKindComboBox
                    .getSelectedItem();
            if ("colorRangeForProcessedSignal".equals(propertyName)
                    && signalKind.equals(SignalKind.PROCESSED_SIGNAL)) {
                PathwayView.this.repaint();
            } else if ("colorRangeForCh1RawSignal".equals(propertyName)
                    && signalKind.equals(SignalKind.CH1_RAW_SIGNAL)) {
                PathwayView.this.repaint();
            } else if ("colorRangeForCh1Reserved".equals(propertyName)
                    && signalKind.equals(SignalKind.CH1_RESERVED)) {
                PathwayView.this.repaint();
            } else if ("colorRangeForCh2RawSignal".equals(propertyName)
                    && signalKind.equals(SignalKind.CH2_RAW_SIGNAL)) {
                PathwayView.this.repaint();
            } else if ("colorRangeForCh2Reserved".equals(propertyName)
                    && signalKind.equals(SignalKind.CH2_RESERVED)) {
                PathwayView.this.repaint();
            }
        }
    }

    /**
     * Selection and active-measurement changes touch only the element rendering, so only the
     * detail view is repainted.
     */
    private class MeasurementSelectionHandler implements MeasurementSelectionListener {
        @Override
        public void selectionChanged(MeasurementSelectionEvent e) {
            PathwayView.this.detailView.repaint();
        }

        @Override
        public void activeChanged(MeasurementSelectionEvent e) {
            PathwayView.this.detailView.repaint();
        }
    }

    /**
     * A new painter instance is created on every switch to bar graph; nothing is cached.
     */
    private class BarGraphSelectHandler implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            PathwayView.this.detailView.setPainter(new BarGraphPathwayElementPainter());
        }
    }

    /**
     * Also runs when the user goes back from bar graph, and restores the painter that the
     * constructor installed at the start.
     */
    private class ColorBarSelectHandler implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            PathwayView.this.detailView.setPainter(new ColorBarPathwayElementPainter());
        }
    }
}
