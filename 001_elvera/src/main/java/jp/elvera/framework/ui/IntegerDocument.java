/*
 * Restricts a Swing text document to text that parses as an int, with an optional cap on the
 * character count. Each insert or removal first builds the text as it would become, parses it
 * through checkInput and stores the value, and only then applies the change. A parse failure
 * throws BadLocationException before the document changes.
 */
package jp.elvera.framework.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 数値の「最大桁数」が決定されているIntegerDocument。
 * 数値は負数も可能。<br>
 */
public class IntegerDocument
		extends PlainDocument {

	/** 現在の値 */
	int currentValue = 0;
	/**
	 * Maximum length in characters, counting a minus sign; zero or less means no limit.
	 */
	private final int maxDigit;

	/**
	 * 引数に有効桁数を指定して生成する。
	 * @param maxDigit 有効桁数
	 */
	public IntegerDocument(final int maxDigit) {
		super();
		this.maxDigit = maxDigit;
	}

	/**
	 * 桁数無制限のIntegerDocumentを生成する。
	 */
	public IntegerDocument() {
		this(0);
	}

	/**
	 * 現在の値を取得する。
	 * @return 現在の値
	 */
	public int getValue(){
		return currentValue;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {

		if(str == null){
			return;
		}

		int length = getLength();
		// The length after the insert is compared with the limit.
		if(0 < maxDigit && maxDigit < length + str.length()){
			return;
		}

		String baseText = null;
		if (length == 0) {
			baseText = str;
		} else {
			String currentText = getText(0, length);
			StringBuilder builder = new StringBuilder(currentText);
			builder.insert(offs, str);
			baseText = builder.toString();
		}

		currentValue = checkInput(baseText, offs);

		super.insertString(offs, str, a);
	}

	@Override
	public void remove(int offs, int len) throws BadLocationException {
		int length = getLength();
		String currentText = getText(0, length);

		String before = currentText.substring(0, offs);
		String after = currentText.substring(len + offs, length);
		String baseText = before + after;

		currentValue = checkInput(baseText, offs);
		super.remove(offs, len);
	}

	public int checkInput(String baseText, int offset) throws BadLocationException{
		try {
			// An empty text or a lone minus sign reads as 0, so a negative number can be typed
			// sign first.
			if (baseText.length() == 0 || "-".equals(baseText)) {
				return 0;
			} else {
				return Integer.parseInt(baseText);
			}
		} catch (NumberFormatException exception) {
			throw new BadLocationException(baseText, offset);
		}
	}

	public int getMaxDigit() {
		return maxDigit;
	}
}
