/*
 * Editor component that places a toolbar above a split pane, with the pathway view and its
 * floating zoom controls on top and the measurement panel below. The constructor builds a
 * selection model holding the ID of every measurement in the series' "All Measurements" list, and
 * shares it with the view and the panel. It also shares one ViewRangeModel among the view, the
 * zoom slider and the summary. setPathway changes the displayed pathway: it wraps the pathway,
 * enables or disables the actions, sizes the summary, hands the pathway to both views, and either
 * updates the visible range or sets layoutPending when the editor is not showing. Package-visible
 * fields are read by the action and listener classes.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.UIManager;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.IPathway.SizeVariant;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.SplitPane;
import jp.elvera.framework.ui.ToolBarFactory;
import jp.elvera.framework.ui.pathway.SummaryView;
import jp.elvera.framework.ui.pathway.ViewRangeModel;
import jp.elvera.framework.ui.pathway.ZoomSlider;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.Validate;

/**
 * Action and listener classes in this package reach into its package-visible fields directly.
 */
public final class PathwayEditor extends JComponent {
    /** Pathway Viewer logger. */
    static final Logger log = Logger.getLogger(PathwayEditor.class.getName());

    /** The pathway that this view is visualizing. */
    IPathway pathway;

    /**
     * Kept so that setPathway can enable or disable it.
     */
    private Action saveAction;

    private Action importAction;

    private Action exportAction;

    private Action largeSizeAction;

    /**
     * Forms a ButtonGroup with largeSizeAction's button, so only one of the two is selected at a
     * time.
     */
    private Action smallSizeAction;

    /** The view range model. */
    final ViewRangeModel rangeModel;

    /** The zoom slider. */
    final JSlider zoomSlider;

    /** The summary component. */
    private final SummaryView summaryView;

    /** The pathway image view. */
    final PathwayView pathwayView;

    /** The panel holding the zoom slider and summary components. */
    final JPanel zoomPanel;

    /** The selection model for element selection. */
    final MeasurementSelectionModel selectionModel;

    /** The panel which holds controls to be displayed on top of the pathway view. */
    final JPanel controlPanel;

    /** The action used for horizontal layout. */
    Action arrangeHorizontallyAction;

    /** The action used for vertical layout. */
    Action arrangeVerticallyAction;

    /** The action used for stack layout. */
    Action arrangeSameAction;

    /** Whether a delayed layout is pending. */
    boolean layoutPending;

