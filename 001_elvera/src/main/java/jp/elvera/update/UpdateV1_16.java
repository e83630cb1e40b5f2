/*
 * Migrates axis settings in every series settings file for 1.16. In each subset named after a
 * signal kind plus ".axis", the keys move under a "log" or "linear" sub-prefix, chosen by the
 * subset's boolean "log" flag. update() compares the stored version with 1.16 build 4406 alpha
 * and, when it is below that, starts UpdateWorker once the modal progress window opens. After all
 * files are done, the worker clears the scatter plot settings from the application configuration,
 * and done() then closes the window.
 */
package jp.elvera.update;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jp.elvera.Subio;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.model.SubioVersion;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.NameFileFilter;

public class UpdateV1_16 {
	private static final String CONFIG_PREFIX = ".axis";

	private static final String LOG_PREFIX = "log";
	private static final String LINEAR_PREFIX = "linear";

	private static final String SCATTER_PLOT_CONFIG_PREFIX = "jp.elvera.scatterPlotOfSamples";

	private final static Logger LOGGER = Logger.getLogger(UpdateV1_16.class.getName());

	public void update() {
		SubioPlatformVersionDao dao = null;
		try {
			dao = DaoFactory.createSubioPlatformVersionDao();
			dao.open();
			final SubioVersion currentVersion = dao.getVersion();
			dao.close();
			final SubioVersion targetVersion = new SubioVersion(1, 16, 4406, SubioVersion.Stability.ALPHA);
			if (targetVersion.compareTo(currentVersion) <= 0) {
				return;
			}
			LOGGER.info("Updating V1.16.");
			final UpdateProgressWindow progressWindow = new UpdateProgressWindow("Subio Platform v1.16 update is preceding...");
			final UpdateWorker worker = new UpdateWorker(progressWindow);
			worker.addPropertyChangeListener(new UpdateProgressListener(progressWindow));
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
			// Searches the series folder and all its subfolders for files named exactly
			// series.settings.
			final Collection<File> fileList = FileUtils.listFiles(new File(IOUtils.FOLDER_SERIES), new NameFileFilter("series.settings"), DirectoryFileFilter.INSTANCE);
			final int taskCount = fileList.size();
			int finishedCount = 0;
			for (final File file : fileList) {
				try {
					final PropertiesConfiguration settings = new PropertiesConfiguration(file.toURI().toURL());
					// With auto-save on, each addProperty or clearProperty below writes the file
					// at once, so no explicit save follows.
					settings.setAutoSave(true);
					for (final SignalKind signal : SignalKind.values()) {
						// The subset is a view backed by settings, so a subset key such as "min"
						// is the file key "<signal>.axis.min".
						final Configuration config = settings.subset(signal + CONFIG_PREFIX);
						if (!config.isEmpty()) {
							try {
								final boolean log = config.getBoolean(LOG_PREFIX);
								// Keys are copied into a list first because the loop below adds
								// and clears properties in the same configuration it would
								// otherwise be iterating.
								final List<String> keys = new ArrayList<String>();
								for (final Iterator<String> it = config.getKeys(); it.hasNext();) {
									keys.add(it.next());
								}
								final Iterator<String> iter = keys.iterator();
								final String prefix = log ? LOG_PREFIX : LINEAR_PREFIX;
								final Configuration newConfig = config.subset(prefix);
								while (iter.hasNext()) {
									final String key = iter.next();
									if (LOG_PREFIX.equals(key)) {
										continue;
									}
									// Example with log true: "min" is copied to "log.min", so the
									// file gains "<signal>.axis.log.min" and loses
									// "<signal>.axis.min". The "log" flag itself stays in place.
									newConfig.addProperty(key, config.getProperty(key));
									config.clearProperty(key);
								}
							} catch (Exception e) {
							}
						}
					}
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "", e);
				}
				++finishedCount;
				// Gives the percent of files done; for example, 3 files report 33, 66, then 100.
				// An empty list never enters the loop, so taskCount is never zero here.
				this.setProgress(100 * finishedCount / taskCount);
			}

			final Configuration subioConfig = Subio.getConfiguration();
			subioConfig.subset(SCATTER_PLOT_CONFIG_PREFIX).clear();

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
		new UpdateV1_16().update();
	}
}
