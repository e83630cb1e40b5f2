/*
 * Imports series archive (.ssa) files into the database and data folders, one file after another
 * on a background worker. For each file, doImport extracts the archive and checks its version. It
 * then maps every old ID in the archive to a newly published one and loads each kind of record
 * through its own DAO, passing these old-to-new tables along. Finally it moves the extracted
 * platform, sample and series files into place under the new IDs. SeriesArchive reads the version
 * and the ID lists lazily from the extracted files, so extract() must run before any of its
 * getters. The volatile importing* fields carry the IDs from doImport to success, which records
 * the series and exits the JVM, and to error, which deletes the partly imported platform, samples
 * and series.
 */
package jp.elvera.ui.datamanager;

import java.awt.Component;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import jp.elvera.Subio;
import jp.elvera.dao.AssociativeSampleSeriesDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.DataAccessException;
import jp.elvera.dao.DatasetDao;
import jp.elvera.dao.EditFlagColumnDao;
import jp.elvera.dao.EditParameterColumnHeaderDao;
import jp.elvera.dao.EditParameterDataDao;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.dao.EditSampleColumnDao;
import jp.elvera.dao.EditSampleInformationDao;
import jp.elvera.dao.IPathwayDao;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.MeasurementListDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.NormalizeParameterDao;
import jp.elvera.dao.PLAnnotationColumnDao;
import jp.elvera.dao.ProfileDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dao.SeriesDao;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.dao.TreeDao;
import jp.elvera.dao.UpdateV1_10Dao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.model.SubioTreeNode;
import jp.elvera.io.DataFormat;
import jp.elvera.io.filesystem.PersistentChannelSignals;
import jp.elvera.io.filesystem.PersistentProcessedSignals;
import jp.elvera.io.importsamples.SubioFormatFile;
import jp.elvera.model.FormatModel;
import jp.elvera.ui.component.FileVersionErrorDialog;
import jp.elvera.ui.datamanager.windows.ExportSeries;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Subio Platformでエクスポートされるseries archiveファイルをインポートするためのクラス.
 *
 */
@SuppressWarnings({"PMD.AvoidUsingShortType", "PMD.GodClass", "PMD.ExcessiveMethodLength", "PMD.UseVarargs"})
public class SeriesArchiveImporter extends AbstractArchiveImporter {

	// Shared by the worker and the archive class: warnings for extraction, compatibility,
	// cancellation and configuration failures, severe for any other error.
	private static final Logger LOGGER
			= Logger.getLogger(SeriesArchiveImporter.class.getName());

	// The one new series ID kept for the current file, read by success to record the last loaded
	// series and by error to delete the series. Volatile, so values written during doImport are
	// visible to a read in another thread.
	private volatile String importingSeriesID;
	// The one new platform ID kept for the current file; error uses it both to delete the platform
	// and as the owner of every sample it deletes.
	private volatile String importingPlatformID;
	// Every new sample ID of the current file; it stays null until the sample table is published,
	// and deleteSamples skips its work while it is null.
	private volatile String[] importingSampleIDs;
	// Set at the start of each loop pass, so error messages name the file that was being processed
	// when the exception occurred.
	private volatile File importingFile;

	/*
	 * 1つのファイルをインポートするためのタスクの数.
	 */
	private static final int TASK_COUNT_PER_FILE = 6;

	/**
	 * SeriesArchiveImporterオブジェクトを構築する.
	 *
	 * @param files インポートするファイル群
	 * @param caller 呼び出し元のダイアログ
	 */
	public SeriesArchiveImporter(final List<File> files, final Component caller) {
		// The superclass keeps the file list and the caller. The worker field is assigned
		// afterwards, so the worker that runs is this class's import worker.
		super(files, caller);
		worker = new SeriesArchiveImportWorker();
	}

	/**
	 * SeriesArchiveImporterオブジェクトを構築する.
	 *
	 * @param file インポートするファイル
	 * @param caller 呼び出し元のダイアログ
	 */
	public SeriesArchiveImporter(final File file, final Component caller) {
		// Same as the list constructor, for a single file.
		super(file, caller);
		worker = new SeriesArchiveImportWorker();
	}

	/**
	 * 拡張子が.ssaであればtrueを返す.
	 */
	@Override
	protected boolean canImport(final File file) {
		// The check ignores case, so ".SSA" is accepted too.
		return StringUtils.endsWithIgnoreCase(file.getPath(), ".ssa");
	}

	/**
	 * ダイアログのタイトルを取得する.
	 */
	@Override
	protected String getProgressWindowTitle() {
		return "Importing Series Archive Files";
	}

	/**
	 * バックグラウンドでファイルのインポートを行うためのワーカクラス.<br>
	 * 処理中にエラーが発生しなければ, 予め指定されたファイル群をインポートする.<br>
	 * エラーが発生した場合は, series, platform, sampleが中途半端にDBに登録されていることがあるので,
	 * それらを全て削除するための処理を追加している.
	 *
	 */
	private class SeriesArchiveImportWorker extends AbstractImportWorker {

		/**
		 * Total number of progress steps: six per file, one for each updateProgress call in a loop
		 * pass.
		 */
		private int taskCount;
		/**
		 * Steps done so far across all files; updateProgress increments it before computing the
		 * percentage.
		 */
		private int finishedCount;

