/*
 * Updates every platform for 1.7 in a background worker behind a modal progress window. update()
 * does no version check. On any failure, done() logs, shows an error dialog and exits the process.
 * addReservedColumns() separately adds reserved columns to every platform.
 */
package jp.elvera.update;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.UpdateV1_7Dao;

import org.jdesktop.beansbinding.PropertyResolutionException;

public class UpdateV1_7 {
	private static final Logger LOGGER = Logger.getLogger(UpdateV1_7.class.getName());

	public void update() {
		final UpdateProgressWindow progressWindow = new UpdateProgressWindow("Subio Platform v1.7 update is preceding...");
		final UpdateSwingWorker worker = new UpdateSwingWorker(progressWindow);
		worker.addPropertyChangeListener(new UpdateProgressListener(progressWindow));
		// The worker starts before showWindow(), which blocks while the modal window is open.
		worker.execute();
		progressWindow.showWindow();
	}

	public void addReservedColumns() {
		final UpdateV1_7Dao dao = DaoFactory.createUpdateV1_7Dao();
		try {
			dao.open();
			final List<String> platformList = dao.getPlatformIDList();
			for (final String platformID : platformList) {
				dao.addReservedColumnsToPlatform(platformID);
			}
		} finally {
			// The DAO is closed in finally even if a platform update throws.
			dao.close();
		}
	}

	private static class UpdateSwingWorker extends SwingWorker<Object, Object> {
		private final UpdateProgressWindow progressWindow;

		UpdateSwingWorker(final UpdateProgressWindow progressWindow) {
			this.progressWindow = progressWindow;
		}

		@Override
		protected Object doInBackground() throws Exception {
			int totalTaskCount = 1, completedTaskCount = 0;
			final UpdateV1_7Dao dao = DaoFactory.createUpdateV1_7Dao();
			try {
				dao.open();
				final List<String> platformList = dao.getPlatformIDList();
				totalTaskCount += platformList.size();
				// One unit beyond the platforms counts as finished before the loop, so progress
				// ends at 100. For example, 4 platforms give a total of 5 and report 20, then 40,
				// 60, 80 and 100.
				completedTaskCount++;
				this.setProgress(100 * completedTaskCount / totalTaskCount);
				for (final String platformID : platformList) {
					dao.updatePlatform(platformID);
					completedTaskCount++;
					this.setProgress(100 * completedTaskCount / totalTaskCount);
				}
			} finally {
				dao.close();
			}
			return null;
		}

		@Override
		protected void done() {
			try {
				this.get();
			} catch (final Throwable e) {
				// Log each wrapping exception down to the root cause, then exit.
				for (Throwable ex = e; true; ex = ex.getCause()) {
					// Only these two wrapper types let the walk go on to the cause; any other type
					// is logged once and stops it.
					if (ex instanceof PropertyResolutionException || ex instanceof InvocationTargetException) {
						LOGGER.log(Level.WARNING, "Catch Exception", ex);
					} else {
						LOGGER.log(Level.WARNING, "Catch Exception", ex);
						break;
					}
				}
				JOptionPane.showMessageDialog(null, "Subio Platform has encounted a problem and needs to close. We are sorry for the inconvenience.", "Error", JOptionPane.ERROR_MESSAGE);
				// On failure the process exits, so the window is closed below only after success.
				System.exit(1);
			}
			this.progressWindow.setVisible(false);
			this.progressWindow.dispose();
		}
	}
}
