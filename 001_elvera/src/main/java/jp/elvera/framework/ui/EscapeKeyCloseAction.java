package jp.elvera.framework.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;

/**
 * The Escape key action of FrameworkComponentUtilities.makeClosableWithEscapeKey: closes the
 * window as its close button does, so its close operation and window listeners apply.
 */
final class EscapeKeyCloseAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final Window window;

	EscapeKeyCloseAction(Window window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
	}
}
