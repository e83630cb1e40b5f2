/*
 * Returns the Pearson correlation of two float arrays, widened to doubles and passed to
 * commons-math. commons-math requires equal lengths of at least two.
 */
package jp.elvera.framework.math;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

public class PearsonCorrelation implements DistanceMeasure
{

	public float calc(float[] distancevalues1, float[] distancevalues2) 
	{
		return (float) new PearsonsCorrelation().correlation(
				DistanceMeasureUtils.toDoubles(distancevalues1),
				DistanceMeasureUtils.toDoubles(distancevalues2));
	}
}
