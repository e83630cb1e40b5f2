package jp.elvera.basicplugins.filter;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

/**
 * Fits the window to the form when one of its optional rows is shown or hidden.
 */
class PanelComponentListener extends ComponentAdapter {

	final ManipulationPanel parent;

	PanelComponentListener(ManipulationPanel parent) {
		this.parent = parent;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		pack();
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		pack();
	}

	private void pack() {
		Window window = SwingUtilities.getWindowAncestor(this.parent);
		if (window != null) {
			window.pack();
		}
	}
}
