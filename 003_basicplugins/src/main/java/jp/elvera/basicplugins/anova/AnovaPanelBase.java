package jp.elvera.basicplugins.anova;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.ui.FloatDocument;

/**
 * Base of an ANOVA tab: on the left the sample groups of the dataset to compare (a
 * {@link VariableTablePanel}), the value and threshold to cut the results at, the post-hoc test
 * and the Run button; the subclass adds the result panel as {@link #rightPanel}. A subclass sets
 * the labels and the items of the combo boxes, then calls {@link #initialize()}.
 * <p>
 * Run ({@code RunActionListener}) reads the screen parameters and the checked groups, tests every
 * measurement of the list and stores those below the threshold.
 */
@SuppressWarnings("serial")
public abstract class AnovaPanelBase extends JPanel {

	static final Logger logger = Logger.getLogger(AnovaPanelBase.class.getName());

	/** Title of the sample group table. */
	protected String paramTableLabel;

	/** Label of the post-hoc test combo box. */
	protected String paramTestLabel;

	protected String tabName;

	protected AnovaType[] anovaTypeItems;

	protected ValueType[] valueTypeItems;

	protected TestType[] testTypeItems;

	/** The result panel, added by the subclass. */
	protected JPanel rightPanel;

	JButton runButton;

	private VariableTablePanel variableTablePanel;

	private JComboBox valueTypeComboBox;

	private JComboBox testTypeComboBox;

	private JTextField thresholdField;

	private boolean preview;

	private ISeries series;

	/** ID of the dataset compared. */
	String datasetID;

	IDataset dataset;

	/** The measurement list compared. */
	private IMeasurementList measurementList;

	/** Signals of the series. */
	ISampleSignalMap sampleDataMap;

	/** The measurements tested. */
	List targetMeasurements = new ArrayList();

	/** The checked sample groups, read at Run. */
	List<ISampleGroup> targetSampleGroups = new ArrayList<>();

	/** The value and threshold, read at Run. */
	ValueType valueType;

	float threshold;

	/** Result of the last Run: the IDs below the threshold, and those measurements with their values. */
	List<String> testedMeasurementIDs;

	DefaultMeasurementList selectedMeasurementList;

	protected AnovaPanelBase(String title) {
		setName(title);
		setLayout(new BorderLayout());
		// Run exists before initialize, since the subclass's result panel listens to it.
		runButton = new JButton("Run");
		runButton.setEnabled(false);
		runButton.setToolTipText("Need to check 2 or more sample groups");
	}

