/*
 * Computes a Friedman test. Each row of the table is one block and is ranked within itself, with
 * tied values sharing their average rank. The ranks are then summed per column, turned into the
 * Friedman chi-square statistic, and converted to an upper-tail p-value under a chi-square
 * distribution with columns - 1 degrees of freedom. A NaN anywhere makes rank return null, and
 * calc then returns NaN. Intermediate values are printed to standard output.
 */
package jp.elvera.framework.math;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;

public class FriedmanTest 
{

    public float calc(float[][] datavalues) 
    {
    	int rows = datavalues.length;
    	// The column count is taken from the first row, so the table must have at least one row
    	// and no row may be longer than the first.
    	int cols = datavalues[0].length;
    	float[][] ranktable = new float[rows][cols];
        for (int i = 0; i < datavalues.length; i++) 
        {
            float[] rankvalues = rank(datavalues[i]);
            if (rankvalues == null) 
            {
                return Float.NaN; 
            }
            System.arraycopy(rankvalues, 0, ranktable[i], 0, datavalues[i].length); 
        }
        float[] rankcolumnvalues = new float[cols];
        for (int i = 0; i < cols; i++) 
        {
        	for (int j = 0; j < rows; j++) 
        	{
        		rankcolumnvalues[i] += ranktable[j][i];
        	}
        }
        float x = 0;
        for (int i = 0; i < rankcolumnvalues.length; i++) 
        {
        	x += rankcolumnvalues[i] * rankcolumnvalues[i];
        	System.out.println("chi2 = " + x);
        }
        ChiSquaredDistribution chidist = new ChiSquaredDistribution(cols - 1.0);
        // x changes here from the sum of squared column rank sums into the statistic
        // 12·ΣR²/(n·k·(k+1)) - 3n(k+1). Example: 2 rows, each ranked 1,2,3, give column sums 2,4,6
        // and ΣR² = 56; then 12·56/24 - 24 = 4, and with 2 degrees of freedom the p-value is about
        // 0.135.
        x = 12.0f * x / ((float) rows * cols * (cols + 1)) - 3.0f * rows * (cols + 1);
        float pvalue = 1.0f - (float) chidist.cumulativeProbability(x);
        System.out.println("pValue = " + pvalue);
        return pvalue; 
    }
    
    /**
     * Works on a sorted copy. rank holds the rank of the first element in the current run of equal
     * values, and score counts the extra copies in that run. When the run ends, its value maps to
     * rank + score/2, the average of ranks rank through rank+score. The original array is then
     * read through the map.
     */
    private float[] rank(float[] x) 
    {
    	float[] data = x.clone(); 
        Arrays.sort(data); 
        HashMap rankmap = new HashMap(); 
        float rank = 1.0f; 
        int score = 0; 
        for (int i = 0; i < data.length - 1; i++) 
        {
        	// Float sorting places NaN last, so this check, or the check after the loop, catches
        	// any NaN in the row.
        	if (Float.isNaN(data[i])) return null;
        	if (data[i] != data[i + 1]) 
        	{
        		if (score == 0) 
        		{
        			rankmap.put(data[i], rank); 
        		} 
        		else 
        		{
        			rankmap.put(data[i], rank + score / 2.0f); 
        		}
        		// The next run starts at position i+1, which is rank i+2. Example: sorted
        		// [3,5,5,8] maps 3→1, 5→2.5 and 8→4.
        		rank = i + 2.0f; 
        		score = 0;
        	} 
        	else 
        	{
        		score++;
        	}
        } 
        if (Float.isNaN(data[data.length - 1])) return null;
        if (score == 0) 
        {
            rankmap.put(data[data.length - 1], (float) data.length); 
        } 
        else 
        {
            rankmap.put(data[data.length - 1], rank + score / 2.0f); 
        } 
        for (int i = 0; i < data.length; i++) 
        {
            // The map keys are boxed Floats, so every occurrence of the same value gets back the
            // same averaged rank.
            data[i] = (Float) rankmap.get(x[i]); 
        } 
        return data; 
    }
}
