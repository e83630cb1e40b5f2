package jp.elvera.basicplugins.filter;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

/**
 * The statistic taken over the samples of each sample group. toString gives the combo box text,
 * which list names also use.
 */
enum Operation implements Aggregator {

	MEAN("Mean") {
		@Override
		public float aggregate(double[] values, int elements) {
			return (float) new Mean().evaluate(values, 0, elements);
		}
	},

	MEDIAN("Median") {
		@Override
		public float aggregate(double[] values, int elements) {
			return new MedianAggregator().aggregate(values, elements);
		}
	},

	/** Sample standard deviation (n - 1). */
	STANDARD_DEVIATION("SD") {
		@Override
		public float aggregate(double[] values, int elements) {
			return (float) new StandardDeviation().evaluate(values, 0, elements);
		}
	},

	/** Standard deviation divided by the mean. */
	COEFFICIENT_OF_VARIANCE("CV") {
		@Override
		public float aggregate(double[] values, int elements) {
			return STANDARD_DEVIATION.aggregate(values, elements) / MEAN.aggregate(values, elements);
		}
	};

	private final String label;

	Operation(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
