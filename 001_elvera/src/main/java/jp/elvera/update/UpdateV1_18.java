/*
 * Deletes every cached flag file under the series folder for 1.18. update() compares the stored
 * version with 1.18.0 beta and, when it is below that, starts the worker before showing the modal
 * progress window. done() hides and disposes that window, which returns control from showWindow().
 */
package jp.elvera.update;

import java.io.File;
import java.util.Collection;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.SubioVersion;

import org.apache.commons.io.FileUtils;

public class UpdateV1_18 {
	private final static Logger LOGGER = Logger.getLogger(UpdateV1_18.class.getName());

	public void update() {
		SubioPlatformVersionDao dao = null;
		try {
			dao = DaoFactory.createSubioPlatformVersionDao();
			dao.open();
			final SubioVersion currentVersion = dao.getVersion();
			dao.close();
			final SubioVersion targetVersion = new SubioVersion(1, 18, 0, SubioVersion.Stability.BETA);
			if (targetVersion.compareTo(currentVersion) <= 0) {
				return;
			}
			LOGGER.info("Updating V1.18.");
			final UpdateProgressWindow progressWindow = new UpdateProgressWindow("Subio Platform v1.18 update is preceding...");
			final UpdateWorker worker = new UpdateWorker(progressWindow);
			worker.addPropertyChangeListener(new UpdateProgressListener(progressWindow));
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
			// This worker never calls setProgress, so no progress events reach the registered
			// listener.
			this.removeAllFlagCacheFiles();
			return null;
		}

		private void removeAllFlagCacheFiles() {
			final File dir = new File(IOUtils.FOLDER_SERIES);
			// Searches subfolders recursively and matches files by the flags extension from
			// IOUtils.
			final Collection<File> fileList = FileUtils.listFiles(dir, new String[] { IOUtils.EXTENSION_FLAGS }, true);
			for (final File file : fileList) {
				file.delete();
			}
		}

		@Override
		protected void done() {
			try {
				get();
			} catch (final Exception e) {
				// A failure during deletion arrives through get() and is rethrown unchecked, after
				// the finally block has closed the window.
				throw new RuntimeException(e);
			} finally {
				this.progressWindow.setVisible(false);
				this.progressWindow.dispose();
			}
		}
	}
}
