/*
 * Fills missing values by replacing NaN processed signals with one constant taken from a text
 * field, which defaults to 1.0. When the map supports channel 2, NaN channel-2 raw signals are
 * replaced as well. Pressing Enter, or leaving the field with changed text, notifies the observer.
 * imputationStr records the text last used, so focus loss can tell whether anything changed. The
 * parameter round-trips as "imputationField=<text>".
 */
package jp.elvera.normalize;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.Document;

import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizeObserver;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.FloatDocument;

public class FillMissingValues implements INormalizePlugin, FocusListener {

	private final String PLUGIN_NAME = "Fill Missing Values";
	private JTextField imputationField;
	/**
	 * Text last read by execute or set by reset; focusLost compares against it. Enter notifies
	 * without updating it, so a later focus loss can notify again for the same text.
	 */
	private String imputationStr = DEFAULT_IMPUTATION_STR;
	private INormalizeObserver normalizeObserver;
	private JPanel panel;
	private static final Logger LOGGER = Logger
			.getLogger(FillMissingValues.class.getName());

	private static final String DEFAULT_IMPUTATION_STR = "1.0";

	public FillMissingValues() {
		initialize();
	}

	private void initialize() {

		panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
		panel.setBackground(Color.white);
		panel.setLayout(new GridLayout(1, 2, 5, 0));

		JLabel imputationLabel = new JLabel("Imputation");
		imputationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(imputationLabel);

		imputationField = new JTextField();
		final Document floatDoc = new FloatDocument();
		imputationField.setDocument(floatDoc);
		imputationField.setColumns(10);
		imputationField.setText(DEFAULT_IMPUTATION_STR);
		imputationField.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(imputationField);

		imputationField.addFocusListener(this);

		// Enter notifies the observer every time, even when the text is unchanged.
		imputationField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					parameterChanged();

				}
			}
		});

	}

	@Override
	public void execute(Object obj) {

		ISampleSignalMap sampleDataMap = (ISampleSignalMap) obj;

		// Read once, so every filled cell in this run gets the same value.
		double imputation = getImputationValue();

		boolean ch2 = sampleDataMap.isCh2RawSignalSupported();

		int n = sampleDataMap.getSampleIDList().size();

		for (int sIndex = 0; sIndex < n; sIndex++) {
			int m = sampleDataMap.getMeasurementIDList().size();
			for (int mIndex = 0; mIndex < m; mIndex++) {

				ISignal signal = sampleDataMap.getSignal(sIndex, mIndex);
				if (signal == null) {
					continue;
				}

				float processedSignal = signal.getProcessedSignal();
				if (Float.isNaN(processedSignal)) {
					// Only NaN cells change; e.g. a field of "0.5" turns NaN into 0.5f. Values
					// beyond float range become infinite after the cast.
					signal.setProcessedSignal((float) imputation);

				}

				// Channel-2 raw signals are filled only when the map reports support for them;
				// otherwise they are never read.
				if (ch2) {
					float ch2RawSignal = signal.getCh2RawSignal();
					if (Float.isNaN(ch2RawSignal)) {
						signal.setCh2RawSignal((float) imputation);
					}
				}

			}
		}

	}

	public void dispose() {
	}

	@Override
	public Component getComponent() {
		return panel;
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

	public String getID() {
		return this.getClass().getName();
	}

	@Override
	public Category getCategory() {
		return Category.PREPROCESS;
	}

	@Override
	public ExperimentType getExperimentType() {
		return ExperimentType.BOTH;
	}

	@Override
	public String getParameter() {
		return "imputationField=" + imputationField.getText();
	}

	@Override
	public void setParameter(String parameter) {
		// A limit of -1 keeps a trailing empty value, so "imputationField=" sets the field to
		// empty text, and execute later falls back to the default.
		String[] parameters = parameter.split("=", -1);
		if (parameters[0].equals("imputationField")) {
			imputationField.setText(parameters[1]);
		}
	}

	@Override
	public void resetParameter() {
		imputationField.setText(DEFAULT_IMPUTATION_STR);
		// Resets the remembered text too, so a following focus loss without edits does not notify;
		// the observer is not told about the reset itself.
		imputationStr = DEFAULT_IMPUTATION_STR;
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Notifies only when the text differs from the value last recorded.
		if (imputationStr == null
				|| !imputationStr.equals(imputationField.getText())) {
			parameterChanged();
		}
	}

	private void parameterChanged() {
		if (normalizeObserver != null) {
			normalizeObserver.parameterChanged();
		}
	}

	@Override
	public void setNormalizeObserver(INormalizeObserver normalizeObserver) {
		this.normalizeObserver = normalizeObserver;
	}

	/**
	 * Has side effects: it records the current text in imputationStr, and when the text does not
	 * parse as a double (e.g. empty or "-"), it rewrites the field to "1.0" and returns 1.0.
	 */
	private double getImputationValue() {
		double imputationValue;
		imputationStr = imputationField.getText();
		try {
			imputationValue = Double.parseDouble(imputationStr);
		} catch (Exception exc) {
			imputationStr = DEFAULT_IMPUTATION_STR;
			imputationField.setText(imputationStr);
			imputationValue = Double.parseDouble(imputationStr);
		}
		return imputationValue;
	}

}
