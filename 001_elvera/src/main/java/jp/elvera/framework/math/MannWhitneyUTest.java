/*
 * Runs a two-sided Mann-Whitney U test using the normal approximation. test removes NaN from both
 * samples, pools them, and calls rank, which fills the rankMap and tieGroupSizes fields that test
 * then reads. From the first sample's rank sum it derives U, a tie-corrected variance and a z
 * score, and doubles the upper tail to get the p-value. Because those fields are shared by the two
 * methods, each call of test overwrites the state of the previous one.
 */
package jp.elvera.framework.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Logger;

import org.apache.commons.math3.distribution.NormalDistribution;

public class MannWhitneyUTest 
{
	
	/**
	 * Pooled value to average rank, rebuilt by every call to rank.
	 */
	private HashMap rankMap;
	private ArrayList tieGroupSizes;
	private final static Logger logger = Logger.getLogger(MannWhitneyUTest.class.getName());

	public float test(Float[] samples1, Float[] samples2) 
	{
		float pvalue = Float.NaN;
		float[] data1 = removeNaN(samples1);
		float[] data2 = removeNaN(samples2);
		int size1 = data1.length;
		int size2 = data2.length;
		int size = size1 + size2;
		float[] alfa = new float[data1.length + data2.length];
		for (int i = 0; i < size1; i++)
		{
			alfa[i] = data1[i];
		}
		for (int i = 0; i < size2; i++)
		{
			alfa[size1 + i] = data2[i];
		}
		// Two samples that are both empty, or contain only NaN, return NaN.
		if (alfa.length <= 0) return Float.NaN;
		rank(alfa);
		double rankSum1 = 0.0d;
		for (int i = 0; i < size1; i++)
		{
			try
			{
				// data1[i] is boxed to a Float key. A missing key would unbox null and throw,
				// which is logged and rethrown.
				rankSum1 += (Float) rankMap.get(data1[i]);
			}
			catch(NullPointerException e)
			{
				logger.fine("removeNaNA[" + i + "]=" + data1[i]);
				throw e;
			}
		}
		// u1 = n1·n2 + n1(n1+1)/2 - R1, and the smaller of u1 and u2 is used. Example: {1,2}
		// against {3,4} gives R1 = 3, u1 = 4, u2 = 0 and u = 0.
		double u1 = size1 * size2 + size1 * (size1 + 1)/2.0d - rankSum1;
		double u2 = size1 * size2 - u1;
		double u = u1 < u2 ? u1 : u2;
		logger.finest("u=" + u);
		double r = 0d;
		for (float sc: (ArrayList<Float>) tieGroupSizes)
		{
			r += Math.pow(sc, 3d) - sc;
		}
		logger.finest("r=" + r);
		double sigma2 = 0.0d;
		if (tieGroupSizes.size() > 0)
		{
			// Tie-corrected variance: n1·n2·(N³ - N - Σ(t³-t)) / (12·(N² - N)).
			sigma2 = size1 * size2 * (Math.pow(size, 3) - size - r) / 12.0d / (size * size - size);
		}
		else
		{
			// Without ties the variance is n1·n2·(N+1)/12. In the example above this is 4·5/12 ≈
			// 1.667.
			sigma2 = size1 * size2 / 12.0d * (size + 1);
		}
		logger.finest("v=" + sigma2);
		double sigma = Math.sqrt(sigma2);
		logger.finest("v=" + sigma2);
		double mx = size1 * size2 / 2.0d;
		logger.finest("mean=" + mx);
		double z = Math.abs(u - mx) / sigma;
		logger.finest("z=" + z);
		NormalDistribution dist = new NormalDistribution();
		float pvalue1Sided = 1.0f - (float) dist.cumulativeProbability(z);
		// Doubles the one-sided tail. In the example, z = 2/1.291 ≈ 1.549, so p ≈ 0.121.
		pvalue = pvalue1Sided * 2.0f;
		logger.finest("pValue=" + pvalue);
		return pvalue;
	}

	private float[] removeNaN(Float[] data) 
	{
		int count = 0;
		for (int i = 0; i < data.length; i++) 
		{
			if (Float.isNaN(data[i])) 
			{
				count++;
			}
		}
		float[] temp = new float[data.length - count];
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

	private void rank(float[] data) 
	{
		float[] sorted = data.clone(); 
		Arrays.sort(sorted); 
		rankMap = new HashMap();
		tieGroupSizes = new ArrayList();
		float rank = 1.0f; 
		int score = 0; 
		for (int i = 0, last = sorted.length - 1; i < last; i++)
		{
			if (Double.isNaN(sorted[i])) return;
			if (sorted[i] != sorted[i + 1]) 
			{
				if (score == 0)
				{
					rankMap.put(sorted[i], rank); 
				}
				else
				{
					rankMap.put(sorted[i], rank + score / 2.0f);
					tieGroupSizes.add(score + 1.0f);
				}
				rank = i + 2.0f; 
				score = 0; 
			} 
			else 
			{
				score++; 
			}
		} 
		if (score == 0) 
		{
			rankMap.put(sorted[sorted.length - 1], (float) sorted.length); 
		} 
		else 
		{ 
			rankMap.put(sorted[sorted.length - 1], rank + score / 2.0f); 
			tieGroupSizes.add(score + 1.0f);
		} 
	}
}
