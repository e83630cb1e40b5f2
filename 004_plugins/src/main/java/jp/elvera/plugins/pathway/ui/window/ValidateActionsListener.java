/*
 * Shared by all three column boxes: any selection change asks the wizard context to validate its
 * actions again.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ValidateActionsListener implements ActionListener {
	
	final AbstractPathwayPanel panel;
	
	ValidateActionsListener(final AbstractPathwayPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only need to update the owner
		panel.context.validateActions();
	}
	
}
