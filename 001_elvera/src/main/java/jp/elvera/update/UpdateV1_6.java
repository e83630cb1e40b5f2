/*
 * Converts stored data for 1.6. The worker first updates the tables and then each platform. Next
 * it writes each sample's raw data and each series' processed signals to files, and finally it
 * drops the signal tables. update() does no version check: it starts the worker and shows the
 * modal progress window, and on failure done() logs, shows an error dialog and exits.
 * addReservedColumns() separately adds reserved columns to every platform through its own DAO.
 */
package jp.elvera.update;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.UpdateV1_6Dao;
import jp.elvera.dao.database.DBUpdateV1_6Dao;
import jp.elvera.ui.component.ComponentUtilities;

import org.jdesktop.beansbinding.PropertyResolutionException;

public class UpdateV1_6 {
	private static final Logger LOGGER = Logger.getLogger(UpdateV1_6.class.getName());

	public void update() {
		final UpdateProgressWindow progressWindow = new UpdateProgressWindow("Subio Platform v1.6 update is preceding...");
		final UpdateSwingWorker worker = new UpdateSwingWorker(progressWindow);
		worker.addPropertyChangeListener(new UpdateProgressListener(progressWindow));
		worker.execute();
		progressWindow.showWindow();
	}

	/**
	 * The finally block closes the DAO whatever happens; with an empty platform list the DAO is
	 * simply opened and closed.
	 */
	public void addReservedColumns() {
		final UpdateV1_6Dao dao = DaoFactory.createUpdateV1_6Dao();
		try {
			dao.open();
			final List<String> platformList = dao.getPlatformIDList();
			for (final String platformID : platformList) {
				dao.addReservedColumnsToPlatform(platformID);
			}
		} finally {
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
			// The total starts at 2, and each platform, sample and series adds one. For example, 2
			// platforms, 3 samples and 1 series give 8, so progress reads 12 after the tables and
			// 37 after the platforms.
			int totalTaskCount = 2, completedTaskCount = 0;
			final UpdateV1_6Dao dao = DaoFactory.createUpdateV1_6Dao();
			try {
				dao.open();
				// All three lists are read before any table is changed, so the total is fixed
				// before progress is first reported.
				final List<String> platformList = dao.getPlatformIDList();
				totalTaskCount += platformList.size();
				final List<String> sampleList = dao.getSampleIDList();
				totalTaskCount += sampleList.size();
				final List<DBUpdateV1_6Dao.SeriesLogBase> seriesList = dao.getSeriesLogBaseList();
				totalTaskCount += seriesList.size();
				dao.createAndUpdateTables();
				completedTaskCount++;
				this.setProgress(100 * completedTaskCount / totalTaskCount);
				for (final String platformID : platformList) {
					dao.updatePlatform(platformID);
					completedTaskCount++;
					this.setProgress(100 * completedTaskCount / totalTaskCount);
				}
				for (final String sampleID : sampleList) {
					dao.rawSampleDataToFile(sampleID);
					completedTaskCount++;
					this.setProgress(100 * completedTaskCount / totalTaskCount);
				}
				for (final DBUpdateV1_6Dao.SeriesLogBase seriesLogBase : seriesList) {
					dao.processedSignalToFile(seriesLogBase);
					completedTaskCount++;
					this.setProgress(100 * completedTaskCount / totalTaskCount);
				}
				// Runs only after every series has been written to a file.
				dao.dropSignalTables();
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
					// The walk moves on to the cause only past these two wrapper types; the first
					// throwable of any other type is logged and ends it.
					if (ex instanceof PropertyResolutionException || ex instanceof InvocationTargetException) {
						LOGGER.log(Level.WARNING, "Catch Exception", ex);
					} else {
						LOGGER.log(Level.WARNING, "Catch Exception", ex);
						break;
					}
				}
				JOptionPane.showMessageDialog(null, "Subio Platform has encounted a problem and needs to close. We are sorry for the inconvenience.", "Error", JOptionPane.ERROR_MESSAGE);
				// The process ends here on failure, so the window is hidden and disposed below
				// only after a successful run.
				System.exit(1);
			}
			this.progressWindow.setVisible(false);
			this.progressWindow.dispose();
		}
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ComponentUtilities.installDefaults();
				new UpdateV1_6().update();
			}
		});
	}
}
