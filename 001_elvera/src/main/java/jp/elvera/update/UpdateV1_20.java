/*
 * Sets up the flag set tables for 1.20. update() reads the stored version and, unless that version
 * is already above 1.20.0 stable, runs the worker while a modal progress window is shown. done()
 * hides and disposes the window.
 */
package jp.elvera.update;

import java.awt.Window;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.IFlagSetDao;
import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.model.SubioVersion;

public class UpdateV1_20 {
	private static final Logger LOGGER = Logger.getLogger(UpdateV1_20.class.getName());

	public void update() {
		final SubioPlatformVersionDao platformDao = DaoFactory.createSubioPlatformVersionDao();
		try {
			platformDao.open();
			final SubioVersion currentVersion = platformDao.getVersion();
			final SubioVersion targetVersion = new SubioVersion(1, 20, 0, SubioVersion.Stability.STABLE);
			// Only a strictly newer stored version skips the update, so a version equal to 1.20.0
			// stable still runs it.
			if (targetVersion.compareTo(currentVersion) < 0) {
				return;
			}
			LOGGER.info("Updating V1.20.");
			final UpdateProgressWindow progressWindow = new UpdateProgressWindow("Subio Platform V1.20 update is preceding...");
			final UpdateWorker worker = new UpdateWorker(progressWindow);
			// No progress listener is registered, so the bar keeps its starting value.
			worker.execute();
			progressWindow.showWindow();
		} finally {
			platformDao.close();
		}
	}

	private static class UpdateWorker extends SwingWorker<Void, Void> {
		private final Window window;

		UpdateWorker(final Window window) {
			this.window = window;
		}

		@Override
		protected Void doInBackground() throws Exception {
			// try-with-resources closes the DAO even when open() or setupTables() throws.
			try (final IFlagSetDao dao = DaoFactory.createFlagSetDao()) {
				dao.open();
				dao.setupTables();
			}
			return null;
		}

		@Override
		protected void done() {
			try {
				this.get();
			} catch (final Exception e) {
				throw new RuntimeException(e);
			} finally {
				this.window.setVisible(false);
				this.window.dispose();
			}
		}
	}
}
