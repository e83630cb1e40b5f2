package jp.elvera.framework.math;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Benjamini-Hochberg false discovery rate: turns p-values into q-values.
 * <p>
 * With the m p-values that are not NaN sorted ascending, the value of rank i becomes
 * min over j &gt;= i of (p(j) * m / j), capped at 1. A NaN p-value gives a NaN q-value and does
 * not count in m. The q-values keep the order of the p-values.
 */
public class BhFdr
{
	private final float[] qValues;

	/**
	 * Computes the q-values of the given p-values.
	 *
	 * @param pValues the p-values; the array is not changed
	 */
	public BhFdr(float[] pValues)
	{
		qValues = new float[pValues.length];
		Integer[] order = new Integer[pValues.length];
		int m = 0;
		for (int i = 0; i < pValues.length; i++)
		{
			qValues[i] = Float.NaN;
			if (!Float.isNaN(pValues[i]))
			{
				order[m++] = i;
			}
		}
		Integer[] ranked = Arrays.copyOf(order, m);
		Arrays.sort(ranked, Comparator.comparingDouble(i -> pValues[i]));

		// Walks from the largest p-value down, keeping the running minimum.
		double min = 1.0;
		for (int rank = m; rank >= 1; rank--)
		{
			int index = ranked[rank - 1];
			min = Math.min(min, (double) pValues[index] * m / rank);
			qValues[index] = (float) min;
		}
	}

	/**
	 * Returns the q-values, indexed as the p-values were.
	 *
	 * @return the q-values
	 */
	public float[] getQValue()
	{
		return qValues;
	}
}
