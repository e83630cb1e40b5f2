/*
 * Exports one series to a user-chosen .ssa archive. save() asks for the target file and checks it
 * can be created. It then starts a SwingWorker whose exportSeries() first clears
 * IOUtils.FOLDER_TEMPORARY and writes ssa.properties there. It collects the series' column,
 * sample, dataset, sample group, tree, profile, measurement list and pathway IDs through the DAOs,
 * writes those ID lists, and runs each DAO's export call. Next it copies the platform, sample and
 * series folders into the temporary folder and prunes the copied series subfolders down to the
 * collected IDs. Finally it zips every top-level entry of that folder into the chosen file and
 * empties the folder. done() runs back on the event thread and reports success or failure,
 * deleting the target file on failure.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.dao.AssociativeSampleSeriesDao;
import jp.elvera.dao.DaoFactory;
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
import jp.elvera.dao.SeriesDao;
import jp.elvera.dao.TreeDao;
import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.io.DataFormat;
import jp.elvera.io.ZipUtils;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;

/**
 * Class for actually doing export a series.
 */
public class ExportSeries
{

	// Self logger
	private static final Logger LOGGER = Logger.getLogger(ExportSeries.class.getName());

	/**
	 * writeFile joins this value to the file name by plain string concatenation, so it needs a
	 * trailing separator for the ID files to land inside the folder. The archive is built from
	 * IOUtils.FOLDER_TEMPORARY only, so pointing this elsewhere would leave the ID lists out of
	 * the export.
	 */
	public static String OUTPUT_DIR = IOUtils.FOLDER_TEMPORARY;

	/**
	 * File used for storing the list of column IDs (Query columns).
	 */
	public static final String COLUMN_ID_FILE = "columnID.txt";

	/**
	 * File used for storing the list of sample IDs.
	 */
	public static final String SAMPLE_ID_FILE = "sampleID.txt";

	/**
	 * File used for storing the list of dataset IDs.
	 */
	public static final String DATASET_ID_FILE = "datasetID.txt";

	/**
	 * File used for storing the list of sample group IDs.
	 */
	public static final String SAMPLEGROUP_ID_FILE = "sampleGroupID.txt";

	/**
	 * File used for storing the list of tree IDs.
	 */
	public static final String TREE_ID_FILE = "treeID.txt";

	/**
	 * File used for storing the list of profile IDs.
	 */
	public static final String PROFILE_ID_FILE = "profileID.txt";

	/**
	 * File used for storing the list of measurement list IDs.
	 */
	public static final String MEASUREMENTLIST_ID_FILE = "measurementListID.txt";

	/** The Constant VERSION_SUBIO_SERIES_ARCHIVE_EARLIER_SUBIO_1_10. */
	public static final int VERSION_SUBIO_SERIES_ARCHIVE_EARLIER_SUBIO_1_10 = 2;

	/** The Constant VERSION_SUBIO_SERIES_ARCHIVE_EARLIER_SUBIO_1_11. */
	static final int VERSION_SUBIO_SERIES_ARCHIVE_EARLIER_SUBIO_1_11 = 3;

	/** The Constant VERSION_SUBIO_SERIES_ARCHIVE_EARLIER_SUBIO_1_15. */
	static final int VERSION_SUBIO_SERIES_ARCHIVE_EARLIER_SUBIO_1_15 = 4;

	/**
	 * The version of the subio series archive written on export.
	 */
	public static final int VERSION_SUBIO_SERIES_ARCHIVE = 5;

	/**
	 * The property name of the archive version in the subio series archive property file.
	 */
	public static final String VERSION_SUBIO_SERIES_ARCHIVE_PROPERTY = "jp.elvera.ssa.version";

	/**
	 * The path name of subio series archive property file.
	 */
	public static final String SUBIO_SERIES_ARCHIVE_PROPERTY_FILE = "ssa.properties";

	/**
	 * File used for storing Pathway.
	 */
	public static final String PATHWAY_FILE = "Pathway.txt";

	/**
	 * Owner frame.
	 */
	private final Frame owner;

	/**
	 * ID of platform which contains the series.
	 */
	private final String platformID;

	/**
	 * ID of series to be exported.
	 */
	private final String seriesID;

	/**
	 * Name of the series.
	 */
	private final String seriesName;

