/*
 * Builds a toolbar of toggle buttons, each paired with a chart panel, and swaps the chart of the
 * selected button into one shared white container that callers place via getViewContainer. The
 * pairs sit in an insertion-ordered map keyed by view-visibility property names. Listeners on the
 * series manager, the biological table manager, the region manager, the chromosome selection model
 * and the view visibility model enable, disable, show or hide pairs. When the current chart can no
 * longer be shown, they fall back to the first visible, enabled chart or to an empty placeholder.
 * After every chart swap, selection change and container resize, the enablement of the dependent
 * actions (region stepping, arrow, Venn diagram, measurement list, PNG export) is recomputed.
 */
package jp.elvera.ui.analysis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.event.ChromSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IRegionManager;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.framework.ui.chart.IChartPanel;
import jp.elvera.ui.analysis.chart.LineGraphPanel;
import jp.elvera.ui.analysis.chart.ScatterPlotOfMeasurementsPanel;
import jp.elvera.ui.analysis.chart.ScatterPlotOfSamplesPanel;
import jp.elvera.ui.analysis.chart.genomebrowser.GenomeBrowserPanel;
import jp.elvera.ui.analysis.chart.pathway.PathwayView;
import jp.elvera.ui.analysis.chart.tree.TreeGraphPanel;
import jp.elvera.ui.analysis.chromosome.ChromosomeTabPanel;
import jp.elvera.ui.analysis.windows.VennDiagramWindow;
import jp.elvera.ui.component.IconFrame;
import jp.elvera.ui.component.SaveMeasurementListAction;

import org.apache.commons.lang.SystemUtils;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.PropertyStateEvent;

public class AnalysisGraphToolBar extends JToolBar {

	/**
	 * Used only by the image-save error handlers.
	 */
	private static final Logger LOGGER = Logger.getLogger(AnalysisGraphToolBar.class.getName());

	/**
	 * Keys are the view-visibility property names. Insertion order equals toolbar order, and
	 * selectPremierChart walks the map in that order, so the line graph is preferred over every
	 * later view.
	 */
	private final Map<String, ButtonChartPair> buttonChartMap = new LinkedHashMap<>();
	private final Action rewardRegionAction = new RewardRegionAction();
	private final Action forwardRegionAction = new ForwardRegionAction();
	private final Action toggleArrowAction = new ToggleArrowAction();
	private final Action showVennDiagramWindowAction = new ShowVennDiagramWindowAction();
	private final Action showSaveMeasurementListWindowAction = new ShowSaveMeasurementListWindowAction();
	private final Action showSaveGraphImageWindowAction = new ShowSaveGraphImageWindowAction();

	/**
	 * After the first swap it holds exactly one child, the chart currently shown; the image-save
	 * action reads that child back as an IChartPanel.
	 */
	private final JPanel viewContainer;
	/**
	 * Kept in a field because the arrow action, the component map and its button pair all need
	 * this same instance.
	 */
	private final ScatterPlotOfSamplesPanel scatterPlotOfSamplesChartView = new ScatterPlotOfSamplesPanel();
	/**
	 * A single instance, so it can be detached from the previously selected series and attached to
	 * the new one.
	 */
	private final MeasurementSelectionHandler measurementSelectionListener = new MeasurementSelectionHandler();

