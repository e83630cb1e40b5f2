package jp.elvera.basicplugins.anova;

/**
 * Settings of a two-group or one-sample comparison, edited by {@link ParameterPanel}.
 */
public class ComparisonParameter {

	private boolean foldChangeEnabled;
	private float foldChange;
	private boolean testEnabled;
	private TestMethod testMethod;
	private CorrectionMethod correctionMethod;
	private float cutoff;

	ComparisonParameter(boolean foldChangeEnabled, float foldChange, boolean testEnabled,
			TestMethod testMethod, CorrectionMethod correctionMethod, float cutoff) {
		this.foldChangeEnabled = foldChangeEnabled;
		this.foldChange = foldChange;
		this.testEnabled = testEnabled;
		this.testMethod = testMethod;
		this.correctionMethod = correctionMethod;
		this.cutoff = cutoff;
	}

	public boolean isFoldChangeEnabled() {
		return foldChangeEnabled;
	}

	public void setFoldChangeEnabled(boolean foldChangeEnabled) {
		this.foldChangeEnabled = foldChangeEnabled;
	}

	/** The linear fold-change threshold, e.g. 2 for a two-fold change. */
	public float getFoldChange() {
		return foldChange;
	}

	public void setFoldChange(float foldChange) {
		this.foldChange = foldChange;
	}

	/** Whether the statistical test and its cutoff apply. */
	public boolean isTestEnabled() {
		return testEnabled;
	}

	public void setTestEnabled(boolean testEnabled) {
		this.testEnabled = testEnabled;
	}

	public TestMethod getTestMethod() {
		return testMethod;
	}

	public void setTestMethod(TestMethod testMethod) {
		this.testMethod = testMethod;
	}

	public CorrectionMethod getCorrectionMethod() {
		return correctionMethod;
	}

	public void setCorrectionMethod(CorrectionMethod correctionMethod) {
		this.correctionMethod = correctionMethod;
	}

	/** The p-value (or q-value) cutoff, e.g. 0.05. */
	public float getCutoff() {
		return cutoff;
	}

	public void setCutoff(float cutoff) {
		this.cutoff = cutoff;
	}
}
