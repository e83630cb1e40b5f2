/*
 * Reduces the first `elements` entries of an array to their median as a float using Commons Math;
 * it returns NaN when the count is zero.
 */
package jp.elvera.basicplugins.filter;

import org.apache.commons.math3.stat.descriptive.rank.Median;

public class MedianAggregator implements Aggregator {

    private final Median med;

    public MedianAggregator() {
	this.med = new Median();
    }

    @Override
    public float aggregate(double[] values, int elements) {
	if(elements == 0) {
	    return Float.NaN;
	} else if(elements == 1) {
	    // A single element is returned directly without calling Median.
	    return (float)values[0];
	} else {
	    return (float)med.evaluate(values, 0, elements);
	}
    }

}
