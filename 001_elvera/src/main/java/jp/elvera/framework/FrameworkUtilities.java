package jp.elvera.framework;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Small string helpers of the framework.
 */
public final class FrameworkUtilities {

	private FrameworkUtilities() {
	}

	/**
	 * A name that none of the existing names equals: the name itself if it is free, else the name
	 * followed by " (2)", " (3)" and so on, the first that is free. Null entries are ignored.
	 */
	public static String getUniqueName(String name, String[] existingNames) {
		Set<String> names = new HashSet<String>(Arrays.asList(existingNames));
		String unique = name;
		for (int i = 2; names.contains(unique); i++) {
			unique = name + " (" + i + ")";
		}
		return unique;
	}

	/**
	 * Each string with leading and trailing white space removed, in a new array.
	 */
	public static String[] trimStrings(String[] strings) {
		String[] trimmed = new String[strings.length];
		for (int i = 0; i < strings.length; i++) {
			trimmed[i] = strings[i].trim();
		}
		return trimmed;
	}
}
