/*
 * Runs a Kruskal-Wallis test over the groups collected by MultiGroupTest.add. All values are
 * pooled and ranked together, with ties sharing their average rank. The statistic H =
 * 12/(N(N+1))·Σ(Rᵢ²/nᵢ) - 3(N+1) is divided by a tie correction, and the p-value comes from a
 * chi-square distribution with groups - 1 degrees of freedom. calcPValue rebuilds rankMap and
 * tieGroupSizes through assignRanks on every call before reading them.
 */
package jp.elvera.framework.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;

public class KruskalWallisTest extends MultiGroupTest
{
    
    /**
     * One entry per run of tied values, holding that run's size; for example, three equal values
     * add 3.
     */
    private ArrayList tieGroupSizes;

    /**
     * Maps each distinct pooled value to its average rank across all groups.
     */
    HashMap rankMap;

    public double calcPValue()
    {
        if (sampleList.size() == 0)
        {
            throw new IllegalArgumentException("Samples are nothing.");
        }
        assignRanks();
        double sumgroupranks2 = 0.0d;
        int countAll = 0;
        int countNaN = 0;
        for (double[] d : (ArrayList<double[]>) sampleList)
        {
            countNaN = 0;
            double sumranks = 0;
            for (int i = 0; i < d.length; i++)
            {
                if (Double.isNaN(d[i]))
                {
                    countNaN++;
                }
                else
                {
                    sumranks += (Double) rankMap.get(d[i]);
                }
            }
            // Adds Rᵢ²/nᵢ for the group. A group with no numbers gives 0/0, which makes the whole
            // sum NaN.
            sumgroupranks2 += sumranks * sumranks / (d.length - countNaN);
            countAll += d.length - countNaN;
        }
        // Example: groups {1,2} and {3,4} have rank sums 3 and 7, so Σ = 4.5 + 24.5 = 29 and N =
        // 4; then H = 12·29/20 - 15 = 2.4.
        double h = (12.0d * sumgroupranks2) / (countAll * (countAll + 1.0d)) - 3.0d * (countAll + 1.0d);
        if (tieGroupSizes.size() > 0)
        {
            double sumTc = 0.0d;
            for (Integer i : (ArrayList<Integer>)  tieGroupSizes)
            {
                sumTc += i * i * i - i;
            }
            // Divides by 1 - Σ(t³-t)/(N³-N). For example, one tied pair among 4 values gives 1 -
            // 6/60 = 0.9.
            h = h / (1.0d - (sumTc / ((double) countAll * (countAll * countAll - 1.0d))));
        }
        //Kruskal-Wallis
        ChiSquaredDistribution dist = new ChiSquaredDistribution(sampleList.size() - 1.0d);
        return 1.0d - dist.cumulativeProbability(h);
    }
    
    /**
     * Ranks the pooled values using the same run-and-average scheme as the other rank methods
     * here, and also records the size of each tied run.
     */
    private void assignRanks()
    {
        tieGroupSizes = new ArrayList();
        ArrayList samplingvalues = new ArrayList();
        for (double[] d : (ArrayList<double[]>) sampleList)
        {
            for (int i = 0; i < d.length; i++)
            {
                if (!Double.isNaN(d[i]))
                {
                    samplingvalues.add(d[i]);
                }
            }
        }
        Double[] samplings = (Double[]) samplingvalues.toArray(new Double[0]);
        Arrays.sort(samplings);
        rankMap = new HashMap();
        double rank = 1.0d;
        int score = 0;
        for (int i = 0; i < samplings.length - 1; i++)
        {
            if (samplings[i].compareTo(samplings[i + 1]) == 0)
            {
                score++;
            }
            else
            {
                if (score == 0)
                {
                    rankMap.put(samplings[i], rank);
                }
                else
                {
                    rankMap.put(samplings[i], rank + score / 2.0d);
                    tieGroupSizes.add(score + 1);
                }
                rank = i + 2.0d;
                score = 0;
            }
        }
        if (score == 0)
        {
            // If every group is empty, samplings has no elements, and indexing the last element
            // throws ArrayIndexOutOfBoundsException.
            rankMap.put(samplings[samplings.length - 1], (double) samplings.length);
        }
        else
        {
            rankMap.put(samplings[samplings.length - 1], rank + score / 2.0d);
            tieGroupSizes.add(score + 1);
        }
    }
}
