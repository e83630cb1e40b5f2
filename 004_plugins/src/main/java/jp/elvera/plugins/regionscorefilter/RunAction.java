/*
 * Handles Run. It warns in a dialog when the model has no region or the region has no valid
 * scores, and otherwise starts a FilterTask behind a mouse interceptor.
 */
package jp.elvera.plugins.regionscorefilter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

class RunAction extends AbstractAction {
	final RegionScoreFilter filter;

	RunAction(RegionScoreFilter app) {
		super("Run");
		this.filter = app;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		IRegion region = filter.settings.getRegion();
		if (region == null) {
			JOptionPane.showMessageDialog(filter.frame,
					"Please set a Region list", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		if(!region.hasValue()){
			JOptionPane.showMessageDialog(filter.frame,
					"This region list has no valid score.", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// A new task is created for each run, because a SwingWorker executes only once. Storing it
		// lets dispose cancel it.
		filter.filterTask = new FilterTask(filter);

		// Blocks mouse input on the frame until FilterTask.done hides the interceptor.
		FrameworkComponentUtilities.showMouseInterceptor(filter.frame);

		filter.filterTask.execute();
	}
}
