/*
 * Computes a one-way ANOVA p-value for the groups collected by MultiGroupTest, by passing
 * sampleList to the commons-math OneWayAnova. main is a test driver that reads a tab-separated
 * file, runs one ANOVA per data row over three groups, and prints each p-value.
 */
package jp.elvera.framework.math;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class OneWayAnova extends MultiGroupTest 
{
    
    org.apache.commons.math3.stat.inference.OneWayAnova anovaTest;
    
    public OneWayAnova()
    {
        anovaTest = new org.apache.commons.math3.stat.inference.OneWayAnova();
    }
    
    /**
     * 試験用途
     */
    public static void main(String[] args)
    {
        String path = "c:\\temp\\sample2.txt";
        float[][] sampleA = new float[6][3];
        float[][] sampleB = new float[6][3];
        float[][] sampleC = new float[6][5];
        try
        {
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr);
            String line;
            int ii = 0;
            boolean llast = true;
            // The first line read is skipped as a header, because llast starts true. At most 6
            // data lines fit the arrays.
            while (br.ready())
            {
                line = br.readLine();
                String[] data = line.split("\t");
                if (llast)
                {
                    llast = false;
                }
                else
                {
                    // Column 0 is ignored. Columns 1-3 go to A, 4-6 go to B, and 7-11 go to C; for
                    // example, column 7 lands in sampleC[ii][0].
                    for (int i = 1; i < 12; i++)
                    {
                        System.out.println("data[" + i + "]=" + data[i]);
                        if (i <= 3)
                        {
                            sampleA[ii][i - 1] = Float.parseFloat(data[i]);
                            System.out.println("sampleA[" + i + "]=" + sampleA[ii][i - 1]);
                        }
                        else if (i <= 6)
                        {
                            sampleB[ii][i - 4] = Float.parseFloat(data[i]);
                            System.out.println("sampleB[" + i + "]=" + sampleB[ii][i - 4]);
                        }
                        else
                        {
                            sampleC[ii][i - 7] = Float.parseFloat(data[i]);
                            System.out.println("sampleC[" + i + "]=" + sampleC[ii][i - 7]);
                        }
                    }
                    ii++;
                }
            }
            br.close();
            fr.close();
            OneWayAnova anova = new OneWayAnova();
            for (int i = 0; i < 6; i++)
            {
                float[] a = sampleA[i];
                float[] b = sampleB[i];
                float[] c = sampleC[i];
                anova.add(a);
                anova.add(b);
                anova.add(c);
                double p = anova.calcPValue();
                System.out.println("i=" + i + ":p-value=" + p);
                // Clearing keeps the groups of one row from carrying over into the next row's
                // test.
                anova.clear();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public double calcPValue()
    {
        // commons-math rejects fewer than two groups, or any group with fewer than two values, by
        // throwing an exception.
        return anovaTest.anovaPValue(sampleList);
    }
}