		/**
		 * バックグラウンドでインポートを行う処理.
		 */
		@Override
		protected void doImport() throws Exception {
			// Reset at each run. For example, three files give 18 steps, so each step moves the
			// bar by about 5.5 percent.
			taskCount = files.size() * TASK_COUNT_PER_FILE;
			finishedCount = 0;

			// 指定された全てのファイルをインポートする
			for (final File file : files) {
				// Assigned before anything can throw, so the error dialog names this file and not
				// the previous one.
				importingFile = file;
				cleanup();

				// プログレスを更新
				updateProgress();

				// Series Archive Fileを開く.
				final SeriesArchive ssaFile = new SeriesArchive(file);
				// Later steps read Platform.txt, ssa.properties and the ID list files from
				// IOUtils.FOLDER_TEMPORARY, so extraction has to come first.
				ssaFile.extract();

				// プログレスを更新
				updateProgress();

				// Series Archive Fileのバージョンチェック
				final int version = ssaFile.getVersion();
				// Archives newer than version 5 stop the whole run. error() maps
				// CompatibilityException to the file version dialog, and no database import for
				// this file has started yet.
				if (5 < version) {
					throw new CompatibilityException("This ssa file is not compatible with this version of Subio Platform.");
				}
				// 各種IDについて新しいIDを発行する
				final Map<String, String> seriesIDTable
						= publishNewIDs(ssaFile.getSeriesIDList(), SequenceDao.Sequence.SERIES);
				// The loop keeps only the first value the map yields and then stops. That single
				// series ID is the one success and error work with.
				for (final String id : seriesIDTable.values()) {
					importingSeriesID = id;
					break;
				}
				final Map<String, String> platformIDTable
						= publishNewIDs(ssaFile.getPlatformIDList(), SequenceDao.Sequence.PLATFORM);
				// As with the series, only the first new platform ID is kept, and the rollback
				// deletes that one.
				for (final String id : platformIDTable.values()) {
					importingPlatformID = id;
					break;
				}
				final Map<String, String> columnIDTable
						= publishNewIDs(ssaFile.getColumnIDList(), SequenceDao.Sequence.COLUMN);
				final Map<String, String> sampleIDTable
						= publishNewIDs(ssaFile.getSampleIDList(), SequenceDao.Sequence.SAMPLE);
				// All new sample IDs are copied into an array for the rollback; their order is
				// whatever the map's values yield.
				importingSampleIDs = sampleIDTable.values().toArray(new String[0]);
				final Map<String, String> datasetIDTable
						= publishNewIDs(ssaFile.getDatasetIDList(), SequenceDao.Sequence.DATASET);
				final Map<String, String> sampleGroupIDTable
						= publishNewIDs(ssaFile.getSampleGroupIDList(), SequenceDao.Sequence.SAMPLE_GROUP);
				final Map<String, String> treeIDTable
						= publishNewIDs(ssaFile.getTreeIDList(), SequenceDao.Sequence.TREE);
				final Map<String, String> profileIDTable
						= publishNewIDs(ssaFile.getProfileIDList(), SequenceDao.Sequence.PROFILE);
				final Map<String, String> measurementListIDTable
						= publishNewIDs(ssaFile.getMeasurementListIDList(), SequenceDao.Sequence.MEASUREMENT_LIST);

				// プログレスを更新
				updateProgress();

				// Platform.txtがあれば旧バージョンのファイルとみなす
				final boolean olderThan19 = new File(IOUtils.FOLDER_TEMPORARY + "Platform.txt").exists();

				// 新しいIDでDBにデータをインポートする
				associateSamplesAndSeries(seriesIDTable, sampleIDTable);
				// Every import call from here on receives old-to-new ID tables, so the records it
				// reads from the extracted files are stored under the new IDs.
				importDatasets(seriesIDTable, datasetIDTable, columnIDTable, sampleGroupIDTable, sampleIDTable);

				// プログレスを更新
				updateProgress();

				importFlagColumns(seriesIDTable);
				importParameterColumnHeaders(seriesIDTable, columnIDTable);
				importParameterData(seriesIDTable, sampleIDTable, columnIDTable);
				// The older-layout flag lets the platform column import first convert the legacy
				// Platform.txt into database form.
				importPlatformColumns(platformIDTable, columnIDTable, olderThan19);
				importSampleColumns(platformIDTable, columnIDTable);
				importSampleInformation(platformIDTable, sampleIDTable, columnIDTable);
				importSamples(platformIDTable, sampleIDTable);
				// Measurement lists, profiles and trees each take the older-layout flag, which
				// adds extra data-loading calls for those archives.
				importMeasurementLists(seriesIDTable, measurementListIDTable, olderThan19);
				// The platform record receives the number of imported samples, taken as the size
				// of the sample table.
				importPlatform(platformIDTable, sampleIDTable);
				importNormalizeParameters(seriesIDTable, sampleIDTable, measurementListIDTable);
				importAnnotations(platformIDTable, columnIDTable);
				importProfiles(seriesIDTable, profileIDTable, olderThan19);
				importTrees(
						seriesIDTable,
						treeIDTable,
						datasetIDTable,
						measurementListIDTable,
						sampleGroupIDTable,
						olderThan19);

				// pathwayをインポートする
				final Map<String, String> pathwayIDTable
						= importPathways(importingSeriesID, ssaFile.getPathwayFile());

				// The series record is written last in the database stage because it takes every
				// ID table, including the pathway table that importPathways has just returned.
				importSeries(
						platformIDTable,
						seriesIDTable,
						datasetIDTable,
						sampleGroupIDTable,
						treeIDTable,
						profileIDTable,
						measurementListIDTable,
						pathwayIDTable);

				// プログレスを更新
				updateProgress();

				// ディレクトリ，ファイル群を移動させる
				movePlatformFiles(platformIDTable);
				// Moves sample folders after all database imports. Any exception here reaches
				// error(), which then deletes the database records and folders under the new IDs.
				moveSampleFiles(sampleIDTable);
				// Moves series files. This also decides whether measurement lists, trees and
				// profiles are serialized from the database or moved from the archive folders.
				moveSeriesFiles(seriesIDTable, sampleIDTable, measurementListIDTable,
						treeIDTable, sampleGroupIDTable, profileIDTable, pathwayIDTable, olderThan19);

				// ssaバージョン2以前の場合は, Format情報を新たに生成する
				if (2 >= ssaFile.getVersion()) {
					// Only archives of version 2 or lower get format information added. getVersion
					// caches its value, so this second call matches the earlier check.
					addFormatInformation(importingPlatformID, sampleIDTable.values());
				}

				// プログレスを更新
				updateProgress();
			}
		}

		// プログレスを更新するためのメソッド
		private void updateProgress() {
			// Multiplying before dividing keeps integer precision. For example, with 18 steps the
			// fourth call sets 100*4/18 = 22 and the last sets 100.
			setProgress(100 * (++finishedCount) / taskCount);
		}

		/**
		 * インポートが成功したときに呼び出されるメソッド. 無事にインポートが終了したことをユーザに告知する.
		 */
		@Override
		protected void success() {
			// Builds the message from all file names. One file gives "\"a.ssa\" has been
			// imported."; two files give a header line followed by "\"a.ssa\", \"b.ssa\"".
			final StringBuilder sb = new StringBuilder();
			for (final File file : files) {
				if (0 != sb.length()) {
					sb.append(", ");
				}
				sb.append("\"").append(file.getName()).append("\"");
			}
			if (1 == files.size()) {
				sb.append(" has been imported.");
			} else {
				sb.insert(0, "Following files have been imported.\n");
			}
			sb.append("\nPlease restart Subio Platform.");

			// 音を鳴らす
			final Audio audio = new Audio();
			// Plays the completion sound before the dialog is shown.
			audio.loadAndPlayAudio("Sound/complete.wav");

			// 最後に読み込んだSeriesを更新
			updateLastLoadedSeries(importingSeriesID);

			// The message dialog is modal and blocks until the user closes it. After that the JVM
			// exits with status 0, which is why the message asks for a restart.
			JOptionPane.showMessageDialog(caller, sb.toString(), "Import ssa file", JOptionPane.INFORMATION_MESSAGE);
			System.exit(0);
		}

		/**
		 * インポートの途中でエラーが発生したときに呼び出されるメソッド.<br>
		 * 登録されたplatform, series, sampleをDBから削除する.<br>
		 * また, 発生したエラーの種類によって, その旨をユーザに告知する.
		 */
		@Override
		protected void error(final Throwable e) {
			// Each branch logs the exception and tells the user what happened. The rollback below
			// runs after the dialog whatever the exception type.
			if (e instanceof UnsupportedFileException) {
				LOGGER.log(Level.WARNING, "Failed to extract ssa file.", e);
				JOptionPane.showMessageDialog(
						caller,
						"Failed to extract \"" + importingFile.getName() + "\".",
						"Warning",
						JOptionPane.WARNING_MESSAGE);
			} else if (e instanceof CompatibilityException) {
				LOGGER.log(Level.WARNING, "Incompatible ssa is specified.", e);
				FileVersionErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(), "ssa");
			} else if (e instanceof InterruptedException || e instanceof CancellationException) {
				LOGGER.log(Level.WARNING, "Importing ssa process is canceled.", e);
				JOptionPane.showMessageDialog(
						caller,
						"Importing \""
						+ importingFile.getName()
						+ "\" is canceled.",
						"Warning",
						JOptionPane.WARNING_MESSAGE);
			} else {
				// Any other exception, including DAO and I/O failures during import, is logged as
				// severe and signalled with a beep and an error dialog.
				LOGGER.log(Level.SEVERE, "Unexpected exception occurs", e);
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(
						caller,
						"Failed to import \""
						+ importingFile.getName()
						+ "\".",
						"Error",
						JOptionPane.ERROR_MESSAGE);
			}

