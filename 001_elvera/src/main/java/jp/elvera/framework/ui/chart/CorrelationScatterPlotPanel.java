/*
 * Draws a scatter plot of sample groups between two values chosen by a correlation selection. Axis
 * bars, a color legend, a toolbar and a side control panel are laid out around a SpringLayout main
 * panel. Axis settings are read from and written back to the properties configuration under the
 * given prefix. Selection works in two stages: selectAtPoint and selectInBounds build a temporary
 * set from the point anchors in locationMap, and paint shows the drag rectangle and that set.
 * commitSelection then copies the temporary set into the committed set and publishes the group IDs
 * to the shared SampleGroupSelectionModel, and dispose detaches from that model.
 */
package jp.elvera.framework.ui.chart;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.event.SampleGroupSelectionListener;
import jp.elvera.framework.event.SampleGroupSelectionModel;
import jp.elvera.framework.model.AxisModel;
import jp.elvera.framework.model.Disposable;
import jp.elvera.framework.model.ICorrelatioinSelectionListener;
import jp.elvera.framework.model.ICorrelationSelectionModel;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.RGBColorRange;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.ui.ScaleType;
import jp.elvera.framework.ui.SelectionMode;
import jp.elvera.framework.ui.ToolBarFactory;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;

/**
 * Receives correlation selections through selectionChanged, which sets the axis titles and the
 * correlation value and then recomputes the points.
 */