	public AnalysisGraphToolBar() {
		super();
		// Assigned first because updateShowSaveGraphImageWindowButtonEnablement, called after the
		// buttons are built, reads its size.
		viewContainer = createViewContainer();

		// The group makes the chart toggles mutually exclusive, so only one chart button is
		// selected at a time; the arrow toggle is kept out of it so it can be switched
		// independently.
		ButtonGroup buttonGroup = new ButtonGroup();
		final SubioPlatform subioPlatform = SubioPlatform.getInstance();
		final ComponentMap componentMap = subioPlatform.getComponentMap();
		// Component-map keys are this class name plus a "$"-suffixed label, so other code can find
		// these buttons by name.
		final String prefix = getClass().getName();
		final ViewVisibilityModel viewVisibilityModel = ViewVisibilityModel.INSTANCE;
		final ISeriesManager seriesManager = subioPlatform.getSeriesManager();
		final IBiologicalTableManager biologicalTableManager = subioPlatform.getBiologicalTableManager();

		// Line Graph
		JToggleButton button = createToggleButton("Line Graph", UIManager.getIcon("subio.lineGraphIcon"), UIManager.getIcon("subio.lineGraphDisabledIcon"));
		add(button);
		buttonGroup.add(button);
		componentMap.put(prefix + "$LINE_GRAPH_BUTTON", button);
		buttonChartMap.put("jp.elvera.views.lineGraphViewEnabled",
				new ButtonChartPair(button, new LineGraphPanel(), viewVisibilityModel.isVisible("jp.elvera.views.lineGraphViewEnabled")));

		// Scatter Plot
		button = createToggleButton("Scatter Plot (Measurements)", UIManager.getIcon("subio.scatterPlotIcon"), UIManager.getIcon("subio.scatterPlotDisabledIcon"));
		add(button);
		buttonGroup.add(button);
		buttonChartMap.put("jp.elvera.views.scatterPlotOfMeasurementsViewEnabled",
				new ButtonChartPair(button, new ScatterPlotOfMeasurementsPanel(), viewVisibilityModel.isVisible("jp.elvera.views.scatterPlotOfMeasurementsViewEnabled")));

		// Tree Graph
		button = createToggleButton("Tree", UIManager.getIcon("subio.treeViewIcon"), UIManager.getIcon("subio.treeViewDisabledIcon"));
		button.setEnabled(false);
		button.setName("jp.elvera.views.treeViewEnabled");
		add(button);
		buttonGroup.add(button);
		componentMap.put(prefix + "$TREE_GRAPH_BUTTON", button);
		final ButtonChartPair treeTreeGraphPair = new ButtonChartPair(button, new TreeGraphPanel(), viewVisibilityModel.isVisible("jp.elvera.views.treeViewEnabled"));
		buttonChartMap.put("jp.elvera.views.treeViewEnabled", treeTreeGraphPair);
		treeTreeGraphPair.setEnabled(!seriesManager.isSelectionEmpty());

		// Pathway View
		button = createToggleButton("Pathway View", UIManager.getIcon("subio.pathwayViewIcon"), UIManager.getIcon("subio.pathwayViewDisabledIcon"));
		button.setEnabled(false);
		add(button);
		buttonGroup.add(button);
		componentMap.put(prefix + "$PATHWAY_VIEW_BUTTON", button);
		final ButtonChartPair pathwayViewPair = new ButtonChartPair(button, new PathwayView(), viewVisibilityModel.isVisible("jp.elvera.views.pathwayViewEnabled"));
		buttonChartMap.put("jp.elvera.views.pathwayViewEnabled", pathwayViewPair);
		pathwayViewPair.setEnabled(!seriesManager.isSelectionEmpty());

		// Genome View
		button = createToggleButton("Genome View", UIManager.getIcon("subio.geneViewIcon"), UIManager.getIcon("subio.geneViewDisabledIcon"));
		add(button);
		buttonGroup.add(button);
		// Registered under its class name so other components can reach the same genome browser
		// instance.
		final GenomeBrowserPanel genomeBrowserPanel = new GenomeBrowserPanel();
		componentMap.put(GenomeBrowserPanel.class.getName(), genomeBrowserPanel);
		final ButtonChartPair geneViewPair = new ButtonChartPair(button, genomeBrowserPanel, viewVisibilityModel.isVisible("jp.elvera.views.genomeViewEnabled"));
		buttonChartMap.put("jp.elvera.views.genomeViewEnabled", geneViewPair);
		geneViewPair.setEnabled(!biologicalTableManager.isSelectionEmpty());

		// Region Reward Button
		final JButton rewardRegionButton = createButton(rewardRegionAction, UIManager.getIcon("subio.regionRewardDisabledIcon"));
		add(rewardRegionButton);
		// Sub-buttons are shown and hidden together with the genome view pair.
		geneViewPair.addSubButton(rewardRegionButton);

		// Region Forward Button
		final JButton forwardRegionButton = createButton(forwardRegionAction, UIManager.getIcon("subio.regionForwardDisabledIcon"));
		add(forwardRegionButton);
		geneViewPair.addSubButton(forwardRegionButton);

		// Scatter Plot (Samples)
		button = createToggleButton("Scatter Plot (Samples)", UIManager.getIcon("subio.scatterPlotSamplesIcon"), UIManager.getIcon("subio.scatterPlotSamplesDisabledIcon"));
		add(button);
		buttonGroup.add(button);
		componentMap.put(prefix + "$SCATTER_PLOT_OF_SAMPLES_BUTTON", button);
		componentMap.put(ScatterPlotOfSamplesPanel.class.getName(), scatterPlotOfSamplesChartView);
		final ButtonChartPair scatterPlotOfSamplesPair = new ButtonChartPair(button, scatterPlotOfSamplesChartView, viewVisibilityModel.isVisible("jp.elvera.views.scatterPlotOfSamplesViewEnabled"));
		buttonChartMap.put("jp.elvera.views.scatterPlotOfSamplesViewEnabled", scatterPlotOfSamplesPair);
		// Arrow Button
		button = createToggleButton(toggleArrowAction, UIManager.getIcon("subio.arrowDisabledIcon"));
		add(button);
		scatterPlotOfSamplesPair.addSubButton(button);

		// Venn Diagram
		final JButton vennDiagramButton = createButton(showVennDiagramWindowAction, UIManager.getIcon("subio.vennDiagramDisabledIcon"));
		add(vennDiagramButton);

		// Save Selected Measurements Button
		final JButton saveMeasurementListButton = createButton(showSaveMeasurementListWindowAction, UIManager.getIcon("saveSelectedMeasurementsDisabledIcon"));
		add(saveMeasurementListButton);

		// Save Graph Image Button
		final JButton saveGraphImageButton = createButton(showSaveGraphImageWindowAction, UIManager.getIcon("subio.saveImageDisabledIcon"));
		add(saveGraphImageButton);
		// At construction the container has zero size, so this normally leaves the save-image
		// action disabled until the container is laid out.
		updateShowSaveGraphImageWindowButtonEnablement();

		// Watches the nested path selectedElement.selectedTree on the series manager. A non-null
		// tree enables the tree button and, if the view is visible, shows it; otherwise another
		// chart is chosen.
		BeanProperty.create(String.join(".", "selectedElement", "selectedTree"))
		.addPropertyStateListener(seriesManager, (PropertyStateEvent e) -> {
			final String key = "jp.elvera.views.treeViewEnabled";
			final boolean enabled = (e.getNewValue() != null);
			buttonChartMap.get(key).button.setEnabled(enabled);
			if (enabled && isChartVisible(key)) {
				setSelectedChart(key);
			} else {
				selectPremierChart();
			}
		});

		BeanProperty.create(String.join(".", "selectedElement", "selectedPathway"))
		.addPropertyStateListener(seriesManager, (PropertyStateEvent e) -> {
			final String key = "jp.elvera.views.pathwayViewEnabled";
			final boolean enabled = (e.getNewValue() != null);
			buttonChartMap.get(key).button.setEnabled(enabled);
			if (enabled && isChartVisible(key)) {
				setSelectedChart(key);
			} else {
				selectPremierChart();
			}
		});

		// Runs whenever the selected series changes. The measurement handler is removed before it
		// is added, so selecting the same series again does not stack a second registration.
		BeanProperty.create("selectedElement")
		.addPropertyStateListener(seriesManager, (PropertyStateEvent e) -> {
			final ButtonChartPair $treeTreeGraphPair = buttonChartMap.get("jp.elvera.views.treeViewEnabled");
			final ButtonChartPair $pathwayViewPair = buttonChartMap.get("jp.elvera.views.pathwayViewEnabled");
			final Object series = e.getNewValue();
			final Object oldSeries = e.getOldValue();
			if (oldSeries instanceof ISeries) {
				((ISeries)oldSeries).getMeasurementSelectionModel().removeMeasurementSelectionListener(measurementSelectionListener);
			}
			// Anything that is not a series, including null, disables both the tree and pathway
			// pairs.
			if (series instanceof ISeries) {
				((ISeries)series).getMeasurementSelectionModel().removeMeasurementSelectionListener(measurementSelectionListener);
				((ISeries)series).getMeasurementSelectionModel().addMeasurementSelectionListener(measurementSelectionListener);
			} else {
				$treeTreeGraphPair.setEnabled(false);
				$pathwayViewPair.setEnabled(false);
			}
			updateSaveMeasurementAndVennDiagramButtonsEnablement();
			// Falls back unless both tree and pathway are enabled and visible. For example, with
			// the tree enabled and visible but the pathway disabled, selectPremierChart still
			// runs.
			if (!$treeTreeGraphPair.isEnabled()
					|| !isChartVisible("jp.elvera.views.treeViewEnabled")
					|| !$pathwayViewPair.isEnabled()
					|| !isChartVisible("jp.elvera.views.pathwayViewEnabled")) {
				selectPremierChart();
			}
		});

		// The genome view follows the biological table selection and reads emptiness from the
		// manager that fired the event.
		biologicalTableManager.addPropertyChangeListener("selectedElement", e -> {
			final String key = "jp.elvera.views.genomeViewEnabled";
			final boolean enabled = !((IBiologicalTableManager)e.getSource()).isSelectionEmpty();
			buttonChartMap.get(key).setEnabled(enabled);
			if (enabled && isChartVisible(key)) {
				setSelectedChart(key);
			} else {
				selectPremierChart();
			}
		});

		final IRegionManager regionManager = subioPlatform.getRegionManager();
		// Region stepping depends on both the selected region and the selected chromosome, so a
		// change to either recomputes it.
		BeanProperty.create("selectedRegion").addPropertyStateListener(regionManager, e -> updateRegionRewardForwardButtonsEnablement());
		ChromSelectionModel.INSTANCE.addListener(e -> updateRegionRewardForwardButtonsEnablement());

		// Reacts to views being switched on or off from outside, ignoring keys that have no pair
		// here.
		ViewVisibilityModel.INSTANCE.addListener(e -> {
			final String key = e.getKey();
			final ButtonChartPair pair = buttonChartMap.get(key);
			if (pair == null) return;
			// Computed before pair.setVisible, so it reflects the state before this change. For
			// example, if every view was hidden and the line graph is now enabled, noneIsShown is
			// true and the line graph is selected.
			final boolean noneIsShown = buttonChartMap.values().stream().noneMatch(p -> p.isVisible() && p.isEnabled());
			final boolean visible = e.isVisible();
			pair.setVisible(visible);
			if (visible && pair.isEnabled() && noneIsShown) {
				setSelectedChart(key);
			} else if (!visible && pair.button.isSelected()) {
				selectPremierChart();
			}
			updateShowSaveGraphImageWindowButtonEnablement();
		});
	}

