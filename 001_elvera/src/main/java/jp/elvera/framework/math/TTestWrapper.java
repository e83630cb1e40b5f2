/*
 * Drops NaN values from Float arrays and runs a commons-math TTest on what is left. It offers an
 * equal-variance two-sample test, a Welch two-sample test and a one-sample test against mu, each
 * returning the two-sided p-value as a float. Each sample needs at least two remaining values.
 */
package jp.elvera.framework.math;

import org.apache.commons.math3.stat.inference.TTest;

public class TTestWrapper 
{

	TTest t;
	
	public TTestWrapper()
	{
		t = new TTest();
	}
	
	public float studentsTTest(Float[] samples1, Float[] samples2)
	{
		double[] s1 = withoutNaN(samples1);
		double[] s2 = withoutNaN(samples2);
		// homoscedasticTTest pools the two variances, assuming they are equal.
		return (float) t.homoscedasticTTest(s1, s2);
	}
	
	public float welchTTest(Float[] samples1, Float[] samples2)
	{
		double[] s1 = withoutNaN(samples1);
		double[] s2 = withoutNaN(samples2);
		// tTest on two samples does not assume equal variances (Welch).
		return (float) t.tTest(s1, s2);
	}

	public float oneSampleTTest(float mu, Float[] samples)
	{
		double[] s = withoutNaN(samples);
		return (float) t.tTest(mu, s);
	}

	private double[] withoutNaN(Float[] data) 
	{
		int count = 0;
		// A null element throws NullPointerException when it is unboxed in the isNaN check.
		for (int i = 0; i < data.length; i++) 
		{
			if (Float.isNaN(data[i])) 
			{
				count++;
			}
		}
		double[] temp = new double[data.length - count];
		int index = 0;
		for (int i = 0; i < data.length; i++) 
		{
			if (!Float.isNaN(data[i])) 
			{
				temp[index] = data[i];
				index++;
			}
		}
		return temp;
	}

}