    /**
     * Creates the pathway viewer and navigator components.
     *
     * @param series The series to edit.
     * @throws IllegalArgumentException if the series is null.
     */
    public PathwayEditor(final ISeries series) {
        super();
        // Throws IllegalArgumentException before any component is built.
        Validate.notNull(series, "series is null");

        rangeModel = new ViewRangeModel();
        // The list is looked up by its name; the same list supplies both the initial selection and
        // the view's measurements.
        final IMeasurementList allMeasurements = series.getMeasurementList("All Measurements");
        // Every measurement ID starts selected, and duplicate IDs collapse into one entry in the
        // set.
        final Set initialSelection = new HashSet();
        for(final Iterator iterator = series.getMeasurementList("All Measurements").iterator(); iterator.hasNext();) {
            final IMeasurement measurement = (IMeasurement) iterator.next();
            initialSelection.add(measurement.getID());
        }
        selectionModel = new MeasurementSelectionModel(initialSelection);
        selectionModel.addMeasurementSelectionListener(new MeasurementSelectionHandler(this));
        // The toolbar goes in NORTH and the split pane in CENTER.
        setLayout(new BorderLayout());

        // create main toolbar
        final Component toolbar = this.createToolBar();
        add(toolbar, BorderLayout.NORTH);

        // create split pane
        final JSplitPane splitPane = new SplitPane();
        add(splitPane, BorderLayout.CENTER);

        // The panel gets the select action and the delete action, which its search bar uses as its
        // add and remove actions.
        final MeasurementPanel columnPanel = new MeasurementPanel(
                new SelectionAction(this),
                new DeleteElementsAction(this));
        columnPanel.setSeries(series);
        columnPanel.setSelectionModel(selectionModel);

        splitPane.setBottomComponent(columnPanel);

        // create pathway view panel
        final JPanel panel = new JPanel();
        splitPane.setTopComponent(panel);
        // SpringLayout lets the control panel and the view share one panel: the control panel is
        // pinned to the top-left corner and the view to all four edges, so the controls overlap
        // the view.
        final SpringLayout springLayout = new SpringLayout();
        panel.setLayout(springLayout);

        // create control panel
        controlPanel = new JPanel(new BorderLayout());
        // Added before the view, so it has the lower child index and is painted on top of it.
        panel.add(controlPanel);
        springLayout.putConstraint(SpringLayout.NORTH,  controlPanel, 0, SpringLayout.NORTH, panel);
        springLayout.putConstraint(SpringLayout.WEST,   controlPanel, 0, SpringLayout.WEST,  panel);
        controlPanel.setOpaque(true);
        // An alpha of 221 out of 255 makes the background slightly see-through over the view.
        controlPanel.setBackground(new Color(221, 228, 235, 221));

        // create toggle button to hide/show zoom panel
        final JToggleButton toggleButton = new OpenCloseButton(new ToggleSidePanelAction(this));
        controlPanel.add(toggleButton, BorderLayout.NORTH);
        // Clicking the toggle does not take keyboard focus.
        toggleButton.setFocusable(false);

        // create zoom panel
        zoomPanel = new ZoomPanel(this);
        controlPanel.add(zoomPanel, BorderLayout.CENTER);
        zoomPanel.setOpaque(false);

        final SpringLayout zoomPanelLayout = new SpringLayout();
        zoomPanel.setLayout(zoomPanelLayout);

        // create pathway view
        pathwayView = new PathwayView(rangeModel, selectionModel);

        // create zoom slider to control level of detail
        zoomSlider = new ZoomSlider(pathwayView, rangeModel);
        zoomPanel.add(zoomSlider);
        zoomSlider.setOpaque(false);
        zoomSlider.setFocusable(false);
        zoomPanelLayout.putConstraint(SpringLayout.NORTH, zoomSlider, 0, SpringLayout.NORTH, zoomPanel);
        zoomPanelLayout.putConstraint(SpringLayout.WEST,  zoomSlider, 0, SpringLayout.WEST,  zoomPanel);
        zoomPanelLayout.putConstraint(SpringLayout.EAST,  zoomSlider, 0, SpringLayout.EAST,  zoomPanel);

        // create view summary component
        summaryView = new SummaryView(rangeModel);
        zoomPanel.add(summaryView);
        // The summary sits directly below the slider, inset 5 pixels from each side.
        zoomPanelLayout.putConstraint(SpringLayout.NORTH, summaryView, 0,  SpringLayout.SOUTH, zoomSlider);
        zoomPanelLayout.putConstraint(SpringLayout.WEST,  summaryView, 5,  SpringLayout.WEST,  zoomPanel);
        zoomPanelLayout.putConstraint(SpringLayout.EAST,  summaryView, -5, SpringLayout.EAST,  zoomPanel);
        // Lays out the zoom panel's children now.
        zoomPanel.doLayout();

        panel.add(pathwayView);

        springLayout.putConstraint(SpringLayout.NORTH, pathwayView, 0, SpringLayout.NORTH, panel);
        springLayout.putConstraint(SpringLayout.WEST,  pathwayView, 0, SpringLayout.WEST,  panel);
        springLayout.putConstraint(SpringLayout.SOUTH, pathwayView, 0, SpringLayout.SOUTH, panel);
        springLayout.putConstraint(SpringLayout.EAST,  pathwayView, 0, SpringLayout.EAST,  panel);
        pathwayView.setSeries(series);
        pathwayView.setMeasurementList(allMeasurements);

        // register the resize handler on this component and on the pathway view
        final ViewResizeHandler viewResizeHandler = new ViewResizeHandler(this);
        // The handler listens both to the editor and to the view, so it runs when either changes
        // size.
        this.addComponentListener(viewResizeHandler);
        pathwayView.addComponentListener(viewResizeHandler);

        // Disables every pathway-dependent action and the slider. The editor is not showing yet,
        // so layoutPending becomes true.
        setPathway(null);
        setPreferredSize(new Dimension(800, 600));
        // The top pane, which holds the pathway view, starts 300 pixels tall.
        splitPane.setDividerLocation(300);

        // update the pathway whenever the series' selected pathway changes
        series.addPropertyChangeListener("selectedPathway", new SelectedPathwayListener(this));
    }

