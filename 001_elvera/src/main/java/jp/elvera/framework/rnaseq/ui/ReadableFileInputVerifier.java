package jp.elvera.framework.rnaseq.ui;

import java.awt.Color;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;

/**
 * Accepts an empty field or the path of a readable file with one of the extensions; an invalid
 * path is shown in red with a tooltip, and focus may still move on.
 */
public class ReadableFileInputVerifier extends InputVerifier {
	private final JTextComponent component;
	private final String name;
	private final String[] extensions;
	private final Color foreground;

	public ReadableFileInputVerifier(JTextComponent component, String name, String... extensions) {
		this.component = component;
		this.name = name;
		this.extensions = extensions.clone();
		this.foreground = component.getForeground();
	}

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextComponent) input).getText();
		boolean valid = text.isBlank() || PathUtils.isValidReadableFile(text, extensions);
		component.setForeground(valid ? foreground : Color.RED);
		component.setToolTipText(valid ? null
				: "Not a readable " + name + " file (*" + String.join(", *", extensions) + ").");
		return valid;
	}

	@Override
	public boolean shouldYieldFocus(JComponent source, JComponent target) {
		verify(source);
		return true;
	}
}
