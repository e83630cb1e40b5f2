package jp.elvera.basicplugins.anova;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import jp.elvera.basicplugins.PluginIcons;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.math.DistanceMeasure;
import jp.elvera.framework.math.PearsonCorrelation;
import jp.elvera.framework.math.SpearmanCorrelation;
import jp.elvera.framework.math.StandardCorrelation;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;

/**
 * Builds a view to preview which measurements is similar to those sample trend are specified for
 * display
 */
public class FindSimilarPatternsPlugin implements IActionPlugin {
	/** Title of this function */
	private static final String TITLE = "Find Similar Patterns";
	/** message shown when no series is selected */
	private static final String MSG_NO_SERIES = "No Series is selected.";
	/** message shown when there is no sample data on the selected series */
	private static final String MSG_NO_SAMPLE_DATA = "No Data is set on Series.";
	/** message shown when there is no selected dataset on the selected series */
	private static final String MSG_NO_DATASET = "No DataSet is selected.";
	/** message shown when there is no measurement list on the selected series */
	private static final String MSG_NO_MEASUREMENT_LIST = "No Measurement List is selected.";
	/** message shown when there is no selected measurements on the selected series */
	private static final String MSG_NO_MEASUREMENT = "No Measurement is selected.";
	/** Format specifier for the number of measurements */
	private static final DecimalFormat COUNT_FORMAT = new DecimalFormat("###,###");
	/** histogram plot color */
	final static Color BAR_COLOR = new Color(153, 153, 153);
	/** color to pale out the unused portion of the histogram */
	final static Color SELECTION_COLOR = new Color(240, 30, 220, 100);
	/** Pixel size of boundary between components (Medium) */
	private final static int GAP_MEDIUM = 15;
	/** Pixel size of boundary between components (Wide) */
	private final static int GAP_WIDE = 30;
	/** Pixel size of boundary between components (Narrow) */
	private final static int GAP_SMALL = 10;
	/** Pixel size of columns in the plot */
	private final static int GAP_WIDTH = 30;
	/** Label for the correlation scale label */
	private final static String CORRELATIONS_TITLE = "Correlations";
	/** Subtitle for the number of measurements */
	private final static String MEASUREMENT_COUNT_LABEL = "Number of Measurements";
	/** Dialog to be previewed for result */
	JDialog dialog;
	/** Combobox for correlation measure type */
	JComboBox correlationCombo;
	/** Lower limit threshold of correlation */
	JTextField lowerField;
	/** Upper limit threshold of correlation */
	JTextField upperField;
	/** label for number of measurements and selections*/
	private JLabel resultLabel;
	/** histogram of measurements distributed along correlation amount */
	HistogramPanel histogramPanel;
	/** label for the number of measurements axis */
	private MeasurementCountLabel scalePanel;
	private JButton previewButton;
	/** action when preview is called */
	private Action previewAction;
	private JButton selectButton;
	/** action when select is called */
	private Action selectAction;
	private JButton cancelButton;
	/** action when cancel is called */
	private Action cancelAction;
	/** listener when a parameter is changed on the UI */
	private DialogChangeListener changeListener;
	/** all correlation values, keyed by measurement id */
	Map correlations;
	/** correlations within the thresholds, keyed by measurement id */
	Map<String, Float> filteredCorrelations;
	/** targeted measurements whose average trend is compared with the others */
	private final Collection selectedMeasurementIds = new HashSet();

