/*
 * Adds a constant to, or multiplies by a constant, the processed value of every signal in the
 * selected series' measurement list, for one- or two-color data. The panel holds Add/Multiply
 * radio buttons, a coefficient field and a button that opens a measurement-list chooser window.
 * The parameter string joins these three settings with "//", and setParameter reads that format
 * back. execute reads the widgets, takes the series selected in the platform singleton, picks the
 * list it needs, and updates signals in place. isAdd records the mode used at the last reset or
 * execute. The radio listener compares against it so the observer hears of a mode change only when
 * it differs.
 */
package jp.elvera.normalize;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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
import jp.elvera.framework.ui.FloatDocument;

/**
 * Transform Signalsの正規化プラグインです。<br>
 * 正規化対象:一色目または二色目<br>
 * 
 */
public class TransformSignals implements INormalizePlugin, ActionListener {

	/** Plugin名 */
	private final String PLUGIN_NAME = "Transform Signals";
	/** パネル */
	private JPanel panel;

	/**
	 * Null until setNormalizeObserver is called; both UI listeners check this before notifying.
	 */
	private INormalizeObserver normalizeObserver;

	/**
	 * Coefficient<br>
	 */
	private JTextField coefficientField;

	/**
	 * 測定リスト一覧を読み込むボタン<br>
	 */
	private JButton loadMeasurementButton;
	
	/**
	 * 測定リスト読み込みウインドウ<br>
	 */
	private LoadMeasurementListWindow loadWindow;	

	/**
	 * ADD<br>
	 */
	private JRadioButton addButton;

	/**
	 * MULTIPLY<br>
	 */
	private JRadioButton multiplyButton;

	/**
	 * デフォルト値<br>
	 */
	private final float DEFAULT_COEFFICENT_VALUE = -1F;

	/**
	 * 計算方法<br>
	 */
	private boolean isAdd;

	/** ロガー */
	private static final Logger LOGGER = Logger.getLogger(
			TransformSignals.class.getName());

	/**
	 * コンストラクタ<br>
	 */
	public TransformSignals() {

		// Builds the widgets and then applies the defaults: Multiply selected, coefficient -1.0.
		initialize();
	}

