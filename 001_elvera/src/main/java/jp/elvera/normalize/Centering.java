/*
 * A normalisation step that centres each measurement across samples. For every measurement it
 * takes the mean or median of the non-null, non-NaN processed signals. It then subtracts that
 * centre from each signal when the map has a log base, or divides by it when the data are linear.
 * Two grouped radio buttons choose the statistic, and the isMedian field mirrors the choice for
 * execute. The observer is notified only when a click actually changes that choice.
 */
package jp.elvera.normalize;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizeObserver;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.framework.preference.IPreference;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.rank.Median;

public class Centering implements INormalizePlugin, ActionListener {

	private static final Logger LOGGER = Logger.getLogger(Centering.class
			.getName());
	private final String PLUGIN_NAME = "Centering";

	private JRadioButton medianButton;
	private JRadioButton meanButton;
	private INormalizeObserver normalizeObserver;
	/**
	 * Mirrors whether Median is selected; it starts false to match the initial Mean selection and
	 * is read by execute, so it must be kept in step with the buttons.
	 */
	private boolean isMedian;
	private JPanel panel;

	/**
	 * Shows the panel in a frame for manual viewing; the parameter is printed right after the
	 * frame appears, so it reflects the defaults, "medianButton=false//meanButton=true".
	 */
	public static void main(String[] args) {

		JFrame frame = new JFrame();

		INormalizePlugin ab = new Centering();
		frame.getContentPane().add(ab.getComponent());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
		String parameter = ab.getParameter();
		System.out.println(parameter);

	}

	public Centering() {
		initialize();
	}

	private void initialize() {

		panel = new JPanel();
		panel.setBackground(Color.white);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		medianButton = new JRadioButton();
		panel.add(medianButton);
		medianButton.setText("Median");
		medianButton.setOpaque(false);

		meanButton = new JRadioButton();
		panel.add(meanButton);
		meanButton.setText("Mean");
		meanButton.setOpaque(false);
		meanButton.setSelected(true);

		// Grouping makes the two buttons mutually exclusive, so selecting one clears the other and
		// the parameter string always names one true button.
		ButtonGroup btnGrp = new ButtonGroup();
		btnGrp.add(medianButton);
		btnGrp.add(meanButton);

		medianButton.addActionListener(this);
		meanButton.addActionListener(this);

	}

	@Override
	public String getParameter() {
		return "medianButton=" + medianButton.isSelected()
				+ "//meanButton=" + meanButton.isSelected();

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Clicking the already selected button also fires an action; comparing with isMedian keeps
		// the observer from being told of a change that did not happen.
		if (isMedian != medianButton.isSelected()) {
			parameterChanged();

		}

	}

	private void parameterChanged() {
		this.isMedian = medianButton.isSelected();

		if (medianButton.isSelected()) {
			LOGGER.fine("Median");
		} else {
			LOGGER.fine("Mean");
		}

		if (normalizeObserver != null) {
			normalizeObserver.parameterChanged();
		}

	}

	@Override
	public Category getCategory() {
		return Category.MAKING_RATIO;
	}

	@Override
	public void setParameter(String parameter) {

		// Expects the getParameter format: "//"-separated key=value parts, each containing "=";
		// unknown keys are ignored, and the observer is not notified.
		String[] setting = parameter.split("//");
		for (int i = 0; i < setting.length; i++) {
			String[] parameters = setting[i].split("=");
			if (parameters[0].equals("medianButton")) {
				medianButton.setSelected(Boolean.parseBoolean(parameters[1]));
				isMedian = Boolean.parseBoolean(parameters[1]);
			} else if (parameters[0].equals("meanButton")) {
				meanButton.setSelected(Boolean.parseBoolean(parameters[1]));
			}

		}
	}

	@Override
	public void resetParameter() {
		// Selecting Mean clears Median through the button group; like setParameter, this does not
		// notify the observer.
		meanButton.setSelected(true);
		this.isMedian = false;
	}

	@Override
	public ExperimentType getExperimentType() {
		return ExperimentType.BOTH;
	}

	@Override
	public void setNormalizeObserver(INormalizeObserver normalizeObserver) {
		this.normalizeObserver = normalizeObserver;

	}

	public void dispose() {
	}

	@Override
	public void execute(Object obj) {
		ISampleSignalMap sampleDataMap = (ISampleSignalMap) obj;
		// A null log base or NONE means linear data, so centring divides instead of subtracting.
		boolean isLogTransformed = false;
		if (sampleDataMap.getLogBase() == null
				|| sampleDataMap.getLogBase() == ISampleSignalMap.LogBase.NONE) {
			isLogTransformed = false;
		} else {
			isLogTransformed = true;
		}

		int sampleSize = sampleDataMap.getSampleIDList().size();
		int m = sampleDataMap.getMeasurementIDList().size();

		for (int mIndex = 0; mIndex < m; mIndex++) {

			// Only the first index slots are filled, with null and NaN signals skipped; e.g.
			// signals 2, NaN, 4 give data [2, 4, 0] with index 2, and a mean of 3.
			double[] data = new double[sampleSize];
			int index = 0;
			for (int sIndex = 0; sIndex < sampleSize; sIndex++) {
				ISignal signal = sampleDataMap.getSignal(sIndex, mIndex);
				if (signal == null) {
					continue;
				}

				float processedSignal = signal.getProcessedSignal();
				if (Float.isNaN(processedSignal)) {
					continue;
				}
				data[index] = processedSignal;
				index++;

			}
			// A measurement with no usable signal is left untouched.
			if (index == 0) {
				continue;
			}
			double mValue = 0;
			if (isMedian) {
				Median median = new Median();
				mValue = median.evaluate(data, 0, index);
			} else {
				Mean mean = new Mean();
				mValue = mean.evaluate(data, 0, index);
			}
			// Rewrites every non-null signal, including NaN ones, which stay NaN; with centre 3,
			// linear 2 and 4 become about 0.667 and 1.333, and log 2 and 4 become -1 and 1.
			for (int sIndex = 0; sIndex < sampleSize; sIndex++) {

				ISignal signal = sampleDataMap.getSignal(sIndex, mIndex);
				if (signal == null) {
					continue;
				}
				float processedSignal = signal.getProcessedSignal();
				if (isLogTransformed) {
					processedSignal -= mValue;
				} else {
					processedSignal /= mValue;
				}

				// A zero centre on linear data turns nonzero signals into infinity, which is
				// stored as NaN; 0/0 already yields NaN.
				if (Float.isInfinite(processedSignal)) {
					processedSignal = Float.NaN;
				}

				signal.setProcessedSignal(processedSignal);
			}
		}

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

}