	/**
	 * Builds the left side from the labels and items the subclass set.
	 */
	void initialize() {
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		add(leftPanel, BorderLayout.CENTER);

		variableTablePanel = new VariableTablePanel(this, paramTableLabel);
		leftPanel.add(variableTablePanel);

		JPanel valuePanel = new JPanel();
		valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.X_AXIS));
		valuePanel.setAlignmentX(LEFT_ALIGNMENT);
		valuePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		JComboBox anovaTypeComboBox = new JComboBox(anovaTypeItems);
		anovaTypeComboBox.setMaximumSize(anovaTypeComboBox.getPreferredSize());
		valuePanel.add(anovaTypeComboBox);
		valuePanel.add(Box.createHorizontalStrut(10));
		valueTypeComboBox = new JComboBox(valueTypeItems);
		valueTypeComboBox.setMaximumSize(valueTypeComboBox.getPreferredSize());
		valuePanel.add(valueTypeComboBox);
		valuePanel.add(new JLabel(" < "));
		thresholdField = new JTextField(5);
		thresholdField.setDocument(new FloatDocument());
		thresholdField.setText("0.05");
		thresholdField.setHorizontalAlignment(SwingConstants.RIGHT);
		thresholdField.setMaximumSize(thresholdField.getPreferredSize());
		valuePanel.add(thresholdField);
		valuePanel.add(Box.createHorizontalGlue());
		leftPanel.add(valuePanel);

		JPanel testPanel = new JPanel();
		testPanel.setLayout(new BoxLayout(testPanel, BoxLayout.X_AXIS));
		testPanel.setAlignmentX(LEFT_ALIGNMENT);
		testPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		testPanel.add(new JLabel(paramTestLabel + ": "));
		testTypeComboBox = new JComboBox(testTypeItems);
		testTypeComboBox.setMaximumSize(testTypeComboBox.getPreferredSize());
		testPanel.add(testTypeComboBox);
		testPanel.add(Box.createHorizontalGlue());
		testPanel.add(runButton);
		leftPanel.add(testPanel);
	}

	/**
	 * Takes the dataset and measurement list selected in the platform as the ones to compare.
	 */
	public void getSeriesPanelInfo() {
		ISeriesManager manager = SubioPlatform.getInstance().getSeriesManager();
		dataset = manager.getSelectedDataset();
		datasetID = dataset == null ? null : dataset.getID();
		measurementList = manager.getSelectedMeasurementList();
	}

	/**
	 * Binds the panel to the series and fills the sample group table from the dataset.
	 */
	public void setSeriesAppModel(ISeries series) {
		this.series = series;
		if (series == null) {
			return;
		}
		if (dataset == null) {
			dataset = series.getSelectedDataset();
			datasetID = dataset == null ? null : dataset.getID();
		}
		if (measurementList == null) {
			measurementList = series.getSelectedMeasurementList();
		}
		sampleDataMap = series.getSampleSignalMap();
		targetMeasurements = measurementList == null ? new ArrayList() : new ArrayList(measurementList);
		variableTablePanel.setDataToVariableTable();
	}

	/**
	 * Reads the value type and the threshold.
	 *
	 * @return false when the threshold is not a number
	 */
	boolean getScreenParameters() {
		valueType = (ValueType) valueTypeComboBox.getSelectedItem();
		try {
			threshold = Float.parseFloat(thresholdField.getText());
		} catch (NumberFormatException e) {
			logger.warning("threshold is not a number: " + thresholdField.getText());
			return false;
		}
		return true;
	}

	/**
	 * Reads the checked rows of the sample group table into {@link #targetSampleGroups}.
	 *
	 * @return false when there is no dataset
	 */
	boolean getTargetSampleGroups() {
		targetSampleGroups = new ArrayList<>();
		if (dataset == null) {
			return false;
		}
		for (Object[] row : variableTablePanel.getVariables()) {
			if (Boolean.TRUE.equals(row[VariableTablePanel.COLUMNS_IS_CHECKED])) {
				Object id = row[VariableTablePanel.COLUMNS_SAMPLE_GROUP_ID];
				for (ISampleGroup group : dataset.getSampleGroups()) {
					if (group.getID().equals(id)) {
						targetSampleGroups.add(group);
					}
				}
			}
		}
		return true;
	}

	public ValueType getValueType() {
		return valueType;
	}

	public float getThreshold() {
		return threshold;
	}

	/**
	 * @return the measurements of the last Run below the threshold, or null before a Run
	 */
	public IMeasurementList getMeasurementList() {
		return selectedMeasurementList;
	}

	/**
	 * @param preview whether the result may be shown as the series selection
	 */
	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	/**
	 * Shows the result of the last Run as the selection of the series.
	 *
	 * @param replace true to replace the selection, false to add to it
	 */
	public void replaceSelectionModel(boolean replace) {
		if (!preview || series == null || testedMeasurementIDs == null) {
			return;
		}
		MeasurementSelectionModel model = series.getMeasurementSelectionModel();
		if (replace) {
			model.replaceSelection(testedMeasurementIDs);
		} else {
			model.addSelection(testedMeasurementIDs);
		}
	}

	public void setItemListenerForTestType(ItemListener listener) {
		testTypeComboBox.addItemListener(listener);
	}

	/**
	 * Widens each column to its header and cells.
	 */
	void adjustColumnPreferredWidths(JTable table) {
		for (int column = 0; column < table.getColumnCount(); column++) {
			TableColumn tableColumn = table.getColumnModel().getColumn(column);
			if (tableColumn.getMaxWidth() == 0) {
				// a hidden column stays hidden
				continue;
			}
			TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
			Component header = headerRenderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(),
					false, false, -1, column);
			int width = header.getPreferredSize().width;
			for (int row = 0; row < table.getRowCount(); row++) {
				Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
				width = Math.max(width, cell.getPreferredSize().width);
			}
			tableColumn.setPreferredWidth(Math.max(tableColumn.getPreferredWidth(), width + table.getIntercellSpacing().width + 4));
		}
	}

	/**
	 * Releases the series and the result.
	 */
	public void dispose() {
		series = null;
		dataset = null;
		datasetID = null;
		measurementList = null;
		sampleDataMap = null;
		targetMeasurements = new ArrayList();
		targetSampleGroups = new ArrayList<>();
		testedMeasurementIDs = null;
		selectedMeasurementList = null;
	}
}
