/*
 * Copies a float array into a new double array of the same length, one element at a time, so
 * commons-math routines that take double arrays can use float data.
 */
package jp.elvera.framework.math;

public class DistanceMeasureUtils 
{
	static double[] toDoubles(float[] floats)
    {
        double[] doubles = new double[floats.length];
        for (int i = 0, len = doubles.length; i < len; i++) 
        {
            doubles[i] = floats[i];
        }
        return doubles;
    }
}
