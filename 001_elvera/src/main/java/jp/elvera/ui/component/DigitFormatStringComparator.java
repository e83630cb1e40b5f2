package jp.elvera.ui.component;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares table values as text, but digit runs by their numeric value, so that "gene2" comes
 * before "gene10". Two values that are both numbers are compared as numbers.
 */
public class DigitFormatStringComparator implements Comparator<Object>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Object o1, Object o2) {
		String s1 = o1.toString();
		String s2 = o2.toString();
		Double d1 = parse(s1);
		Double d2 = parse(s2);
		if (d1 != null && d2 != null) {
			int c = Double.compare(d1, d2);
			return c != 0 ? c : s1.compareTo(s2);
		}
		int i = 0;
		int j = 0;
		while (i < s1.length() && j < s2.length()) {
			char c1 = s1.charAt(i);
			char c2 = s2.charAt(j);
			if (Character.isDigit(c1) && Character.isDigit(c2)) {
				int e1 = digitEnd(s1, i);
				int e2 = digitEnd(s2, j);
				// Leading zeros are skipped, then the longer run is the greater number.
				String n1 = s1.substring(i, e1).replaceFirst("^0+(?=.)", "");
				String n2 = s2.substring(j, e2).replaceFirst("^0+(?=.)", "");
				int c = n1.length() != n2.length() ? n1.length() - n2.length() : n1.compareTo(n2);
				if (c != 0) {
					return c;
				}
				i = e1;
				j = e2;
			} else {
				if (c1 != c2) {
					return c1 - c2;
				}
				i++;
				j++;
			}
		}
		int c = (s1.length() - i) - (s2.length() - j);
		return c != 0 ? c : s1.compareTo(s2);
	}

	private static int digitEnd(String s, int start) {
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return end;
	}

	private static Double parse(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