	public void dispose() {
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.removeAll();
			dialog.dispose();
			dialog = null;
		}
		if (correlationCombo != null) {
			correlationCombo.removeItemListener(changeListener);
		}
		if (lowerField != null) {
			lowerField.removeActionListener(changeListener);
			lowerField.removeFocusListener(changeListener);
		}
		if (upperField != null) {
			upperField.removeActionListener(changeListener);
			upperField.removeFocusListener(changeListener);
		}
		correlationCombo = null;
		lowerField = null;
		upperField = null;
		resultLabel = null;
		histogramPanel = null;
		scalePanel = null;
		previewButton = null;
		previewAction = null;
		selectButton = null;
		selectAction = null;
		cancelButton = null;
		cancelAction = null;
		changeListener = null;
		if (correlations != null) {
			correlations.clear();
		}
		correlations = null;
		if (filteredCorrelations != null) {
			filteredCorrelations.clear();
		}
		filteredCorrelations = null;
		selectedMeasurementIds.clear();
	}

	@Override
	public void execute(Object target) {
		// SINGLE_SAMPLE_GROUP has no case here, so it falls to default and opens the dialog like
		// OK.
		final JFrame frame = SubioPlatform.getInstance().getMainFrame();
		final CheckResult check = getSelectionState();
		switch (check) {
		case NO_SERIES:
			JOptionPane.showMessageDialog(frame, MSG_NO_SERIES, TITLE, JOptionPane.PLAIN_MESSAGE);
			return;
		case NO_SAMPLE_DATA:
			JOptionPane.showMessageDialog(frame, MSG_NO_SAMPLE_DATA, TITLE, JOptionPane.PLAIN_MESSAGE);
			return;
		case NO_MEASUREMENT_LIST:
			JOptionPane.showMessageDialog(frame, MSG_NO_MEASUREMENT_LIST, TITLE, JOptionPane.PLAIN_MESSAGE);
			return;
		case NO_DATASET:
			JOptionPane.showMessageDialog(frame, MSG_NO_DATASET, TITLE, JOptionPane.PLAIN_MESSAGE);
			return;
		case NO_MEASUREMENT_SELECTION_MODEL:
		case EMPTY_MEASUREMENT_SELECTION:
			JOptionPane.showMessageDialog(frame, MSG_NO_MEASUREMENT, TITLE, JOptionPane.PLAIN_MESSAGE);
			return;
		default:
			dialog = createDialog();
			// Closing the window does nothing by itself, so the close button goes through
			// DialogCloseListener and tears down the same way as Cancel.
			dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(new DialogCloseListener(this));
			dialog.pack();
			dialog.setLocationRelativeTo(frame);
			dialog.setVisible(true);
			return;
		}
	}

	public Component getComponent() {
		return null;
	}

	public String getLabel() {
		return TITLE;
	}

	public Icon getLabelIcon() {
		return PluginIcons.similarPatternsIcon();
	}

	public IPreference getPreference() {
		return null;
	}

	public String getID() {
		return this.getClass().getName();
	}

	/**
	 * validates if a measurement to calculate similar patterns is specified correctly
	 */
	private CheckResult getSelectionState() {
		final ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
		if (series == null) {
			return CheckResult.NO_SERIES;
		}
		// no signal data on series
		if (series.getSampleSignalMap() == null) {
			return CheckResult.NO_SAMPLE_DATA;
		}
		// no measurements
		if (series.getMeasurementList("All Measurements") == null) {
			return CheckResult.NO_MEASUREMENT_LIST;
		}
		// select dataset
		final IDataset dataset = series.getSelectedDataset();
		if (dataset == null) {
			return CheckResult.NO_DATASET;
		}
		// select measurements
		final MeasurementSelectionModel mm = series.getMeasurementSelectionModel();
		if (mm == null) {
			return CheckResult.NO_MEASUREMENT_SELECTION_MODEL;
		}
		if (mm.isSelectionEmpty()) {
			return CheckResult.EMPTY_MEASUREMENT_SELECTION;
		}
		if (dataset.getSampleGroups().length <= 1) {
			return CheckResult.SINGLE_SAMPLE_GROUP;
		}
		return CheckResult.OK;
	}

	private JDialog createDialog() {
		final SubioPlatform platform = SubioPlatform.getInstance();
		final JFrame mainFrame = platform.getMainFrame();
		final ISeries series = platform.getSeriesManager().getSelectedElement();
		// get specified measurements
		final Collection selection = series.getMeasurementSelectionModel().getSelection();
		selectedMeasurementIds.clear();
		selectedMeasurementIds.addAll(selection);
		// create dialog title based on which trend will be previewed
		String title = "Find Similar Patternss of ";
		for (final Iterator idIter = selection.iterator(); idIter.hasNext();) {
			String id = (String) idIter.next();
			title += id;
			break;
		}
		if (1 < selection.size()) {
			title += " and more ";
			title += selection.size() - 1;
		}
		// create dialog instance
		final JDialog dialog = new JDialog(mainFrame, title);
		dialog.setLayout(new BorderLayout());
		// setup upper part(correlation type and threshold), 1st row
		final JPanel upper = new JPanel(new GridLayout(2, 1));
		dialog.add(upper, BorderLayout.NORTH);
		final JPanel combo = new JPanel();
		combo.setLayout(new BoxLayout(combo, BoxLayout.X_AXIS));
		combo.setBorder(BorderFactory.createEmptyBorder(GAP_SMALL, 0, 2, 0));
		upper.add(combo);
		combo.add(Box.createHorizontalStrut(GAP_SMALL));
		// correlation type combo box
		correlationCombo = new JComboBox(CorrelationType.values());
		combo.add(correlationCombo);
		correlationCombo.setMaximumSize(new Dimension(correlationCombo.getPreferredSize().width, correlationCombo.getPreferredSize().height));
		combo.add(Box.createGlue());
		// build the threshold GUI (-x to x)
		final JPanel range = new JPanel();
		range.setLayout(new BoxLayout(range, BoxLayout.X_AXIS));
		upper.add(range);
		range.add(Box.createHorizontalStrut(GAP_WIDE));
		range.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
		range.add(new JLabel("-1 to "));
		// The lower field starts empty and the upper at 0.9, so at first only correlations of 0.9
		// and above pass the filter.
		lowerField = new JTextField("", 3);
		range.add(lowerField);
		lowerField.setHorizontalAlignment(JTextField.RIGHT);
		lowerField.setMaximumSize(new Dimension(lowerField.getPreferredSize().width, lowerField.getPreferredSize().height));
		range.add(Box.createHorizontalGlue());
		upperField = new JTextField("0.9", 3);
		range.add(upperField);
		upperField.setHorizontalAlignment(JTextField.RIGHT);
		upperField.setMaximumSize(new Dimension(upperField.getPreferredSize().width, upperField.getPreferredSize().height));
		range.add(new JLabel(" to 1"));
		range.add(Box.createHorizontalStrut(GAP_MEDIUM));
		// panel for buttons used to set the selection, corresponding to the
		// bottom of this dialog
		final JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dialog.add(right, BorderLayout.SOUTH);
		// re-set the selection
		previewAction = new PreviewAction2(this);
		previewButton = new JButton(previewAction);
		right.add(previewButton);
		// extract selected measurements
		selectAction = new SaveListAction2(this);
		selectButton = new JButton(selectAction);
		right.add(selectButton);
		// just do nothing and exit
		cancelAction = new CancelAction(this);
		cancelButton = new JButton(cancelAction);
		right.add(cancelButton);
		cancelButton.requestFocusInWindow();

		// setup main areas(histogram and value like preview)
		final JPanel main = new JPanel();
		dialog.add(main, BorderLayout.CENTER);
		final SpringLayout compLayout = new SpringLayout();
		main.setLayout(compLayout);
		main.setPreferredSize(new Dimension(420, 220));
		// number of selected vs. total measurements
		this.resultLabel = new JLabel();
		main.add(this.resultLabel);
		compLayout.putConstraint(SpringLayout.EAST, this.resultLabel, -GAP_MEDIUM, SpringLayout.EAST, main);
		compLayout.putConstraint(SpringLayout.SOUTH, this.resultLabel, 0, SpringLayout.SOUTH, main);
		// number of measurements
		this.scalePanel = new MeasurementCountLabel(this);
		main.add(this.scalePanel);
		compLayout.putConstraint(SpringLayout.NORTH, this.scalePanel, 0, SpringLayout.NORTH, main);
		compLayout.putConstraint(SpringLayout.WEST, this.scalePanel, 0, SpringLayout.WEST, main);
		compLayout.putConstraint(SpringLayout.EAST, this.scalePanel, GAP_WIDE, SpringLayout.WEST, main);
		compLayout.putConstraint(SpringLayout.SOUTH, this.scalePanel, -GAP_WIDE, SpringLayout.NORTH, this.resultLabel);
		// correlation histogram
		histogramPanel = new HistogramPanel(this);
		main.add(histogramPanel);
		compLayout.putConstraint(SpringLayout.NORTH, histogramPanel, 0, SpringLayout.NORTH, scalePanel);
		compLayout.putConstraint(SpringLayout.EAST, histogramPanel, -GAP_MEDIUM, SpringLayout.EAST, main);
		compLayout.putConstraint(SpringLayout.WEST, histogramPanel, 0, SpringLayout.EAST, scalePanel);
		compLayout.putConstraint(SpringLayout.SOUTH, histogramPanel, 0, SpringLayout.SOUTH, scalePanel);
		// histogram scale label
		final CorrelationScalePanel correlationScale = new CorrelationScalePanel(this);
		main.add(correlationScale);
		compLayout.putConstraint(SpringLayout.NORTH, correlationScale, 0, SpringLayout.SOUTH, histogramPanel);
		compLayout.putConstraint(SpringLayout.WEST, correlationScale, -GAP_MEDIUM, SpringLayout.EAST, scalePanel);
		compLayout.putConstraint(SpringLayout.EAST, correlationScale, 0, SpringLayout.EAST, main);
		compLayout.putConstraint(SpringLayout.SOUTH, correlationScale, 0, SpringLayout.NORTH, resultLabel);

		// register listeners
		changeListener = new DialogChangeListener(this);
		correlationCombo.addItemListener(changeListener);
		lowerField.addActionListener(changeListener);
		lowerField.addFocusListener(changeListener);
		upperField.addActionListener(changeListener);
		upperField.addFocusListener(changeListener);
		// refresh result values
		refreshResults();
		return dialog;
	}

	/**
	 * Recomputes every correlation and the filtered set from scratch; it runs on every combo
	 * change, Enter or focus loss in a field.
	 */
	final void refreshResults() {
		final ISeriesManager seriesManager = SubioPlatform.getInstance().getSeriesManager();
		if (seriesManager == null) {
			return;
		}
		final ISeries series = seriesManager.getSelectedElement();
		if (series == null) {
			return;
		}
		final IDataset dataset = series.getSelectedDataset();
		if (dataset == null) {
			return;
		}
		final ISampleSignalMap signalMap = series.getSampleSignalMap();
		if (signalMap == null) {
			return;
		}
		final IMeasurementList measurementList = series
				.getMeasurementList("All Measurements");
		if (measurementList == null) {
			return;
		}

		// average trend in each group
		final ISampleGroup[] groups = dataset.getSampleGroups();
		// One value per group: the mean over all its samples and all selected measurements pooled,
		// e.g. 2 samples times 2 ids with no NaN average 4 values. Groups with no usable value get
		// no entry.
		final Map avgSampleMap = new HashMap();
		for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
			final ISampleGroup group = groups[groupIndex];
			if (group == null) {
				continue;
			}
			float total = 0;
			int counter = 0;
			for (final ISample sample : group.getSamples()) {
				if (sample == null) {
					continue;
				}
				final String sampleId = sample.getID();
				// sort out samples whose trends are specified only
				for (final Iterator idIter = this.selectedMeasurementIds.iterator(); idIter
						.hasNext();) {
					String id = (String) idIter.next();
					final ISignal signal = signalMap.getSignal(sampleId, id);
					if (signal == null) {
						continue;
					}
					final float value = signal.getProcessedSignal();
					if (Float.isNaN(value)) {
						continue;
					}
					total += value;
					counter++;
				}
			}
			if (0 < counter) {
				avgSampleMap.put(group, total / counter);
			}
		}
		// group average trend for each measurement
		final Map avgMeasurementMap = new HashMap();
		for (final Iterator meas = measurementList.iterator(); meas.hasNext();) {
			final IMeasurement measurement = (IMeasurement) meas.next();
			if (measurement == null) {
				continue;
			}
			final String measurementId = measurement.getID();
			// Keyed by group; a group where this measurement has no usable signal is left out.
			final Map levelMap = new HashMap();
			avgMeasurementMap.put(measurementId, levelMap);
			for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
				final ISampleGroup group = groups[groupIndex];
				if (group == null) {
					continue;
				}
				float total = 0;
				int counter = 0;
				for (final ISample sample : group.getSamples()) {
					if (sample == null) {
						continue;
					}
					final ISignal signal = signalMap.getSignal(sample.getID(), measurementId);
					if (signal == null) {
						continue;
					}
					final float value = signal.getProcessedSignal();
					if (Float.isNaN(value)) {
						continue;
					}
					total += value;
					counter++;
				}
				if (0 < counter) {
					levelMap.put(group, total / counter);
				}
			}
		}
		// calculate correlations
		this.correlations = new HashMap();
		// correlation method selected
		DistanceMeasure correlation = null;
		switch ((CorrelationType) correlationCombo.getSelectedItem()) {
		case PEARSON:
			correlation = new PearsonCorrelation();
			break;
		case UNCENTERED:
			correlation = new StandardCorrelation();
			break;
		case SPEARMAN:
			correlation = new SpearmanCorrelation();
			break;
		default:
			throw new IllegalStateException();
		}
		// length of dataset
		final int size = groups.length;
		for (final Iterator meas = measurementList.iterator(); meas.hasNext();) {
			final IMeasurement measurement = (IMeasurement) meas.next();
			if (measurement == null) {
				continue;
			}
			final String measurementId = measurement.getID();
			final List sampleAvg = new ArrayList(size);
			final List measurementAvg = new ArrayList(size);
			final Map levelMap = (Map) avgMeasurementMap.get(measurementId);
			if (levelMap == null) {
				continue;
			}
			// Each pair comes from the same entry, so the two lists stay aligned even though
			// HashMap order is arbitrary. A group missing from avgSampleMap adds null, which
			// toFloatArray turns into NaN.
			for (final Iterator lvlEntries = levelMap.entrySet().iterator(); lvlEntries.hasNext();) {
				final Map.Entry levelEntry = (Map.Entry) lvlEntries.next();
				sampleAvg.add(avgSampleMap.get(levelEntry.getKey()));
				measurementAvg.add(levelEntry.getValue());
			}
			// With fewer than two groups there is nothing to correlate; such a measurement gets no
			// entry, so it is neither plotted nor counted, while the total still uses the full
			// list size.
			if ((sampleAvg.size() < 2) || (measurementAvg.size() < 2)) {
				continue;
			}
			if (sampleAvg.size() != measurementAvg.size()) {
				continue;
			}
			double value = correlation.calc(toFloatArray((Float[]) sampleAvg.toArray(new Float[] {})),
					toFloatArray((Float[]) measurementAvg.toArray(new Float[] {})));
			// drop to -1-1 range
			value = Math.max(Math.min(value, 1), -1);
			// use float in order to save memory
			this.correlations.put(measurementId, (float) value);
		}
		// update result metrics
		// threshold#1
		float threshold1 = Float.NaN;
		try {
			threshold1 = Float.parseFloat(this.lowerField.getText());
		} catch (NumberFormatException exception) {
			// ignore
		}
		// An empty, unparsable or out-of-range field leaves its threshold NaN, which switches that
		// side off.
		if (threshold1 < -1 || 1 < threshold1) {
			threshold1 = Float.NaN;
		}
		// threshold#2
		float threshold2 = Float.NaN;
		try {
			threshold2 = Float.parseFloat(this.upperField.getText());
		} catch (NumberFormatException exception) {
			// ignore
		}
		if (threshold2 < -1 || 1 < threshold2) {
			threshold2 = Float.NaN;
		}
		// filtered correlations
		this.filteredCorrelations = new HashMap<>();
		// A measurement passes if it is at or below the lower bound or at or above the upper
		// bound, e.g. with -0.9 and 0.9 both 0.95 and -0.92 pass but 0.5 does not. With both
		// bounds off the set stays empty.
		if (!Float.isNaN(threshold1) || !Float.isNaN(threshold2)) {
			for (final Iterator entries = this.correlations.entrySet().iterator(); entries
					.hasNext();) {
				final Map.Entry entry = (Map.Entry) entries.next();
				final float value = ((Float) entry.getValue()).floatValue();
				if ((!Float.isNaN(threshold1)) && (value <= threshold1) || (!Float.isNaN(threshold2)) && (threshold2 <= value)) {
					this.filteredCorrelations.put((String) entry.getKey(), value);
				}
			}
		}
		// update labels
		this.resultLabel.setText(String.format("%1$s / %2$s", COUNT_FORMAT.format(this.filteredCorrelations.size()), COUNT_FORMAT
				.format(measurementList.size())));
		//change the button states
		final boolean enabled = !this.filteredCorrelations.isEmpty();
		this.previewAction.setEnabled(enabled);
		this.selectAction.setEnabled(enabled);
	}

	/**
	 * converts to a float primitive array, handling null as NaN
	 */
	private float[] toFloatArray(Float[] source) {
		if (source == null) {
			return null;
		}
		if (source.length == 0) {
			return new float[] {};
		}
		final float[] result = new float[source.length];
		for (int idx = 0; idx < source.length; idx++) {
			if (source[idx] == null) {
				result[idx] = Float.NaN;
			} else {
				result[idx] = source[idx].floatValue();
			}
		}
		return result;
	}

	static Rectangle2D measureString(String value, Graphics2D gra) {
		return gra.getFont().getStringBounds(value, gra.getFontRenderContext());
	}
}
