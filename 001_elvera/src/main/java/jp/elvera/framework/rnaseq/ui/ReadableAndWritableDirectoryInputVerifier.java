package jp.elvera.framework.rnaseq.ui;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;

/**
 * Accepts the path of a folder that can be read and written; an invalid path is shown in red.
 * lastValue is the text last verified.
 */
public class ReadableAndWritableDirectoryInputVerifier extends PathInputVerifier {
	/** The text of the last verification. */
	protected String lastValue;

	public ReadableAndWritableDirectoryInputVerifier(JTextComponent component) {
		super(component);
	}

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextComponent) input).getText();
		lastValue = text;
		boolean valid = PathUtils.isValidReadableAndWritableDirectory(text);
		showResult(valid || text.isBlank(), "Not a folder that can be read and written.");
		return valid;
	}
}
