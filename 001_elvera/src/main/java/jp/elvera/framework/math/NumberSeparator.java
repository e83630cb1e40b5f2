/*
 * Turns a number string written with configurable grouping and decimal separators into one that
 * uses only a dot as the decimal mark. The constructor compiles a pattern from the two separators.
 * Grouping separators are stripped only from values that match this pattern, and the decimal
 * separator is then replaced by a dot. The static methods read the default locale's separators
 * from DecimalFormat.
 */
package jp.elvera.framework.math;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class NumberSeparator 
{
	public static final String COMMA = ",";
	public static final String DOT = ".";
	public static final String SPACE = " ";
	public static final String APOSTROPHE = "'";
	/**
	 * The choices offered for each separator. Grouping additionally allows a space or an
	 * apostrophe.
	 */
	public static String[] DECIMAL_SEPARATOR_OPTIONS = {COMMA, DOT};
	public static String[] GROUPING_SEPARATOR_OPTIONS = {COMMA, DOT, SPACE, APOSTROPHE};
	private String decimalSeparator;
	private String groupingSeparator;
	private Pattern pattern;
	
	public static String getDefaultDecimalSepratorOption()
	{
		// The cast throws ClassCastException if the default locale's number format is not a
		// DecimalFormat.
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		return String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator());
	}

	public static String getDefaultGroupingSepratorOption()
	{
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		return String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator());
	}
	
	public NumberSeparator(String groupingSeparator, String decimalSeparator)
	{
		this.groupingSeparator = groupingSeparator;
		this.decimalSeparator = decimalSeparator;
	    // The separators are inserted into the regex as literal text. The pattern takes an optional sign,
	    // digit groups of three after each grouping separator, an optional decimal part and an
	    // optional exponent whose sign is required.
	    pattern = Pattern.compile("[+-]?([0-9]{0,3}(" + Pattern.quote(String.valueOf(groupingSeparator)) + "[0-9]{3}))+(" + Pattern.quote(String.valueOf(decimalSeparator)) + "[0-9]+)?([eE][+-][0-9]+)?$");
	}
	
	public String removeGropingReplaceDecimalSeparators(String value) 
	{
		String v = value;
		// indexOf > 0 means a grouping separator in the first position does not trigger removal.
		if (groupingSeparator != null && value.indexOf(groupingSeparator) > 0) 
		{
			// A value that does not match is returned untouched, and its decimal separator is not
			// replaced either. For example, "12,34" with a comma grouping separator fails because
			// a group needs three digits.
			if (!matchesPattern(value)) return value;
			v = StringUtils.replace(v, groupingSeparator , "");
		}
		// Example: with "." as the grouping separator and "," as the decimal separator, "1.234,5"
		// becomes "1234,5" and then "1234.5".
		if(!DOT.equals(decimalSeparator)) 
		{
			v = StringUtils.replace(v, decimalSeparator, DOT);
		}
		return v;
	}
	
	private boolean matchesPattern(String value)
	{
		return pattern.matcher(value).matches();
	}
}