	/**
	 * Only stores the arguments; nothing is read or written until doExport() is called. seriesName
	 * becomes the default file name offered in the save dialog.
	 */
	public ExportSeries(final Frame owner, final String platformID, final String seriesID, final String seriesName)
	{
		this.owner = owner;
		this.platformID = platformID;
		this.seriesID = seriesID;
		this.seriesName = seriesName;
	}

	/**
	 * Actually start exporting the series.
	 */
	public void doExport()
	{
		// A null directory leaves the chooser at its own default folder.
		save(owner, null);
	}

	/**
	 * Open a file chooser dialog and start exporting the series.
	 * 
	 * @param parent
	 *            Parent component
	 * @param directory
	 *            Initial directory of the file chooser, or null
	 */
	private void save(final Component parent, final File directory)
	{
		AdvancedFileChooser fileChooser = new AdvancedFileChooser();

		if (directory != null)
		{
			fileChooser.setCurrentDirectory(directory);
		}

		// With the all-files filter removed, the .ssa filter is the only choice offered in the
		// dialog.
		fileChooser.setAcceptAllFileFilterUsed(false);

		FileNameExtensionFilter filter = new FileNameExtensionFilter("subio series archive(*.ssa)", "ssa");
		fileChooser.setFileFilter(filter);
		fileChooser.setExtensionFilterRequiredOnSaving(filter);

		final String fileExtension = "ssa";

		// Set default file
		fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), String.format("%1$s.%2$s", seriesName,
				fileExtension)));

		// Blocks on the event thread until the user approves or cancels; cancelling ends the
		// export without any other effect.
		int selection = fileChooser.showSaveDialog(parent);

		if (selection == AdvancedFileChooser.APPROVE_OPTION)
		{
			File selectedFile = fileChooser.getSelectedFile();

			try
			{
				// Used as a probe that the chosen name is valid. An existing file only makes the
				// call return false, so only an exception counts as invalid. On success an empty
				// file now exists, which done() deletes if the export later fails.
				selectedFile.createNewFile();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(fileChooser, "The file name is not valid.", fileChooser.getDialogTitle(),
						JOptionPane.WARNING_MESSAGE);

				// Reopens the dialog with the same starting directory. Each invalid name adds one
				// nested call, and return stops the outer call from continuing with the bad file.
				save(parent, directory);
				return;
			}

			selectedFile = new File(selectedFile.getPath());

			SwingWorker<Object, Object> worker = new ExportSeriesSwingWorker(selectedFile);

			// Input is intercepted before the worker starts and released in done(), which runs
			// whether exportSeries succeeds or throws.
			FrameworkComponentUtilities.showMouseInterceptor(owner);
			worker.execute();
		}
	}

	/**
	 * Inner class for performing a background task of exporting the series.
	 * 
	 */
	private class ExportSeriesSwingWorker extends SwingWorker<Object, Object>
	{
		/**
		 * Target archive path; done() also uses it for messages and for deleting the file after a
		 * failure.
		 */
		private final File file;

		ExportSeriesSwingWorker(final File file)
		{
			this.file = file;
		}

		/**
		 * Runs on a background thread; any exception from exportSeries is kept by the SwingWorker
		 * and rethrown from get() in done().
		 */
		@Override
		protected Object doInBackground() throws Exception
		{
			LOGGER.fine("doInBackground in");
			exportSeries(file);
			LOGGER.fine("doInBackground end");
			return null;
		}

		@Override
		protected void done()
		{
			LOGGER.fine("done in");
			// Released first so the error or success dialogs that follow can be used.
			FrameworkComponentUtilities.hideMouseInterceptor();
			try
			{
				get();
			}
			catch (Exception ex)
			{
				// get() wraps the background failure in an ExecutionException, so getCause()
				// yields the exception exportSeries actually threw.
				LOGGER.log(Level.SEVERE, "Unexpected exception ocurrs", ex.getCause());
				Toolkit.getDefaultToolkit().beep();

				Throwable cause = ex.getCause();

				// IOExceptions, such as from cleanDirectory or the zip step, get the "could not be
				// saved" message. RuntimeExceptions from writeFile or getConfiguration fall to the
				// generic branch.
				if (cause instanceof IOException)
				{
					LOGGER.log(Level.WARNING, "Failed to save file: " + file.getPath(), cause);
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(owner), "The table could not be saved as "
							+ "\"" + file.getName() + "\".", "Error", JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					LOGGER.log(Level.WARNING, "Failed to save file: " + file.getPath(), cause);
					JOptionPane.showMessageDialog(owner, "Exporting the series is failed.", "Error", JOptionPane.ERROR_MESSAGE);
				}

				// Removes the partial archive, or the empty file created during the name check, so
				// a failed export leaves nothing at the target path.
				if (file.exists())
				{
					file.delete();
				}

				return;
			}

			// Reached only when get() did not throw, meaning exportSeries finished including the
			// zip step.
			Audio audio = new Audio();
			audio.loadAndPlayAudio("Sound/complete.wav");
			JOptionPane.showMessageDialog(owner, "Export completed.", "Export Series", JOptionPane.INFORMATION_MESSAGE);
		}

		/**
		 * Actual method for exporting a series.
		 * 
		 * @param file
		 *            File which the series to be exported into.
		 * @throws IOException
		 *             If the temporary folder or the archive cannot be written.
		 */
		private void exportSeries(final File file) throws IOException
		{
			// The folder is shared scratch space. It must be emptied before writing because the
			// archive step zips every top-level entry, so anything left over would end up in the
			// export.
			File temp = new File(IOUtils.FOLDER_TEMPORARY);

			if (temp.exists())
			{
				FileUtils.cleanDirectory(temp);
			}
			else
			{
				// mkdir creates only the last path level and its result is not checked; a later
				// write into the folder would then fail.
				temp.mkdir();
			}

			// プロパティファイルを設定
			final Configuration config = getConfiguration();
			// getConfiguration turns on auto-save, so this single addProperty call writes
			// ssa.properties into the temporary folder, and the file is zipped with the rest.
			config.addProperty(VERSION_SUBIO_SERIES_ARCHIVE_PROPERTY, VERSION_SUBIO_SERIES_ARCHIVE);

			// Only IDs starting with this prefix count as query columns. For example, "COL5" is
			// kept while other IDs from the same DAO are dropped.
			final String COL = "COL";

			// シリーズに属するパラメータのQuery Column IDを収集
			List<String> columnIDList = new ArrayList<String>();
			// Query columns come from three sources in turn: series parameters, then platform
			// sample columns, then platform columns. All three are appended to one list in that
			// order.
			EditParameterColumnHeaderDao dao = DaoFactory.createEditParameterColumnHeaderDao();
			String[] IDs = null;
			try
			{
				dao.open();
				IDs = dao.selectColumnIDsBySeries(seriesID);
			}
			finally
			{
				dao.close();
			}

			if (IDs != null)
			{
				for (String ID : IDs)
				{
					if (ID.startsWith(COL))
					{
						columnIDList.add(ID);
					}
				}
			}

			// Query Columnのうちサンプル属性のもの
			EditSampleColumnDao sampleColumnDao = DaoFactory.createEditSampleColumnDao();
			String[] sampleColumnIDs = null;
			try
			{
				sampleColumnDao.open();
				sampleColumnIDs = sampleColumnDao.selectColumnIDsByPL(platformID);
			}
			finally
			{
				sampleColumnDao.close();
			}

			if (sampleColumnIDs != null)
			{
				for (String ID : sampleColumnIDs)
				{
					if (ID.startsWith(COL))
					{
						columnIDList.add(ID);
					}
				}
			}

			// Query Columnのうちプラットフォーム属性のもの
			EditPlatformColumnDao platformColumnDao = DaoFactory.createEditPlatformColumnDao();
			String[] platformColumnIDs = null;
			try
			{
				platformColumnDao.open();
				platformColumnIDs = platformColumnDao.selectColumnIDsByPL(platformID);
			}
			finally
			{
				platformColumnDao.close();
			}

			if (platformColumnIDs != null)
			{
				for (String ID : platformColumnIDs)
				{
					if (ID.startsWith(COL))
					{
						columnIDList.add(ID);
					}
				}
			}

			// The column file is written only when at least one ID matched. Sample IDs below are
			// written for any non-null array, even an empty one.
			if (columnIDList.size() > 0)
			{
				writeFile(columnIDList.toArray(new String[0]), COLUMN_ID_FILE);
			}

			// シリーズに属するサンプルIDを書き出し
			String[] sampleIDs = null;
			AssociativeSampleSeriesDao associativeSampleDao = DaoFactory.createAssociativeSampleSeriesDao();
			try
			{
				associativeSampleDao.open();
				sampleIDs = associativeSampleDao.selectAssociativeSampleSeries(seriesID);
			}
			finally
			{
				associativeSampleDao.close();
			}

			if (sampleIDs != null)
			{
				writeFile(sampleIDs, SAMPLE_ID_FILE);
			}

			// データセットIDとサンプルグループIDを書き出し
			String[] dataSetIDs = null;
			DatasetDao datasetDao = DaoFactory.createDatasetDao();
			String[] sampleGroupIDs = null;
			try
			{
				datasetDao.open();
				// Both dataset and sample group IDs are read on the same open DAO before it is
				// closed.
				dataSetIDs = datasetDao.selectDatasetIDsBySeries(seriesID);
				sampleGroupIDs = datasetDao.selectSampleGroupIDsBySeries(seriesID);
			}
			finally
			{
				datasetDao.close();
			}

			// Empty or null results produce no ID file. The same test later decides whether the
			// dataset export runs at all.
			if (dataSetIDs != null && dataSetIDs.length > 0)
			{
				writeFile(dataSetIDs, DATASET_ID_FILE);
			}

			if (sampleGroupIDs != null && sampleGroupIDs.length > 0)
			{
				writeFile(sampleGroupIDs, SAMPLEGROUP_ID_FILE);
			}

			// ツリーIDを書き出し
			String[] treeIDs = null;
			TreeDao treeDao = DaoFactory.createTreeDao();
			try
			{
				treeDao.open();
				// Trees are looked up by the dataset IDs gathered above, so this step must stay
				// after the dataset query.
				treeIDs = treeDao.selectTreeIDsByDatasets(dataSetIDs);
			}
			finally
			{
				treeDao.close();
			}

			if (treeIDs != null)
			{
				writeFile(treeIDs, TREE_ID_FILE);
			}

			// プロファイルIDを書き出し
			String[] profileIDs = null;
			ProfileDao profileDao = DaoFactory.createProfileDao();
			try
			{
				profileDao.open();
				profileIDs = profileDao.selectProfileIDsBySeries(seriesID);
			}
			finally
			{
				profileDao.close();
			}

			if (profileIDs != null && profileIDs.length > 0)
			{
				writeFile(profileIDs, PROFILE_ID_FILE);
			}

			// メジャーメントリストIDを書き出し
			String[] measurementListIDs = null;
			MeasurementListDao measurementListDao = DaoFactory.createMeasurementListDao();
			try
			{
				measurementListDao.open();
				measurementListIDs = measurementListDao.selectMeasurementListIDsBySeries(seriesID);
			}
			finally
			{
				measurementListDao.close();
			}

			if (measurementListIDs != null && measurementListIDs.length > 0)
			{
				writeFile(measurementListIDs, MEASUREMENTLIST_ID_FILE);
			}

			// シリーズ内の有効なPathway IDを取得
			List<String> pathwayIDList = new ArrayList<String>();
			IPathwayDao pathwayDao = DaoFactory.createPathwayDao();
			try
			{
				pathwayDao.open();
				// Replaces the empty list with the DAO result. The list is used only later, to
				// decide which copied pathway files are kept.
				pathwayIDList = pathwayDao.getActiveIDListInSeries(seriesID);
			}
			finally
			{
				pathwayDao.close();
			}

			// 各種データ書き出し
			AssociativeSampleSeriesDao associativeSampleExportDao = DaoFactory.createAssociativeSampleSeriesDao();
			try
			{
				associativeSampleExportDao.open();
				// The export calls from here to the series DAO each open and close their own DAO
				// instance. This keeps a failure in one from leaving another connection open.
				associativeSampleExportDao.exportDataToFile(seriesID);
			}
			finally
			{
				associativeSampleExportDao.close();
			}

			// Exports that take an ID array run only when the earlier query found IDs, matching
			// the conditions used when the ID files were written.
			if (dataSetIDs != null && dataSetIDs.length > 0)
			{
				DatasetDao datasetExportDao = DaoFactory.createDatasetDao();
				try
				{
					datasetExportDao.open();
					datasetExportDao.exportDatasetsToFile(dataSetIDs);
					datasetExportDao.exportDatasetParametersToFile(dataSetIDs);
					datasetExportDao.exportDatasetParameterValuesToFile(dataSetIDs);
					datasetExportDao.exportSampleGroupSeqsToFile(dataSetIDs);
					datasetExportDao.exportSampleGroupToSamplesToFile(dataSetIDs);
				}
				finally
				{
					datasetExportDao.close();
				}
			}

			EditFlagColumnDao editFlagColumnDao = DaoFactory.createEditFlagColumnDao();
			try
			{
				editFlagColumnDao.open();
				editFlagColumnDao.exportDataToFile(seriesID);
			}
			finally
			{
				editFlagColumnDao.close();
			}

			EditParameterColumnHeaderDao editParameterHeaderDao = DaoFactory.createEditParameterColumnHeaderDao();
			try
			{
				editParameterHeaderDao.open();
				editParameterHeaderDao.exportDataToFile(seriesID);
			}
			finally
			{
				editParameterHeaderDao.close();
			}

			EditParameterDataDao editParameterDataDao = DaoFactory.createEditParameterDataDao();
			try
			{
				editParameterDataDao.open();
				editParameterDataDao.exportDataToFile(seriesID);
			}
			finally
			{
				editParameterDataDao.close();
			}

			EditPlatformColumnDao editPlatformColumnExportDao = DaoFactory.createEditPlatformColumnDao();
			try
			{
				editPlatformColumnExportDao.open();
				// Two export calls share one open DAO, both keyed by platform rather than series.
				editPlatformColumnExportDao.exportDataToFile(platformID);
				editPlatformColumnExportDao.exportPlatformDataToFile(platformID);
			}
			finally
			{
				editPlatformColumnExportDao.close();
			}

			EditSampleColumnDao editSampleColumnExportDao = DaoFactory.createEditSampleColumnDao();
			try
			{
				editSampleColumnExportDao.open();
				editSampleColumnExportDao.exportDataToFile(platformID);
			}
			finally
			{
				editSampleColumnExportDao.close();
			}

			EditSampleInformationDao editSampleInformationDao = DaoFactory.createEditSampleInformationDao();
			try
			{
				editSampleInformationDao.open();
				// Sample-level exports take the sample ID array collected earlier instead of the
				// series ID.
				editSampleInformationDao.exportDataToFile(sampleIDs);
			}
			finally
			{
				editSampleInformationDao.close();
			}

			ImportSamplesDao importSamplesDao = DaoFactory.createImportSamplesDao();
			try
			{
				importSamplesDao.open();
				importSamplesDao.exportDataToFile(sampleIDs);
			}
			finally
			{
				importSamplesDao.close();
			}

			if (measurementListIDs != null && measurementListIDs.length > 0)
			{
				MeasurementListDao measurementListExportDao = DaoFactory.createMeasurementListDao();
				try
				{
					measurementListExportDao.open();
					measurementListExportDao.exportMeasurementListToFile(measurementListIDs);
					measurementListExportDao.exportMeasurementListDataToFile(measurementListIDs);
				}
				finally
				{
					measurementListExportDao.close();
				}
			}

			NewPlatformDao newPlatformDao = DaoFactory.createNewPlatformDao();
			try
			{
				newPlatformDao.open();
				newPlatformDao.exportDataToFile(platformID);
			}
			finally
			{
				newPlatformDao.close();
			}

			NormalizeParameterDao normalizeParameterDao = DaoFactory.createNormalizeParameterDao();
			try
			{
				normalizeParameterDao.open();
				normalizeParameterDao.exportDataToFile(seriesID);
			}
			finally
			{
				normalizeParameterDao.close();
			}

			PLAnnotationColumnDao plAnnotationColumnDao = DaoFactory.createPLAnnotationColumnDao();
			try
			{
				plAnnotationColumnDao.open();
				plAnnotationColumnDao.exportDataToFile(platformID);
			}
			finally
			{
				plAnnotationColumnDao.close();
			}

			if (profileIDs != null && profileIDs.length > 0)
			{
				ProfileDao profileExportDao = DaoFactory.createProfileDao();
				try
				{
					profileExportDao.open();
					profileExportDao.exportProfileToFile(profileIDs);
					profileExportDao.exportProfileDataToFile(profileIDs);
				}
				finally
				{
					profileExportDao.close();
				}
			}

			if (treeIDs != null && treeIDs.length > 0)
			{
				TreeDao treeExportDao = DaoFactory.createTreeDao();
				try
				{
					treeExportDao.open();
					treeExportDao.exportMeasurementTreeToFile(treeIDs);
					treeExportDao.exportSampleTreeToFile(treeIDs);
					treeExportDao.exportTreeToFile(treeIDs);
					treeExportDao.exportTreeLeafOrderToFile(treeIDs);
				}
				finally
				{
					treeExportDao.close();
				}
			}

			// The nested finally closes the DAO even if closing the output stream throws.
			IPathwayDao pathwayExportDao = DaoFactory.createPathwayDao();
			FileOutputStream pathwayOut = null;
			try
			{
				pathwayExportDao.open();
				// Unlike the other exports, the destination is chosen here. It is built by string
				// concatenation, so it depends on FOLDER_TEMPORARY ending with a separator.
				pathwayOut = new FileOutputStream(IOUtils.FOLDER_TEMPORARY + PATHWAY_FILE);
				pathwayExportDao.exportListTo(pathwayOut, DataFormat.TEXT_TAB_DELIMITED, seriesID);
			}
			finally
			{
				try
				{
					if (pathwayOut != null)
					{
						pathwayOut.close();
					}
				}
				finally
				{
					pathwayExportDao.close();
				}
			}

			SeriesDao seriesDao = DaoFactory.createSeriesDao();
			try
			{
				seriesDao.open();
				seriesDao.exportDataToFile(seriesID);
			}
			finally
			{
				seriesDao.close();
			}

			// ファイルの書き出し | Export files
			// プラットフォームフォルダ | Platform folder:
			File platformFile = new File(IOUtils.FOLDER_PLATFORM + platformID);

			// The platform folder is copied only if it exists, under a folder named by platformID
			// inside the temporary folder.
			if (platformFile.exists())
			{
				IOUtils.copyDirectory(platformFile, new File(temp, platformID));
			}

			// サンプルフォルダ | Sample folders:
			for (String sampleID : sampleIDs)
			{
				IOUtils.copyDirectory(new File(IOUtils.FOLDER_SAMPLE + sampleID), new File(temp, sampleID));
			}

			// シリーズフォルダ | Series folder:
			File seriesFile = new File(IOUtils.FOLDER_SERIES + seriesID);

			// The whole series folder is copied first, and then subfolders are pruned in the copy.
			// Files are deleted only from the temporary copy, never from the stored series.
			if (seriesFile.exists())
			{
				// すべてコピー
				IOUtils.copyDirectory(seriesFile, new File(temp, seriesID));

				// measurementListフォルダ内のファイルを削除
				File measurementListFolder = new File(String.format("%1$s%2$s%3$s%2$s%4$s", temp.getAbsolutePath(),
						File.separator, seriesID, IOUtils.FOLDER_MEASUREMENTLIST));

				// Path is temp, separator, seriesID, separator, subfolder name. For example, temp
				// "/t" with series "S1" and subfolder "ml" gives "/t/S1/ml". Any file whose name
				// is not one of the collected measurement list IDs is deleted; with files A and B
				// and IDs [A], B is removed.
				if (measurementListFolder.exists())
				{
					File[] files = measurementListFolder.listFiles();
					List<String> checklist = Arrays.asList(measurementListIDs);

					for (File objectFile : files)
					{
						if (!checklist.contains(objectFile.getName()))
						{
							objectFile.delete();
						}
					}
				}

				// treeフォルダ内のファイルを削除
				File treeFolder = new File(String.format("%1$s%2$s%3$s%2$s%4$s", temp.getAbsolutePath(), File.separator,
						seriesID, IOUtils.FOLDER_TREE));

				// Same pruning rule as above, keeping only files named after the tree IDs found
				// for the series' datasets.
				if (treeFolder.exists())
				{
					File[] files = treeFolder.listFiles();
					List<String> checklist = Arrays.asList(treeIDs);

					for (File objectFile : files)
					{
						if (!checklist.contains(objectFile.getName()))
						{
							objectFile.delete();
						}
					}
				}

				// profileフォルダ内のファイルを削除
				File profileFolder = new File(String.format("%1$s%2$s%3$s%2$s%4$s", temp.getAbsolutePath(),
						File.separator, seriesID, IOUtils.FOLDER_PROFILE));

				// Same pruning rule, keeping only files named after the profile IDs of the series.
				if (profileFolder.exists())
				{
					File[] files = profileFolder.listFiles();
					List<String> checklist = Arrays.asList(profileIDs);

					for (File objectFile : files)
					{
						if (!checklist.contains(objectFile.getName()))
						{
							objectFile.delete();
						}
					}
				}

				// Pathwayフォルダ内のファイルを削除
				File pathwayFolder = new File(String.format("%1$s%2$s%3$s%2$s%4$s", temp.getAbsolutePath(),
						File.separator, seriesID, IOUtils.FOLDER_PATHWAY));
				// Keeps only files whose names appear in the active pathway ID list fetched
				// earlier.
				if (pathwayFolder.exists())
				{
					for (File objectFile : pathwayFolder.listFiles())
					{
						if (!pathwayIDList.contains(objectFile.getName()))
						{
							objectFile.delete();
						}
					}
				}

				// flagsファイルを削除
				File flagsFile = new File(String.format("%1$s%2$s%3$s%2$s%3$s.%4$s", temp.getAbsolutePath(),
						File.separator, seriesID, IOUtils.EXTENSION_FLAGS));

				// Path is temp/seriesID/seriesID.<flags extension>. It is removed from the copy so
				// the archive does not carry it.
				if (flagsFile.exists())
				{
					flagsFile.delete();
				}
			}

			// アーカイブの作成
			File[] files = temp.listFiles();
			// Every top-level entry of the temporary folder becomes a zip target by absolute path:
			// ID files, exported data, ssa.properties, Pathway.txt and the copied folders.
			String[] targetFiles = new String[files.length];

			for (int i = 0, n = files.length; i < n; i++)
			{
				targetFiles[i] = files[i].getAbsolutePath();
			}

			ZipUtils zipUtils = new ZipUtils();
			// Writes to the user's chosen path. If this throws, the temporary folder is not
			// cleaned here; the next export's first step clears it.
			zipUtils.createZip(file.getPath(), targetFiles);

			// 一時フォルダ内を削除
			FileUtils.cleanDirectory(temp);
		}

		/**
		 * Points a new PropertiesConfiguration at ssa.properties in the temporary folder. A
		 * malformed URL is logged and rethrown unchecked, so done() shows the generic failure
		 * message.
		 */
		private PropertiesConfiguration getConfiguration()
		{
			PropertiesConfiguration config = null;
			try
			{
				config = new PropertiesConfiguration();
				config.setURL(new File(IOUtils.FOLDER_TEMPORARY, SUBIO_SERIES_ARCHIVE_PROPERTY_FILE).toURI().toURL());
			}
			catch (MalformedURLException e)
			{
				LOGGER.log(Level.SEVERE, "getConfiguration error.", e);
				throw new RuntimeException(e);
			}

			// With auto-save on, each later property change is saved to the URL at once, with no
			// separate save call needed.
			config.setAutoSave(true);

			return config;
		}

		/**
		 * Write ID list to the specific file.
		 * 
		 * @param IDs
		 *            ID list to be stored in the file.
		 * @param fileName
		 *            Name of the file to write ID list.
		 */
		private void writeFile(final String[] IDs, final String fileName)
		{
			// Writes one ID per line using the platform line separator, overwriting any file of
			// the same name. An IOException on opening is wrapped in a RuntimeException, which
			// aborts the export.
			PrintWriter fp = null;

			try
			{
				fp = new PrintWriter(new BufferedWriter(new FileWriter(OUTPUT_DIR + fileName)));
				for (String id : IDs)
				{
					fp.print(id);
					fp.print(System.getProperty("line.separator"));
				}
			}
			catch (IOException e)
			{
				LOGGER.log(Level.SEVERE, "writeFile error.", e);
				throw new RuntimeException(e);
			}
			finally
			{
				if (fp != null)
				{
					// Closing flushes the buffered writer. Without it, the IDs could stay in the
					// buffer and the file could be empty when it is zipped.
					fp.close();
				}
			}
		}
	}
}
