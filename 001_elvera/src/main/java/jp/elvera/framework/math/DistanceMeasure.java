/*
 * Contract for scoring how alike two float arrays of values are.
 */
package jp.elvera.framework.math;

public interface DistanceMeasure 
{
	public float calc(float[] linepointvalues1, float[] linepointvalues2);
}