			// A single TrashCanDao serves all three deletions, run in the order platform, samples,
			// series. An IOException from a folder deletion skips the deletions after it and is
			// only logged. The finally block closes the DAO in every case.
			final TrashCanDao dao = DaoFactory.createTrashCanDao();
			try {
				dao.open();
				deletePlatform(importingPlatformID, dao);
				deleteSamples(importingPlatformID, importingSampleIDs, dao);
				deleteSeries(importingSeriesID, dao);
			} catch (IOException ee) {
				LOGGER.log(Level.WARNING, "Deleting process has been failed.", ee);
			} finally {
				dao.close();
			}
		}

		// seriesとsampleの関連付けをDBに登録する.
		private void associateSamplesAndSeries(
				final Map<String, String> seriesIDTable,
				final Map<String, String> sampleIDTable) {
			// Each import helper creates its DAO, opens it inside try and closes it in finally.
			// The connection is released even when the import throws, and the exception then
			// propagates out of doImport to error().
			final AssociativeSampleSeriesDao dao = DaoFactory.createAssociativeSampleSeriesDao();
			try {
				dao.open();
				dao.importDataFromFile(seriesIDTable, sampleIDTable);
			} finally {
				dao.close();
			}
		}

		// 各種Datasetをインポートするメソッド.
		private void importDatasets(
				final Map<String, String> seriesIDTable,
				final Map<String, String> datasetIDTable,
				final Map<String, String> columnIDTable,
				final Map<String, String> sampleGroupIDTable,
				final Map<String, String> sampleIDTable) {
			// データセットが1つも無いときは単にreturn
			if (datasetIDTable.isEmpty()) {
				// With an empty dataset table, no DAO is created at all.
				return;
			}

			final DatasetDao dao = DaoFactory.createDatasetDao();
			try {
				dao.open();
				// The datasets come first, then their parameters and parameter values, then the
				// sample group sequences. The group-to-sample links come last and are the only
				// step that also needs the sample table.
				dao.importDatasetFromFile(seriesIDTable, datasetIDTable);
				dao.importDatasetParametersFromFile(seriesIDTable, datasetIDTable, columnIDTable);
				dao.importDatasetParameterValuesFromFile(seriesIDTable, datasetIDTable, columnIDTable);
				dao.importSampleGroupSeqsFromFile(seriesIDTable, datasetIDTable, sampleGroupIDTable);
				dao.importSampleGroupToSamplesFromFile(seriesIDTable, datasetIDTable, sampleGroupIDTable, sampleIDTable);
			} finally {
				dao.close();
			}
		}

		// Flag列をDBに登録する.
		private void importFlagColumns(final Map<String, String> seriesIDTable) {
			final EditFlagColumnDao dao = DaoFactory.createEditFlagColumnDao();
			try {
				dao.open();
				dao.importDataFromFile(seriesIDTable);
			} finally {
				dao.close();
			}
		}

		// パラメータ種別をDBに登録する.
		private void importParameterColumnHeaders(
				final Map<String, String> seriesIDTable,
				final Map<String, String> columnIDTable) {
			final EditParameterColumnHeaderDao dao = DaoFactory.createEditParameterColumnHeaderDao();
			try {
				dao.open();
				dao.importDataFromFile(seriesIDTable, columnIDTable);
			} finally {
				dao.close();
			}
		}

		// シリーズに配置されたパラメータをDBに登録する.
		private void importParameterData(
				final Map<String, String> seriesIDTable,
				final Map<String, String> sampleIDTable,
				final Map<String, String> columnIDTable) {
			final EditParameterDataDao dao = DaoFactory.createEditParameterDataDao();
			try {
				dao.open();
				dao.importDataFromFile(seriesIDTable, sampleIDTable, columnIDTable);
			} finally {
				dao.close();
			}
		}

		// Platform列をDBに登録する.
		private void importPlatformColumns(
				final Map<String, String> platformIDTable,
				final Map<String, String> columnIDTable,
				final boolean needToSerialize) {
			final EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
			try {
				dao.open();
				String oldPlatformID;
				// Only the first key of the platform table is processed; the loop breaks after one
				// pass, and an empty table imports nothing. The DAO calls inside still receive the
				// whole table.
				for (String key : platformIDTable.keySet()) {
					oldPlatformID = key;

					// 旧バージョンのPlatform.txtをDBに変換する.
					if (needToSerialize) {
						// For older archives the legacy Platform.txt for the old platform ID is
						// converted before the column and platform data are imported.
						dao.convertPlatformTextFileToDatabase(oldPlatformID);
					}

					dao.importDataFromFile(platformIDTable, columnIDTable);
					dao.importPlatformDataFromFile(platformIDTable);
					break;
				}
			} finally {
				dao.close();
			}
		}

		// Sample列をDBに登録する.
		private void importSampleColumns(
				final Map<String, String> platformIDTable,
				final Map<String, String> columnIDTable) {
			final EditSampleColumnDao dao = DaoFactory.createEditSampleColumnDao();
			try {
				dao.open();
				dao.importDataFromFile(platformIDTable, columnIDTable);
			} finally {
				dao.close();
			}
		}

		// サンプルのメタ情報を登録する.
		private void importSampleInformation(
				final Map<String, String> platformIDTable,
				final Map<String, String> sampleIDTable,
				final Map<String, String> columnIDTable) {
			final EditSampleInformationDao dao = DaoFactory.createEditSampleInformationDao();
			try {
				dao.open();
				dao.importDataFromFile(platformIDTable, sampleIDTable, columnIDTable);
			} finally {
				dao.close();
			}
		}

		// SampleをDBに登録する.
		private void importSamples(
				final Map<String, String> platformIDTable,
				final Map<String, String> sampleIDTable) {
			final ImportSamplesDao dao = DaoFactory.createImportSamplesDao();
			try {
				dao.open();
				dao.importDataFromFile(platformIDTable, sampleIDTable);
			} finally {
				dao.close();
			}
		}

		// MeasurementListをDBに登録する.
		private void importMeasurementLists(
				final Map<String, String> seriesIDTable,
				final Map<String, String> measurementListIDTable,
				final boolean needToSerialize) {
			// MeasurementListが1つ以下の場合は何もしない
			if (measurementListIDTable.size() <= 1) {
				// A table with zero or one measurement list ID skips the import and creates no
				// DAO.
				return;
			}

			final MeasurementListDao dao = DaoFactory.createMeasurementListDao();
			try {
				dao.open();
				dao.importMeasurementListFromFile(seriesIDTable, measurementListIDTable);

				if (needToSerialize) {
					// Older archives also load the list contents into the database;
					// serializeMeasurementLists later writes them out from there.
					dao.importMeasurementListDataFromFile(seriesIDTable, measurementListIDTable);
				}
			} finally {
				dao.close();
			}
		}

