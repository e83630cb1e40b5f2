package jp.elvera.basicplugins.allpairs;

import java.util.List;

import jp.elvera.basicplugins.anova.CorrectionMethod;
import jp.elvera.basicplugins.anova.TestMethod;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISampleGroup;

/**
 * This is a class that holds the parameters necessary for computing multiple vs multiple comparisons.
 *
 */
final class ComparisonParameters {
	/** The {@link IMeasurementList} to be analyzed. */
	private final IMeasurementList measurementList;
	/** The {@link IDataset} to be analyzed. */
	private final IDataset dataset;
	/** The {@link ISampleGroup} to be analyzed. */
	private final ISampleGroup sampleGroup;
	/** The outlier processing method. */
	private final FilterCriteria outlierHandling;
	/** The sample predicate results used when comparing pairs. */
	private final List results;
	/** Whether comparisons are made of paired samples. */
	private final boolean paired;
	/** The threshold when comparing pairs. */
	private final float threshold;
	/** The directions of change to analyzed. */
	private final Direction direction;
	/** Whether DEG mode is used. */
	private final boolean degMode;
	/** The statistical test used when comparing pairs. */
	private final TestMethod testType;
	/** The {@link CorrectionMethod} to be employed when comparing pairs. */
	private final CorrectionMethod metric;
	/** The significance level. */
	private final float alpha;

	/**
	 * The panel that built these parameters. No method of this class reads it.
	 */
	final ComparisonPanel owner;

	/**
	 * Constructor
	 *
	 * @param owner {@link ComparisonPanel}
	 * @param measurementList The {@link IMeasurementList} to be analyzed.
	 * @param dataset The {@link IDataset} to be analyzed.
	 * @param sampleGroup The {@link ISampleGroup} to be analyzed.
	 * @param outlierHandling The outlier processing method.
	 * @param results The sample predicate results used when comparing pairs.
	 * @param paired Whether comparisons are made of paired samples
	 * @param threshold The threshold when comparing pairs.
	 * @param direction The directions of change to analyzed.
	 * @param degMode Whether DEG mode is used.
	 * @param testType The {@link TestMethod} to be used for the comparisons.
	 * @param metric The {@link CorrectionMethod} to be employed when comparing pairs.
	 * @param alpha The significance level.
	 */
	ComparisonParameters(final ComparisonPanel owner, final IMeasurementList measurementList, final IDataset dataset, final ISampleGroup sampleGroup, final FilterCriteria outlierHandling, final List results, final boolean paired, final float threshold, final Direction direction, final boolean degMode, final TestMethod testType, final CorrectionMethod metric, final float alpha) {
		// Every argument is stored as given, with no null check or copy. The list passed as
		// results stays shared with the caller, and later changes to it show through getResults.
		this.owner = owner;
		this.measurementList = measurementList;
		this.dataset = dataset;
		this.sampleGroup = sampleGroup;
		this.outlierHandling = outlierHandling;
		this.results = results;
		this.paired = paired;
		this.threshold = threshold;
		this.direction = direction;
		this.degMode = degMode;
		this.testType = testType;
		this.metric = metric;
		this.alpha = alpha;
	}

	/**
	 * Getter for {@code #measurementList}
	 *
	 * @return {@link #measurementList}
	 */
	public IMeasurementList getMeasurementList() {
		return measurementList;
	}

	/**
	 * Getter for {@code #dataset}
	 *
	 * @return {@link #dataset}
	 */
	public IDataset getDataset() {
		return dataset;
	}

	/**
	 * Getter for {@code #sampleGroup}
	 *
	 * @return {@link #sampleGroup}
	 */
	public ISampleGroup getSampleGroup() {
		return sampleGroup;
	}

	/**
	 * Getter for {@code #outlierHandling}
	 *
	 * @return {@link #outlierHandling}
	 */
	public FilterCriteria getOutlierHandling() {
		return outlierHandling;
	}

	/**
	 * Getter for {@code #results}
	 *
	 * @return {@link #results}
	 */
	public List getResults() {
		// Returned as a raw List. PreviewWorker reads it as a list of SampleMeasurementPredicate, so
		// it must hold only that type or the unchecked cast fails when an element is read.
		return results;
	}

	/**
	 * Getter for {@code #paired}
	 *
	 * @return {@link #paired}
	 */
	public boolean isPaired() {
		return paired;
	}

	/**
	 * Getter for {@code #threshold}
	 *
	 * @return {@link #threshold}
	 */
	public float getThreshold() {
		// PreviewWorker passes this to initFilters together with paired, direction, degMode,
		// metric and alpha, in that order.
		return threshold;
	}

	/**
	 * Getter for {@code #direction}
	 *
	 * @return {@link #direction}
	 */
	public Direction getDirection() {
		return direction;
	}

	/**
	 * Getter for {@code #degMode}
	 *
	 * @return {@code #degMode}
	 */
	public boolean isDegMode() {
		// This is the mode the comparison ran with, and it feeds the filters. Which file a preview
		// reads is chosen separately by the deg flag of PreviewPanel.
		return degMode;
	}

	/**
	 * Getter for {@code #testType}
	 *
	 * @return {@link #testType}
	 */
	public TestMethod getTestType() {
		return testType;
	}

	/**
	 * Getter for {@code #metric}
	 *
	 * @return {@link #metric}
	 */
	public CorrectionMethod getMetric() {
		return metric;
	}

	/**
	 * Getter for {@code #alpha}
	 *
	 * @return {@link #alpha}
	 */
	public float getAlpha() {
		return alpha;
	}

}
