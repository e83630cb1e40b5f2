/*
 * Loads the pathway of a tree node for OpenPathwayWindow on a SwingWorker thread. The constructor
 * copies the node's ID and shows the mouse interceptor over the window. done, on the event thread,
 * hides the interceptor, then either stores the pathway in the window's pathway field and closes
 * the window, or warns and leaves the window open.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * Loads the pathway of a tree node off the event thread, then hands it to the window and closes
 * it.
 */
final class OpenPathwayTask extends SwingWorker<IPathway, Void> {

	private static final Logger LOGGER = Logger.getLogger(OpenPathwayTask.class.getName());

	private final OpenPathwayWindow window;

	private final ISeries database;

	private final String pathwayID;

	OpenPathwayTask(final OpenPathwayWindow window, final ISeries database, final SeriesItemTreeNode node) {
		this.window = window;
		this.database = database;
		// The ID is copied now, so later changes to the node's selection don't reach the
		// background call.
		this.pathwayID = node.getID();
		FrameworkComponentUtilities.showMouseInterceptor(window);
	}

	@Override
	protected IPathway doInBackground() {
		return database.getPathway(pathwayID);
	}

	@Override
	protected void done() {
		// Hidden before any other step, so a missing pathway or a failure still releases the
		// window.
		FrameworkComponentUtilities.hideMouseInterceptor();
		try {
			IPathway pathway = get();
			// A null from getPathway leaves the window open, so another node can be chosen.
			if (pathway == null) {
				JOptionPane.showMessageDialog(window, "The pathway could not be found.", window.getTitle(),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			window.pathway = pathway;
			window.setVisible(false);
			window.dispose();
		} catch (InterruptedException | ExecutionException e) {
			// Anything thrown by getPathway arrives here wrapped in ExecutionException.
			LOGGER.log(Level.WARNING, "Failed to open the pathway " + pathwayID + ".", e);
			JOptionPane.showMessageDialog(window, "The pathway could not be opened.", window.getTitle(),
					JOptionPane.WARNING_MESSAGE);
		}
	}
}