		// PlatformのメタデータをDBに登録する.
		private void importPlatform(
				final Map<String, String> platformIDTable,
				final Map<String, String> sampleIDTable) {
			final NewPlatformDao dao = DaoFactory.createNewPlatformDao();
			try {
				dao.open();
				// The organism stored with the platform is the one currently selected in
				// OrganismSelectionModel, not one read from the archive.
				dao.importDataFromFile(
						platformIDTable,
						sampleIDTable.size(),
						OrganismSelectionModel.INSTANCE.getSelected().getID());
			} finally {
				dao.close();
			}
		}

		// 正規化パラメータを復元する.
		private void importNormalizeParameters(
				final Map<String, String> seriesIDTable,
				final Map<String, String> sampleIDTable,
				final Map<String, String> measurementListIDTable) {
			final NormalizeParameterDao dao = DaoFactory.createNormalizeParameterDao();
			try {
				dao.open();
				dao.importDataFromFile(seriesIDTable, sampleIDTable, measurementListIDTable);
			} finally {
				dao.close();
			}
		}

		// アノテーション列をDBに登録する.
		private void importAnnotations(
				final Map<String, String> platformIDTable,
				final Map<String, String> columnIDTable) {

			final PLAnnotationColumnDao dao = DaoFactory.createPLAnnotationColumnDao();
			try {
				dao.open();
				dao.importDataFromFile(platformIDTable, columnIDTable);
			} finally {
				dao.close();
			}
		}

		// Profileを復元する.
		private void importProfiles(
				final Map<String, String> seriesIDTable,
				final Map<String, String> profileIDTable,
				final boolean needToSerialize) {
			// No profiles means no DAO is opened.
			if (profileIDTable.isEmpty()) {
				return;
			}

			final ProfileDao dao = DaoFactory.createProfileDao();
			try {
				dao.open();
				dao.importProfileFromFile(seriesIDTable, profileIDTable);

				if (needToSerialize) {
					// Older archives also load profile contents, which serializeProfiles writes
					// out later.
					dao.importProfileDataFromFile(seriesIDTable, profileIDTable);
				}
			} finally {
				dao.close();
			}
		}

		// Treeを復元する.
		private void importTrees(
				final Map<String, String> seriesIDTable,
				final Map<String, String> treeIDTable,
				final Map<String, String> datasetIDTable,
				final Map<String, String> measurementListIDTable,
				final Map<String, String> sampleGroupIDTable,
				final boolean needToSerialize) {
			// No trees means no DAO is opened.
			if (treeIDTable.isEmpty()) {
				return;
			}

			final TreeDao dao = DaoFactory.createTreeDao();
			try {
				dao.open();
				dao.importTreeFromFile(seriesIDTable, treeIDTable, datasetIDTable, measurementListIDTable);

				if (needToSerialize) {
					// Older archives add measurement trees, sample trees and leaf order. The
					// sample-side calls take the sample group table so that group references are
					// rewritten.
					dao.importMeasurementTreeFromFile(treeIDTable);
					dao.importSampleTreeFromFile(treeIDTable, sampleGroupIDTable);
					dao.importTreeLeafOrderFromFile(treeIDTable, sampleGroupIDTable);
				}
			} finally {
				dao.close();
			}
		}

		// pathwayの復元
		private Map<String, String> importPathways(final String seriesID, final File pathwayFile)
				throws DataAccessException, FileNotFoundException {
			// Without a pathway file, an empty read-only map is returned, so importSeries and
			// moveSeriesContents receive a table with no entries.
			if (!pathwayFile.exists()) {
				return Collections.unmodifiableMap(new HashMap<String, String>());
			}

			final IPathwayDao dao = DaoFactory.createPathwayDao();
			try {
				dao.open();
				// The DAO reads the file as tab-delimited text for the given new series ID and
				// returns the pathway ID table, which is wrapped read-only.
				return Collections.unmodifiableMap(dao.importListFrom(
						new FileInputStream(pathwayFile), DataFormat.TEXT_TAB_DELIMITED, seriesID));
			} finally {
				dao.close();
			}
		}

		// Seriesをファイルから復元する
		private void importSeries(
				final Map<String, String> platformIDTable,
				final Map<String, String> seriesIDTable,
				final Map<String, String> datasetIDTable,
				final Map<String, String> sampleGroupIDTable,
				final Map<String, String> treeIDTable,
				final Map<String, String> profileIDTable,
				final Map<String, String> measurementListIDTable,
				final Map<String, String> pathwayIDTable) {

			final SeriesDao dao = DaoFactory.createSeriesDao();
			try {
				dao.open();
				dao.importDataFromFile(
						platformIDTable,
						seriesIDTable,
						datasetIDTable,
						sampleGroupIDTable,
						treeIDTable,
						profileIDTable,
						measurementListIDTable,
						pathwayIDTable);
			} finally {
				dao.close();
			}
		}

		// Platformのディレクトリをtmpから移動させる.
		private void movePlatformFiles(final Map<String, String> platformIDTable) throws IOException {
			// Only the first platform entry is handled, because the loop ends with break. It also
			// stops early when the temporary folder named after the old platform ID does not
			// exist.
			for (final Map.Entry<String, String> entry : platformIDTable.entrySet()) {
				final String fromPlatformID = entry.getKey();

				// The old ID comes from the archive. An ID such as "../x" resolves outside the
				// temporary folder, makes requireInside throw, and so leads to the rollback in
				// error().
				final File fromDirectory = requireInside(
						new File(IOUtils.FOLDER_TEMPORARY),
						new File(IOUtils.FOLDER_TEMPORARY + fromPlatformID));
				if (!fromDirectory.exists()) {
					break;
				}

				final File toDirectory = new File(IOUtils.FOLDER_PLATFORM + entry.getValue());

				// 旧Platform IDと同名のファイルは移動しない
				final FilenameFilter filter = new FilenameFilter() {
					@Override
					public boolean accept(final File dir, final String name) {
						// A file that has the same name as the old platform ID is left behind. For
						// example, in tmp/P1 the entry named P1 is not moved, while every other
						// entry goes to the new platform folder.
						return !name.equals(fromPlatformID);
					}
				};

				for (final File file : fromDirectory.listFiles(filter)) {
					FileUtils.moveFile(file, new File(toDirectory, file.getName()));
				}

				break;
			}
		}

		// Sampleファイル群をtmpから移動させる.
		private void moveSampleFiles(final Map<String, String> sampleIDTable) throws IOException {
			// 旧バージョンのRawSampleData.txtをバイナリファイルに変換する
			serializeRawSampleDataTextForOldVersions();
			// The conversion above runs first, so the .signals files it writes under tmp/<old
			// sample ID>/ are moved together with each sample folder.
			for (final Map.Entry<String, String> entry : sampleIDTable.entrySet()) {
				final String oldSampleID = entry.getKey();
				final String newSampleID = entry.getValue();

				// Sample内部のファイルの名前を変える
				final File fromDirectory = requireInside(
						new File(IOUtils.FOLDER_TEMPORARY),
						new File(IOUtils.FOLDER_TEMPORARY + oldSampleID));
				// The zip inside the folder is renamed to the new ID before the folder moves. For
				// example, tmp/S1/S1.zip becomes tmp/S1/S9.zip and ends up as sample folder S9
				// holding S9.zip.
				final File fromFile = requireInside(fromDirectory, new File(fromDirectory, oldSampleID + ".zip"));
				fromFile.renameTo(new File(fromDirectory, newSampleID + ".zip"));

				// 同名のサンプルが存在していた場合は, 既存のものを削除する
				final File toDirectory = new File(IOUtils.FOLDER_SAMPLE + newSampleID);
				// An existing folder for the new ID is deleted first, because moveDirectory does
				// not merge into a directory that already exists.
				if (toDirectory.exists()) {
					FileUtils.deleteDirectory(toDirectory);
				}

				// ディレクトリを移動させる
				FileUtils.moveDirectory(fromDirectory, toDirectory);
			}
		}

