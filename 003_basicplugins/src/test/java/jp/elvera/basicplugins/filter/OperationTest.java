/*
 * Checks that each Operation aggregate reads only the first n slots of its array. The trailing
 * 1000 would move every statistic if it were counted. With zero slots the median is NaN.
 */
package jp.elvera.basicplugins.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.junit.jupiter.api.Test;

class OperationTest {

	@Test
	void eachStatisticUsesOnlyTheGivenNumberOfValues() {
		// the last slot is left over from a larger group and must not count
		double[] values = { 5, 1, 3, 9, 1000 };
		double[] used = { 5, 1, 3, 9 };
		assertEquals(StatUtils.mean(used), Operation.MEAN.aggregate(values, 4), 1e-6);
		// The sorted first four are 1, 3, 5, 9, so the median is (3 + 5) / 2 = 4.
		assertEquals(4, Operation.MEDIAN.aggregate(values, 4), 1e-6);
		// Commons Math StandardDeviation is bias-corrected by default, dividing by n − 1.
		double sd = new StandardDeviation().evaluate(used);
		assertEquals(sd, Operation.STANDARD_DEVIATION.aggregate(values, 4), 1e-5);
		assertEquals(sd / StatUtils.mean(used), Operation.COEFFICIENT_OF_VARIANCE.aggregate(values, 4), 1e-5);
		assertEquals(Float.NaN, Operation.MEDIAN.aggregate(values, 0));
	}
}
