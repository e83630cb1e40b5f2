/*
 * Starts the desktop application and keeps its per-user state across runs. A static initializer
 * reads config.xml for folder paths and the settings-file name, then reads the version from a
 * classpath manifest. main either reports that version when given "-v", or installs crash handlers
 * and runs startup on the Swing event thread: clean temp files, update the database, start the
 * SubioPlatform singleton, then check plugin expirations. A load-state listener restores the last
 * loaded series from the settings file, and a shutdown hook writes the selected organism and
 * loaded series back. Uncaught errors from any thread, including the AWT event thread, reach one
 * handler that shows a dialog, may send a crash report and exits with status 1.
 */
package jp.elvera;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.SplashScreen;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.OrganismDao;
import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.LoadStateEvent;
import jp.elvera.framework.event.LoadStateListener;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.plugin.DefaultPluginManager;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.framework.ui.OpenBrowserHyperlinkListener;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.model.BiologicalTableManagerImpl;
import jp.elvera.model.Organism;
import jp.elvera.model.SeriesManagerImpl;
import jp.elvera.model.SubioVersion;
import jp.elvera.pluginmanagement.CheckPlugins;
import jp.elvera.pluginmanagement.OrderManagedPluginManager;
import jp.elvera.preference.PreferenceManagerImpl;
import jp.elvera.ui.MainFrame;
import jp.elvera.ui.ManagePluginsWindow;
import jp.elvera.ui.component.ComponentUtilities;
import jp.elvera.ui.series.LoadedSeriesTable;
import jp.elvera.update.UpdateV1_10;
import jp.elvera.update.UpdateV1_16;
import jp.elvera.update.UpdateV1_17;
import jp.elvera.update.UpdateV1_18;
import jp.elvera.update.UpdateV1_20;
import jp.elvera.update.UpdateV1_6;
import jp.elvera.update.UpdateV1_7;
import jp.elvera.update.UpdateV1_8;
import jp.elvera.update.UpdateV1_9;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.PropertyResolutionException;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * This class wraps the Subio Platform.
 */

public class Subio {

	private static final Logger LOGGER = Logger.getLogger(Subio.class.getName());

	/**
	 * 自動的に読み込む系列 ({@link ISeries}) のIDを持つ設定のプロパティ名.
	 */
	public static final String LAST_LOADED_SERIES_PROPERTY = "jp.elvera.lastLoadedSeries";
	/**
	 * 自動的に読み込む生物 ({@link Organism}) のIDを持つ設定のプロパティ名.
	 */
	public static final String LAST_LOADED_ORGANISM_PROPERTY = "jp.elvera.lastLoadedOrganism";
	/**
	 * 自動的に読み込む生物学的テーブル ({@code IBiologicalTable}) のIDを持つ設定のプロパティ名.
	 */
	public static final String LAST_LOADED_BIOLOGICAL_TABLE_PROPERTY = "jp.elvera.lastLoadedBiologicalTable";

	/**
	 * 設定ファイルの名前.
	 * @see Subio#getConfiguration()
	 */
	public static String CONFIG_FILE_NAME;

	/**
	 * Built once when the class loads, so the end year is the current year at that moment and
	 * stays fixed for the life of the process.
	 */
	private static final String COPYRIGHT = String.format("Copyright %1$s 2009-%2$d Subio Inc.", new String(Character.toChars(0x00A9)), Calendar.getInstance().get(Calendar.YEAR)); 

	/**
	 * @return SubioPlatformの名前.
	 */
	public static String getName() {
		return NAME;
	}
	private static final String NAME = "Subio Platform";

	/**
	 * @return ヴァージョン文字列.
	 */
	public static String getFullVersion() {
		// VERSION is set by the static initializer, which fails class loading when no version is
		// found, so this never sees a null VERSION.
		return VERSION.toString();
	}

	/**
	 * 設定ファイル ({@link #CONFIG_FILE_NAME}) の {@link Configuration} オブジェクトを返します.
	 * @return 設定オブジェクト
	 */
	public static synchronized Configuration getConfiguration() {
		// Lazily creates one shared instance; the method is synchronized because both the event
		// thread and the shutdown hook thread call it.
		if (CONFIG != null) {
			return CONFIG;
		}

		try {
			// On failure the fallback is an empty configuration given the same file name, so later
			// saves still write to CONFIG_FILE_NAME.
			CONFIG = new PropertiesConfiguration(new File(CONFIG_FILE_NAME).toURI().toURL());
		} catch (ConfigurationException | MalformedURLException e) {
			LOGGER.log(Level.WARNING, "Failed to create a PropertiesConfiguration.", e);
			CONFIG = new PropertiesConfiguration();
			CONFIG.setFileName(CONFIG_FILE_NAME);
		}

		// With auto-save on, every property change made through this object writes the file at
		// once, and the listener logs each change.
		CONFIG.addConfigurationListener(new ConfigurationHandler());
		CONFIG.setAutoSave(true);

		return CONFIG;
	}
	/**
	 * Null until the first getConfiguration call; only that method assigns it.
	 */
	private static PropertiesConfiguration CONFIG;

