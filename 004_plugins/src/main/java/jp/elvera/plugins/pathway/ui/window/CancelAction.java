/*
 * Cancel button action that hides the open-pathway window and then disposes of it.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction extends AbstractAction {
	
	final OpenPathwayWindow window;
	
	public CancelAction(final OpenPathwayWindow window) {
		super("Cancel");
		this.window = window;
	}
	
	@Override
	public void actionPerformed(final ActionEvent event) {
		window.setVisible(false);
		window.dispose();
		return;
	}
	
}
