package jp.elvera.framework.ui.text;

import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;

/**
 * Collators of the default locale that do not ignore white space: a space sorts before the
 * underscore and the letters, so "a c" comes before "ab".
 */
public final class NotIgnoreWhiteSpaceCollatorProvider {

	private NotIgnoreWhiteSpaceCollatorProvider() {
	}

	/**
	 * A new collator; the default collator when the locale's rules cannot be changed so.
	 */
	public static Collator getCollator() {
		Collator collator = Collator.getInstance();
		if (!(collator instanceof RuleBasedCollator)) {
			return collator;
		}
		String rules = ((RuleBasedCollator) collator).getRules();
		try {
			return new RuleBasedCollator(rules.replaceAll("<'\u005f'", "<' '<'\u005f'"));
		} catch (ParseException e) {
			return collator;
		}
	}
}
