/*
 * Scores two float arrays as one minus the mean squared difference, taken over the shared prefix
 * and only at positions where both values are numbers, so identical arrays score 1.
 */
package jp.elvera.framework.math;

public class Euclidean implements DistanceMeasure
{

	public float calc(float[] linepointvalues1, float[] linepointvalues2) 
	{
		// A null array returns 1.0 without any comparison.
		if (linepointvalues1 == null 
			|| linepointvalues2 == null) return 1.0f;
		int len = 
			linepointvalues1.length < linepointvalues2.length 
			? linepointvalues1.length 
			: linepointvalues2.length;
		double sum = 0.0d;
		int num = 0;
		for (int i = 0; i < len; i++)
		{
			if (Float.isNaN(linepointvalues1[i]) 
					|| Float.isNaN(linepointvalues2[i])) continue;
			double d = linepointvalues1[i] - linepointvalues2[i];
			sum += d * d;
			num++;
		}
		// Example: [1,2] against [1,4] gives sum 4 over num 2, so 1 - 2 = -1. If no position
		// qualifies, num is zero, sum / num is 0/0, and the result is NaN.
		return (float) (1.0d - sum / num);
	}
}
