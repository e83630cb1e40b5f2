package jp.elvera.framework.rnaseq.ui;

import java.awt.Color;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;

/**
 * Accepts the path of a folder that can be read and written; an invalid path is shown in red.
 * lastValue is the text last verified.
 */
public class ReadableAndWritableDirectoryInputVerifier extends InputVerifier {
	private final JTextComponent component;
	private final Color foreground;
	/** The text of the last verification. */
	protected String lastValue;

	public ReadableAndWritableDirectoryInputVerifier(JTextComponent component) {
		this.component = component;
		this.foreground = component.getForeground();
	}

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextComponent) input).getText();
		lastValue = text;
		boolean valid = PathUtils.isValidReadableAndWritableDirectory(text);
		component.setForeground(valid || text.isBlank() ? foreground : Color.RED);
		component.setToolTipText(valid || text.isBlank() ? null : "Not a folder that can be read and written.");
		return valid;
	}

	@Override
	public boolean shouldYieldFocus(JComponent source, JComponent target) {
		verify(source);
		return true;
	}
}
