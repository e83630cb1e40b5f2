package jp.elvera.framework.rnaseq.ui;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;

/**
 * Accepts an empty field or the path of a readable file with one of the extensions; an invalid
 * path is shown in red with a tooltip, and focus may still move on.
 */
public class ReadableFileInputVerifier extends PathInputVerifier {
	private final String name;
	private final String[] extensions;

	public ReadableFileInputVerifier(JTextComponent component, String name, String... extensions) {
		super(component);
		this.name = name;
		this.extensions = extensions.clone();
	}

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextComponent) input).getText();
		boolean valid = text.isBlank() || PathUtils.isValidReadableFile(text, extensions);
		showResult(valid, "Not a readable " + name + " file (*" + String.join(", *", extensions) + ").");
		return valid;
	}
}