    /**
     * Creates the toolbar.
     *
     * @return The toolbar.
     */
    private Component createToolBar() {
        final JToolBar toolBar = ToolBarFactory.createToolBar("segmentedTextured");
        toolBar.setFloatable(false);

        // Buttons have no margin except on Windows, where they get 2 pixels above and below and 4
        // at the sides.
        Insets margin = new Insets(0, 0, 0, 0);
        if(SystemUtils.IS_OS_WINDOWS) {
            margin = new Insets(2, 4, 2, 4);
        }

        final JButton newPathwayButton = toolBar.add(new NewPathwayAction(this));
        // The segmentPosition client property marks each button's place in a segmented group; each
        // group here runs from "first" to "last".
        newPathwayButton.putClientProperty("JButton.segmentPosition", "first");
        newPathwayButton.setDisabledIcon(UIManager.getIcon("subio.newDisabledIcon"));
        newPathwayButton.setMargin(margin);

        final JButton openButton = toolBar.add(new OpenPathwayAction(this));
        openButton.putClientProperty("JButton.segmentPosition", "middle");
        openButton.setDisabledIcon(UIManager.getIcon("subio.editDisabledIcon"));
        openButton.setMargin(margin);

        this.saveAction = new SavePathwayAction(this);
        final JButton saveButton = toolBar.add(this.saveAction);
        saveButton.putClientProperty("JButton.segmentPosition", "last");
        saveButton.setDisabledIcon(UIManager.getIcon("subio.saveDisabledIcon"));
        saveButton.setMargin(margin);

        toolBar.addSeparator();

        this.importAction = new ImportGeneListAction(this);
        final JButton importButton = toolBar.add(this.importAction);
        importButton.putClientProperty("JButton.segmentPosition", "first");
        importButton.setDisabledIcon(UIManager.getIcon("subio.importDisabledIcon"));
        importButton.setMargin(margin);

        this.exportAction = new ExportImageAction(this);
        final JButton exportButton = toolBar.add(this.exportAction);
        exportButton.putClientProperty("JButton.segmentPosition", "last");
        exportButton.setDisabledIcon(UIManager.getIcon("subio.exportDisabledIcon"));
        exportButton.setMargin(margin);

        toolBar.addSeparator();

        this.smallSizeAction = new SmallSizeAction(this);
        // The size actions are shown as toggle buttons so that their SELECTED_KEY value appears as
        // the pressed state.
        final JToggleButton smallSizeButton = new JToggleButton(smallSizeAction);
        toolBar.add(smallSizeButton);
        smallSizeButton.putClientProperty("JButton.segmentPosition", "first");
        smallSizeButton.setDisabledIcon(loadIcon("icons/SmallGraph_ina.png"));
        smallSizeButton.setMargin(margin);

        this.largeSizeAction = new LargeSizeAction(this);
        final JToggleButton largeSizeButton = new JToggleButton(largeSizeAction);
        toolBar.add(largeSizeButton);
        largeSizeButton.putClientProperty("JButton.segmentPosition", "last");
        largeSizeButton.setDisabledIcon(loadIcon("icons/LargeGraph_ina.png"));
        largeSizeButton.setMargin(margin);

        // The group keeps at most one size button selected, so when setPathway selects one, the
        // other is released.
        final ButtonGroup btnGroup = new ButtonGroup();
        btnGroup.add(largeSizeButton);
        btnGroup.add(smallSizeButton);

        toolBar.addSeparator();
        // The three arrange actions start disabled and are not touched by setPathway.
        this.arrangeHorizontallyAction = new ArrangeHorizontallyAction(this);
        final JButton arrangeHorizontallyButton = toolBar.add(this.arrangeHorizontallyAction);
        arrangeHorizontallyButton.putClientProperty("JButton.segmentPosition", "first");
        arrangeHorizontallyButton.setDisabledIcon(loadIcon("icons/ArrangeHorizontally_ina.png"));
        arrangeHorizontallyButton.setMargin(margin);

        this.arrangeVerticallyAction = new ArrangeVerticallyAction(this);
        final JButton arrangeVerticallyButton = toolBar.add(this.arrangeVerticallyAction);
        arrangeVerticallyButton.putClientProperty("JButton.segmentPosition", "middle");
        arrangeVerticallyButton.setDisabledIcon(loadIcon("icons/ArrangeVertically_ina.png"));
        arrangeVerticallyButton.setMargin(margin);

        this.arrangeSameAction = new StackElementsAction(this);
        final JButton arrangeSameButton = toolBar.add(this.arrangeSameAction);
        arrangeSameButton.putClientProperty("JButton.segmentPosition", "last");
        arrangeSameButton.setDisabledIcon(loadIcon("icons/ArrangeSame_ina.png"));
        arrangeSameButton.setMargin(margin);

        return toolBar;
    }

