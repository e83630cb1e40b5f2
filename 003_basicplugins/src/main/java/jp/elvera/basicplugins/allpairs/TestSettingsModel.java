package jp.elvera.basicplugins.allpairs;

import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import jp.elvera.basicplugins.anova.CorrectionMethod;
import jp.elvera.basicplugins.anova.TestMethod;

/**
 * A class that consolidates all models used in {@link ComparisonPanel}
 *
 */
final class TestSettingsModel {
	private final ButtonModel customToggle;
	private final DefaultComboBoxModel testModel;
	private final ComboBoxModel metricModel;
	private final Document thresholdDocument;

	final ComparisonPanel owner;

	/**
	 * Constructor
	 *
	 * @param panel {@link ComparisonPanel}
	 */
	TestSettingsModel(final ComparisonPanel panel) {
		this.owner = panel;

		customToggle = new JToggleButton.ToggleButtonModel();
		// Only these three tests are offered. metricModel, by contrast, lists every
		// CorrectionMethod.
		testModel = new DefaultComboBoxModel(new TestMethod[]{TestMethod.STUDENT, TestMethod.WELCH, TestMethod.MANN_WHITNEY});
		metricModel = new DefaultComboBoxModel(CorrectionMethod.values());
		thresholdDocument = new PlainDocument();

		// The toggle starts disabled and unselected. Until the panel selects it, the getters below
		// return STUDENT and PVALUE.
		customToggle.setEnabled(false);
	}

	/**
	 * Getter for {@link #customToggle}
	 *
	 * @return {@link #customToggle}
	 */
	ButtonModel getCustomToggle() {
		return customToggle;
	}

	/**
	 * Getter for {@link #thresholdDocument}
	 *
	 * @return {@link #thresholdDocument}
	 */
	Document getThresholdDocument() {
		return thresholdDocument;
	}

	/**
	 * Getter for {@link #testModel}
	 *
	 * @return {@link #testModel}
	 */
	ComboBoxModel getTestModel() {
		return testModel;
	}

	/**
	 * Getter for {@link #metricModel}
	 *
	 * @return {@link #metricModel}
	 */
	ComboBoxModel getMetricModel() {
		return metricModel;
	}

	/**
	 * Getter for whether the custom settings toggle is selected
	 *
	 * @return Whether the custom settings toggle is selected
	 */
	boolean isCustomEnabled() {
		return customToggle.isSelected();
	}

	/**
	 * Getter for the {@link TestMethod} used for the comparisons
	 *
	 * @return {@link TestMethod} used for the comparisons
	 */
	TestMethod getTestType() {
		// When custom settings are off, the combo box selection is ignored and the fixed default
		// is returned.
		if (isCustomEnabled()) {
			return (TestMethod) testModel.getSelectedItem();
		} else {
			return TestMethod.STUDENT;
		}
	}

	/**
	 * Getter for the {@link CorrectionMethod} to be employed when comparing pairs
	 *
	 * @return {@link CorrectionMethod} to be employed when comparing pairs
	 */
	CorrectionMethod getMetric() {
		if (isCustomEnabled()) {
			return (CorrectionMethod) metricModel.getSelectedItem();
		} else {
			return CorrectionMethod.PVALUE;
		}
	}

	/**
	 * Getter for the threshold used when comparing pairs
	 *
	 * @return Threshold used when comparing pairs
	 */
	float getThreshold() {
		try {
			// Empty or non-numeric text, such as "" or "abc", falls back to 1.0. parseFloat trims
			// surrounding spaces, and "NaN" parses to NaN without an exception.
			return Float.parseFloat(thresholdDocument.getText(0, thresholdDocument.getLength()));
		} catch (final BadLocationException | NumberFormatException e) {
			return 1.0f;
		}
	}
}