	/**
	 * 終了時に自動的に現在読み込まれている {@code ISeries} をセーブするかどうかを返します.
	 * @return 終了時に自動的に保存するなら{@code true}、しないなら{@code false}
	 */
	public static boolean getAutoSaveLastLoadedSeriesOnExit() {
		// Read only by saveSettings, so changing it affects what the shutdown hook writes at exit.
		return AUTO_SAVE_LAST_LOADED_SERIES_ON_EXIT;
	}

	/**
	 * 終了時に自動的に現在読み込まれている {@code ISeries} をセーブするかどうかを設定します.
	 * @param autoSave  終了時に自動的に保存するなら{@code true}、しないなら{@code false}
	 */
	public static void setAutoSaveLastLoadedSeriesOnExit(boolean autoSave) {
		AUTO_SAVE_LAST_LOADED_SERIES_ON_EXIT = autoSave;
	}

	/**
	 * 終了時に自動的に現在読み込まれている {@link ISeries} をセーブするかどうかのフラグ.
	 */
	private static boolean AUTO_SAVE_LAST_LOADED_SERIES_ON_EXIT = true;

	/**
	 * 終了時に自動的に現在読み込まれている系列のオーガニズムをセーブするかどうかを返します.
	 * @return 終了時に自動的に保存するなら{@code true}、しないなら{@code false}
	 */
	public static boolean getAutoSaveLastLoadedOrganismOnExit() {
		return AUTO_SAVE_LAST_LOADED_ORGANISM_ON_EXIT;
	}

	/**
	 * 終了時に自動的に現在読み込まれている系列のオーガニズムをセーブするかどうかを設定します.
	 * @param autoSave 終了時に自動的に保存するなら{@code true}、しないなら{@code false}
	 */
	public static void setAutoSaveLastLoadedOrganismOnExit(boolean autoSave) {
		AUTO_SAVE_LAST_LOADED_ORGANISM_ON_EXIT = autoSave;
	}

	/**
	 * 終了時に自動的に現在読み込まれている {@link Organism} をセーブするかどうかのフラグ.
	 */
	private static boolean AUTO_SAVE_LAST_LOADED_ORGANISM_ON_EXIT = true;

	/**
	 * スプラッシュスクリーンを動的に更新します.
	 */
	private static void updateSplash() {
		// getSplashScreen returns null when the JVM was started without a splash image, in which
		// case there is nothing to draw on.
		SplashScreen splash = SplashScreen.getSplashScreen();
		if (splash == null) {
			return;
		}

		Graphics2D g2 = splash.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.BLACK);

		// Draws the build number over the splash image at x=8, y=22; nothing appears until
		// update() is called.
		String str = String.format("build number: %1$d", VERSION.getBuildNumber());
		g2.drawString(str, 8, 22);