    /**
     * Returns the pathway associated with this viewer.
     *
     * @return The pathway associated with this viewer.
     */
    public IPathway getPathway() {
        // Returns the DefaultPathway wrapper made by setPathway, or null.
        return this.pathway;
    }

    /**
     * Sets the pathway to display in this viewer.
     *
     * @param pathway The pathway to display.
     */
    public void setPathway(IPathway pathway) {
        // A non-null pathway is always stored as a new DefaultPathway, so the caller's object is
        // never the one held, and LargeSizeAction's cast depends on this.
        if(pathway != null) {
            pathway = new DefaultPathway(pathway);
        }
        this.pathway = pathway;

        final boolean pathwaySet = pathway != null;

        this.saveAction.setEnabled(pathwaySet);
        this.importAction.setEnabled(pathwaySet);
        // Export needs a background image; the short-circuit avoids calling getBackgroundImage
        // when the pathway is null.
        this.exportAction.setEnabled(pathwaySet && (pathway.getBackgroundImage() != null));
        this.largeSizeAction.setEnabled(pathwaySet);
        this.smallSizeAction.setEnabled(pathwaySet);
        this.zoomSlider.setEnabled(pathwaySet);

        if(pathwaySet) {
            // Only one size action is set to selected; the ButtonGroup releases the other button.
            if(pathway.getElementSize() == SizeVariant.LARGE) {
                this.largeSizeAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
            } else {
                this.smallSizeAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
            }

            final Image backgroundImage = pathway.getBackgroundImage();
            if(backgroundImage != null) {
                // resize summary view based on image size
                final int imageWidth = backgroundImage.getWidth(null);
                final int imageHeight = backgroundImage.getHeight(null);

                final int width;
                final int height;
                // A portrait image fits a 180-pixel height, so 300x600 gives 90x180; a landscape
                // or square image fits a 200-pixel width, so 800x400 gives 200x100.
                if(imageWidth < imageHeight) {
                    width = Math.round(180 * ((float) imageWidth / imageHeight));
                    height = 180;
                } else {
                    width =200;
                    height = Math.round(200 * ((float) imageHeight / imageWidth));
                }
                this.summaryView.setPreferredSize(new Dimension(width, height));
            }
        }

        // A null pathway is also passed on, which clears both views.
        this.summaryView.setPathway(pathway);
        this.pathwayView.setPathway(pathway);

        // Relayout so that a new summary preferred size takes effect.
        this.zoomPanel.doLayout();

        if(this.isShowing()) {
            // update the visible area indicator
            final float zoomAmount = (11 - this.zoomSlider.getValue()) * 0.1f;
            this.summaryView.getModel().setRange(new Rectangle(
                    new Dimension(
                            Math.max(1, Math.round(this.pathwayView.getWidth()  / zoomAmount)),
                            Math.max(1, Math.round(this.pathwayView.getHeight() / zoomAmount)))));
            // The range was computed here, so no layout is left pending.
            this.layoutPending = false;
        } else {
            // The view has no real size while hidden, so the range update is left to whatever acts
            // on layoutPending.
            this.layoutPending = true;
        }
    }

    /**
     * @param x リソースのパス
     * @return アイコン
     */
    final Icon loadIcon(final String x){
        // The path is resolved by the class loader from the class-path root, not relative to this
        // package.
        return new ImageIcon(this.getClass().getClassLoader().getResource(x));
    }
}