		// Seriesファイル群をtmpから移動させる.
		private void moveSeriesFiles(
				final Map<String, String> seriesIDTable,
				final Map<String, String> sampleIDTable,
				final Map<String, String> measurementListIDTable,
				final Map<String, String> treeIDTable,
				final Map<String, String> sampleGroupIDTable,
				final Map<String, String> profileIDTable,
				final Map<String, String> pathwayIDTable,
				final boolean needToSerialize) throws IOException {
			// 旧バージョンのProcessedSignalData.txt, LogTransformation.txtをバイナリファイルに変換する
			serializeProcessedSignalDataTextForOldVersions();
			// Each series is handled on its own. processedFileSet records the files that get
			// special treatment, so the generic move further down skips them.
			for (final Map.Entry<String, String> seriesEntry : seriesIDTable.entrySet()) {
				// 個別に移動させたファイル群
				final Set<File> processedFileSet = new HashSet<File>();

				final String fromSeriesID = seriesEntry.getKey();
				final String toSeriesID = seriesEntry.getValue();

				final File fromSeriesDirectory = requireInside(
						new File(IOUtils.FOLDER_TEMPORARY),
						new File(IOUtils.FOLDER_TEMPORARY + fromSeriesID));
				final File toSeriesDirectory = new File(IOUtils.FOLDER_SERIES + toSeriesID);
				// The target series folder is emptied if it already exists, or created otherwise,
				// so the renames below have a directory to write into.
				if (toSeriesDirectory.exists()) {
					FileUtils.cleanDirectory(toSeriesDirectory);
				} else {
					toSeriesDirectory.mkdirs();
				}

				// Signalファイル(.signals)を新しいIDの名前で移動する
				for (final Map.Entry<String, String> sampleEntry : sampleIDTable.entrySet()) {
					// Each sample's signals file is renamed from the old to the new sample ID. For
					// example, tmp/SE1/S1.signals becomes SE9/S9.signals in the series folder. The
					// file is recorded whether or not it existed.
					final File signalFile = requireInside(
							fromSeriesDirectory,
							new File(fromSeriesDirectory, sampleEntry.getKey() + "." + "signals"));
					signalFile.renameTo(new File(toSeriesDirectory, sampleEntry.getValue() + "." + "signals"));
					// 移動済みとして記録する
					processedFileSet.add(signalFile);
				}

				// Settingsファイル(series.settings)を移動する
				final File settingsFile = new File(fromSeriesDirectory, "series.settings");
				// The settings file keeps its name. It is moved only when present, with the target
				// directory created if needed.
				if (settingsFile.exists()) {
					FileUtils.moveFileToDirectory(settingsFile, toSeriesDirectory, true /* create */);
					// 移動済みとして記録する
					processedFileSet.add(settingsFile);
				}

				// 残りのファイル群はそのまま名前も変更しないで移動する
				for (final File file : fromSeriesDirectory.listFiles(new FileFilter() {
					@Override
					public boolean accept(final File pathname) {
						// Only plain files not handled above are moved, with their names
						// unchanged. Subfolders are left for the steps below.
						return (pathname.isFile() && !processedFileSet.contains(pathname));
					}
				})) {
					FileUtils.moveFileToDirectory(file, toSeriesDirectory, true /* create */);
				}

				// 旧バージョンの場合はDBに取り込んだデータをシリアライズする
				if (needToSerialize) {
					// Older archives have no per-item folders to move. Their data, loaded into the
					// database earlier, is written out under the new IDs instead.
					serializeMeasurementLists(measurementListIDTable.values());
					serializeTrees(treeIDTable.values());
					serializeProfiles(profileIDTable.values());
				} else {
					// それ以外の場合は, 各種ディレクトリごとに生成されたID表をもとにファイルを移動する
					moveSeriesContents(
							new File(fromSeriesDirectory, IOUtils.FOLDER_MEASUREMENTLIST),
							new File(toSeriesDirectory, IOUtils.FOLDER_MEASUREMENTLIST),
							measurementListIDTable);
					moveSeriesContents(
							new File(fromSeriesDirectory, IOUtils.FOLDER_TREE),
							new File(toSeriesDirectory, IOUtils.FOLDER_TREE),
							treeIDTable);
					// Runs after the tree folder has been moved under the new tree IDs, and before
					// the profile and pathway folders are moved.
					updateSampleGroupIDsForTrees(toSeriesID, treeIDTable.values(), sampleGroupIDTable);
					moveSeriesContents(
							new File(fromSeriesDirectory, IOUtils.FOLDER_PROFILE),
							new File(toSeriesDirectory, IOUtils.FOLDER_PROFILE),
							profileIDTable);
					moveSeriesContents(
							new File(fromSeriesDirectory, IOUtils.FOLDER_PATHWAY),
							new File(toSeriesDirectory, IOUtils.FOLDER_PATHWAY),
							pathwayIDTable);
				}
			}
		}

