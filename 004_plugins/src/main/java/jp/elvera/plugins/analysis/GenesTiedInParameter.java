/*
 * Builds one window where a measurement list and a data set are dropped, a numerical setup
 * parameter and correlation method are chosen, and Run starts RunAnalysisListener. The
 * correlations go to a histogram. Its values and both threshold properties are routed to
 * ThresholdChangeListener, and applyThresholds filters the last correlator in a FilterWorker.
 * Drops on either label reach RefreshPropertyListener. refresh rebuilds the parameter choices,
 * gates Run, and always turns Select and Save off. Every listener is built with this plugin and
 * shares its package-private fields. dispose cancels any live worker and only hides the frame, so
 * the same window and last results are reused by the next execute.
 */
package jp.elvera.plugins.analysis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import jp.elvera.framework.model.CorrelationsMethod;
import jp.elvera.framework.model.ICorrelationHistogramModel;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISetupParameter;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.DatasetDropLabel;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.MeasurementListDropLabel;
import jp.elvera.framework.ui.chart.CorrelationHistogramPanel;

/**
 * Action plugin that correlates the signals of a measurement list, averaged per sample group of a
 * data set, with the group averages of a numerical setup parameter. The correlations are shown in
 * a histogram whose thresholds pick the tied measurements, which can be selected or saved as a
 * measurement list.
 */
public class GenesTiedInParameter implements IActionPlugin {

	static final Logger logger = Logger.getLogger(GenesTiedInParameter.class.getName());

	public static final String PLUGIN_NAME = "Genes Tied in Parameter";

	private final ImageIcon icon;

	/**
	 * Created once in the constructor; execute shows it and dispose hides it, so state survives
	 * between uses.
	 */
	final JFrame frame;

	MeasurementListDropLabel measurementListSelector;

	DatasetDropLabel datasetSelector;

	/**
	 * Raw combo box whose model refresh casts to DefaultComboBoxModel, so giving it another model
	 * type would make refresh throw ClassCastException.
	 */
	JComboBox parameterComboBox;

	JComboBox methodComboBox;

	JCheckBox log10CheckBox;

	CorrelationHistogramPanel histogramPanel;

	private JButton runButton;

	private JButton selectButton;

	private JButton saveButton;

	/** The last run; null until Run is pressed. */
	TiedGeneCorrelator correlator;

	/**
	 * Null until assigned elsewhere; dispose cancels it only when set.
	 */
	GenesTiedWorker worker;

	/**
	 * applyThresholds cancels the previous worker before storing a new one, so at most one filter
	 * started here is left uncancelled.
	 */
	private FilterWorker filterWorker;

	/**
	 * The whole UI is built eagerly, and buildLayout calls icon.getImage(), so icon must not be
	 * null.
	 */
	public GenesTiedInParameter(final ImageIcon icon) {
		this.icon = icon;
		this.frame = new JFrame(PLUGIN_NAME);
		buildLayout();
	}

	private void buildLayout() {
		frame.setIconImage(icon.getImage());
		// Closing the window does nothing by itself; closing is left to GenesTiedWindowListener.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new GenesTiedWindowListener(this));
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		frame.setContentPane(content);

		JPanel form = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 2, 1, 2);
		measurementListSelector = new MeasurementListDropLabel();
		measurementListSelector.setPlaceholder("Drop a Measurement List.");
		// Width is fixed at 220 pixels while the height stays the label's own preferred height.
		measurementListSelector.setPreferredSize(new Dimension(220, measurementListSelector.getPreferredSize().height));
		datasetSelector = new DatasetDropLabel();
		datasetSelector.setPlaceholder("Drop a DataSet.");
		// Starts empty; refresh fills it from the data set's numerical parameters.
		parameterComboBox = new JComboBox(new DefaultComboBoxModel());
		methodComboBox = new JComboBox(CorrelationsMethod.values());
		log10CheckBox = new JCheckBox("Log10 of parameter values");
		runButton = new JButton("Run");
		runButton.addActionListener(new RunAnalysisListener(this));
		// Each row is a label cell and a field cell; a null label leaves the first cell empty, so
		// the checkbox and Run line up under the fields.
		Component[][] rows = { { new JLabel("Measurement List:"), measurementListSelector },
				{ new JLabel("DataSet:"), datasetSelector }, { new JLabel("Parameter:"), parameterComboBox },
				{ new JLabel("Correlation:"), methodComboBox }, { null, log10CheckBox }, { null, runButton } };
		for (int i = 0; i < rows.length; i++) {
			c.gridy = i;
			c.gridx = 0;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			// Rows without a label skip the first column, but GridBag still places the field in
			// column 1.
			if (rows[i][0] != null) {
				form.add(rows[i][0], c);
			}
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			// Only the first two rows, the drop labels, stretch horizontally; combo boxes,
			// checkbox and Run keep their preferred width.
			c.fill = i < 2 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
			c.weightx = 1;
			form.add(rows[i][1], c);
		}
		content.add(form, BorderLayout.NORTH);

