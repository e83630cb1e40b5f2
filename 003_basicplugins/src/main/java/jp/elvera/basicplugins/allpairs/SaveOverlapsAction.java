/*
 * Opens a SaveMeasurementListWindow for the panel's current overlap list, with the frame that
 * holds the panel as parent.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jp.elvera.framework.ui.SaveMeasurementListWindow;

final class SaveOverlapsAction extends AbstractAction {
	
	final OverlapPanel overlapPanel;

	SaveOverlapsAction(OverlapPanel overlapPanel) {
		super("Save Overlaps");
		this.overlapPanel = overlapPanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Returns without opening anything when the panel is not on screen, so the dialog always
		// gets a window ancestor to use as parent.
		if(!this.overlapPanel.isShowing()) return;
		
        final JDialog dialog = 
        	new SaveMeasurementListWindow(
        		(JFrame)SwingUtilities.getWindowAncestor(this.overlapPanel),
        		true,
        		this.overlapPanel.model.getOverlapList()
        	);
        
        dialog.setSize(350,350);
        // Passing null centres the dialog on the screen rather than over the parent frame.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        
	}

}
