/*
 * Runs the 1.10 migration only when the stored platform version is below 1.10.0 alpha. update()
 * reads that version, then opens a modal progress window whose opening starts UpdateWorker. The
 * worker imports format information from a file, reporting progress as it goes, and then creates
 * the pathway tables. done() hides and disposes the window, which releases the blocked
 * showWindow() call.
 */
package jp.elvera.update;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.dao.UpdateV1_10Dao;
import jp.elvera.model.SubioVersion;

public class UpdateV1_10 {
	private final static Logger LOGGER = Logger.getLogger(UpdateV1_10.class.getName());

	public void update() {
		SubioPlatformVersionDao dao = null;
		try {
			dao = DaoFactory.createSubioPlatformVersionDao();
			dao.open();
			final SubioVersion currentVersion = dao.getVersion();
			// The version DAO is released right after the read, before the modal window blocks
			// this thread.
			dao.close();
			final SubioVersion targetVersion = new SubioVersion(1, 10, 0, SubioVersion.Stability.ALPHA);
			// A result of zero or less means the stored version is already at or past 1.10.0
			// alpha, so nothing runs.
			if (targetVersion.compareTo(currentVersion) <= 0) {
				return;
			}
			LOGGER.info("Updating V1.10.");
			final UpdateProgressWindow progressWindow = new UpdateProgressWindow("Subio Platform v1.10 update is preceding...");
			final UpdateWorker worker = new UpdateWorker(progressWindow);
			worker.addPropertyChangeListener(new UpdateProgressListener(progressWindow));
			// The worker starts once the modal dialog is open, because showing it blocks
			// until done() hides it.
			progressWindow.addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(final WindowEvent e) {
					worker.execute();
				}
			});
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
			final UpdateV1_10Dao updateDao = DaoFactory.createUpdateV1_10Dao();
			try {
				updateDao.open();
				updateDao.insertFormatInformationFromFile(new UpdateV1_10Dao.ProgressListener() {
					@Override
					public void progressChanged(int progress) {
						// SwingWorker.setProgress accepts only 0 to 100 and fires a progress
						// property change on the event thread, which reaches the listener
						// registered in update().
						UpdateWorker.this.setProgress(progress);
					}
				});
				updateDao.createPathwayTables();
				updateDao.close();
			} finally {
				if (updateDao != null) {
					updateDao.close();
				}
			}
			return null;
		}

		@Override
		protected void done() {
			try {
				get();
			} catch (final Exception e) {
				throw new RuntimeException(e);
			} finally {
				this.progressWindow.setVisible(false);
				this.progressWindow.dispose();
			}
		}
	}

	public static void main(String[] args) {
		new UpdateV1_10().update();
	}
}
