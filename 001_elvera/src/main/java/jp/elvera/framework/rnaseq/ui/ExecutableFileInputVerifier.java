package jp.elvera.framework.rnaseq.ui;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;

/**
 * Accepts an empty field or the path of an executable file (quotes around it are allowed); an
 * invalid path is shown in red with a tooltip, and focus may still move on.
 */
public class ExecutableFileInputVerifier extends PathInputVerifier {
	private final String tool;

	public ExecutableFileInputVerifier(JTextComponent component, String tool) {
		super(component);
		this.tool = tool;
	}

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextComponent) input).getText();
		boolean valid = text.isBlank() || PathUtils.isValidExecutableFile(PathUtils.unquoteExecutablePath(text));
		showResult(valid, "Not an executable " + tool + " file.");
		return valid;
	}
}