public class CorrelationScatterPlotPanel extends JPanel implements Disposable,
		ICorrelatioinSelectionListener {

	static final Logger LOGGER = Logger
			.getLogger(CorrelationScatterPlotPanel.class.getName());

	/**
	 * Formats with grouping and up to three fraction digits, so 1234.5 becomes "1,234.5";
	 * FRACTION_FORMAT pads to at least three digits, giving "1,234.500".
	 */
	static final DecimalFormat NUMBER_FORMAT;

	static final DecimalFormat FRACTION_FORMAT;

	private static final float MARGIN_SMALL = 5f;

	private static final float MARGIN_MEDIUM = 7.5f;

	private static final float MARGIN_LARGE = 7f;

	/**
	 * Used both as the key of the active-scale flag and as a subsection name, so the flag sits at
	 * "<prefix>.log" and the log settings sit under "<prefix>.log.*".
	 */
	private static final String LOG_KEY = "log";

	private static final String LINEAR_KEY = "linear";

	/**
	 * Configuration Object for storing application settings.
	 */
	private final PropertiesConfiguration config;

	/**
	 * Prefix for accessing this scatter panel configuration parameter in a
	 * configuration.
	 */
	private final String configPrefix;

	/**
	 * Card names of the color view panel
	 */
	private final String[] CARD_NAMES = new String[] { "numerical",
			"categorical" };

	/**
	 * Card container that shows either the numerical color bar or the categorical legend;
	 * updateColorView picks the card.
	 */
	final JPanel colorViewPanel;

	private JPanel colorBarPanel;

	private CategoricalColorPanel categoricalColorPanel;

	private CardLayout colorViewPanelCardLayout;

	private ColorBar colorBar;

	/**
	 * copyColorRange updates this object in place, and updateColorView hands it to colorBar again.
	 */
	private RGBColorRange colorRange;

	final ControlPanel controlPanel;

	/**
	 * Null until setDatasetAndSampleGroups runs; while it is null, updateColorView only passes
	 * null to the color window and returns.
	 */
	IDataset dataset;

	/**
	 * Fixed-size list backed by the array given to setDatasetAndSampleGroups; dispose sets it to
	 * null.
	 */
	List sampleGroupList;

	final AxisBar horizontalAxisBar;

	/**
	 * Handed to ScatterPanelCoordinate in the constructor, so both objects share one map; dispose
	 * clears it but keeps the instance.
	 */
	final Map horizontalValueMap = new HashMap();

	private final SpringLayout layout;

	/**
	 * anchor for scatter point
	 */
	Map locationMap = new HashMap();

	/**
	 * Holds the plot, both axis bars and the color legend; createSnapshot paints only this panel,
	 * leaving out the toolbar and the control panel.
	 */
	final JPanel mainPanel;
	
	final PlotPanel plotPanel;

	private final AxisBar verticalAxisBar;

	final Map verticalValueMap = new HashMap();

	/**
	 * Coordinate mapper between a model value, a Axis value and a pixel
	 * position
	 */
	private final ScatterPanelCoordinate scatterPanelCoordinate;

	/**
	 * updateColorView reads its numerical or categorical choice, its color range and its selected
	 * parameter.
	 */
	final ColorByParameterWindow colorByParameterWindow;

	/**
	 * Taken from the selection model in selectionChanged and reset to 0 when the selection is
	 * cleared.
	 */
	float correlation;

	/**
	 * extent of data value
	 */
	private Range verticalRange;

	/**
	 * extent of data value
	 */
	private Range horizontalRange;

	/**
	 * Lower bound used instead of the data minimum when a log axis applies the data range, since
	 * the range may include values at or below zero.
	 */
	private float verticalPositiveMin;

	private float horizontalPositiveMin;

	/**
	 * data model from {@link ICorrelatioinSelectionListener}
	 */
	ICorrelationSelectionModel selectionModel;

	static final Color GRID_COLOR;

	static final Color AXIS_COLOR;

	final Color SELECTED_COLOR = (Color) UIManager.get("Table.selectionBackground");

	/*
	 * Used while selecting points with drag
	 */

	private static final Color SELECTION_FILL_COLOR;

	private static final Color SELECTION_OUTLINE_COLOR;

	/**
	 * Committed selection
	 */
	Set selectedSampleGroupSet = new HashSet();

	/**
	 * Selection in progress
	 */
	Set temporarySelectedSampleGroupSet = new HashSet();

	/**
	 * Drag rectangle in this panel's coordinates; paint draws it once and sets it back to null,
	 * and selectInBounds converts it to plotPanel coordinates before testing anchors.
	 */
	Rectangle selectionBounds;

	/**
	 * A flag used to indicates that the event that caused a state change is
	 * within this component. This allows components to selectively ignore
	 * events that originated locally as opposed to remotely.
	 */
	public boolean mySelection;

	/**
	 * Kept so dispose can remove the same instance from the shared selection model.
	 */
	private SampleGroupSelectionListener sampleGroupSelectionListener;

	static {
		NUMBER_FORMAT = new DecimalFormat("###,###.###");

		FRACTION_FORMAT = new DecimalFormat("###,###.###");
		FRACTION_FORMAT.setMinimumFractionDigits(3);

		GRID_COLOR = new Color(115, 115, 115);
		AXIS_COLOR = new Color(168, 168, 168);

		// Fill and outline share one hue, with alpha 100 against 200, so the outline stays more
		// visible than the translucent fill.
		SELECTION_FILL_COLOR = new Color(240, 30, 220, 100);
		SELECTION_OUTLINE_COLOR = new Color(240, 30, 220, 200);
	}

	public CorrelationScatterPlotPanel(final String configPrefix,
			final PropertiesConfiguration config) {
		super();

		// These must be set before createAxisModel reads them further down.
		this.configPrefix = configPrefix;
		this.config = config;

		/*
		 * Default settings
		 */
		this.setOpaque(true);
		this.setBackground(Color.WHITE);

		setLayout(new BorderLayout());

		/*
		 * ToolBar
		 */
		add(createToolBar(), BorderLayout.NORTH);

		layout = new SpringLayout();
		mainPanel = new JPanel(layout);
		add(mainPanel, BorderLayout.CENTER);
		mainPanel.setOpaque(true);
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

		// Built before the layout constraints refer to it and before updateColorView switches its
		// cards.
		colorViewPanel = createColorViewPanel();

		plotPanel = new PlotPanel(this);

		/**
		 * Default Model
		 */
		SignalAxisModel horizontalModel = createAxisModel(true);
		SignalAxisModel verticalModel = createAxisModel(false);

		/**
		 * mind this panel is created first
		 */
		this.scatterPanelCoordinate = new ScatterPanelCoordinate(this,
				horizontalModel, verticalModel, horizontalValueMap,
				verticalValueMap);

		// The axis bars receive the same model objects as the coordinate mapper;
		// setHorizontalModel and setVerticalModel later replace both together.
		horizontalAxisBar = new AxisBar(horizontalModel, SwingConstants.HORIZONTAL);
		horizontalAxisBar.setOpaque(false);
		verticalAxisBar = new AxisBar(verticalModel, SwingConstants.VERTICAL);
		verticalAxisBar.setOpaque(false);

		/* 
		 * Add them to panel
		 */
		mainPanel.add(colorViewPanel);
		mainPanel.add(plotPanel);
		mainPanel.add(horizontalAxisBar);
		mainPanel.add(verticalAxisBar);

		/*
		 * Side panel for information and UI decorations
		 */
		this.controlPanel = new ControlPanel(this);

		/*
		 * Estimate preferred size call at here
		 */
		this.controlPanel.setPreferredSize(new Dimension(160, this.controlPanel
				.getHeight()));
		// BorderLayout.EAST uses only the preferred width of 160 and stretches the height, so the
		// height read from getHeight before any layout, which is 0, has no effect.
		add(this.controlPanel, BorderLayout.EAST);

		/*
		 * initial parameters
		 */
		horizontalAxisBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		horizontalAxisBar
				.setToolTipText("Double-click to change horizontal axis settings.");
		horizontalAxisBar.setBackground(Color.WHITE);
		verticalAxisBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		verticalAxisBar
				.setToolTipText("Double-click to change vertical axis settings.");
		verticalAxisBar.setBackground(Color.WHITE);

		// While the constructor runs, this panel has no parent, so the window ancestor is null and
		// the cast passes null.
		this.colorByParameterWindow = new ColorByParameterWindow((JFrame) SwingUtilities
				.getWindowAncestor(this), null);

		addListeners();
		// The dataset is still null here, so this call only hands null to the color window.
		updateColorView();

	}

	private JPanel createColorViewPanel() {

		final JPanel panel = new JPanel();
		colorViewPanelCardLayout = new CardLayout();
		panel.setLayout(colorViewPanelCardLayout);
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		panel.setToolTipText("Double-click to change color settings.");
		panel.setOpaque(false);

		colorBarPanel = new JPanel();
		colorBarPanel.setLayout(new BorderLayout());
		panel.add(colorBarPanel, CARD_NAMES[0]);
		colorBarPanel.setOpaque(false);

		final ScaleType scaleType = ScaleType.LINEAR;
		// Default legend runs from white at 0 to black at 100, anchored gray at 50 on a linear
		// scale, until a numerical color choice replaces the values.
		colorRange = new RGBColorRange(0f, Color.white, 100f, Color.black,
				scaleType, 50f, Color.gray);

		colorBar = new ColorBar(colorRange);
		colorBarPanel.add(colorBar, BorderLayout.CENTER);
		colorBar.setPreferredSize(new Dimension(50, 25));

		// Three pixels of padding on the top, left and bottom, and none on the right.
		colorBarPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));

		categoricalColorPanel = new CategoricalColorPanel(true);
		categoricalColorPanel.setOpaque(false);
		panel.add(categoricalColorPanel, CARD_NAMES[1]);

		return panel;
	}

	final Image createSnapshot() {

		// The image is the size of mainPanel; the graphics object is disposed in finally even if
		// painting throws.
		final Image snapshot = this.createImage(
				this.mainPanel.getWidth(),
				this.mainPanel.getHeight());

		final Graphics snapshotGraphics = snapshot.getGraphics();
		try {
			this.mainPanel.paint(snapshotGraphics);
		} finally {
			snapshotGraphics.dispose();
		}
		return snapshot;
	}

	final SignalAxisModel getHorizontalModel() {
		return scatterPanelCoordinate.getHorizontalModel();
	}

	final SignalAxisModel getVerticalModel() {
		return scatterPanelCoordinate.getVerticalModel();
	}

	/**
	 * Add listeners that affect the scatter panel.
	 */
	private void addListeners() {
		LOGGER.finer("in");

		// One listener instance serves both axis bars.
		AxisBarMouseListener abml = new AxisBarMouseListener(this);
		horizontalAxisBar.addMouseListener(abml);
		verticalAxisBar.addMouseListener(abml);

		ColorViewMouseListener cvml = new ColorViewMouseListener(this);
		colorViewPanel.addMouseListener(cvml);

		PlotMouseListener scatterMouseListener = new PlotMouseListener(this);
		// Attached to this outer panel rather than to plotPanel, so mouse points arrive in this
		// panel's coordinates; this is why selectAtPoint and selectInBounds convert them to
		// plotPanel's.
		addMouseListener(scatterMouseListener);
		addMouseMotionListener(scatterMouseListener);

		addComponentListener(new ComponentResizeListener(this));

		sampleGroupSelectionListener = new SampleGroupSelectionHandler(this);
		// Registers with a shared singleton, so dispose must remove it again.
		SampleGroupSelectionModel.INSTANCE
				.addListener(sampleGroupSelectionListener);

	}

	/**
	 * Shows the numerical card with the window's color range, or the categorical card with the
	 * values of its selected parameter. With no selected parameter it returns, and the card shown
	 * before stays visible.
	 */
	final void updateColorView() {
		if (colorByParameterWindow == null) {
			LOGGER.warning("Color by Parameter window is null");
			return;
		}

		// Passed before the null check so the window also receives a cleared dataset.
		colorByParameterWindow.setDataset(dataset);
		if (dataset == null) {
			LOGGER.fine("insufficient parameters dataset=" + dataset);
			return;
		}

		if (colorByParameterWindow.isNumerical()) {
			copyColorRange(colorByParameterWindow.getColorRange());
			colorBar.setModel(colorRange);
			colorViewPanelCardLayout.show(colorViewPanel, CARD_NAMES[0]);
			LOGGER.fine("colorRange=" + colorRange);
		} else {
			if (colorByParameterWindow.getSelectedParameter() == null) {
				return;
			}

			final IParameterValue[] values = colorByParameterWindow
					.getSelectedParameter().getValues();
			categoricalColorPanel.setCategoricalParameterValues(values);

			colorViewPanelCardLayout.show(colorViewPanel, CARD_NAMES[1]);
		}
	}

	/**
	 * Copies the lower, upper and anchor colors and values into the existing colorRange, keeping
	 * the object colorBar holds.
	 */
	private void copyColorRange(final RGBColorRange nextRange) {
		colorRange.setLowerColor(nextRange.getLowerColor());
		colorRange.setLowerValue(nextRange.getLowerValue());
		colorRange.setUpperColor(nextRange.getUpperColor());
		colorRange.setUpperValue(nextRange.getUpperValue());
		colorRange.setAnchorColor(nextRange.getAnchorColor());
		colorRange.setAnchorValue(nextRange.getAnchorValue());
	}

	/**
	 * Rebuilds the constraints from the current axis insets before every layout pass, so inset
	 * changes take effect on the next layout.
	 */
	@Override
	public void doLayout() {
		updateLayoutConstraints();
		super.doLayout();
	}

	/**
	 * Reapplies the stored data range to the new model, installs it in the mapper and the axis
	 * bar, fires "horizontalAxisModel" with the old and new models, then recomputes the points.
	 * When the model uses its minimum, setHorizontalRange must have run first, because applyRange
	 * reads horizontalRange.
	 */
	final void setHorizontalModel(final SignalAxisModel model) {
		final SignalAxisModel oldModel = this.scatterPanelCoordinate
				.getHorizontalModel();
		applyRange(model, horizontalRange, horizontalPositiveMin);
		this.scatterPanelCoordinate.setHorizontalModel(model);
		horizontalAxisBar.setModel(model);

		this.firePropertyChange("horizontalAxisModel", oldModel, model);
		refreshPlot();
	}

	final void setVerticalModel(final SignalAxisModel model) {
		final SignalAxisModel oldModel = getVerticalModel();
		applyRange(model, verticalRange, verticalPositiveMin);
		this.scatterPanelCoordinate.setVerticalModel(model);
		verticalAxisBar.setModel(model);

		this.firePropertyChange("verticalAxisModel", oldModel, model);
		refreshPlot();
	}

	/**
	 * Only models with minUsed receive the data extent. A log model takes positiveMin as its lower
	 * bound because a log scale needs a positive start: for a range of -2..10 with positiveMin
	 * 0.5, a log model gets 0.5..10 and a linear model gets -2..10.
	 */
	void applyRange(final SignalAxisModel model, final Range range,
			final float positiveMin) {
		if (model.isMinUsed()) {
			if (model.isLog()) {
				model.setMinMax(new FloatRange(positiveMin, range.getMaximumFloat()));
			} else {
				model.setMinMax(new FloatRange(range.getMinimumFloat(), range
						.getMaximumFloat()));
			}
		}
	}

	/**
	 * The vertical bar runs from the top down to the horizontal bar, extended by its bottom inset,
	 * and the plot sits between the vertical bar and the legend, starting below the top inset. The
	 * horizontal bar spans the bottom, and the legend keeps 5 pixels from the right edge while
	 * matching the plot's bottom.
	 */
	private void updateLayoutConstraints() {
		final Insets horizontalMargin = horizontalAxisBar.getAxisInsets();
		final Insets verticalMargin = verticalAxisBar.getAxisInsets();

		// Discards each component's previous constraints so only the ones set below apply.
		layout.removeLayoutComponent(colorViewPanel);
		layout.removeLayoutComponent(plotPanel);
		layout.removeLayoutComponent(horizontalAxisBar);
		layout.removeLayoutComponent(verticalAxisBar);

		layout.putConstraint(SpringLayout.NORTH, verticalAxisBar, 0,
				SpringLayout.NORTH, mainPanel);
		layout.putConstraint(SpringLayout.WEST, verticalAxisBar, 0,
				SpringLayout.WEST, mainPanel);
		layout.putConstraint(SpringLayout.SOUTH, verticalAxisBar,
				verticalMargin.bottom, SpringLayout.NORTH, horizontalAxisBar);

		layout.putConstraint(SpringLayout.NORTH, plotPanel,
				verticalMargin.top, SpringLayout.NORTH, mainPanel);
		layout.putConstraint(SpringLayout.WEST, plotPanel, 0,
				SpringLayout.EAST, verticalAxisBar);
		layout.putConstraint(SpringLayout.SOUTH, plotPanel, 0,
				SpringLayout.NORTH, horizontalAxisBar);
		layout.putConstraint(SpringLayout.EAST, plotPanel, 0,
				SpringLayout.WEST, colorViewPanel);

		layout.putConstraint(SpringLayout.SOUTH, horizontalAxisBar, 0,
				SpringLayout.SOUTH, mainPanel);
		// Starts the horizontal bar left of the plot by its own left inset, so its axis line
		// begins at the plot's left edge. With a left inset of 20, the bar begins 20 pixels left
		// of the vertical bar's east edge; its right end likewise extends past the plot by the
		// right inset.
		layout.putConstraint(SpringLayout.WEST, horizontalAxisBar,
				-horizontalMargin.left, SpringLayout.EAST, verticalAxisBar);
		layout.putConstraint(SpringLayout.EAST, horizontalAxisBar,
				horizontalMargin.right, SpringLayout.WEST, colorViewPanel);

		layout.putConstraint(SpringLayout.EAST, colorViewPanel, -5,
				SpringLayout.EAST, mainPanel);
		layout.putConstraint(SpringLayout.NORTH, colorViewPanel,
				verticalMargin.top, SpringLayout.NORTH, verticalAxisBar);
		layout.putConstraint(SpringLayout.SOUTH, colorViewPanel, 0,
				SpringLayout.NORTH, horizontalAxisBar);
	}

	/**
	 * Reads keys under "<configPrefix>.horizontalAxisModel" or "<configPrefix>.verticalAxisModel".
	 * The "log" key picks the active scale, defaulting to linear. The "log" and "linear" sections
	 * give minUsed and maxUsed, both defaulting to true, plus optional scopeMin and scopeMax. Both
	 * models are built and kept, and useLog chooses the active one.
	 */
	private SignalAxisModel createAxisModel(final boolean isHorizontal) {
		final String prefix = String.format("%1$s.%2$sAxisModel", configPrefix,
				isHorizontal ? "horizontal" : "vertical");

		final Configuration configuration = config.subset(prefix);

		final boolean useLog = configuration.getBoolean(LOG_KEY, false);
		LogAxisModel logModel = null;
		LinearAxisModel linearModel = null;
		FloatRange range = null;
		boolean minUsed = false; 
		boolean maxUsed = false; 
		boolean minorTicksEnabled = true;
		float scopeMin = Float.NaN;
		float scopeMax = Float.NaN;

		// Each pass resets the shared locals, so nothing carries over from the log section into
		// the linear one.
		for (String model : new String[] { LOG_KEY, LINEAR_KEY }
		) {
			final Configuration section = configuration.subset(model);

			maxUsed = section.getBoolean("maxUsed", true);
			minUsed = section.getBoolean("minUsed", true);
			minorTicksEnabled = true;
			// Placeholder extent, used until applyRange sets the data range.
			range = new FloatRange(-1f, 1f);
			scopeMin = section.getFloat("scopeMin", Float.NaN);
			scopeMax = section.getFloat("scopeMax", Float.NaN);

			if (LOG_KEY.equals(model)) {
				final LogAxisModel.Builder builder = new LogAxisModel.Builder(
						range).minUsed(minUsed).maxUsed(maxUsed).minorTicksEnabled(
						minorTicksEnabled);

				// A scope is applied only when both bounds are present; a single bound is ignored.
				if (!Float.isNaN(scopeMin) && !Float.isNaN(scopeMax)) {
					builder.scope(new FloatRange(scopeMin, scopeMax));
				}

				logModel = builder.build();

			} else {

				final LinearAxisModel.Builder builder = new LinearAxisModel.Builder(
						range).maxUsed(maxUsed).minUsed(minUsed).minorTicksEnabled(
						minorTicksEnabled);

				if (!Float.isNaN(scopeMin) && !Float.isNaN(scopeMax)) {
					builder.scope(new FloatRange(scopeMin, scopeMax));
				}

				linearModel = builder.build();

			}
		}
		// The title stays empty until selectionChanged sets the axis labels.
		return new SignalAxisModel(linearModel, logModel, useLog, "");
	}

	/**
	 * Writes the same keys that createAxisModel reads, through subsets that write into config,
	 * then saves the whole file. If saving throws a ConfigurationException, the changed settings
	 * remain only in memory.
	 */
	final void saveAxisModel(final SignalAxisModel model,
			final boolean isHorizontal) {
		final String prefix = String.format("%1$s.%2$sAxisModel", configPrefix,
				isHorizontal ? "horizontal" : "vertical");

		final Configuration configuration = config.subset(prefix);
		configuration.setProperty(LOG_KEY, model.isLog());

		AxisModel axis = null;

		for (String key : new String[] { LOG_KEY, LINEAR_KEY }
		) {
			if (LOG_KEY.equals(key)) {
				axis = model.getLogModel();
			} else {
				axis = model.getLinearModel();
			}
			final Configuration section = configuration.subset(key);
			section.setProperty("maxUsed", axis.isMaxUsed());
			section.setProperty("minUsed", axis.isMinUsed());
			section.setProperty("scopeMin", axis.getScopeMin());
			section.setProperty("scopeMax", axis.getScopeMax());
		}

		// Store comment
		final PropertiesConfigurationLayout layout = config.getLayout();
		// Puts a comment and one blank line before the "<prefix>.log" key in the saved file,
		// marking where this axis's settings begin.
		layout.setComment(prefix + "." + LOG_KEY, prefix + " axis settings");
		layout.setBlancLinesBefore(prefix + "." + LOG_KEY, 1);

		try {
			config.save();
		} catch (ConfigurationException e1) {
			// Save failures are ignored.
		}
	}

	/**
	 * Recomputes the scatter points and repaints the plot.
	 */
	final void refreshPlot() {
		// Returns while the mapper or the plot panel is not yet assigned.
		if (scatterPanelCoordinate == null) {
			return;
		}

		if (plotPanel == null) {
			return;
		}

		plotPanel.updateScatterPoints();
		plotPanel.repaint();
	}

	public void setArrowMode(final boolean enabled) {
		plotPanel.setArrowMode(enabled);
	}

	/**
	 * Keep the dataset and the sample groups to draw, and clear the selection.
	 * 
	 * @param dataset
	 *            {@link IDataset} to draw
	 * @param sampleGroups
	 *            sample groups drawn as scatter points
	 */
	public void setDatasetAndSampleGroups(IDataset dataset,
			ISampleGroup[] sampleGroups) {
		// sampleGroups must not be null, because Arrays.asList would throw. Both selection sets
		// are emptied without notifying the shared selection model, and the points are not
		// recomputed here.
		this.dataset = dataset;
		this.sampleGroupList = Arrays.asList(sampleGroups);
		this.selectedSampleGroupSet.clear();
		this.temporarySelectedSampleGroupSet.clear();

		updateColorView();

	}

	/**
	 * Callback from {@link ICorrelatioinSelectionListener#selectionChanged(ICorrelationSelectionModel)}
	 */
	@Override
	public void selectionChanged(ICorrelationSelectionModel model) {

		// Stored before the null test, so a null model also replaces the previous one; the plot is
		// recomputed in both branches.
		this.selectionModel = model;

		if (selectionModel != null) {

			verticalAxisBar.getModel().setTitle(model.getVerticalLabel());
			horizontalAxisBar.getModel().setTitle(model.getHorizontalLabel());

			correlation = model.getCorrelation();
			controlPanel.repaint();

			scatterPanelCoordinate.updateFromSelection();

		} else {

			verticalAxisBar.getModel().setTitle("");
			horizontalAxisBar.getModel().setTitle("");
			correlation = 0f;
			scatterPanelCoordinate.clearSelection();
		}

		plotPanel.updateScatterPoints();
		plotPanel.repaint();
	}

	private JToolBar createToolBar() {

		final JToolBar toolBar = ToolBarFactory.createToolBar("segmentedTextured");
		toolBar.setFloatable(false);

		Insets buttonMargin = new Insets(0, 0, 0, 0);
		// On Windows the buttons get 2- and 4-pixel margins; elsewhere the margins are zero.
		if (SystemUtils.IS_OS_WINDOWS) {
			buttonMargin = new Insets(2, 4, 2, 4);
		}

		JButton button = new JButton(new ToolBarAction(this));
		// Marks the two buttons as the ends of one segmented group for look-and-feels that read
		// this client property.
		button.putClientProperty("JButton.segmentPosition", "first");
		button.setHideActionText(true);
		button.setMargin(buttonMargin);
		toolBar.add(button);

		JToggleButton arrowButton = new JToggleButton(new ArrowModeAction(this));
		arrowButton.setDisabledIcon(UIManager.getIcon("subio.arrowDisabledIcon"));
		arrowButton.putClientProperty("JButton.segmentPosition", "last");
		arrowButton.setHideActionText(true);
		arrowButton.setMargin(buttonMargin);
		toolBar.add(arrowButton);

		return toolBar;
	}

	/**
	 * Set data range
	 * 
	 * @param range
	 *            extent of horizontal data values
	 * @param positiveMin
	 *            minimum value used by Logarithmic axis
	 */
	public void setHorizontalRange(final Range range, float positiveMin) {
		// Stored so a later setHorizontalModel can apply it again to a replacement model, and
		// applied now to the current one.
		this.horizontalRange = range;
		this.horizontalPositiveMin = positiveMin;

		this.scatterPanelCoordinate.applyRange(getHorizontalModel(), range,
				positiveMin);
	}

	/**
	 * Set data range
	 * 
	 * @param range
	 *            extent of vertical data values
	 * @param positiveMin
	 *            minimum value used by Logarithmic axis
	 */
	public void setVerticalRange(final Range range, float positiveMin) {
		this.verticalRange = range;
		this.verticalPositiveMin = positiveMin;

		this.scatterPanelCoordinate.applyRange(getVerticalModel(), range,
				positiveMin);
	}

	/**
	 * Mouse position check for selection condition.
	 * 
	 * @param anchor
	 *            of a scatter point
	 * @param point
	 *            Mouse pointer position
	 */
	private boolean isPointInside(final Point2D.Float anchor, final Point point) {

		// The hit area is a circle of diameter 12 centred on the anchor: for anchor (100, 50),
		// point (104, 53) lies 5 pixels away and hits, while (105, 55) lies about 7.1 away and
		// misses.
		return new Ellipse2D.Float(anchor.x - 6, anchor.y - 6, 12, 12)
				.contains(point);
	}

	/**
	 * Replaces the committed set with the temporary one and publishes the IDs of every committed
	 * group; an empty temporary set publishes an empty ID set.
	 */
	final void commitSelection() {

		selectedSampleGroupSet.clear();
		if (temporarySelectedSampleGroupSet != null) {
			selectedSampleGroupSet.addAll(temporarySelectedSampleGroupSet);
		}

		final Set ids = new HashSet();
		for (Iterator i = selectedSampleGroupSet.iterator(); i.hasNext();) {
			final ISampleGroup group = (ISampleGroup) i.next();
			ids.add(group.getID());
		}
		SampleGroupSelectionModel.INSTANCE.select(ids);
	}

	/**
	 * Starts from the committed set. ADD and REPLACE add every hit, INVERT toggles each hit, and
	 * any other mode leaves the committed set as it is. With committed {A, B} and hits {B, C}, ADD
	 * gives {A, B, C} and INVERT gives {A, C}; REPLACE gives {B, C} because the callers clear the
	 * committed set first.
	 */
	private void updateTemporarySelection(final SelectionMode selectionMode,
			Set intersects) {
		temporarySelectedSampleGroupSet.clear();
		temporarySelectedSampleGroupSet.addAll(selectedSampleGroupSet);

		if (selectionMode == SelectionMode.ADD
				|| selectionMode == SelectionMode.REPLACE) {
			temporarySelectedSampleGroupSet.addAll(intersects);

		} else if (selectionMode == SelectionMode.INVERT) {

			for (Iterator j = intersects.iterator(); j.hasNext();) {
				final ISampleGroup sampleGroup = (ISampleGroup) j.next();

				if (temporarySelectedSampleGroupSet.contains(sampleGroup)) {
					temporarySelectedSampleGroupSet.remove(sampleGroup);
				} else {
					temporarySelectedSampleGroupSet.add(sampleGroup);
				}
			}
		}
	}

	/**
	 * Select samples clicked on the mouse
	 * 
	 * @param point
	 * @param selectionMode
	 */
	final void selectAtPoint(final Point point,
			final SelectionMode selectionMode) {
		// Returns without touching the selection when the panel is not showing or no point is
		// given.
		if (!isShowing()) {
			return;
		}

		if (point == null) {
			return;
		}

		// REPLACE clears the committed set at once, before any commit, so it is emptied even when
		// nothing is hit.
		if (selectionMode == SelectionMode.REPLACE) {
			selectedSampleGroupSet.clear();
		}

		Set sampleGroupIntersects = new HashSet();
		// Converts from this panel's coordinates into plotPanel's, where the anchors in
		// locationMap are held; every overlapping point within the hit area is collected.
		final Point newPoint = SwingUtilities.convertPoint(this, point,
				plotPanel);
		for (Iterator i = locationMap.entrySet().iterator(); i.hasNext();) {
			final Map.Entry entry = (Map.Entry) i.next();

			if (isPointInside((Point2D.Float) entry.getValue(), newPoint)) {
				sampleGroupIntersects.add(entry.getKey());
			}
		}

		updateTemporarySelection(selectionMode, sampleGroupIntersects);

	}

	/**
	 * Select samples in bounds
	 * 
	 * @param selectionMode
	 */
	final void selectInBounds(final SelectionMode selectionMode) {
		if (!isShowing()) {
			return;
		}

		if (selectionMode == SelectionMode.REPLACE) {
			selectedSampleGroupSet.clear();
		}

		Set sampleGroupIntersects = new HashSet();

		// With no drag rectangle, the temporary set is left as it was, even though REPLACE has
		// already cleared the committed set.
		if (selectionBounds != null) {
			Rectangle newBounds = SwingUtilities.convertRectangle(this,
					selectionBounds, plotPanel);

			for (Iterator i = locationMap.entrySet().iterator(); i.hasNext();) {
				final Map.Entry entry = (Map.Entry) i.next();

				// Rectangle.contains counts a point on the right or bottom edge as outside.
				if (newBounds.contains((Point2D) entry.getValue())) {
					sampleGroupIntersects.add(entry.getKey());
				}
			}

			updateTemporarySelection(selectionMode, sampleGroupIntersects);
		}
	}

	@Override
	public void paint(final Graphics g) {

		// Children are painted first so the rectangle is drawn over them.
		super.paint(g);

		if (!isShowing()) {
			return;
		}

		// Draw temporal mouse dragging rectangle
		if (selectionBounds != null) {

			final Graphics2D g2 = (Graphics2D) g;

			g2.setPaint(SELECTION_FILL_COLOR);
			g2.fill(selectionBounds);

			g2.setPaint(SELECTION_OUTLINE_COLOR);
			g2.draw(selectionBounds);

			// Display the selection cursor to show which nodes are selected.
			final Graphics plotGraphics = plotPanel.getGraphics();
			try {
				plotPanel.drawSelection((Graphics2D) plotGraphics,
						temporarySelectedSampleGroupSet);
			} finally {
				if (plotGraphics != null) {
					plotGraphics.dispose();
				}
			}

			// Cleared after drawing, so the rectangle appears only in this paint; it must be set
			// again before the next repaint to stay visible.
			selectionBounds = null;
		}

	}

	@Override
	public void dispose() {
		// Removes the listener so the shared model no longer refers to this panel. After this,
		// locationMap is null, so selectAtPoint and selectInBounds must not be called after
		// dispose.
		if (this.sampleGroupSelectionListener != null) {
			SampleGroupSelectionModel.INSTANCE
					.removeListener(sampleGroupSelectionListener);
		}
		sampleGroupSelectionListener = null;

		if (locationMap != null) {
			locationMap.clear();
		}
		locationMap = null;

		if (horizontalValueMap != null) {
			horizontalValueMap.clear();
		}

		if (verticalValueMap != null) {
			verticalValueMap.clear();
		}

		sampleGroupList = null;

	}

}