	/**
	 * 初期化メソッド<br>
	 */
	private void initialize() {

		// panel
		this.panel = new JPanel();
		this.panel.setBackground(Color.white);

		// Stacks three rows vertically: mode buttons, coefficient field, and the load button.
		this.panel.setLayout(new BoxLayout(this.panel, BoxLayout.Y_AXIS));
		this.panel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
		

		//ADD or MULTIPLY of SELECT ONE
		final JPanel radioButtonPanel = new JPanel();
		this.panel.add(radioButtonPanel);
		radioButtonPanel.setOpaque(false);
		radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel,
				BoxLayout.X_AXIS));
		radioButtonPanel.add(Box.createHorizontalStrut(5));

		//addButton
		this.addButton = new JRadioButton();
		radioButtonPanel.add(this.addButton);
		this.addButton.setText("Add");
		this.addButton.setOpaque(false);
		radioButtonPanel.add(Box.createHorizontalStrut(10));

		//multiplyButton
		this.multiplyButton = new JRadioButton();
		radioButtonPanel.add(this.multiplyButton);
		this.multiplyButton.setText("Multiply");
		this.multiplyButton.setOpaque(false);
		
		radioButtonPanel.add(Box.createHorizontalGlue());

		//Group the radio buttons
		final ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(this.addButton);
		buttonGroup.add(this.multiplyButton);

		//actionListener
		final ActionListener radioActionListener = new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (TransformSignals.this.normalizeObserver != null) {
					LOGGER.fine("parameterChanged");
					// Example: after a reset isAdd is false, so clicking Multiply again sends
					// nothing, while clicking Add notifies.
					if (TransformSignals.this.isAdd != TransformSignals.this.addButton
							.isSelected()) {
						TransformSignals.this.normalizeObserver.parameterChanged();
					}
				}
			}
		};
		this.addButton.addActionListener(radioActionListener);
		this.multiplyButton.addActionListener(radioActionListener);

		//Coefficient 
		final JPanel coefficientPanel = new JPanel();
		this.panel.add(coefficientPanel);
		coefficientPanel.setOpaque(false);
		coefficientPanel.setLayout(new BoxLayout(coefficientPanel,
				BoxLayout.X_AXIS));
		coefficientPanel.add(Box.createHorizontalStrut(10));

		final JLabel labelForCoefficientField = new JLabel("Coefficient");
		coefficientPanel.add(labelForCoefficientField);
		coefficientPanel.add(Box.createHorizontalStrut(5));

		this.coefficientField = new JTextField();
		this.coefficientField.setDocument(new FloatDocument());
		coefficientPanel.add(this.coefficientField);
		this.coefficientField.setHorizontalAlignment(JTextField.RIGHT);
		coefficientPanel.add(Box.createHorizontalStrut(10));

		this.coefficientField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(final KeyEvent e) {
				// Only Enter notifies; typed text is still read by the next execute even without
				// Enter.
				if (e.getKeyCode() == KeyEvent.VK_ENTER
						&& TransformSignals.this.normalizeObserver != null) {
					LOGGER.fine("parameterChanged");
					TransformSignals.this.normalizeObserver.parameterChanged();
				}
			}
		});

		this.panel.add(Box.createVerticalStrut(5));

		final JPanel buttonPanel = new JPanel();
		this.panel.add(buttonPanel);
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());

		this.loadMeasurementButton = new JButton("Load Measurement List");
		this.loadMeasurementButton.setMargin(new Insets(0, 9, 0, 9));
		buttonPanel.add(this.loadMeasurementButton);
		this.loadMeasurementButton.addActionListener(this);
		
		// The panel has no window ancestor yet at this point, so this passes null as the owner.
		this.loadWindow = new LoadMeasurementListWindow((JFrame) SwingUtilities
				.getWindowAncestor(this.panel));
		// Must follow creation of loadWindow, because resetParameter sets the list ID on it.
		resetParameter();
	}

	/** {@inheritDoc} */
	@Override
	public Category getCategory() {

		return INormalizePlugin.Category.PREPROCESS;
	}

	/** {@inheritDoc} */
	@Override
	public ExperimentType getExperimentType() {

		return INormalizePlugin.ExperimentType.BOTH;
	}

	/** {@inheritDoc} */
	@Override
	public String getParameter() {

		// After a reset this starts "add=false//coefficient=-1.0//selectedMeasurementListID=",
		// followed by the window's ID. A null ID is written as the text "null".
		return "add=" + this.addButton.isSelected()
		+ "//coefficient=" + this.coefficientField.getText()
		+ "//selectedMeasurementListID="
		+ this.loadWindow.getSelectedMeasurementListID();
	}

	/** {@inheritDoc} */
	@Override
	public void resetParameter() {

		LOGGER.fine("resetParameter in");

		// setSelected fires no ActionEvent, so a reset never notifies the observer.
		this.multiplyButton.setSelected(true);

		// Kept in step with the Multiply selection above, so the radio listener's comparison
		// starts from Multiply.
		this.isAdd = false;

		this.coefficientField.setText(String.valueOf(DEFAULT_COEFFICENT_VALUE));
		
		this.loadWindow.setSelectedMeasurementListID("All Measurements");
	}

	/** {@inheritDoc} */
	@Override
	public void setNormalizeObserver(final INormalizeObserver observer) {

		this.normalizeObserver = observer;
	}

	/** {@inheritDoc} */
	@Override
	public void setParameter(final String parameter) {

		LOGGER.fine("setParameter in");

		// Keys that are not recognised are ignored. The limit of 2 keeps any "=" inside a value,
		// such as a list ID, as part of that value. setParameter does not touch isAdd; execute
		// refreshes it.
		final String[] settings = parameter.split("//");
		for (int i = 0; i < settings.length; i++) {
			final String[] parameters = settings[i].split("=", 2);
			if (parameters[0].equals("add")) {
				this.addButton.setSelected(Boolean.parseBoolean(parameters[1]));
			} else if (parameters[0].equals("coefficient")) {
				this.coefficientField.setText(parameters[1]);
			} else if (parameters[0].equals("selectedMeasurementListID")) {
				this.loadWindow.setSelectedMeasurementListID(parameters[1]);
			}
		}
	}

	/** {@inheritDoc} */
	public void dispose() {
		//nop
	}

	/** {@inheritDoc} */
	@Override
	public void execute(final Object obj) {

		// Snapshot of the mode, which the radio listener later compares against.
		this.isAdd = this.addButton.isSelected();

		float coefficient;
		try {
			// Empty or unparsable text falls back to -1 and rewrites the field, e.g. "abc" becomes
			// "-1.0".
			coefficient = Float.parseFloat(this.coefficientField.getText());
		} catch (final NumberFormatException ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			coefficient = DEFAULT_COEFFICENT_VALUE;
			this.coefficientField.setText(String.valueOf(DEFAULT_COEFFICENT_VALUE));
		}

		final ISampleSignalMap sampleDataMap = (ISampleSignalMap) obj;
		final SubioPlatform platform = SubioPlatform.getInstance();
		final ISeriesManager seriesManager = platform.getSeriesManager();
		final ISeries series = seriesManager.getSelectedElement();

		// With no selected series nothing is changed, though a bad coefficient has already been
		// reset above.
		if (series == null) {
			return;
		}
		
		String mid = this.loadWindow
				.getSelectedMeasurementListID();
		IMeasurementList measurementList = null;
		// The text "null" is what getParameter writes for a null ID, so after a round trip it is
		// treated as no selection.
		if (mid != null && !(mid.equals("null"))) {
			measurementList = series.getMeasurementList(mid);
		}
		if (measurementList == null) {
			// Falls back to the full list and records that choice in the window, so later
			// getParameter calls report it.
			measurementList = series.getMeasurementList("All Measurements");
			this.loadWindow.setSelectedMeasurementListID("All Measurements");
		}

		// Only measurements in the chosen list are updated; other signals in the map keep their
		// values.
		for (final String sampleID : sampleDataMap.getSampleIDList()) {
			for (final IMeasurement measurement : measurementList) {
				final String measurementID = measurement.getID();

				final ISignal signal = sampleDataMap.getSignal(sampleID, measurementID);
				if(signal == null) {
					continue;
				}

				// Example: with Add and coefficient 2, 3.5 becomes 5.5; with the default Multiply
				// and -1, it becomes -3.5. NaN stays NaN.
				float pSignal = signal.getProcessedSignal();
				if (this.isAdd) {
					pSignal += coefficient;
				} else {
					pSignal *= coefficient;
				}
				signal.setProcessedSignal(pSignal);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public Component getComponent() {
		return this.panel;
	}

	/** {@inheritDoc} */
	@Override
	public String getLabel() {
		return this.PLUGIN_NAME;
	}

	/** {@inheritDoc} */
	public Icon getLabelIcon() {
		return null;
	}

	/** {@inheritDoc} */
	public IPreference getPreference() {
		return null;
	}

	/** {@inheritDoc} */
	public String getID() {
		return getClass().getName();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the load button is registered with this listener, so the source check filters out
		// anything else.
		if (e.getSource() == this.loadMeasurementButton) {
			final SubioPlatform platform = SubioPlatform.getInstance();
			final ISeriesManager seriesManager = platform.getSeriesManager();
			final ISeries series = seriesManager.getSelectedElement();
			if (series != null) {
				this.loadWindow.setSeries(series);
				// The window is sized to 350x350 and centered on screen. It opens only when a
				// series is selected; otherwise the click does nothing.
				this.loadWindow.setSize(350, 350);
				this.loadWindow.setLocationRelativeTo(null);
				this.loadWindow.setVisible(true);
			}
		}
		
	}
}
