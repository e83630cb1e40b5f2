/*
 * Builds a Swing settings panel for a normalization step and, when executed, rescales every
 * sample's processed signals so that each sample's central value (a chosen percentile or the mean)
 * matches one central value pooled over all samples. The panel's widgets are copied into the plain
 * fields by setParametersFromView at the start of execute, and those fields then drive
 * calcWholeCentralValue, doNormalize and getCentralValue. Settings round-trip through
 * getParameter/setParameter as a "key=value//key=value" string. Widget events funnel into
 * parameterChanged, which updates button enablement and tells the registered observer to re-run.
 */
package jp.elvera.normalize;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizeObserver;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.IntegerDocument;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;

public class GlobalNormalization implements INormalizePlugin, ActionListener, FocusListener {
	private final String PLUGIN_NAME = "Global Normalization";
	private JRadioButton percentileButton;
	private JTextField percentileTextField;
	private JRadioButton meanButton;
	private JCheckBox useFlagCheckBox;
	private JButton selectFlagButton;
	private JCheckBox useControlCheckBox;
	private JButton loadMeasurementButton;
	private INormalizeObserver normalizeObserver;
	/**
	 * Last applied percentile; widget events compare the text field against it to detect an edit
	 * not yet applied.
	 */
	private int percentileValue;
	private boolean isPercentile;
	private boolean isUseFlag;
	private boolean isUseControl;
	private JPanel panel;
	private final int DEFAULT_PERCENTILE_VALUE = 75;
	private final int TEXTFIELD_SIZE = 40;
	private JPanel loadMeasurementButtonPanel;
	private JFrame window;
	LoadMeasurementListWindow loadWindow;
	private String measurementListID;
	/**
	 * Measurement IDs of the chosen control list; null or empty means every measurement is used
	 * when computing central values.
	 */
	private HashSet<String> measurementIDSet = new HashSet<>();
	private static final Logger LOGGER;
	static {
		LOGGER = Logger.getLogger(GlobalNormalization.class.getName());
		LOGGER.setLevel(Level.FINER);
	}

	/**
	 * Stand-alone demo that shows the panel in a frame and prints the default parameter string.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		INormalizePlugin plugin = new GlobalNormalization();
		frame.getContentPane().add(plugin.getComponent());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);

		String parameter = plugin.getParameter();
		System.out.println(parameter);

	}

	public GlobalNormalization() {
		super();
		this.initialize();
	}

	/**
	 * Lays out a GridBag form: row 0 holds the percentile radio button and its field, row 1 the
	 * mean button, row 2 the control checkbox, row 3 the load-list button, and row 4 a strut whose
	 * weighty pushes the rows to the top.
	 */
	private void initialize() {
		// Hidden always-on-top frame used only as the owner of the measurement-list chooser.
		window = new JFrame();
		window.setIconImage(((ImageIcon) UIManager.get("subio.windowIcon")).getImage());
		window.setTitle("Global Normalization");
		window.setAlwaysOnTop(true);
		try {
			loadWindow = new LoadMeasurementListWindow(window);
			loadWindow.setSize(350, 350);
			loadWindow.setLocationRelativeTo(null);
			loadWindow.addWindowListener(new myListener());
		} catch (IllegalArgumentException ex) {
			LOGGER.log(Level.SEVERE, "IllegalArgumentException", ex);
		}
		panel = new JPanel();
		panel.setBackground(Color.white);

		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);
		GridBagConstraints gbc = new GridBagConstraints();

		percentileButton = new JRadioButton();
		panel.add(percentileButton);
		percentileButton.setText("Percentile");
		percentileButton.setOpaque(false);
		percentileButton.setSelected(true);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		layout.setConstraints(percentileButton, gbc);

