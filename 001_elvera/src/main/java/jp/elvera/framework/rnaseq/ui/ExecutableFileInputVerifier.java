package jp.elvera.framework.rnaseq.ui;

import java.awt.Color;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;

/**
 * Accepts an empty field or the path of an executable file (quotes around it are allowed); an
 * invalid path is shown in red with a tooltip, and focus may still move on.
 */
public class ExecutableFileInputVerifier extends InputVerifier {
	private final JTextComponent component;
	private final String tool;
	private final Color foreground;

	public ExecutableFileInputVerifier(JTextComponent component, String tool) {
		this.component = component;
		this.tool = tool;
		this.foreground = component.getForeground();
	}

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextComponent) input).getText();
		boolean valid = text.isBlank() || PathUtils.isValidExecutableFile(PathUtils.unquoteExecutablePath(text));
		component.setForeground(valid ? foreground : Color.RED);
		component.setToolTipText(valid ? null : "Not an executable " + tool + " file.");
		return valid;
	}

	@Override
	public boolean shouldYieldFocus(JComponent source, JComponent target) {
		verify(source);
		return true;
	}
}
