/*
 * Moves each series' chart settings out of the global configuration into its own series.settings
 * properties file, once, when the stored platform version is below 1.8.0 alpha. update reads the
 * version through the version DAO, starts an UpdateWorker on a background thread and shows a
 * progress window, and UpdateProgressListener passes the worker's progress to that window. For
 * every SignalKind the worker copies the axis and color-range keys and then clears them from the
 * global configuration. done closes the window and rethrows any failure as a RuntimeException.
 */
package jp.elvera.update;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jp.elvera.Subio;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SeriesDao;
import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.model.SubioVersion;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;

public class UpdateV1_8 {

	private static final Logger LOGGER = Logger.getLogger(UpdateV1_8.class.getName());
	
	public void update() {
		SubioPlatformVersionDao dao = null;
		try {
			dao = DaoFactory.createSubioPlatformVersionDao();
			dao.open();
			SubioVersion currentVersion = dao.getVersion();
			dao.close();
			// A result of zero or less means the stored version is already 1.8.0 alpha or later,
			// so the migration only runs for older data.
			if (new SubioVersion(1,8,0,SubioVersion.Stability.ALPHA).compareTo(currentVersion) <= 0) {
				// already updated
				return;
			}
			
			LOGGER.info("Updating setting files.");
			
			UpdateProgressWindow progressWindow = new UpdateProgressWindow(
					"Subio Platform v1.8 update is preceding...");

			UpdateWorker worker = new UpdateWorker(progressWindow);
			worker.addPropertyChangeListener(new UpdateProgressListener(progressWindow));
			worker.execute();
			progressWindow.showWindow();
			
		}finally {
			// This closes the DAO when open or getVersion throws before the explicit close is
			// reached.
			if (dao != null) {
				dao.close();
			}
		}
	}
	
	private static class UpdateWorker extends SwingWorker<Void,Void> {

		private final UpdateProgressWindow progressWindow;
		
		public UpdateWorker(UpdateProgressWindow progressWindow) {
			this.progressWindow = progressWindow;
		}
		
		@Override
		protected Void doInBackground() throws Exception {
			SeriesDao dao = null;
			try {
				dao = DaoFactory.createSeriesDao();
				dao.open();
				String[] seriesIDs = dao.getIDs();
				dao.close();
				
				// Progress is 100 * finished / taskCount with integer division; for example, 3 of
				// 4 series gives 75. With no series the loop never runs, so there is no division
				// by zero.
				int taskCount = seriesIDs.length;
				int finishedCount = 0;
				// copy old setting files
				Configuration globalConfig = Subio.getConfiguration();
				// Argument 1 is the setting group, 2 the series ID and 3 the signal kind, which
				// gives keys such as jp.elvera.ui.analysis.chart.axes[id, kind].
				final String format = "jp.elvera.ui.analysis.chart.%1$s[%2$s, %3$s]";
				for (String seriesID : seriesIDs) {
					File seriesSettings = new File(IOUtils.FOLDER_SERIES + File.separator + seriesID + File.separator + "series.settings");
					// An existing series.settings counts as already migrated, so a rerun skips
					// that series but still advances progress.
					if (seriesSettings.exists()) {
						finishedCount++;
						setProgress(100 * finishedCount / taskCount);
						continue;
					}
					PropertiesConfiguration settingsFile = new PropertiesConfiguration();
					settingsFile.setURL(seriesSettings.toURI().toURL());
					for (SignalKind signalKind : SignalKind.values()) {
						// chart axis
						Configuration axisConfig = globalConfig.subset(String.format(format, "axes", seriesID, signalKind));
						Iterator<String> axisIter = axisConfig.getKeys();
						while (axisIter.hasNext()) {
							String key = axisIter.next();
							// Each key gets the signal kind and group as a prefix; for example,
							// key max for kind K becomes K.axis.max.
							settingsFile.setProperty(signalKind + ".axis." + key, axisConfig.getProperty(key));
						}
						// The subset is a view of the global configuration, so clearing it removes
						// the copied keys from the global configuration.
						axisConfig.clear();
						// chart color range
						Configuration colorRangeConfig = globalConfig.subset(String.format(format, "colorRanges", seriesID, signalKind));
						Iterator<String> colorRangeIter = colorRangeConfig.getKeys();
						while (colorRangeIter.hasNext()) {
							String key = colorRangeIter.next();
							settingsFile.setProperty(signalKind + ".colorRange." + key, colorRangeConfig.getProperty(key));
						}
						colorRangeConfig.clear();
					}
					// save series settings
					if (!settingsFile.isEmpty()) {
						settingsFile.save();
					}
					finishedCount++;
					setProgress(100 * finishedCount / taskCount);
				}
				
			}finally {
				if (dao != null) {
					dao.close();
				}
			}
			return null;
		}
		
		@Override
		protected void done() {
			try {
				get();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			} catch (ExecutionException e) {
				throw new RuntimeException(e.getCause());
			}finally {
				progressWindow.setVisible(false);
				progressWindow.dispose();
			}
		}
	}
}