		// The model is built with this plugin and later read back through getModel with a cast, so
		// the panel must keep returning this ThresholdHistogramModel.
		histogramPanel = new CorrelationHistogramPanel(new ThresholdHistogramModel(this), "Correlations",
				"Number of Measurements");
		content.add(histogramPanel, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		// Glue before the buttons pushes Select, Save and Close to the right edge.
		buttons.add(Box.createHorizontalGlue());
		selectButton = new JButton("Select");
		selectButton.addActionListener(new SelectTiedGenesListener(this));
		buttons.add(selectButton);
		saveButton = new JButton("Save...");
		saveButton.addActionListener(new SaveTiedGenesListener(this));
		buttons.add(saveButton);
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new DisposeActionListener(this));
		buttons.add(closeButton);
		content.add(buttons, BorderLayout.SOUTH);

		// One listener instance serves both drop labels and is registered only for their list and
		// data-set properties.
		RefreshPropertyListener refreshListener = new RefreshPropertyListener(this);
		measurementListSelector.addPropertyChangeListener(MeasurementListDropLabel.MEASUREMENTLIST_PROPERTY,
				refreshListener);
		datasetSelector.addPropertyChangeListener(DatasetDropLabel.DATASET_PROPERTY, refreshListener);
		// New correlations and each threshold change filter the correlations again.
		ThresholdChangeListener thresholdListener = new ThresholdChangeListener(this);
		ThresholdHistogramModel histogramModel = (ThresholdHistogramModel) histogramPanel.getModel();
		histogramModel.addPropertyChangeListener(ICorrelationHistogramModel.VALUES_PROPERTY, thresholdListener);
		histogramModel.addPropertyChangeListener(ICorrelationHistogramModel.LOWER_THRESHOLD_PROPERTY, thresholdListener);
		histogramModel.addPropertyChangeListener(ICorrelationHistogramModel.UPPER_THRESHOLD_PROPERTY, thresholdListener);
		// Run at the end with nothing dropped, which disables Run and, through
		// updateDataPersisterState(false), Select and Save.
		refresh();
	}

	/**
	 * Refills the parameter choices with the numerical setup parameters of the data set's series,
	 * and enables Run when a measurement list, a data set and a parameter are set.
	 */
	void refresh() {
		// The choice is remembered before clearing, because removeAllElements drops the selection;
		// it is restored only if the same parameter is offered again.
		Object selected = parameterComboBox.getSelectedItem();
		DefaultComboBoxModel model = (DefaultComboBoxModel) parameterComboBox.getModel();
		model.removeAllElements();
		IDataset dataset = datasetSelector.getDataset();
		// With no data set or no series the model stays empty, which also keeps Run disabled.
		if (dataset != null && dataset.getSeries() != null) {
			for (ISetupParameter parameter : dataset.getSeries().getSetupParameters()) {
				if (parameter.isNumerical()) {
					model.addElement(parameter);
				}
			}
			// getIndexOf matches by equals, so the restored item must be equal to one just added.
			if (selected != null && model.getIndexOf(selected) >= 0) {
				model.setSelectedItem(selected);
			}
		}
		// Run needs a list, a data set and at least one numerical parameter; a data set whose
		// parameters are all non-numerical leaves it disabled.
		runButton.setEnabled(measurementListSelector.getMeasurementList() != null && dataset != null
				&& model.getSize() > 0);
		// Any refresh turns Select and Save off; they stay off until a call with true.
		updateDataPersisterState(false);
	}

	/**
	 * Filters the last correlations by the thresholds in the background.
	 */
	void applyThresholds(final Float lowerThreshold, final Float upperThreshold) {
		// Before the first Run there are no correlations, so threshold changes are ignored.
		if (correlator == null) {
			return;
		}
		// cancel(true) may interrupt the earlier filter, so only the latest thresholds produce a
		// result.
		if (filterWorker != null) {
			filterWorker.cancel(true);
		}
		FrameworkComponentUtilities.showMouseInterceptor(frame);
		// The worker gets the correlator current at this moment; a later Run that replaces the
		// field does not change this worker's input.
		filterWorker = new FilterWorker(this, correlator, lowerThreshold, upperThreshold);
		filterWorker.execute();
	}

	/**
	 * Enables Select and Save when tied measurements exist.
	 */
	void updateDataPersisterState(final boolean enabled) {
		// Select and Save are always switched together.
		selectButton.setEnabled(enabled);
		saveButton.setEnabled(enabled);
	}

	@Override
	public void execute(final Object input) {
		// Packed and centred on screen on every call, so a reopened window returns to the middle.
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Stops a running analysis and hides the window.
	 */
	@Override
	public void dispose() {
		// Either worker may never have been created, hence the null checks.
		if (worker != null) {
			worker.cancel(true);
		}
		if (filterWorker != null) {
			filterWorker.cancel(true);
		}
		// Hides rather than disposes the frame, so the frame and the last correlator remain for
		// the next execute.
		frame.setVisible(false);
	}

	@Override
	public Component getComponent() {
		// Null, since the plugin shows its own frame and supplies no embedded component.
		return null;
	}

	@Override
	public String getLabel() {
		return PLUGIN_NAME;
	}

	@Override
	public Icon getLabelIcon() {
		return icon;
	}

	@Override
	public IPreference getPreference() {
		return null;
	}

	@Override
	public String getID() {
		// The ID is the fully qualified class name, so moving or renaming the class changes it.
		return getClass().getName();
	}
}