		// The graphics are released before update() pushes the drawing to the screen.
		g2.dispose();
		splash.update();
	}

	/**
	 * スプラッシュスクリーンを閉じます.
	 */
	private static void closeSplash() {
		SplashScreen splash = SplashScreen.getSplashScreen();
		if (splash != null) {
			splash.close();
		}
	}

	/**
	 * テンポラリープレイス {@link IOUtils#getTemporaryDirectory()} のすべてのファイルを削除します.
	 */
	private static void cleanTempDirectory() {
		// cleanDirectory removes the directory's contents but keeps the directory; a failure is
		// only logged, so startup continues with leftover files.
		File directory = IOUtils.getTemporaryDirectory();
		try {
			FileUtils.cleanDirectory(directory);
		} catch (IOException e) {
			LOGGER.warning("Failed to clean " + directory.getAbsolutePath());
			LOGGER.warning(e.getMessage());
		}
	}

	/**
	 * バージョンアップによって必要なデータベースのアップデートをおこないます.
	 * バージョンアップによってデータベースの内容を変更する必要がある場合については
	 * 下記のクラスにupdate関数を実装して、checkUpdates関数から呼び出してください.
	 *
	 * @see UpdateV1_6#update()
	 * @see UpdateV1_7#addReservedColumns()
	 * @see UpdateV1_8#update()
	 * @see UpdateV1_9#update()
	 * @see UpdateV1_10#update()
	 * @see UpdateV1_16#update()
	 * @see UpdateV1_17#update()
	 * @see UpdateV1_18#update()
	 * @see UpdateV1_20#update()
	 */
	private static void checkUpdates() {
		// The stored version is read before any update runs, and the DAO is closed in finally even
		// if reading fails.
		SubioPlatformVersionDao versionDao = DaoFactory.createSubioPlatformVersionDao();

		SubioVersion dbVersion = null;
		try {
			versionDao.open();
			dbVersion = versionDao.getVersion();
		} finally {
			versionDao.close();
		}

		// compareTo greater than zero means the threshold is newer than the stored version; for
		// example a stored 1.4.x is below 1.5.0, so this update runs, while a stored 1.5.0 or
		// later skips it.
		if (new SubioVersion(1, 5, 0, SubioVersion.Stability.STABLE).compareTo(dbVersion) > 0) {
			UpdateV1_6 updater = new UpdateV1_6();
			LOGGER.info("Update Database V1.1 -> V1.5");
			updater.update();
		}

		// Same threshold test with build numbers: a database stored at 1.6 with a lower build than
		// this threshold gets the reserved columns added.
		if (new SubioVersion(1, 6, 2558, SubioVersion.Stability.STABLE).compareTo(dbVersion) > 0) {
			UpdateV1_6 updater = new UpdateV1_6();
			updater.addReservedColumns();
		}

		// Version-gated like the checks above; the updates below run on every start with no
		// version check here.
		if (new SubioVersion(1, 7, 2980, SubioVersion.Stability.STABLE).compareTo(dbVersion) > 0) {
			UpdateV1_7 updater = new UpdateV1_7();
			updater.addReservedColumns();
		}

		(new UpdateV1_8()).update();
		(new UpdateV1_9()).update();
		(new UpdateV1_10()).update();

		(new UpdateV1_16()).update();
		(new UpdateV1_17()).update();

		(new UpdateV1_18()).update();
		(new UpdateV1_20()).update();

		// The current version is written only after every update has returned; if one throws, the
		// old version stays stored and the gated updates run again next launch.
		try {
			versionDao.open();
			versionDao.setVersion(VERSION);
		} finally {
			versionDao.close();
		}
	}

	/**
	 * インストールされているプラグインの期限をチェックします.
	 * 期限が切れるプラグインが存在した場合、その旨を告げた後、プラグイン管理ウィンドウを開きます.
	 *
	 * @see CheckPlugins#checkExpiration(DefaultPluginManager)
	 */
	private static void checkPluginExpirations() {
		// Needs the main frame as dialog parent, so it must run after startupPlatform.
		SubioPlatform platform = SubioPlatform.getInstance();
		DefaultPluginManager pluginManager = (DefaultPluginManager) platform.getPluginManager();

		// A null entry means nothing to report for that item; each non-null message is shown in
		// its own modal dialog, one after another.
		List<String> messageList = CheckPlugins.checkExpiration(pluginManager);
		boolean displayedAlert = false;
		for (String message: messageList) {
			if (message != null) {
				JOptionPane.showMessageDialog(SubioPlatform.getInstance().getMainFrame(), message,"Warning",JOptionPane.WARNING_MESSAGE);
				displayedAlert=true;
			}
		}
		// The plugin window opens once, however many warnings were shown.
		if(displayedAlert){
			new ManagePluginsWindow(platform.getMainFrame());
		}
	}

	/**
	 * SubioPlatform をスタートアップします.
	 */
	private static void startupPlatform() {
		SubioPlatform platform = SubioPlatform.getInstance();

		// These implementation classes are set on the platform before startup() is called.
		platform.setPreferenceManagerClass(PreferenceManagerImpl.class);
		platform.setBiologicalTableManagerClass(BiologicalTableManagerImpl.class);
		platform.setSeriesManagerClass(SeriesManagerImpl.class);
		platform.setMainFrameClass(MainFrame.class);
		platform.setPluginManagerClass(OrderManagedPluginManager.class);

		// Added before startup() so it is already listening for any load state that startup
		// reports.
		platform.addLoadStateListener(new LoadStateHandler());

		platform.startup();

		JFrame frame = platform.getMainFrame();
		frame.addWindowListener(new WindowHandler());
		// Closing the window does nothing by itself; WindowHandler calls System.exit(0), which
		// runs the shutdown hook that saves settings.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// A 1024 by 768 frame, centred on the screen because the relative component is null.
		frame.setSize(1024, 768);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		
		ISeriesManager seriesManager = platform.getSeriesManager();
		// When series were restored, starts editing column 0 of the last row; for 3 loaded series
		// that is row 2 of the table bound in LoadStateHandler.
		if (!seriesManager.isEmpty()) {
			JTable table = (JTable) platform.getComponentMap().get(LoadedSeriesTable.class.getName()); 
			table.editCellAt(seriesManager.size() - 1, 0);
		}
	}

	/**
	 * 設定ファイルをもとにSubioPlatformを設定します.
	 */
	private static void loadSettings() {
		// Restoration depends on a selected organism; with none, no series are loaded and the tab
		// switching below is skipped too.
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeriesManager seriesManager = platform.getSeriesManager();
		Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
		if (selectedOrganism == null) {
			return;
		}

		Configuration config = getConfiguration();

		// Returns every value of the multi-valued key written by saveSettings; null or empty IDs
		// are skipped.
		String[] seriesIDs = config.getStringArray(LAST_LOADED_SERIES_PROPERTY);
		for (String seriesID : seriesIDs) {
			if (seriesID == null || seriesID.isEmpty()) {
				continue;
			}

			// A fresh DAO is opened and closed for each series ID.
			OrganismDao dao = DaoFactory.createOrganismDao();
			boolean belong = false;
			try {
				dao.open();
				belong = dao.belongsTo(selectedOrganism.getID(), seriesID);
			} finally {
				dao.close();
			}

			// Only series that belong to the selected organism are loaded; others are skipped and
			// drop out of the file when saveSettings rewrites the key.
			if (belong) {
				try {
					seriesManager.load(seriesID);
				} catch (OutOfMemoryError e) {
					OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(), 
							"There is not enough memory to load this series.");
					break;
				} catch (RuntimeException e) {
					// A series that cannot be read (logged by load) is not restored; the others
					// still are.
				}
			}
		}

		// When nothing was restored, index 1 of both the outer and inner tabbed panes is selected.
		if (seriesManager.isEmpty()) {

			ComponentMap componentMap = platform.getComponentMap();

			// 外側タブを選択する
			JTabbedPane mainTabbedPane = (JTabbedPane)componentMap.get("mainTabbedPane");
			mainTabbedPane.setSelectedIndex(1);

			// 内側タブを選択する
			JTabbedPane dataManagerLowerTabbedPane = (JTabbedPane) componentMap.get("DMlowerTabbedPane");
			dataManagerLowerTabbedPane.setSelectedIndex(1);
		}
	}

	/**
	 * <code>SubioPlatform</code> の実行状態を保存します.
	 */
	private static void saveSettings() {
		// Skips saving when the platform never finished initializing, so a failed start does not
		// overwrite the saved IDs with empty values.
		if (!SubioPlatform.getInstance().isInitialized()) {
			return;
		}

		String separator = System.getProperty("line.separator");

		// The cast holds because getConfiguration only ever stores a PropertiesConfiguration.
		PropertiesConfiguration config = (PropertiesConfiguration) getConfiguration();
		SubioPlatform platform = SubioPlatform.getInstance();
		
		// The key is cleared before adding, so with no selected organism it is removed from the
		// file instead of keeping a stale ID.
		if (AUTO_SAVE_LAST_LOADED_ORGANISM_ON_EXIT) {
			config.clearProperty(LAST_LOADED_ORGANISM_PROPERTY);
			Organism organism = OrganismSelectionModel.INSTANCE.getSelected();
			if (organism != null) {
				config.addProperty(LAST_LOADED_ORGANISM_PROPERTY, organism.getID());
			}
		}

		// One entry per loaded series under the same key, in the manager's iteration order; with 3
		// series the key holds 3 values, with none it is removed.
		if (AUTO_SAVE_LAST_LOADED_SERIES_ON_EXIT) {
			ISeriesManager seriesManager = platform.getSeriesManager();
			config.clearProperty(LAST_LOADED_SERIES_PROPERTY);
			for (ISeries series: seriesManager) {
				config.addProperty(LAST_LOADED_SERIES_PROPERTY, series.getID());
			}
		}

		// The header is rewritten on each save with the name, version and the date and time of the
		// save.
		PropertiesConfigurationLayout layout = config.getLayout();
		layout.setHeaderComment(getName() + " (" + VERSION + ")" + separator + DateFormat.getDateTimeInstance().format(new Date()));

		// Explanatory comments and a blank line before each key are set on the layout, which the
		// explicit save below writes out.
		layout.setComment(LAST_LOADED_ORGANISM_PROPERTY, String.join(separator, "Last loaded organism's ID.", "If this property is set, it is loaded on startup.", "If not, the premier organism is loaded instead."));
		layout.setBlancLinesBefore(LAST_LOADED_ORGANISM_PROPERTY, 1);

		layout.setComment(LAST_LOADED_SERIES_PROPERTY, String.join(separator, "Last loaded series's ID.","If this property is set, it is loaded on startup."));
		layout.setBlancLinesBefore(LAST_LOADED_SERIES_PROPERTY, 1);

		layout.setComment(LAST_LOADED_BIOLOGICAL_TABLE_PROPERTY, String.join(separator, "Last loaded biological table's ID.", "If this property is set, it is loaded on startup."));
		layout.setBlancLinesBefore(LAST_LOADED_BIOLOGICAL_TABLE_PROPERTY, 1);

		// Comments are also set for view keys that this class never assigns.
		layout.setComment("jp.elvera.views.lineGraphViewEnabled", "Visibility of Line Graph.");
		layout.setBlancLinesBefore("jp.elvera.views.lineGraphViewEnabled", 1);

		layout.setComment("jp.elvera.views.scatterPlotOfMeasurementsViewEnabled", "Visibility of Scatter Plot of Measurements.");
		layout.setBlancLinesBefore("jp.elvera.views.scatterPlotOfMeasurementsViewEnabled", 1);

		layout.setComment("jp.elvera.views.treeViewEnabled", "Visibility of Tree View.");
		layout.setBlancLinesBefore("jp.elvera.views.treeViewEnabled", 1);

		layout.setComment("jp.elvera.views.pathwayViewEnabled", "Visibility of Pathway View.");
		layout.setBlancLinesBefore("jp.elvera.views.pathwayViewEnabled", 1);

		layout.setComment("jp.elvera.views.genomeViewEnabled", "Visibility of Genome View.");  
		layout.setBlancLinesBefore("jp.elvera.views.genomeViewEnabled", 1);

		layout.setComment("jp.elvera.views.scatterPlotOfSamplesViewEnabled", "Visibility of Scatter Plot of Samples.");
		layout.setBlancLinesBefore("jp.elvera.views.scatterPlotOfSamplesViewEnabled", 1);

		layout.setComment("jp.elvera.views.datasheetTabEnabled", "Visibility of Datasheet tab.");  
		layout.setBlancLinesBefore("jp.elvera.views.datasheetTabEnabled", 1);

		layout.setComment("jp.elvera.views.annotationsTabEnabled", "Visibility of Annotations tab.");  
		layout.setBlancLinesBefore("jp.elvera.views.annotationsTabEnabled", 1);

		layout.setComment("jp.elvera.views.regionsTabEnabled", "Visibility of Regions tab.");  
		layout.setBlancLinesBefore("jp.elvera.views.regionsTabEnabled", 1);

		layout.setComment("jp.elvera.views.genomeTabEnabled", "Visibility of Genome tab.");  
		layout.setBlancLinesBefore("jp.elvera.views.genomeTabEnabled", 1);

		layout.setComment("jp.elvera.views.chromosomeTabEnabled", "Visibility of Chromosome tab.");  
		layout.setBlancLinesBefore("jp.elvera.views.chromosomeTabEnabled", 1);

		layout.setComment("jp.elvera.views.histogramInSetupSeriesTabEnabled", "Visibility of Histogram in Setup Series tab.");  
		layout.setBlancLinesBefore("jp.elvera.views.histogramInSetupSeriesTabEnabled", 1);

		layout.setComment("jp.elvera.views.scatterPlotOfMeasurements.dotSize", "Dot size of Scatter Plot of Measurements.");  
		layout.setBlancLinesBefore("jp.elvera.views.scatterPlotOfMeasurements.dotSize", 1);

		// An explicit save is needed to write the layout comments; a failure is only logged since
		// this runs during JVM shutdown.
		try {
			config.save();
		} catch (ConfigurationException e) {
			LOGGER.log(Level.WARNING, "Failed to save config", e);
		}
	}

	/**
	 * プラットフォームの読み込み状態の変化を処理するリスナです.
	 * 読み込みが完了したら設定を反映し、読み込み済み系列のテーブルをバインドします.
	 */
	private static class LoadStateHandler implements LoadStateListener {
		/**
		 * Only the LOADED state acts: settings are restored first, then the table is bound, so
		 * restored series appear as rows.
		 */
		public void stateChanged(LoadStateEvent event) {
			LOGGER.fine("LoadState: " + event.getState());
			if (event.getState() == LoadStateEvent.StateValue.LOADED) {
				LOGGER.fine("Loading Series...");
				loadSettings();

				SubioPlatform platform = SubioPlatform.getInstance();
				ISeriesManager seriesManager = platform.getSeriesManager();
				ComponentMap componentMap = platform.getComponentMap();

				JTable table = (JTable) componentMap.get(LoadedSeriesTable.class.getName());
				// READ_WRITE binds the series manager as the row list of the table, with one
				// column showing each series' "model" property under an empty header.
				JTableBinding tableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, seriesManager, table);
				tableBinding.addColumnBinding(BeanProperty.create("model")).setColumnName("");
				tableBinding.bind();
			}
		}
	}

	/**
	 * {@link Window} の状態が変わったイベントを処理するリスナです.
	 */
	private static class WindowHandler extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent event) {
			// Exit status 0 still runs the shutdown hook, which saves settings.
			System.exit(0);
		}
	}

	/**
	 * 終了時に呼ばれるshutdownフック.
	 * 
	 * 主に設定を保存する。
	 */
	private static class ShutdownHook extends Thread {
		@Override
		public void run() {
			// Any throwable from saving is caught and logged so the JVM can finish shutting down.
			try {
				saveSettings();
			} catch (Throwable e) {
				LOGGER.log(Level.WARNING, "saveSettings error.", e);
			}
		}		
	}

	/**
	 * 補足されない例外を処理するハンドラです.
	 */
	private static class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			// Installed as the default handler in main, so it covers every thread that has no
			// handler of its own.
			handleUncaughtException(e);
		}
	}

	/**
	 * {@link ConfigurationListener} のハンドラです.
	 */
	private static class ConfigurationHandler implements ConfigurationListener {
		public void configurationChanged(ConfigurationEvent event) {
			// Logged at FINE, so each property change is recorded only when that level is enabled.
			LOGGER.fine("Configuration is changed: [type=" + event.getType() + (event.getPropertyName() + " = " + event.getPropertyValue()) + "]");
		}
	}

	/**
	 * AWTのイベントディスパッチスレッドで起きた例外を処理するクラスです.
	 * このクラスを使用するには、システムプロパティで<code>sun.awt.exception.handler</code>に
	 * このクラスの名前を指定する必要があります。
	 *
	 * @see DefaultUncaughtExceptionHandler
	 */
	public static class AwtExceptionHandler {

		/**
		 * 例外を処理します.
		 * @param e 捕捉した例外
		 */
		public void handle(Throwable e) {
			// main names this class in the sun.awt.exception.handler system property, which is why
			// it is public and static.
			handleUncaughtException(e);
		}
	}

	/**
	 * 補足されない例外を処理します.
	 * 内部で例外を {@link Logger} で記録し、ユーザにメッセージを出力し、
	 * スタックトレースをサブイオに送信することを提案します。
	 * @param e 補足された例外
	 */
	private static void handleUncaughtException(Throwable e) {
		try {
			// Unwraps binding and reflection wrappers to reach the real cause; if a wrapper has no
			// cause, e becomes null and the loop stops.
			while (e instanceof PropertyResolutionException || e instanceof InvocationTargetException) {
				e = e.getCause();
			}

			LOGGER.log(Level.SEVERE, String.format("Subio Platform(%1$s) goes down.", VERSION), e);

			// Always-on-top windows are lowered so the error dialog is not hidden behind them.
			for (Window window : Window.getWindows()) {
				if (window.isAlwaysOnTop()) {
					window.setAlwaysOnTop(false);
				}
			}

			// The message adds a memory paragraph when an OutOfMemoryError appears anywhere in the
			// cause chain; choosing Yes sends a crash report.
			int option = JOptionPane.showConfirmDialog(SubioPlatform.getInstance().getMainFrame(), createErrorMessage(isOutOfMemoryError(e)), "Subio Platform quitted unexpectedly.", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
			if (option == JOptionPane.YES_OPTION) {
				try {
					new CrashReporter().send(e);
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Failed to send a crash report.", ex);
				}
			}
		} catch (Throwable ignored) {
			// アプリケーションが終了する。
		} finally {
			// Exits with status 1 in every case, even when logging or the dialog itself fails.
			System.exit(1);
		}        
	}

	/**
	 * 例外またはその原因に {@link OutOfMemoryError} が含まれるかチェックします.
	 * @param e 例外
	 * @return {@link OutOfMemoryError} なら{@code true}、違うなら{@code false}
	 */
	private static boolean isOutOfMemoryError(Throwable e) {
		// Walks the cause chain recursively and stops at the first null cause.
		return e != null && (e instanceof OutOfMemoryError || isOutOfMemoryError(e.getCause()));
	}

	/**
	 * エラーダイアログに表示するメッセージを生成します.
	 * @param isOutOfMemoryError {@link OutOfMemoryError} なら{@code true}、違うなら{@code false}
	 * @return メッセージオブジェクト
	 */
	private static Object createErrorMessage(boolean isOutOfMemoryError) {
		// The message uses the main frame's font; lines are wrapped at 80 characters.
		Font font = SubioPlatform.getInstance().getMainFrame().getFont();
		int maxCharactersPerLine = 80;

		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append("<html>");
		messageBuilder.append("<body style=\"font-family: ").append(font.getFamily()).append("; font-size: ").append(font.getSize()).append(";\">");

		messageBuilder.append("<h2>We are sorry for the inconvenience.</h2>");

		messageBuilder.append("<p>");
		messageBuilder.append("Subio Platform had a problem and crashed."); 
		messageBuilder.append("</p>");

		if (isOutOfMemoryError) {
			messageBuilder.append("<p>");

			StringBuilder paragraphBuilder = new StringBuilder();
			paragraphBuilder.append("There is not enough memory."); 
			paragraphBuilder.append(" It may be avoided if you assign more heap size for Subio Platform in the vmargs.txt in the subioplatform folder (/Applications/Subio/Subio.app/Contents/Info.plist on Mac.)"); 
			paragraphBuilder.append(" For more information, please see User Forum."); 
			paragraphBuilder.append(" https://www.product-help.example/instant_help/?q=memory&ref=pl"); 

			// Wrapping inserts HTML line breaks before the link is turned into an anchor, so the
			// anchor markup does not count toward the line width.
			String paragraph = WordUtils.wrap(paragraphBuilder.toString(), maxCharactersPerLine, "<br />", true);
			paragraph = StringUtils.replace(paragraph, "https://www.product-help.example/instant_help/?q=memory&ref=pl", "<a href=\"www.product-help.example/instant_help/?q=memory&amp;ref=pl\">https://www.product-help.example/instant_help/?q=memory&amp;ref=pl</a>");
			messageBuilder.append(paragraph);

			messageBuilder.append("</p>");
		}

		messageBuilder.append("<p>");

		StringBuilder paragraphBuilder = new StringBuilder();
		paragraphBuilder.append("To help us diagnose and fix the problem, please send us a crash report."); 
		paragraphBuilder.append(" If you will select Yes, an email message for bugreport@vendor.example will be created and sent. The message contains logs about crash reasons and is used for debugging purpose only.");

		String paragraph = WordUtils.wrap(paragraphBuilder.toString(), maxCharactersPerLine, "<br />", true);
		// The address is made into a mailto anchor after wrapping, for the same reason as above.
		paragraph = StringUtils.replace(paragraph, "bugreport@vendor.example", "<a href=\"mailto:bugreport@vendor.example\">bugreport@vendor.example</a>");
		messageBuilder.append(paragraph);

		messageBuilder.append("</p>");

		messageBuilder.append("<p>");
		messageBuilder.append("Would you help us?");
		messageBuilder.append("</p>");

		messageBuilder.append("</body>");
		messageBuilder.append("</html>");

		// A JEditorPane is returned as the dialog message so the HTML renders and links open
		// through the hyperlink listener; it is read-only and transparent to blend with the
		// dialog.
		JEditorPane messagePane = new JEditorPane();
		messagePane.setContentType("text/html");
		messagePane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		// Honouring display properties makes the pane use the component's font and colours, and
		// the W3C length setting makes the CSS font size be read with W3C units.
		messagePane.putClientProperty("JEditorPane.w3cLengthUnits", Boolean.TRUE);
		messagePane.addHyperlinkListener(new OpenBrowserHyperlinkListener());
		messagePane.setText(messageBuilder.toString());
		messagePane.setEditable(false);
		messagePane.setOpaque(false);

		return messagePane;
	}
	/**
	 * Assigned once by the static initializer from the manifest.
	 */
	public static SubioVersion VERSION;    

	/**
	 * クラスパス上のマニフェストからSubioPlatformのバージョンを読み取ります.
	 * @return バージョン
	 */
	private static SubioVersion getSubioVersion()
	{
		try
		{
			// Scans every manifest on the classpath; the first one with a non-empty
			// SubioPlatform-Version attribute wins and the rest are not read.
			for(Enumeration resources=Subio.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
					resources.hasMoreElements();)
			{                                                        
				try (InputStream manifestStream=((URL)resources.nextElement()).openStream())
				{                    
					Attributes manifestAttributes=new Manifest(manifestStream).getMainAttributes();                   
					String subioVersion=manifestAttributes.getValue("SubioPlatform-Version");

					if (StringUtils.isEmpty(subioVersion))
						continue;

					String stability    =manifestAttributes.getValue("SubioPlatform-Stability");


					// The version must have at least three dot-separated numbers; for example
					// "2.3.45" gives major 2, minor 3, build 45, with stability taken from its own
					// attribute.
					String[] versions=StringUtils.split(subioVersion,".");
					SubioVersion version=new SubioVersion(Integer.parseInt(versions[0]),
							Integer.parseInt(versions[1]),
							Integer.parseInt(versions[2]),SubioVersion.Stability.fromString(stability));
					return version;
				}
				catch (Exception e)
				{
					// A bad manifest aborts the search with a RuntimeException rather than moving
					// on to the next manifest.
					throw new RuntimeException(e);
				}
			}    
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		// Reached only when no manifest carries a version; this makes class initialization, and so
		// the launch, fail.
		throw new RuntimeException("SubioPlatform-Version was not found.");
	}    

	/**
	 * プログラムのエントリーポイントです.
	 */
	public static void main(String[] args) throws Exception {

		// No "-v" starts the application; "-v" as the last argument prints the version; "-v
		// out.properties" writes the version fields to out.properties.
		int index=ArrayUtils.indexOf(args, "-v");
		if (index < 0)
		{
			// The handlers are installed before any startup work so that errors from the first
			// steps are already caught.
			Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
			System.setProperty("sun.awt.exception.handler", AwtExceptionHandler.class.getName());

			// Startup runs in this order on the event thread: temp files are cleaned and the
			// database updated before the platform starts, the splash closes once the frame is
			// shown, and plugin warnings come last with the frame as parent.
			SwingUtilities.invokeLater(() ->
			{
				try
				{
					LOGGER.info("file.encoding = " + System.getProperty("file.encoding"));
					// The hook is registered first so that an exit at any later point still
					// reaches saveSettings, which itself skips when the platform is not
					// initialized.
					Runtime.getRuntime().addShutdownHook(new ShutdownHook());
					ComponentUtilities.initLookAndFeels();
					updateSplash();
					cleanTempDirectory();
					checkUpdates();
					startupPlatform();
					closeSplash();
					checkPluginExpirations();
				}
				catch (Throwable e)
				{
					handleUncaughtException(e);
				}    
			});           
		}
		else 
		if (index==args.length-1)
			System.out.println(getFullVersion());
		else 
		{
			SubioVersion version=VERSION;
			PropertiesConfiguration config=new PropertiesConfiguration();
			config.setProperty("major"     , version.getMajorVersion());
			config.setProperty("minor"     , version.getMinorVersion());
			config.setProperty("build"     , version.getBuildNumber());
			config.setProperty("stability" , version.getStability());
			config.setProperty("production", version.getStability()==SubioVersion.Stability.STABLE);
			config.setProperty("copyright" , getCopyright());   
			config.save(new File(args[index+1]));
		}
	}

	public static String getCopyright() {
		return COPYRIGHT;
	}

	static {
		try {
			// config.xml is resolved against the working directory; when it fails to load, the
			// folder fields are left unassigned here.
			Configuration config = new XMLConfiguration(new File("config.xml").toURI().toURL());

			// Data folders are built from the parent folder, which defaults to "Files" when
			// paths.files is absent.
			IOUtils.FOLDER_PARENT               = config.getString("paths.files"         , "Files");
			IOUtils.FOLDER_PLATFORM             = IOUtils.FOLDER_PARENT + "//PL//"; 
			IOUtils.FOLDER_SAMPLE               = IOUtils.FOLDER_PARENT + "//SM//";
			IOUtils.FOLDER_SERIES               = IOUtils.FOLDER_PARENT + "//SE//";
			IOUtils.FOLDER_DOWNLOAD             = IOUtils.FOLDER_PARENT + "//Download//";
			IOUtils.FOLDER_TEMPORARY            = IOUtils.FOLDER_PARENT + "//Temp//";
			IOUtils.FOLDER_BIOLOGICALTABLE      = IOUtils.FOLDER_PARENT + "//BT//";
			IOUtils.FOLDER_REGION               = IOUtils.FOLDER_PARENT + "//RG//";
			IOUtils.FOLDER_ACTIVATION_KEYS      = config.getString("paths.activationkeys", "activationkeys");
			IOUtils.FOLDER_PLUGINS              = config.getString("paths.plugins"       , "plugins");
			IOUtils.FOLDER_LOGS                 = config.getString("paths.logs"          , "");

			// CONFIG_FILE_NAME is set only here, falling back to the default when config.xml does
			// not load. getConfiguration relies on it.
			CONFIG_FILE_NAME = config.getString("paths.settings", "subio.settings");
		} catch (ConfigurationException | MalformedURLException e) {
			LOGGER.log(Level.WARNING, "Failed to load config" , e);
			// Same default name as when config.xml loads but has no paths.settings entry.
			CONFIG_FILE_NAME = "subio.settings";
		}
		// Runs last, after the paths are set; if it throws, class initialization fails and main
		// never runs.
		VERSION=getSubioVersion();
	}
}
