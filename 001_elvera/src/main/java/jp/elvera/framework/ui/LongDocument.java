/*
 * Restricts a Swing text document to text that parses as a long. Each insert or removal is checked
 * against the text it would produce. If that text is not a long, it throws BadLocationException
 * and leaves the document unchanged. A removal that empties the field is allowed.
 */
package jp.elvera.framework.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LongDocument extends PlainDocument {
	@Override
	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
		if (str == null)
			return;
		int length = getLength();
		String baseText = null;
		if (length == 0) {
			baseText = str;
		} else {
			String currentText = getText(0, length);
			StringBuilder builder = new StringBuilder(currentText);
			builder.insert(offs, str);
			baseText = builder.toString();
		}
		try {
			// A lone minus sign fails this parse, so a negative value cannot be typed sign first.
			Long.parseLong(baseText);
		} catch (NumberFormatException exception) {
			throw new BadLocationException(baseText, offs);
		}
		super.insertString(offs, str, a);
	}
	@Override
	public void remove(int offs, int len) throws BadLocationException {
		int length = getLength();
		String currentText = getText(0, length);
		String before = currentText.substring(0, offs);
		String after = currentText.substring(len + offs, length);
		String baseText = before + after;
		if (baseText.length() > 0) {
			try {
				Long.parseLong(baseText);
			} catch (NumberFormatException exception) {
				throw new BadLocationException(baseText, offs);
			}
		}
		super.remove(offs, len);
	}
}