		// 旧バージョンのRawSampleData.txtファイルを, バイナリ形式に変換する
		private void serializeRawSampleDataTextForOldVersions() throws IOException {
			// Without RawSampleData.txt, the method returns at once. Each row holds the sample ID
			// in field 0, the measurement ID in field 2 and four signal values in fields 3 to 6.
			// Field 1 is not read.
			final File rawSampleDataFile = new File(IOUtils.FOLDER_TEMPORARY + File.separator + "RawSampleData.txt");
			if (!rawSampleDataFile.exists()) {
				return;
			}

			// サンプルごとのファイルを復元する
			// サンプル => (信号種 => データ)
			final Map<String, Map<SignalKind, PersistentChannelSignals>> signalsBySampleAndSignalKind
					= new HashMap<String, Map<SignalKind, PersistentChannelSignals>>();
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(rawSampleDataFile));
				String record = null;
				while ((record = br.readLine()) != null) {
					// The -1 limit keeps trailing empty fields, so a row like
					// "S1\tx\tM1\t1.5\t\t\t" still has seven fields, and empty values just fail to
					// parse.
					final String[] fields = record.split("\t", -1);
					final String sampleID = fields[0];
					// サンプルIDが無ければこのレコードは無視する
					if (StringUtils.isEmpty(sampleID)) {
						continue;
					}

					final String measurementID = fields[2];
					// Measurement IDが無ければこのレコードは無視する
					if (StringUtils.isEmpty(measurementID)) {
						continue;
					}

					if (!signalsBySampleAndSignalKind.containsKey(sampleID)) {
						signalsBySampleAndSignalKind.put(
								sampleID,
								new EnumMap<SignalKind, PersistentChannelSignals>(SignalKind.class));
					}
					final Map<SignalKind, PersistentChannelSignals> signalsBySignalKind
							= signalsBySampleAndSignalKind.get(sampleID);

					// CH1_RAW_SIGNAL
					double ch1RawSignal = Double.NaN;
					try {
						// An empty or non-numeric field leaves NaN, and NaN values are never
						// stored. For example, "S1\tx\tM1\t1.5\tabc\t\t2" stores
						// CH1_RAW_SIGNAL=1.5 and CH2_RESERVED=2 for measurement M1.
						ch1RawSignal = Double.parseDouble(fields[3]);
					} catch (final NumberFormatException ex) {
						// ignore
					}
					if (!Double.isNaN(ch1RawSignal)) {
						// A signal kind's container is created only on its first valid value, so a
						// kind with no values in the file gets no entry.
						if (!signalsBySignalKind.containsKey(SignalKind.CH1_RAW_SIGNAL)) {
							signalsBySignalKind.put(
									SignalKind.CH1_RAW_SIGNAL,
									new PersistentChannelSignals());
						}
						signalsBySignalKind.get(SignalKind.CH1_RAW_SIGNAL).put(measurementID, ch1RawSignal);
					}
					// CH1_RESERVED
					double ch1Reserved = Double.NaN;
					try {
						ch1Reserved = Double.parseDouble(fields[4]);
					} catch (final NumberFormatException ex) {
						// ignore
					}
					if (!Double.isNaN(ch1Reserved)) {
						if (!signalsBySignalKind.containsKey(SignalKind.CH1_RESERVED)) {
							signalsBySignalKind.put(
									SignalKind.CH1_RESERVED,
									new PersistentChannelSignals());
						}
						signalsBySignalKind.get(SignalKind.CH1_RESERVED).put(measurementID, ch1Reserved);
					}
					// CH2_RAW_SIGNAL
					double ch2RawSignal = Double.NaN;
					try {
						ch2RawSignal = Double.parseDouble(fields[5]);
					} catch (final NumberFormatException ex) {
						// ignore
					}
					if (!Double.isNaN(ch2RawSignal)) {
						if (!signalsBySignalKind.containsKey(SignalKind.CH2_RAW_SIGNAL)) {
							signalsBySignalKind.put(
									SignalKind.CH2_RAW_SIGNAL,
									new PersistentChannelSignals());
						}
						signalsBySignalKind.get(SignalKind.CH2_RAW_SIGNAL).put(measurementID, ch2RawSignal);
					}
					// CH2_RESERVED
					double ch2Reserved = Double.NaN;
					try {
						ch2Reserved = Double.parseDouble(fields[6]);
					} catch (final NumberFormatException ex) {
						// ignore
					}
					if (!Double.isNaN(ch2Reserved)) {
						if (!signalsBySignalKind.containsKey(SignalKind.CH2_RESERVED)) {
							signalsBySignalKind.put(
									SignalKind.CH2_RESERVED,
									new PersistentChannelSignals());
						}
						signalsBySignalKind.get(SignalKind.CH2_RESERVED).put(measurementID, ch2Reserved);
					}
				}
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {}
				}
			}

			// Each non-empty signal kind is written to tmp/<sample ID>/<signal kind>.signals, with
			// the file name built from the enum's string form. Paths come from IDs in the file, so
			// each is checked with requireInside.
			for (final Map.Entry<String, Map<SignalKind, PersistentChannelSignals>> sampleEntry
					: signalsBySampleAndSignalKind.entrySet()) {
				final String sampleID = sampleEntry.getKey();
				for (final Map.Entry<SignalKind, PersistentChannelSignals> signalKindEntry
						: sampleEntry.getValue().entrySet()) {
					final SignalKind signalKind = signalKindEntry.getKey();
					final PersistentChannelSignals signals = signalKindEntry.getValue();
					if (signals.isEmpty()) {
						continue;
					}
					final File destination
							= requireInside(
									new File(IOUtils.FOLDER_TEMPORARY),
									new File(
											IOUtils.FOLDER_TEMPORARY + sampleID
													+ File.separator + signalKind
													+ "." + "signals"));
					signals.serialize(destination);
				}
			}
		}

		// 旧バージョンで扱われていたProcessedSignalData.txt
		// と LogTransformation.txtファイルをバイナリファイルに変換する
		@SuppressWarnings("PMD.CyclomaticComplexity")
		private void serializeProcessedSignalDataTextForOldVersions() throws IOException {
			// Without ProcessedSignalData.txt, the method returns at once, and
			// LogTransformation.txt is not read either.
			final File processedSignalDataFile = new File(IOUtils.FOLDER_TEMPORARY + File.separator + "ProcessedSignalData.txt");
			if (!processedSignalDataFile.exists()) {
				return;
			}

			// LogTransformation.txtから対数の底を読み取る
			ISampleSignalMap.LogBase logBase = ISampleSignalMap.LogBase.NONE;
			// The log base is read from the second tab field of each line: "2", "e" and "10" set
			// base 2, e and 10. Other values leave the previous setting, so the last matching line
			// wins, and NONE remains if nothing matches.
			final File logTransformetaionFile = new File(IOUtils.FOLDER_TEMPORARY + File.separator + "LogTransformation.txt");
			if (logTransformetaionFile.exists()) {
				BufferedReader logReader = null;
				try {
					logReader = new BufferedReader(new FileReader(logTransformetaionFile));
					String line = null;
					while ((line = logReader.readLine()) != null) {
						final String logTransformation = line.split("\t")[1];
						if (logTransformation.equals("2")) {
							logBase = ISampleSignalMap.LogBase.BASE_2;
						} else if (logTransformation.equals("e")) {
							logBase = ISampleSignalMap.LogBase.BASE_E;
						} else if (logTransformation.equals("10")) {
							logBase = ISampleSignalMap.LogBase.BASE_10;
						}
					}
				} finally {
					if (logReader != null) {
						try {
							logReader.close();
						} catch (IOException e) {}
					}
				}
			}

			// サンプルごとのファイルを復元する
			final Map<String, PersistentProcessedSignals> signalsBySample
					= new HashMap<String, PersistentProcessedSignals>();
			// Holds field 0 of the last line read. It stays null only when the file has no lines,
			// and the output paths below use that last value.
			String seriesID = null;

			BufferedReader processedReader = null;
			try {
				processedReader = new BufferedReader(new FileReader(processedSignalDataFile));
				String record = null;
				while ((record = processedReader.readLine()) != null) {
					final String[] fields = record.split("\t", -1);
					seriesID = fields[0];
					// Series IDが無ければこのレコードは無視する
					if (StringUtils.isEmpty(seriesID)) {
						continue;
					}

					// サンプルIDが無ければこのレコードは無視する
					final String sampleID = fields[1];
					if (StringUtils.isEmpty(sampleID)) {
						continue;
					}

					// The sample's container is created before the measurement ID is checked. A
					// sample whose rows all lack one ends up empty and is skipped when the files
					// are written.
					if (!signalsBySample.containsKey(sampleID)) {
						signalsBySample.put(sampleID, new PersistentProcessedSignals(logBase));
					}

					final String measurementID = fields[2];
					// Measurement IDが無ければこのレコードは無視する
					if (StringUtils.isEmpty(measurementID)) {
						continue;
					}

					double processedSignal = Double.NaN;
					try {
						processedSignal = Double.parseDouble(fields[3]);
					} catch (final NumberFormatException ex) {
						// ignore
					}

					// Values that are empty or not numeric parse to NaN and are dropped, as in the
					// raw-signal conversion.
					if (!Double.isNaN(processedSignal)) {
						signalsBySample.get(sampleID).put(measurementID, processedSignal);
					}
				}
			} finally {
				if (processedReader != null) {
					try {
						processedReader.close();
					} catch (IOException e) {}
				}
			}

			// An empty file produces no output.
			if (seriesID == null) {
				return;
			}

			for (final Map.Entry<String, PersistentProcessedSignals> entry
					: signalsBySample.entrySet()) {
				final PersistentProcessedSignals signals = entry.getValue();
				if (signals.isEmpty()) {
					continue;
				}
				// Each non-empty sample's signals go to tmp/<series ID>/<sample ID>.signals. For
				// example, tmp/SE1/S1.signals is the file that moveSeriesFiles later renames to
				// the new sample ID.
				signals.serialize(
						requireInside(
								new File(IOUtils.FOLDER_TEMPORARY),
								new File(
										IOUtils.FOLDER_TEMPORARY + seriesID
												+ File.separator + entry.getKey()
										+ "." + "signals")));
			}
		}

		// 指定したファイルがベースディレクトリ内にあることを確認して返す.
		private File requireInside(final File base, final File file) throws IOException {
			// Canonical paths resolve "." and "..". For example, with base /data/tmp, the file
			// /data/tmp/../x resolves to /data/x and is rejected with an IOException.
			final String basePath = base.getCanonicalPath();
			// The trailing separator stops a sibling such as /data/tmpx from passing as inside
			// /data/tmp. A base that already ends with a separator, such as a root directory, is
			// used as it is.
			final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			final String path = file.getCanonicalPath();
			if (!path.equals(basePath) && !path.startsWith(prefix)) {
				throw new IOException("Invalid path in archive: " + file.getPath());
			}
			// The base itself is accepted as well as anything below it. The file is returned as
			// given, not in canonical form.
			return file;
		}

		// serialize measurement list data
		private void serializeMeasurementLists(final Collection<String> measurementListIDs) {
			if (measurementListIDs.isEmpty()) {
				return;
			}
			final MeasurementListDao dao = DaoFactory.createMeasurementListDao();
			try {
				dao.open();
				for (final String measurementListID : measurementListIDs) {
					// The ID "All Measurements" is skipped; every other ID in the collection is
					// serialized through the DAO.
					if ("All Measurements".equals(measurementListID)) {
						continue;
					}
					dao.serializeData(measurementListID);
				}
			} finally {
				dao.close();
			}
		}

		// serialize tree clustering data
		private void serializeTrees(final Collection<String> treeIDs) {
			if (treeIDs.isEmpty()) {
				return;
			}
			final TreeDao dao = DaoFactory.createTreeDao();
			try {
				dao.open();
				for (final String treeID : treeIDs) {
					// Each tree ID is serialized in turn with one open DAO; an empty collection
					// returns before the DAO is created.
					dao.serializeData(treeID);
				}
			} finally {
				dao.close();
			}
		}

		// serialize profile data
		private void serializeProfiles(final Collection<String> profileIDs) {
			if (profileIDs.isEmpty()) {
				return;
			}
			final ProfileDao dao = DaoFactory.createProfileDao();
			try {
				dao.open();
				for (final String profileID : profileIDs) {
					// Each profile ID is serialized in turn with one open DAO; an empty collection
					// returns before the DAO is created.
					dao.serializeData(profileID);
				}
			} finally {
				dao.close();
			}
		}

		// replace the leaf names of sample trees with the new sample group IDs and save the trees
		private void updateSampleGroupIDsForTrees(
				final String seriesID, final Collection<String> treeIDs,
				final Map<String, String> sampleGroupIDTable) {
			final TreeDao dao = DaoFactory.createTreeDao();
			try {
				dao.open();
				for (final String treeID : treeIDs) {
					final ClusteredTree tree = dao.getClusteredTree(treeID);
					// Trees that are not sample trees are skipped and not saved again.
					if (!tree.isSample()) {
						continue;
					}

					final SubioTreeNode sampleTreeNode = tree.getSampleTreeNode();
					final Enumeration<SubioTreeNode> nodeEnumeration
							= sampleTreeNode.depthFirstEnumeration();
					while (nodeEnumeration.hasMoreElements()) {
						final SubioTreeNode leafNode = nodeEnumeration.nextElement();
						if (leafNode.isLeaf()) {
							final String nodeName = leafNode.getName();
							final String newNodeName = sampleGroupIDTable.get(nodeName);
							if (newNodeName != null) {
								leafNode.setName(newNodeName);
							}
						}
					}

					// Every sample tree is stored under the new series ID after its leaves are
					// renamed.
					dao.insertData(seriesID, tree);
				}
			} finally {
				dao.close();
			}
		}

		// Format情報を登録する.
		private void addFormatInformation(final String platformID, final Collection<String> sampleIDs) {
			final UpdateV1_10Dao dao = DaoFactory.createUpdateV1_10Dao();
			try {
				dao.open();
				// Format columns are added once for the platform, then one format model is stored
				// for each new sample ID.
				dao.insertFormatInformationIntoEditSampleColumn(platformID);

				FormatModel model;
				for (final String sampleID : sampleIDs) {
					model = SubioFormatFile.getFormatModelFromFile(sampleID);
					model.getXmlString();
					dao.insertFormatInformationIntoEditSampleInformation(sampleID, model);
				}
			} finally {
				dao.close();
			}
		}

		// 最後に読み込んだSeriesを更新する.
		private void updateLastLoadedSeries(final String seriesID) {
			final PropertiesConfiguration config = (PropertiesConfiguration) Subio.getConfiguration();
			// Clearing before adding leaves exactly one value, because addProperty on a
			// commons-configuration PropertiesConfiguration appends to any value already there.
			config.clearProperty("jp.elvera.lastLoadedSeries");
			config.addProperty("jp.elvera.lastLoadedSeries", seriesID);
			Subio.setAutoSaveLastLoadedSeriesOnExit(false);
		}

		// Delete all records and files related to the newly imported platform.
		private void deletePlatform(final String platformID, final TrashCanDao dao) throws IOException {
			// A null ID means the failure happened before platform IDs were published, so there is
			// nothing to delete.
			if (null == platformID) {
				return;
			}

			// The platform folder is removed before the database records.
			final File directory = new File(IOUtils.FOLDER_PLATFORM + platformID);
			if (directory.exists()) {
				FileUtils.deleteDirectory(directory);
			}

			dao.deletePlatforms(new String[]{platformID}, true);
		}

		// Delete all records and files related to the newly imported samples.
		private void deleteSamples(final String platformID, final String[] sampleIDs, final TrashCanDao dao) throws IOException {
			// Nothing is deleted unless both the platform ID and the sample ID array are set.
			if (null == platformID || null == sampleIDs) {
				return;
			}

			// The platform ID is repeated once per sample, so the two arrays passed to
			// deleteSamples line up. For example, three samples give [P, P, P].
			final List<String> platformIDList = new ArrayList<String>(sampleIDs.length);
			for (final String sampleID : sampleIDs) {
				final File directory = new File(IOUtils.FOLDER_SAMPLE + sampleID);
				if (directory.exists()) {
					FileUtils.deleteDirectory(directory);
				}

				platformIDList.add(platformID);
			}

			dao.deleteSamples(platformIDList.toArray(new String[0]), sampleIDs);
		}

		// Delete all records and files related to the newly imported series.
		private void deleteSeries(final String seriesID, final TrashCanDao dao) throws IOException {
			// A null series ID means no series ID had been published yet, so nothing is deleted.
			if (null == seriesID) {
				return;
			}

			final File directory = new File(IOUtils.FOLDER_SERIES + seriesID);
			if (directory.exists()) {
				FileUtils.deleteDirectory(directory);
			}

			// After the folder is removed, the series records are deleted through the TrashCanDao.
			dao.deleteSeriesCompletely(new String[]{seriesID});
		}
	}

	/**
	 * Series Archiveファイルを管理するためのインナークラス.<br>
	 * コンストラクタの引数に開きたいファイルを指定後, extract()メソッドで一時ディレクトリに展開する.<br>
	 * ファイル名の変換に必要な情報などをラップして, インポート時の処理を簡潔にするために存在する.
	 *
	 */
	@SuppressWarnings("PMD.TooManyMethods")
	private static class SeriesArchive extends AbstractArchive {

		/*
		 * ssaファイルのバージョン.
		 */
		private int version = -1;

		// Series Archiveファイルに含まれる各種データのID表
		private List<String> seriesIDList;
		/**
		 * Each ID list stays null until its getter first loads it, and is then kept read-only and
		 * returned on every later call.
		 */
		private List<String> platformIDList;
		private List<String> columnIDList;
		private List<String> sampleIDList;
		private List<String> datasetIDList;
		private List<String> sampleGroupIDList;
		private List<String> treeIDList;
		private List<String> profileIDList;
		private List<String> measurementListIDList;

		/**
		 * SeriesArchiveオブジェクトを構築する.
		 *
		 * @param file 開きたいファイル
		 */
		public SeriesArchive(final File file) {
			super(file);
			// The commons-lang Validate.isTrue throws IllegalArgumentException when the path does
			// not end in .ssa, ignoring case, as canImport also checks.
			Validate.isTrue(StringUtils.endsWithIgnoreCase(file.getPath(), ".ssa"), "file is not a ssa file", file);
		}

		@Override
		public int getVersion() {
			// The -1 sentinel makes the version computed once. With ssa.properties it comes from
			// the jp.elvera.ssa.version key; otherwise Platform.txt means 2, and no marker at all
			// means 1. Both files are looked up in the temporary folder, so this needs extract()
			// first.
			if (-1 == version) {
				// 判別できない場合はバージョン1とみなす
				version = 1;
				// プロパティファイルの有無を確認する
				final Configuration config = getConfiguration();
				if (null != config) {
					version = config.getInt("jp.elvera.ssa.version");
				} else {
					// プロパティファイルが無い場合は Platform.txt の有無からバージョン2かどうかを調べる
					final File platformFile = new File(IOUtils.FOLDER_TEMPORARY + "Platform.txt");
					if (platformFile.exists()) {
						version = 2;
					}
				}
			}
			return version;
		}

		@Override
		public List<String> getSeriesIDList() throws IOException {
			// Series and platform IDs come from the same Series.txt pass, so the first call to
			// either getter fills both lists.
			if (null == seriesIDList) {
				readSeriesTxt();
			}
			return seriesIDList;
		}

		@Override
		public List<String> getPlatformIDList() throws IOException {
			if (null == platformIDList) {
				readSeriesTxt();
			}
			return platformIDList;
		}

		@Override
		public List<String> getColumnIDList() throws IOException {
			if (null == columnIDList) {
				// The ID files are read through readIDFile and wrapped read-only, so callers
				// cannot change the cached lists.
				columnIDList = Collections.unmodifiableList(readIDFile("columnID.txt"));
			}
			return columnIDList;
		}

		@Override
		public List<String> getSampleIDList() throws IOException {
			if (null == sampleIDList) {
				sampleIDList = Collections.unmodifiableList(readIDFile("sampleID.txt"));
			}
			return sampleIDList;
		}

		@Override
		public List<String> getDatasetIDList() throws IOException {
			if (null == datasetIDList) {
				datasetIDList = Collections.unmodifiableList(readIDFile("datasetID.txt"));
			}
			return datasetIDList;
		}

		@Override
		public List<String> getSampleGroupIDList() throws IOException {
			if (null == sampleGroupIDList) {
				sampleGroupIDList = Collections.unmodifiableList(readIDFile("sampleGroupID.txt"));
			}
			return sampleGroupIDList;
		}

		@Override
		public List<String> getTreeIDList() throws IOException {
			if (null == treeIDList) {
				treeIDList = Collections.unmodifiableList(readIDFile("treeID.txt"));
			}
			return treeIDList;
		}

		@Override
		public List<String> getProfileIDList() throws IOException {
			if (null == profileIDList) {
				profileIDList = Collections.unmodifiableList(readIDFile("profileID.txt"));
			}
			return profileIDList;
		}

		@Override
		public List<String> getMeasurementListIDList() throws IOException {
			if (null == measurementListIDList) {
				measurementListIDList = Collections.unmodifiableList(readIDFile("measurementListID.txt"));
			}
			return measurementListIDList;
		}

		// SSAのバージョン情報が記入されたssa.propertiesを読む. 無ければnullを返す.
		private Configuration getConfiguration() {
			// Returns null both when ssa.properties is missing and when loading it fails. In
			// either case getVersion falls back to the Platform.txt check.
			Configuration config = null;

			final File propertyFile = new File(IOUtils.FOLDER_TEMPORARY, "ssa.properties");
			if (propertyFile.exists()) {
				try {
					config = new PropertiesConfiguration(propertyFile.toURI().toURL());
				} catch (final ConfigurationException e) {
					LOGGER.log(Level.WARNING, "Failed to create a PropertiesConfiguration.", e);
				} catch (final MalformedURLException e) {
					LOGGER.log(Level.WARNING, "Failed to create a PropertiesConfiguration.", e);
				}
			}

			return config;
		}

		// Series.txt をパースして seriesID, platformIDリストを構築する.
		private void readSeriesTxt() throws IOException {
			BufferedReader br = null;

			final List<String> seriesIDList = new ArrayList<String>();
			final List<String> platformIDList = new ArrayList<String>();

			try {
				// Series.txt is read from ExportSeries.OUTPUT_DIR, not from
				// IOUtils.FOLDER_TEMPORARY.
				br = new BufferedReader(new FileReader(ExportSeries.OUTPUT_DIR + "Series.txt"));
				String line;
				while ((line = br.readLine()) != null) {
					// Each line holds the platform ID, then a tab, then the series ID. For
					// example, "P1\tSE1" adds P1 to the platform list and SE1 to the series list
					// at the same index.
					final String[] data = line.split("\t");
					platformIDList.add(data[0]);
					seriesIDList.add(data[1]);
				}

				// The fields are set only after the whole file has been read. A failed read leaves
				// them null, so the next getter call reads the file again.
				this.seriesIDList = Collections.unmodifiableList(seriesIDList);
				this.platformIDList = Collections.unmodifiableList(platformIDList);
			} finally {
				// close buffered reader object.
				try {
					if (null != br) {
						br.close();
					}
				} catch (final IOException e) {
					// ignore
				}
			}
		}
	}
}