		percentileTextField = new JTextField();
		panel.add(percentileTextField);
		Dimension d = new Dimension(TEXTFIELD_SIZE, percentileTextField.getPreferredSize().height);
		percentileTextField.setMaximumSize(d);
		percentileTextField.setMinimumSize(d);
		percentileTextField.setPreferredSize(d);
		// The document limits entry to at most 3 digits, so 100 fits; range clamping to 1..100
		// happens later in focusLost and setParametersFromView.
		IntegerDocument integerDoc = new IntegerDocument(3);
		percentileTextField.setDocument(integerDoc);
		percentileValue = DEFAULT_PERCENTILE_VALUE;
		percentileTextField.setText(String.valueOf(percentileValue));
		percentileTextField.setHorizontalAlignment(JTextField.RIGHT);
		percentileTextField.addFocusListener(this);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		layout.setConstraints(percentileTextField, gbc);

		// gbc is reused, so this gridwidth of 2 also applies to every later row.
		gbc.gridwidth = 2;
		meanButton = new JRadioButton();
		panel.add(meanButton);
		meanButton.setText("Mean");
		meanButton.setOpaque(false);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		layout.setConstraints(meanButton, gbc);

		useFlagCheckBox = new JCheckBox("Use Good Flagged Only");

		selectFlagButton = new JButton("Select Flag");

		useControlCheckBox = new JCheckBox("Use Control Genes");
		panel.add(useControlCheckBox);
		useControlCheckBox.setOpaque(false);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		layout.setConstraints(useControlCheckBox, gbc);

		loadMeasurementButton = new JButton("Load Measurement List");
		// Stays disabled until the control checkbox is ticked, via parameterChanged or
		// setParameter.
		loadMeasurementButton.setEnabled(false);
		loadMeasurementButton.setMargin(new Insets(2, 4, 2, 4));
		loadMeasurementButtonPanel = new TransparentPanel(loadMeasurementButton);
		panel.add(loadMeasurementButtonPanel);
		loadMeasurementButtonPanel.setMinimumSize(loadMeasurementButton.getPreferredSize());
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		layout.setConstraints(loadMeasurementButtonPanel, gbc);

