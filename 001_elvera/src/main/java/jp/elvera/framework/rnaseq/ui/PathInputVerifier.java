package jp.elvera.framework.rnaseq.ui;

import java.awt.Color;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Verifies the path typed into a text field: an invalid path is shown in red with a tooltip, and
 * focus may still move on.
 */
public abstract class PathInputVerifier extends InputVerifier {
	private final JTextComponent component;
	private final Color foreground;

	protected PathInputVerifier(JTextComponent component) {
		this.component = component;
		this.foreground = component.getForeground();
	}

	/**
	 * Shows the field in its own colour without tooltip, or in red with the problem as tooltip.
	 */
	protected void showResult(boolean valid, String problem) {
		component.setForeground(valid ? foreground : Color.RED);
		component.setToolTipText(valid ? null : problem);
	}

	@Override
	public boolean shouldYieldFocus(JComponent source, JComponent target) {
		verify(source);
		return true;
	}
}
