/*
 * A plain text document that accepts an edit only if the text after the edit parses as a float,
 * and keeps the parsed number in currentValue. Each insert or remove builds the text as it would
 * read after the edit and parses it first. A failure throws BadLocationException before the super
 * call, leaving the text and currentValue unchanged.
 */
package jp.elvera.framework.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FloatDocument extends PlainDocument {
	
	float currentValue = 0;

	public FloatDocument() {
		
	}
	
	public float getValue() {
		return currentValue;
	}
	
	@Override
	public void insertString(int offset, String str,
			AttributeSet a) throws BadLocationException {

		if (str == null) {
			return;
		}

		// get string of the current text field
		int length = getLength();
		String s;
		if (length == 0) {
			s = str;
		} else {
			String currentContent = getText(0, length);
			StringBuilder currentBuffer = new StringBuilder(currentContent);
			currentBuffer.insert(offset, str);
			s = currentBuffer.toString();
		}

		// check string value
		currentValue = parseValue(s, offset);
		super.insertString(offset, str, a);
	}

	@Override
	public void remove(int offs, int len) throws BadLocationException {

		int length = getLength();
		String currentContent = getText(0, length);

		String beforeOffset = currentContent.substring(0, offs);
		// Example: removing one character at offset 2 from "12.5" gives "12" + "5" = "125", so
		// currentValue becomes 125.
		String afterOffset = currentContent.substring(len + offs, length);

		String currentWithRemove = beforeOffset + afterOffset;

		currentValue = parseValue(currentWithRemove, offs);
		super.remove(offs, len);
	}
	
	private float parseValue(String s, int offs) throws BadLocationException {
		// A lone minus sign and an empty text both count as 0, so a negative number can be started
		// or the field cleared. A lone "." fails to parse and is rejected, while "1." parses to
		// 1.0.
		if (s.length() == 1 && s.equalsIgnoreCase("-")) {
			return 0;
		} else if (s.length() > 0) {
			float newval;
			try {
				newval = Float.parseFloat(s);
			} catch (NumberFormatException e) {
				throw new BadLocationException(s, offs);
			}
			return newval;
		}
		return 0;
	}
}