		Component padding = Box.createVerticalStrut(2);
		panel.add(padding);
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(padding, gbc);

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(percentileButton);
		buttonGroup.add(meanButton);
		percentileButton.addActionListener(this);
		meanButton.addActionListener(this);
		useFlagCheckBox.addActionListener(this);
		selectFlagButton.addActionListener(this);
		useControlCheckBox.addActionListener(this);
		loadMeasurementButton.addActionListener(this);
		percentileTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Fires a change on this key only when the typed text differs from the last
				// applied value.
				if (e.getKeyCode() == 10 && !String.valueOf(percentileValue).equals(percentileTextField.getText())) {
					parameterChanged();
				}
			}
		});
	}

	@Override
	public String getParameter() {
		return "percentileButton=" + percentileButton.isSelected() + "//" + "percentileTextField=" + percentileTextField.getText()
				+ "//" + "meanButton=" + meanButton.isSelected() + "//" + "useFlagCheckBox=" + useFlagCheckBox.isSelected()
				+ "//" + "useControlCheckBox=" + useControlCheckBox.isSelected() + "//" + "selectedMeasurementListID" + "="
				+ loadWindow.getSelectedMeasurementListID();
	}

	@Override
	public void setParameter(String parameter) {
		// Parses the getParameter format by splitting on "//", then on "=", and ignores unknown
		// keys.
		String[] setting = parameter.split("//");
		for (int i = 0; i < setting.length; i++) {
			String[] parameters = setting[i].split("=");
			if (parameters[0].equals("percentileButton")) {
				this.percentileButton.setSelected(Boolean.parseBoolean(parameters[1]));
				isPercentile = Boolean.parseBoolean(parameters[1]);
			} else if (parameters[0].equals("percentileTextField")) {
				// An empty field saved as "percentileTextField=" splits into a single element, so
				// this falls back to the default of 75.
				if (parameters.length > 1) {
					this.percentileTextField.setText(parameters[1]);
					percentileValue = Integer.parseInt(parameters[1]);
				} else {
					percentileValue = DEFAULT_PERCENTILE_VALUE;
					this.percentileTextField.setText(String.valueOf(percentileValue));
				}
			} else if (parameters[0].equals("meanButton")) {
				this.meanButton.setSelected(Boolean.parseBoolean(parameters[1]));
			} else if (parameters[0].equals("useFlagCheckBox")) {
				this.useFlagCheckBox.setSelected(Boolean.parseBoolean(parameters[1]));
			} else if (parameters[0].equals("useControlCheckBox")) {
				this.useControlCheckBox.setSelected(Boolean.parseBoolean(parameters[1]));
			} else if (parameters[0].equals("selectedMeasurementListID")) {
				loadWindow.setSelectedMeasurementListID(parameters[1]);
			}
		}

		// Editability follows isPercentile, which changes only when the string contains a
		// percentileButton entry.
		this.percentileTextField.setEditable(isPercentile);
		this.loadMeasurementButton.setEnabled(useControlCheckBox.isSelected());
	}

	@Override
	public void resetParameter() {
		// Restores the defaults: percentile at 75, no flag or control filtering, and no selected
		// measurement list.
		percentileButton.setSelected(true);
		isPercentile = true;
		percentileValue = DEFAULT_PERCENTILE_VALUE;
		percentileTextField.setText(String.valueOf(percentileValue));
		useFlagCheckBox.setSelected(false);
		useControlCheckBox.setSelected(false);
		isUseControl = false;
		percentileTextField.setEditable(isPercentile);
		loadMeasurementButton.setEnabled(useControlCheckBox.isSelected());
		loadWindow.setSelectedMeasurementListID(null);

	}

	/**
	 * Opens the chooser for the currently selected series when the load button is pressed, then
	 * calls parameterChanged if any mode flag or the percentile text differs from the last applied
	 * settings.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == selectFlagButton) {
			JFrame dummyWindow = new JFrame("Select Flag　ダミーウィンドウ");
			dummyWindow.setBounds(100, 30, 100, 100);
			dummyWindow.setVisible(true);
			dummyWindow.addWindowListener(new myListener());
		}
		if (e.getSource() == loadMeasurementButton) {
			SubioPlatform platform = SubioPlatform.getInstance();
			ISeriesManager seriesManager = platform.getSeriesManager();
			ISeries series = seriesManager.getSelectedElement();
			if (series != null) {
				loadWindow.setSeries(series);
				loadWindow.setVisible(true);
			}
		}
		if (isPercentile != percentileButton.isSelected() || isUseFlag != useFlagCheckBox.isSelected() || isUseControl != useControlCheckBox.isSelected()) {
			parameterChanged();
		}
		if (!String.valueOf(percentileValue).equals(percentileTextField.getText())) {
			parameterChanged();
		}
	}

	/**
	 * Keeps the Select Flag and Load buttons enabled only while their checkboxes are ticked, then
	 * notifies the observer, if one is set, so it can re-run normalization.
	 */
	private void parameterChanged() {

		if (useFlagCheckBox.isSelected()) {
			selectFlagButton.setEnabled(true);
		} else {
			selectFlagButton.setEnabled(false);
		}
		if (useControlCheckBox.isSelected()) {
			loadMeasurementButton.setEnabled(true);
		} else {
			loadMeasurementButton.setEnabled(false);
		}

		if (normalizeObserver != null) {
			normalizeObserver.parameterChanged();
		}
	}

	/**
	 * Closing the chooser or flag window counts as a change, so a newly picked list reaches the
	 * observer.
	 */
	private class myListener extends WindowAdapter {

		@Override
		public void windowClosing(WindowEvent e) {
			parameterChanged();
		}

	}

	@Override
	public void focusGained(FocusEvent e) {
		percentileTextField.selectAll();
	}

	/**
	 * Clamps the field to 1..100 and falls back to 75 on non-numeric text. For example, 150
	 * becomes 100 and 0 becomes 1. percentileValue itself is left as it was until the next
	 * execute.
	 */
	@Override
	public void focusLost(FocusEvent e) {

		int value;
		try {
			value = Integer.parseInt(percentileTextField.getText());
			value = value < 1 ? 1 : value;
			value = 100 < value ? 100 : value;
		} catch (NumberFormatException ex) {
			value = DEFAULT_PERCENTILE_VALUE;
			ex.printStackTrace();
		}
		percentileTextField.setText(String.valueOf(value));
		parameterChanged();

	}

	@Override
	public ExperimentType getExperimentType() {
		return ExperimentType.BOTH;
	}

	@Override
	public void setNormalizeObserver(INormalizeObserver observer) {
		normalizeObserver = observer;

	}

	public String getID() {
		return this.getClass().getName();
	}

	@Override
	public String getLabel() {
		return PLUGIN_NAME;
	}

	public Icon getLabelIcon() {
		return null;
	}

	public IPreference getPreference() {
		return null;
	}

	@Override
	public Component getComponent() {

		return panel;
	}

	@Override
	public Category getCategory() {
		return Category.STANDARDIZATION;
	}

	public void dispose() {
	}

	@Override
	public void execute(Object obj) {
		// Settings must be read before either computation, and the pooled value is taken before
		// doNormalize overwrites the signals in place.
		ISampleSignalMap sampleDataMap = (ISampleSignalMap) obj;
		setParametersFromView();
		double wholeCentralValue = calcWholeCentralValue(sampleDataMap);
		LOGGER.fine("wholeCentralValue=" + wholeCentralValue);
		doNormalize(sampleDataMap, wholeCentralValue);

	}

	/**
	 * Copies the widget state into the fields used by the calculation, clamps the percentile to
	 * 1..100, and rebuilds the control ID set only when the selected list ID differs from the
	 * cached measurementListID.
	 */
	private void setParametersFromView() {

		isPercentile = percentileButton.isSelected();
		if (percentileButton.isSelected()) {
			percentileTextField.setEditable(true);
			LOGGER.fine("Percentile");
		} else {
			percentileTextField.setEditable(false);
			LOGGER.fine("Mean");
		}

		try {
			percentileValue = Integer.parseInt(percentileTextField.getText());
		} catch (NumberFormatException ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			percentileValue = DEFAULT_PERCENTILE_VALUE;
			percentileTextField.setText(String.valueOf(DEFAULT_PERCENTILE_VALUE));
		}
		if (percentileValue <= 0) {
			percentileValue = 1;
			percentileTextField.setText(String.valueOf(percentileValue));
		}
		if (percentileValue > 100) {
			percentileValue = 100;
			percentileTextField.setText(String.valueOf(percentileValue));
		}
		LOGGER.fine("percentile=" + percentileValue);

		isUseFlag = useFlagCheckBox.isSelected();

		isUseControl = useControlCheckBox.isSelected();

		String id;
		try {
			LOGGER.finer("loadWindow" + loadWindow);
			id = loadWindow.getSelectedMeasurementListID();
		} catch (NullPointerException ex) {
			LOGGER.log(Level.SEVERE, "NullPointerException", ex);
			id = null;
		}
		// The "null" text appears when a saved parameter string recorded no selection and was
		// passed back through setParameter.
		if (id != null && !id.equals("null")) {
			if (!id.equals(measurementListID)) {
				SubioPlatform platform = SubioPlatform.getInstance();
				ISeriesManager seriesManager = platform.getSeriesManager();
				ISeries series = seriesManager.getSelectedElement();
				// With no selected series, the previous ID set and cache are kept unchanged.
				if (series != null) {
					IMeasurementList measurementList = series.getMeasurementList(id);
					if (measurementList != null) {
						measurementIDSet = new HashSet<>();
						for (IMeasurement m : measurementList) {
							if (m != null) {
								measurementIDSet.add(m.getID());
							}
						}
						measurementListID = id;
					} else {
						measurementIDSet = null;
						measurementListID = null;
					}
				}
			}
		} else {
			measurementIDSet = null;
			measurementListID = null;
		}
		LOGGER.fine("selected measurement=" + measurementListID);
	}

	/**
	 * Computes each sample's central value from its kept, non-NaN signals, then shifts (log data)
	 * or scales (linear data) every non-null signal of that sample, including non-control ones.
	 */
	private void doNormalize(ISampleSignalMap sampleDataMap, double wholeCentralValue) {

		boolean isLogTransformed = false;
		// A missing log base is treated as linear data, like NONE.
		if (sampleDataMap.getLogBase() != null && ISampleSignalMap.LogBase.NONE != sampleDataMap.getLogBase()) {
			isLogTransformed = true;
		}

		List<String> measurementIDList = sampleDataMap.getMeasurementIDList();
		int measumentIDListSize = measurementIDList.size();
		List<Double> wholeControlSignalList = new ArrayList<>();
		int n = sampleDataMap.getSampleIDList().size();
		for (int sIndex = 0; sIndex < n; sIndex++) {
			double[] dataArray = new double[measumentIDListSize];
			int length = 0;
			for (int mIndex = 0; mIndex < measumentIDListSize; mIndex++) {
				ISignal signal = sampleDataMap.getSignal(sIndex, mIndex);
				if (signal != null) {
					String measurementID = measurementIDList.get(mIndex);
					// When control filtering is off, or the ID set is null or empty, every
					// measurement counts; otherwise only IDs in the set count.
					if (!isUseControl || measurementIDSet == null || measurementIDSet.size() <= 0 || measurementIDSet.contains(measurementID)) {
						float data = signal.getProcessedSignal();
						if (!Float.isNaN(data)) {
							wholeControlSignalList.add((double) data);
							dataArray[length] = data;
							length++;
						}
					}
				}
			}

			// An empty range gives NaN from commons-math, which then turns every signal of this
			// sample into NaN.
			double centralValue = getCentralValue(dataArray, length);
			LOGGER.fine("centralValue=" + centralValue + " length = " + length);
			//正規化処理
			for (int mIndex = 0; mIndex < measumentIDListSize; mIndex++) {
				ISignal signal = sampleDataMap.getSignal(sIndex, mIndex);
				if (signal != null) {
					float processedSignal = signal.getProcessedSignal();
					// Log: 10 - 8 + 7 = 9 with sample centre 8 and pooled centre 7. Linear: 400 /
					// 200 * 100 = 200 with sample centre 200 and pooled centre 100.
					if (isLogTransformed) {
						processedSignal = (float) (processedSignal - centralValue + wholeCentralValue);
					} else {
						processedSignal = (float) ((processedSignal / centralValue) * wholeCentralValue);
					}
					// A zero sample centre on linear data divides to infinity; such results are
					// stored as NaN.
					if (Float.isInfinite(processedSignal)) {
						processedSignal = Float.NaN;
					}
					signal.setProcessedSignal(processedSignal);
				}
			}

		}
	}

	/**
	 * Pools the kept values of every sample into one array sized measurements times samples. For
	 * example, 3 samples and 4 measurements give 12 slots; with 2 NaN values, length is 10 and
	 * only that prefix is evaluated.
	 */
	private double calcWholeCentralValue(ISampleSignalMap sampleDataMap) {
		List<String> measurementIDList = sampleDataMap.getMeasurementIDList();
		int measurmentIDListSize = measurementIDList.size();
		int sampleSize = sampleDataMap.getSampleIDList().size();

		double[] dataArray = new double[measurmentIDListSize * sampleSize];
		int length = 0;
		for (int sIndex = 0; sIndex < sampleSize; sIndex++) {
			for (int mIndex = 0; mIndex < measurmentIDListSize; mIndex++) {
				ISignal signal = sampleDataMap.getSignal(sIndex, mIndex);
				if (signal != null) {
					String measurementID = measurementIDList.get(mIndex);
					if (!isUseControl || measurementIDSet == null || measurementIDSet.size() <= 0 || measurementIDSet.contains(measurementID)) {
						float data = signal.getProcessedSignal();
						if (!Float.isNaN(data)) {
							dataArray[length] = data;
							length++;
						}
					}
				}
			}
		}
		return getCentralValue(dataArray, length);
	}

	/**
	 * Uses commons-math over the first length entries: Percentile(percentileValue) in percentile
	 * mode, otherwise Mean.
	 */
	private double getCentralValue(double[] dataArray, int length) {
		if (isPercentile) {
			Percentile percentile = new Percentile(percentileValue);
			return percentile.evaluate(dataArray, 0, length);
		} else {
			Mean mean = new Mean();
			return mean.evaluate(dataArray, 0, length);
		}
	}

}
