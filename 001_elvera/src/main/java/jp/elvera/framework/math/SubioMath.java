/*
 * Computes the mean and median of Float arrays, skipping null and NaN entries, and provides a
 * base-2 logarithm. A null array returns null.
 */
package jp.elvera.framework.math;

import java.util.ArrayList;
import java.util.Arrays;

public class SubioMath
{
	public static Float getMean(Float[] alfa) 
	{
		if (alfa == null) return null;
		Float sum = 0.0f;
		int num = 0;
		for (int i = 0; i < alfa.length; i++) 
		{
			if (alfa[i] == null || Float.isNaN(alfa[i])) continue;
			sum += alfa[i];
			num++;
		}
		// With no usable entries, 0/0 makes the mean NaN.
		sum = sum / num;
		return sum;
	}
	
	public static Float getMedian(Float[] alfa) 
	{
		if (alfa == null) return null;
		ArrayList temp = new ArrayList();
		for (int i = 0; i < alfa.length; i++) 
		{
			if (alfa[i] == null || Float.isNaN(alfa[i])) continue;
			temp.add(alfa[i]);
		}
		Float[] arr = (Float[]) temp.toArray(new Float[0]);
		Arrays.sort(arr);
		if (arr.length == 0) return Float.NaN;
		if (arr.length % 2 == 0) 
		{
			// Even count: the average of the two middle values; for example, [1,3,5,7] gives
			// (3+5)/2 = 4.
			return (arr[arr.length / 2 - 1] + arr[arr.length / 2]) / 2.0f;
		}
		return arr[(arr.length - 1) / 2];
	}
	
	public static float log2(float a) 
	{
		// For example, log2(8) = 3. Zero gives -Infinity and a negative input gives NaN, as
		// Math.log does.
		return (float) (Math.log(a) / Math.log(2));
	}
}
