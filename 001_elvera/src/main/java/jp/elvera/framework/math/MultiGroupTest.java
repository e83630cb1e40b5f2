/*
 * Holds the groups for a multi-group test. add copies each group into sampleList as a double array
 * with NaN values dropped, subclasses read sampleList in calcPValue, and clear empties the list so
 * the same instance can take a new set of groups.
 */
package jp.elvera.framework.math;

import java.util.ArrayList;

public abstract class MultiGroupTest 
{
    
    /**
     * double[] groups, kept in the order they were added.
     */
    protected ArrayList sampleList = new ArrayList();

    public void add(float[] samples)
    {
        int count = 0;
        for (int i = 0; i < samples.length; i++)
        {
            if (Float.isNaN(samples[i]))
            {
                count++;
            }
        }
        double[] d = new double[samples.length - count];
        int index = 0;
        for (int i = 0; i < samples.length; i++)
        {
            if (!Float.isNaN(samples[i]))
            {
                d[index] = samples[i];
                index++;
            }
        }
        sampleList.add(d);
    }
    
    public void clear()
    {
        sampleList.clear();
    }
    
    public abstract double calcPValue();
}
