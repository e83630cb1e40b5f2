/*
 * Splits each region's data table out of the common database for 1.17, then vacuums the database.
 * update() compares the stored version with 1.17 build 4517 beta and, when it is below that,
 * starts the worker and then shows the modal progress window. done() hides and disposes the window
 * once the worker ends.
 */
package jp.elvera.update;

import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.dao.UpdateV1_17Dao;
import jp.elvera.model.SubioVersion;

public class UpdateV1_17 {
	private final static Logger LOGGER = Logger.getLogger(UpdateV1_17.class.getName());

	public void update() {
		SubioPlatformVersionDao dao = null;
		try {
			dao = DaoFactory.createSubioPlatformVersionDao();
			dao.open();
			final SubioVersion currentVersion = dao.getVersion();
			dao.close();
			final SubioVersion targetVersion = new SubioVersion(1, 17, 4517, SubioVersion.Stability.BETA);
			if (targetVersion.compareTo(currentVersion) <= 0) {
				return;
			}
			LOGGER.info("Updating V1.17.");
			final UpdateProgressWindow progressWindow = new UpdateProgressWindow("Subio Platform v1.17 update is preceding...");
			final UpdateWorker worker = new UpdateWorker(progressWindow);
			worker.addPropertyChangeListener(new UpdateProgressListener(progressWindow));
			// The worker starts before showWindow(), because that call blocks while the modal
			// window is open.
			worker.execute();
			progressWindow.showWindow();
		} finally {
			if (dao != null) {
				dao.close();
			}
		}
	}

	private static class UpdateWorker extends SwingWorker<Void, Void> {
		private final UpdateProgressWindow progressWindow;

		public UpdateWorker(final UpdateProgressWindow progressWindow) {
			this.progressWindow = progressWindow;
		}

		@Override
		protected Void doInBackground() throws Exception {
			final UpdateV1_17Dao dao = DaoFactory.createUpdateV1_17Dao();
			try {
				dao.open();
				final String[] regionIDs = dao.getIDs();
				// The extra unit is the vacuum, so progress reaches 100 only after it; for
				// example, 3 regions report 25, 50, 75, then 100.
				final int taskCount = regionIDs.length + 1;
				int finishedCount = 0;
				for (final String regionID : regionIDs) {
					dao.separateDataTableFromCommonDB(regionID);
					++finishedCount;
					this.setProgress(100 * finishedCount / taskCount);
				}
				dao.vacuum();
				++finishedCount;
				this.setProgress(100 * finishedCount / taskCount);
			} finally {
				dao.close();
			}
			return null;
		}

		@Override
		protected void done() {
			try {
				get();
			} catch (final Exception e) {
				// Any failure from doInBackground surfaces here through get() and is rethrown
				// unchecked, while the finally block still closes the window.
				throw new RuntimeException(e);
			} finally {
				this.progressWindow.setVisible(false);
				this.progressWindow.dispose();
			}
		}
	}
}
