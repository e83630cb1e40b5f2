package jp.elvera.framework.rnaseq.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * Shows the start of a long path again when its field loses focus.
 */
public class ResetCaretPositionFocusListener extends FocusAdapter {
	@Override
	public void focusLost(FocusEvent e) {
		if (e.getComponent() instanceof JTextComponent text) {
			text.setCaretPosition(0);
		}
	}
}
