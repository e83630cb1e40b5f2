/*
 * Orders chromosome names: every "chr" substring is removed, names that are then all digits sort
 * first by integer value, and the rest follow in plain String order.
 */
package jp.elvera.plugins.common;

import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.lang.math.NumberUtils;

public class ChromNameComparator implements Comparator<String> {

	@Override
	public int compare(String o1, String o2) {
		// chr remove
		String str1 = o1.replace("chr", "");
		String str2 = o2.replace("chr", "");
		
		// check
		if (NumberUtils.isDigits(str1)) {
			if (NumberUtils.isDigits(str2)) {
				if (NumberUtils.toInt(str1) > NumberUtils.toInt(str2)) {
					return 1;
				} else if (NumberUtils.toInt(str1) < NumberUtils.toInt(str2)) {
					return -1;
				} else {
					return 0;
				}
			} else {
				// 1, 2, ... > x, y, ...
				return -1;
			}
		} else {
			if (NumberUtils.isDigits(str2)) {
				return 1;
			} else {
				return str1.compareTo(str2);
			}
		}
	}
	
	public static void main(String[] args) {
		// Prints [chr1, chr2, chr4, chr8, chr14, chr22, chrX, chrY]: 14 sorts after 8 by value,
		// not by text.
		String[] names = new String[] {"chrX" ,"chr1", "chr2", "chr14", "chrY", "chr4", "chr8", "chr22"}; 
		Arrays.sort(names, new ChromNameComparator());
		System.out.println(Arrays.toString(names));
	}
}
