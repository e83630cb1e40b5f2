/*
 * Routes the window's close button to the analysis's dispose, so closing the frame and pressing
 * Close take the same shutdown path.
 */
package jp.elvera.plugins.enrichment;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

	final EnrichmentAnalysis analysis;

	WindowCloseListener(EnrichmentAnalysis analysis) {
		super();
		this.analysis = analysis;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		analysis.dispose();
	}

}
