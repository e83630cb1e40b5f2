/*
 * Returns the uncentered correlation Σxy / √(Σx²·Σy²) over the shared prefix of two float arrays,
 * skipping positions where either value is NaN. A null array returns 1.0.
 */
package jp.elvera.framework.math;

public class StandardCorrelation implements DistanceMeasure 
{
	
	public float calc(float[] linepointvalues1, float[] linepointvalues2) 
	{
		if (linepointvalues1 == null 
			|| linepointvalues2 == null) return 1.0f;
		int len = 
			linepointvalues1.length < linepointvalues2.length 
			? linepointvalues1.length 
			: linepointvalues2.length;
		double xy = 0d;
		double x2 = 0d;
		double y2 = 0d;
		for (int i = 0; i < len; i++) 
		{
			if (Float.isNaN(linepointvalues1[i]) 
					|| Float.isNaN(linepointvalues2[i])) continue;
			// Each product is computed in float before it is widened to double.
			xy += (double) (linepointvalues1[i] * linepointvalues2[i]);
			x2 += (double) (linepointvalues1[i] * linepointvalues1[i]);
			y2 += (double) (linepointvalues2[i] * linepointvalues2[i]);
		}
		// A zero cross sum returns 0, which also avoids 0/0 when one array is all zeros. Examples:
		// [1,2] and [2,4] give 10/√100 = 1, and [1,0] and [0,1] give 0.
		double s = xy != 0 ? xy / Math.sqrt(x2 * y2) : 0d;
		return (float) s;
	}
}
