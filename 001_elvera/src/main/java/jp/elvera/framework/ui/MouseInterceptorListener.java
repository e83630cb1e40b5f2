package jp.elvera.framework.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The mouse listener of the glass pane shown by FrameworkComponentUtilities.showMouseInterceptor:
 * it takes the clicks so that they do not reach the window below.
 */
final class MouseInterceptorListener extends MouseAdapter {

	@Override
	public void mouseClicked(MouseEvent e) {
		e.consume();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		e.consume();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		e.consume();
	}
}
