/*
 * Routes window closing and closed events to dispose on the owning targets object, which the
 * loader holds.
 */
package jp.elvera.plugins.findmirnatargets;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {

	final FindMiRNATargetsLoader loader;

	WindowCloseHandler(FindMiRNATargetsLoader loader) {
		super();
		this.loader = loader;
	}


	@Override
	public void windowClosing(WindowEvent e) {
		loader.targets.dispose();
	}

	@Override
	public void windowClosed(WindowEvent e) {
		loader.targets.dispose();
	}

}
