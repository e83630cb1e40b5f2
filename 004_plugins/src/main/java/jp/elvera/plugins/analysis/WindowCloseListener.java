/*
 * Calls dispose on the held GenomicLocationFilter as soon as the window it listens to begins
 * closing.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
	final GenomicLocationFilter filter;

	WindowCloseListener(GenomicLocationFilter filter) {
		this.filter = filter;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		filter.dispose();
	}
}
