/*
 * Returns the Spearman rank correlation of two float arrays through commons-math, ranking NaN
 * values rather than dropping them. main reads the first two tab-separated columns of a file into
 * two arrays and prints their correlation.
 */
package jp.elvera.framework.math;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;
import org.apache.commons.math3.stat.ranking.NaNStrategy;
import org.apache.commons.math3.stat.ranking.NaturalRanking;

public class SpearmanCorrelation implements DistanceMeasure 
{
	
	public float calc(float[] distancevalues1, float[] distancevalues2) 
	{
		// NaNStrategy.MAXIMAL ranks each NaN above every number, so the arrays keep their length
		// and stay paired.
		return (float) new SpearmansCorrelation(new NaturalRanking(NaNStrategy.MAXIMAL)).correlation(
				DistanceMeasureUtils.toDoubles(distancevalues1),
				DistanceMeasureUtils.toDoubles(distancevalues2));
	}
	
	public static void main(String[] args) 
	{
		File f = new File("c:\\temp\\spearmantest.txt");
		try (BufferedReader br = new BufferedReader(new FileReader(f))) 
		{
			String line;
			List list1 = new ArrayList();
			List list2 = new ArrayList();
			while ((line = br.readLine()) != null) 
			{
				String[] strArray = line.split("\t");
				// Lines with fewer than two fields are skipped, and any fields after the second
				// are ignored.
				if (strArray.length >= 2) 
				{
					// A non-numeric field throws NumberFormatException. The catch below prints it,
					// and no result is printed.
					list1.add(Float.valueOf(strArray[0]));
					list2.add(Float.valueOf(strArray[1]));
				}
			}
			float[] linepointvalues1 = new float[list1.size()];
			float[] linepointvalues2 = new float[list2.size()];
			for (int i = 0, len = list1.size(); i < len; i++) 
			{
				linepointvalues1[i] = (Float) list1.get(i);
				linepointvalues2[i] = (Float) list2.get(i);
			}
			SpearmanCorrelation sc = new SpearmanCorrelation();
			float c = sc.calc(linepointvalues1, linepointvalues2);
			System.out.println(c);

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
