/*
 * Pressing Enter in the file field sends the typed path through the panel's loadFile checks.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoadFileListener implements ActionListener {
	
	final AbstractPathwayPanel panel;
	
	LoadFileListener(final AbstractPathwayPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(final ActionEvent event) {
		panel.loadFile();
		return;
	}
	
}
