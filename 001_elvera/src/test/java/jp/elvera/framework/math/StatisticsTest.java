package jp.elvera.framework.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.inference.OneWayAnova;
import org.apache.commons.math3.stat.inference.TTest;
import org.junit.jupiter.api.Test;

/**
 * The tests the comparison plug-ins run: expected values worked out by hand, or with commons-math
 * directly on the data without NaN.
 */
class StatisticsTest {

	private static final double EPS = 1e-5;

	@Test
	void benjaminiHochbergQValuesKeepTheOrderSkipNaNAndAreMonotone() {
		// m = 4 (NaN does not count): 0.005*4/1 = 0.02, 0.01*4/2 = 0.02, 0.03*4/3 = 0.04,
		// 0.04*4/4 = 0.04.
		assertArrayEquals(new float[] { 0.02f, 0.04f, 0.04f, 0.02f, Float.NaN },
				new BhFdr(new float[] { 0.01f, 0.04f, 0.03f, 0.005f, Float.NaN }).getQValue(), 1e-6f);
		// 0.8*2/1 = 1.6 takes the smaller value of the higher rank, 0.9.
		assertArrayEquals(new float[] { 0.9f, 0.9f }, new BhFdr(new float[] { 0.9f, 0.8f }).getQValue(), 1e-6f);
	}

	@Test
	void twoGroupTestsDropNaN() {
		Float[] a = { 1.1f, 2.2f, Float.NaN, 3.3f, 4.4f };
		Float[] b = { 2.5f, 5.5f, 6.6f, 7.7f, Float.NaN, 8.8f };
		double[] ca = { 1.1f, 2.2f, 3.3f, 4.4f };
		double[] cb = { 2.5f, 5.5f, 6.6f, 7.7f, 8.8f };
		TTestWrapper t = new TTestWrapper();
		assertEquals(new TTest().tTest(ca, cb), t.welchTTest(a, b), EPS);
		assertEquals(new TTest().homoscedasticTTest(ca, cb), t.studentsTTest(a, b), EPS);
		assertEquals(new TTest().tTest(3, ca), t.oneSampleTTest(3, a), EPS);
		// No ties: the normal approximation of commons-math gives the same p-value.
		assertEquals(new org.apache.commons.math3.stat.inference.MannWhitneyUTest().mannWhitneyUTest(ca, cb),
				new MannWhitneyUTest().test(a, b), EPS);
	}

	@Test
	void multiGroupTests() {
		{
			jp.elvera.framework.math.OneWayAnova anova = new jp.elvera.framework.math.OneWayAnova();
			anova.add(new float[] { 1, 2, Float.NaN, 3 });
			anova.add(new float[] { 4, 5, 7 });
			assertEquals(new OneWayAnova().anovaPValue(java.util.Arrays.asList(new double[] { 1, 2, 3 },
					new double[] { 4, 5, 7 })), anova.calcPValue(), EPS);
		}
		// Ranks 1..6: H = 12/42 * (6*6/3 + 15*15/3) - 21 = 3.857...
		KruskalWallisTest kw = new KruskalWallisTest();
		kw.add(new float[] { 1, 2, 3, Float.NaN });
		kw.add(new float[] { 4, 5, 6 });
		assertEquals(1 - new ChiSquaredDistribution(1).cumulativeProbability(12.0 / 42 * (12 + 75) - 21),
				kw.calcPValue(), EPS);
		// Three tied values: ranks 1, 3, 3, 3, 5, 6, N = 6; H = (12/42 * (49/3 + 196/3) - 21)
		// / (1 - 24/210).
		kw = new KruskalWallisTest();
		kw.add(new float[] { 1, 2, 2 });
		kw.add(new float[] { 2, 3, 4 });
		double h = (12.0 / 42 * (49.0 / 3 + 196.0 / 3) - 21) / (1 - 24.0 / 210);
		assertEquals(1 - new ChiSquaredDistribution(1).cumulativeProbability(h), kw.calcPValue(), EPS);
		// Friedman, 3 blocks and 3 treatments: rank sums 3, 7, 8 give 12*122/36 - 36 = 4.667, and
		// chi-square with 2 degrees of freedom has p = exp(-x/2).
		assertEquals(Math.exp(-(12.0 * 122 / 36 - 36) / 2),
				new FriedmanTest().calc(new float[][] { { 1, 2, 3 }, { 1, 3, 2 }, { 1, 2, 3 } }), EPS);
	}

	@Test
	void similarityMeasures() {
		float[] x = { 1, 2, 3, 4 };
		float[] y = { 2, 1, 4, 3 };
		assertEquals(new PearsonsCorrelation().correlation(new double[] { 1, 2, 3, 4 }, new double[] { 2, 1, 4, 3 }),
				new PearsonCorrelation().calc(x, y), EPS);
		// Ranks equal the values here; NaN ranks as the largest value.
		assertEquals(0.6, new SpearmanCorrelation().calc(x, y), EPS);
		assertEquals(1.0, new SpearmanCorrelation().calc(new float[] { 1, 2, Float.NaN }, new float[] { 1, 2, 3 }), EPS);
		// Uncentred correlation and 1 - mean squared difference skip NaN pairs.
		assertEquals(1.0, new StandardCorrelation().calc(new float[] { 1, 2, Float.NaN }, new float[] { 2, 4, 5 }), EPS);
		assertEquals(-1.0, new Euclidean().calc(new float[] { 1, 2, 9 }, new float[] { 1, 4, Float.NaN }), EPS);
		assertEquals(2.5f, SubioMath.getMedian(new Float[] { 4f, 1f, Float.NaN, 3f, 2f }), EPS);
		assertEquals(2.5f, SubioMath.getMean(new Float[] { 4f, 1f, Float.NaN, 3f, 2f }), EPS);
	}
}