	/**
	 * The resize listener keeps the save-image action tied to the container having a positive
	 * width and height.
	 */
	private JPanel createViewContainer() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.WHITE);
		panel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updateShowSaveGraphImageWindowButtonEnablement();
			}
		});
		return panel;
	}

	/**
	 * Toggle variant backed by an Action; the action provides the icon, tooltip and selection
	 * state.
	 */
	private JToggleButton createToggleButton(final Action action, final Icon disabledIcon) {
		final JToggleButton b = new JToggleButton(action);
		b.setDisabledIcon(disabledIcon);
		decorateButton(b);
		return b;
	}

	/**
	 * Toggle variant for chart buttons, which carry no action; selection is handled by the
	 * ButtonChartPair item listener.
	 */
	private JToggleButton createToggleButton(final String toolTipText, final Icon icon, final Icon disabledIcon) {
		final JToggleButton b = new JToggleButton(icon);
		b.setDisabledIcon(disabledIcon);
		b.setToolTipText(toolTipText);
		decorateButton(b);
		return b;
	}

	private JButton createButton(final Action action, final Icon disabledIcon) {
		final JButton b = new JButton(action);
		b.setDisabledIcon(disabledIcon);
		decorateButton(b);
		return b;
	}

	/**
	 * Applies one look to every toolbar button. Action text is hidden so only the icon shows, and
	 * the button is not focusable, so clicking it does not take keyboard focus.
	 */
	private void decorateButton(final AbstractButton b) {
		b.setHideActionText(true);
		b.putClientProperty("JButton.buttonType", "toolbar");
		b.setBorderPainted(true);
		b.setContentAreaFilled(true);
		b.setFocusable(false);
		b.setFocusPainted(true);
		// Windows gets a small inset around the icon; other systems get none.
		b.setMargin(SystemUtils.IS_OS_WINDOWS ? new Insets(2, 3, 2, 3) : new Insets(0, 0, 0, 0));
		b.setOpaque(true);
		b.setRequestFocusEnabled(false);
		b.setRolloverEnabled(true);
	}

	public JPanel getViewContainer() {
		return viewContainer;
	}

	/**
	 * Unknown keys count as not visible. This checks the pair's visibility flag, not whether its
	 * chart is the one currently displayed.
	 */
	private boolean isChartVisible(final String key) {
		final ButtonChartPair pair = buttonChartMap.get(key);
		return (pair != null && pair.isVisible());
	}

	/**
	 * Chooses the first entry, in toolbar order, that is both visible and enabled. For example,
	 * with the line graph hidden and the measurements scatter plot visible and enabled, the
	 * scatter plot is chosen. If no entry qualifies, a new EmptyView placeholder is installed.
	 */
	public void selectPremierChart() {
		final Map.Entry<String, ButtonChartPair> premier = buttonChartMap.entrySet().stream()
				.filter(e -> {
					final ButtonChartPair pair = e.getValue();
					return (pair.isVisible() && pair.isEnabled());
				})
				.findFirst()
				.orElse(null);
		if (premier != null) {
			setSelectedChart(premier.getKey());
		} else {
			replaceChart(new EmptyView());
		}
	}

	/**
	 * Unknown or hidden keys are ignored. Selecting an unselected button fires the pair's item
	 * listener, which already swaps the chart. If the button was already selected, no item event
	 * fires, and the direct replaceChart call still installs the chart.
	 */
	public void setSelectedChart(final String key) {
		final ButtonChartPair pair = buttonChartMap.get(key);
		if (pair == null || !pair.isVisible()) return;
		pair.button.setSelected(true);
		if (pair.isVisible()) {
			replaceChart(pair.chart);
		} else {
			selectPremierChart();
		}
	}

	/**
	 * Removes every child and then adds the given chart, so the container holds only the new one.
	 * revalidate and repaint are needed for Swing to lay out and draw the changed children.
	 */
	private void replaceChart(final IChartPanel chart) {
		viewContainer.removeAll();
		viewContainer.add((Component) chart);
		viewContainer.revalidate();
		viewContainer.repaint();
		// The arrow action follows the samples scatter view's visibility flag, not whether that
		// chart is the one displayed.
		toggleArrowAction.setEnabled(isChartVisible("jp.elvera.views.scatterPlotOfSamplesViewEnabled"));
		updateRegionRewardForwardButtonsEnablement();
		updateSaveMeasurementAndVennDiagramButtonsEnablement();
	}

	private void updateRegionRewardForwardButtonsEnablement() {
		// Region stepping needs three things: the genome view visible, a selected region and a
		// selected chromosome.
		final boolean enabled = (isChartVisible("jp.elvera.views.genomeViewEnabled"))
				&& (SubioPlatform.getInstance().getRegionManager().getSelectedRegion() != null)
				&& (ChromSelectionModel.INSTANCE.getSelected() != null);
		rewardRegionAction.setEnabled(enabled);
		forwardRegionAction.setEnabled(enabled);
	}

	/**
	 * The Venn diagram needs only a selected series. Saving the measurement list also needs a
	 * non-empty measurement selection, and a null series short-circuits before that selection is
	 * read.
	 */
	private void updateSaveMeasurementAndVennDiagramButtonsEnablement() {
		final SubioPlatform subioPlatform = SubioPlatform.getInstance();
		final ISeriesManager seriesManager = subioPlatform.getSeriesManager();
		final ISeries series = seriesManager.getSelectedElement();
		final boolean enabled = series != null;
		showSaveMeasurementListWindowAction.setEnabled(enabled && !series.getMeasurementSelectionModel().isSelectionEmpty());
		showVennDiagramWindowAction.setEnabled(enabled);
	}

	private void updateShowSaveGraphImageWindowButtonEnablement() {
		// Needs at least one visible pair and a container with positive width and height. For
		// example, before first layout the width is 0, so the action stays disabled.
		showSaveGraphImageWindowAction.setEnabled(buttonChartMap.values().stream().anyMatch(ButtonChartPair::isVisible) && 0 < viewContainer.getWidth() && 0 < viewContainer.getHeight());
	}

	/**
	 * Only measurement selection changes matter here, because they decide whether the measurement
	 * list can be saved.
	 */
	private final class MeasurementSelectionHandler implements MeasurementSelectionListener {
		@Override
		public void selectionChanged(final MeasurementSelectionEvent e) {
			AnalysisGraphToolBar.this.updateSaveMeasurementAndVennDiagramButtonsEnablement();
		}
		@Override
		public void activeChanged(final MeasurementSelectionEvent e) {
			// Do Nothing
		}
	}

	/**
	 * Delegates to the panel registered as "chromosomeTabPanel" in the component map, and does
	 * nothing if no such panel is registered.
	 */
	private final class RewardRegionAction extends AbstractAction {

		public RewardRegionAction() {
			super("Region Reward");
			this.putValue(SHORT_DESCRIPTION, getValue(NAME));
			this.putValue(SMALL_ICON, UIManager.getIcon("subio.regionRewardIcon"));
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final SubioPlatform subioPlatform = SubioPlatform.getInstance();
			final ComponentMap componentMap = subioPlatform.getComponentMap();
			final ChromosomeTabPanel chromosomeTabPanel = (ChromosomeTabPanel)componentMap.get("chromosomeTabPanel");
			if (chromosomeTabPanel != null) {
				chromosomeTabPanel.regionReward();
			}
		}
	}

	/**
	 * Same lookup as the reward action, but calls regionForward.
	 */
	private final class ForwardRegionAction extends AbstractAction {

		public ForwardRegionAction() {
			super("Region Forward");
			this.putValue(SHORT_DESCRIPTION, getValue(NAME));
			this.putValue(SMALL_ICON, UIManager.getIcon("subio.regionForwardIcon"));
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final SubioPlatform subioPlatform = SubioPlatform.getInstance();
			final ComponentMap componentMap = subioPlatform.getComponentMap();
			final ChromosomeTabPanel chromosomeTabPanel = (ChromosomeTabPanel)componentMap.get("chromosomeTabPanel");
			if (chromosomeTabPanel != null) {
				chromosomeTabPanel.regionForward();
			}
		}
	}

	/**
	 * SELECTED_KEY starts FALSE. The toggle button bound to this action updates that key on each
	 * click, so actionPerformed reads the new state.
	 */
	private final class ToggleArrowAction extends AbstractAction {

		public ToggleArrowAction() {
			super("Arrow");
			this.putValue(SELECTED_KEY, Boolean.FALSE);
			this.putValue(SHORT_DESCRIPTION, getValue(NAME));
			this.putValue(SMALL_ICON, UIManager.getIcon("subio.arrowIcon"));
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			scatterPlotOfSamplesChartView.setArrowMode((Boolean)getValue(SELECTED_KEY));
		}
	}

	/**
	 * Shows the shared window from VennDiagramWindow.getInstance, centred on the screen because
	 * the location is set relative to null, and titled with this action's name.
	 */
	private final class ShowVennDiagramWindowAction extends AbstractAction {

		public ShowVennDiagramWindowAction() {
			super("Venn Diagram");
			this.putValue(SHORT_DESCRIPTION, getValue(NAME));
			this.putValue(SMALL_ICON, UIManager.getIcon("subio.vennDiagramIcon"));
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final IconFrame window = VennDiagramWindow.getInstance();
			window.setLocationRelativeTo(null);
			window.setTitle((String)getValue(NAME));
			window.setVisible(true);
		}
	}

	/**
	 * Keeps the inherited save behaviour and swaps only the icon.
	 */
	private final class ShowSaveMeasurementListWindowAction extends SaveMeasurementListAction {

		public ShowSaveMeasurementListWindowAction() {
			super();
			this.putValue(SMALL_ICON, UIManager.getIcon("saveSelectedMeasurementsIcon"));
		}
	}

	private final class ShowSaveGraphImageWindowAction extends AbstractAction {

		public ShowSaveGraphImageWindowAction() {
			super("Save Graph Image");
			this.putValue(SHORT_DESCRIPTION, getValue(NAME));
			this.putValue(SMALL_ICON, UIManager.getIcon("subio.saveImageIcon"));
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// The first dialog opens without a preset directory.
			save(viewContainer, null);
		}

		/**
		 * Does nothing unless the container has a child that is showing. The chooser accepts only
		 * the PNG filter, requires that extension on save and proposes graph.png as the file name.
		 */
		private void save(final Component parent, final File directory) {
			if (0 < viewContainer.getComponentCount() && viewContainer.getComponent(0).isShowing()) {
				final AdvancedFileChooser fileChooser = new AdvancedFileChooser();
				if (directory != null) {
					fileChooser.setCurrentDirectory(directory);
				}
				fileChooser.setAcceptAllFileFilterUsed(false);
				final FileNameExtensionFilter pngFilter = new FileNameExtensionFilter("PNG File(*.png)", "png");
				fileChooser.addChoosableFileFilter(pngFilter);
				fileChooser.setExtensionFilterRequiredOnSaving(pngFilter);
				fileChooser.setSelectedFile(new File("graph.png"));
				final int returnValue = fileChooser.showSaveDialog(parent);
				if (JFileChooser.APPROVE_OPTION == returnValue) {
					final File selectedFile = fileChooser.getSelectedFile();
					try {
						// createNewFile returns false for an existing file without throwing, so
						// only failures such as an unusable path reach the handler.
						selectedFile.createNewFile();
					} catch (final Exception e) {
						JOptionPane.showMessageDialog(
								SwingUtilities.windowForComponent(AnalysisGraphToolBar.this),
								"The file name is not valid.",
								fileChooser.getDialogTitle(),
								JOptionPane.WARNING_MESSAGE
								);
						// Reopens the dialog with the original directory argument, so the user can
						// pick another name; each failure adds one level of recursion.
						save(parent, directory);
						return;
					}
					try {
						// EmptyView returns null here, and ImageIO.write rejects a null image with
						// IllegalArgumentException, which the first handler catches.
						final Image image = ((IChartPanel)viewContainer.getComponent(0)).createChartImage();
						ImageIO.write((RenderedImage)image, "png", selectedFile);
					} catch (final NullPointerException | IllegalArgumentException | FileNotFoundException x) {
						LOGGER.log(Level.WARNING, "Failed to save file: " + selectedFile.getPath(), x);
						JOptionPane.showMessageDialog(
								SwingUtilities.windowForComponent(AnalysisGraphToolBar.this),
								String.join("\"", "The image could not be saved as", selectedFile.getName(), "."),
								"Error",
								JOptionPane.WARNING_MESSAGE
								);
					} catch (final IOException x) {
						LOGGER.log(Level.WARNING, "Failed to save file: " + selectedFile.getPath(), x);
						JOptionPane.showMessageDialog(
								SwingUtilities.windowForComponent(AnalysisGraphToolBar.this),
								String.join("\"", "The image could not be saved as", selectedFile.getName(), "."),
								"Error",
								JOptionPane.WARNING_MESSAGE
								);
					}
				}
			}
		}
	}

	/**
	 * A pair's visibility and enablement are stored only in its toggle button; the chart and any
	 * sub-buttons copy the visibility.
	 */
	private class ButtonChartPair {

		private final JToggleButton button;
		private final IChartPanel chart;
		private final Set<AbstractButton> subButtons = new HashSet<>();

		public ButtonChartPair(final JToggleButton button, final IChartPanel chart, final boolean visible) {
			this.button = button;
			this.chart = chart;
			setVisible(visible);
			// Only SELECTED events act; the DESELECTED event of the button that lost selection is
			// ignored, because the newly selected button's own event performs the swap.
			this.button.addItemListener(e -> {
				if (ItemEvent.SELECTED == e.getStateChange()) {
					if (isVisible()) {
						replaceChart(chart);
					} else {
						selectPremierChart();
					}
				}
			});
		}

		public boolean isVisible() {
			return this.button.isVisible();
		}

		public void setVisible(final boolean visible) {
			this.button.setVisible(visible);
			// Deselection applies only to a button that is not currently selected in its group;
			// ButtonGroup ignores setSelected(false) on its selected button.
			this.button.setSelected(false);
			((Component)chart).setVisible(visible);
			subButtons.forEach(b -> b.setVisible(visible));
		}

		public boolean isEnabled() {
			return this.button.isEnabled();
		}

		public void setEnabled(final boolean enabled) {
			this.button.setEnabled(enabled);
		}

		/**
		 * Reapplies the current visibility so the new sub-button matches its pair at once; the set
		 * ignores a button added twice.
		 */
		public void addSubButton(final AbstractButton b) {
			subButtons.add(b);
			setVisible(isVisible());
		}
	}

	/**
	 * Placeholder shown when no chart is both visible and enabled. It has no image to export, so
	 * createChartImage returns null.
	 */
	private static class EmptyView extends JPanel implements IChartPanel {

		private final JLabel label;
		public EmptyView() {
			super();
			this.setOpaque(true);
			this.setBackground(Color.WHITE);
			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			this.add(Box.createHorizontalGlue());
			label = new JLabel("You can enable views from \"View\" menu.");
			this.add(label);
			label.setForeground(Color.LIGHT_GRAY);
			label.setOpaque(false);
			this.add(Box.createHorizontalGlue());
			this.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// The font scales with the panel width; for example, a width of 460 gives a
					// font size of 20.
					label.setFont(label.getFont().deriveFont(e.getComponent().getWidth() / 23f));
				}
			});
		}

		@Override
		public Image createChartImage() {
			return null;
		}
	}

}
