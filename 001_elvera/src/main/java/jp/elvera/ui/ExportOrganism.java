package jp.elvera.ui;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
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

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.dao.AssociativeSampleSeriesDao;
import jp.elvera.dao.BTChromosomesDao;
import jp.elvera.dao.BiologicalTableDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.DatasetDao;
import jp.elvera.dao.EditBiologicalColumnDao;
import jp.elvera.dao.EditFlagColumnDao;
import jp.elvera.dao.EditParameterColumnHeaderDao;
import jp.elvera.dao.EditParameterDataDao;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.dao.EditSampleColumnDao;
import jp.elvera.dao.EditSampleInformationDao;
import jp.elvera.dao.IPathwayDao;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.MeasurementListDao;
import jp.elvera.dao.NewBiologicalDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.NormalizeParameterDao;
import jp.elvera.dao.OrganismDao;
import jp.elvera.dao.PLAnnotationColumnDao;
import jp.elvera.dao.ProfileDao;
import jp.elvera.dao.RegionDao;
import jp.elvera.dao.SeriesDao;
import jp.elvera.dao.TreeDao;
import jp.elvera.dto.NewBiologicalDTO;
import jp.elvera.dto.NewPlatformDTO;
import jp.elvera.dto.RegionDTO;
import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.io.DataFormat;
import jp.elvera.io.ZipUtils;
import jp.elvera.model.Organism;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;

/**
 * This class exports selected organism.
 *
 */
public class ExportOrganism {

	/** Temporary folder for export */
	static final String OUTPUT_DIR = IOUtils.FOLDER_TEMPORARY;
	/** File name that stores information of exported organism */
	static final String ORGANISM_ID_FILE = "organismID.txt";
	/** File name that stores information of exported biological table */
	public static final String BIOLOGICAL_TABLE_ID_FILE = "biologicalTableID.txt";
	/** File name that stores information of exported platform */
	public static final String PLATFORM_ID_FILE = "platformID.txt";
	/** File name that stores information of exported series */
	public static final String SERIES_ID_FILE = "seriesID.txt";
	/** File name that stores information of exported region */
	public static final String REGION_ID_FILE = "regionID.txt";
	/** File name that stores information of exported column */
	public static final String COLUMN_ID_FILE = "columnID.txt";
	/** File name that stores information of exported sample */
	public static final String SAMPLE_ID_FILE = "sampleID.txt";
	/** File name that stores information of exported dataset */
	public static final String DATASET_ID_FILE = "datasetID.txt";
	/** File name that stores information of exported sample group */
	public static final String SAMPLEGROUP_ID_FILE = "sampleGroupID.txt";
	/** File name that stores information of exported tree */
	public static final String TREE_ID_FILE = "treeID.txt";
	/** File name that stores information of exported profile */
	public static final String PROFILE_ID_FILE = "profileID.txt";
	/** File name that stores information of exported measurring list */
	public static final String MEASUREMENTLIST_ID_FILE = "measurementListID.txt";

	/** Current version of subio organism archive (SOA) */
	public static final int VERSION_SUBIO_ORGANISM_ARCHIVE = 5;

	/** Version of SOA used earlier than subio v1.10 */
	public static final int VERSION_SUBIO_ORGANISM_ARCHIVE_EARLIER_SUBIO_1_10 = 1;

	/** Version of SOA used earlier than subio v1.11 */
	static final int VERSION_SUBIO_ORGANISM_ARCHIVE_EARLIER_SUBIO_1_11 = 2;

	/** Version of SOA used earlier than subio v1.15 */
	static final int VERSION_SUBIO_ORGANISM_ARCHIVE_EARLIER_SUBIO_1_15 = 3;

	/** Version of SOA used earlier than subio v1.16 */
	public static final int VERSION_SUBIO_ORGANISM_ARCHIVE_EARLIER_SUBIO_1_16 = 4;

	/** Key for the version property in subio organism archive */
	public static final String VERSION_SUBIO_ORGANISM_ARCHIVE_PROPERTY = "jp.elvera.soa.version";

	/** Property file in subio organism archive */
	public static final String SUBIO_ORGANISM_ARCHIVE_PROPERTY_FILE = "soa.properties";

	/**
	 * Prefix a column ID must have to be listed in COLUMN_ID_FILE.
	 */
	private static final String COL = "COL";
	/** Logger */
	private static final Logger LOGGER = Logger.getLogger(ExportOrganism.class.getName());
	/** Parent object */
	private final Window owner;
	/** ID of organism */
	private final String organismID;
	/** Name of organism */
	private final String organismName;

	/**
	 * Constructor
	 *
	 * @param owner Parent object
	 * @param organism Organism object
	 */
	public ExportOrganism(final Window owner, final Organism organism) {
		super();
		this.owner = owner;
		// The ID and name are copied when the object is built. Later changes to the Organism
		// object do not affect this export.
		this.organismID = organism.getID();
		this.organismName = organism.getName();
	}

	/**
	 * Executes export task
	 */
	public void doExport() {
		// A null directory leaves the chooser at its default folder.
		save(owner, null);
		return;
	}

	/**
	 * Shows a file chooser for selecting save target of exported organism
	 *
	 * @param parent Parent window
	 * @param directory Folder to be set to initial directory
	 */
	private void save(final Component parent, final File directory) {
		final AdvancedFileChooser fileChooser = new AdvancedFileChooser();
		if (directory != null) {
			fileChooser.setCurrentDirectory(directory);
		}
		fileChooser.setAcceptAllFileFilterUsed(false);
		final FileNameExtensionFilter filter = new FileNameExtensionFilter("subio organism archive(*.soa)", "soa");
		fileChooser.setFileFilter(filter);
		fileChooser.setExtensionFilterRequiredOnSaving(filter);
		// Proposes the organism name plus ".soa" as the default file name.
		fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), organismName + "." + "soa"));
		final int returnVal = fileChooser.showSaveDialog(parent);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();
			try {
				// Creating the file checks that the name is usable. If the file already exists,
				// createNewFile returns false without throwing, so an existing file is accepted
				// and later overwritten.
				selectedFile.createNewFile();
			} catch (final Exception ex) {
				JOptionPane.showMessageDialog(fileChooser, "The file name is not valid.", fileChooser
						.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
				// Reopens the chooser with the original directory, which is null when called from
				// doExport, not with the folder the user had browsed to.
				save(parent, directory);
				return;
			}
			selectedFile = new File(selectedFile.getPath());
			final SwingWorker<Object, Object> worker = new ExportOrganismSwingWorker(selectedFile);
			// The mouse interceptor stays up until done() hides it, whether the export succeeds or
			// fails.
			FrameworkComponentUtilities.showMouseInterceptor(owner);
			worker.execute();
		}
	}

	/**
	 * Export task
	 *
	 */
	private class ExportOrganismSwingWorker extends SwingWorker<Object, Object> {

		/** Exported file */
		private final File file;
		/** Temporary folder */
		private File tempDir;

		/**
		 * Constructor
		 *
		 * @param file Exported file
		 */
		ExportOrganismSwingWorker(final File file) {
			super();
			this.file = file;

		}

		@Override
		protected Object doInBackground() throws Exception {
			LOGGER.fine("doInBackground in");
			exportOrganism(file);
			LOGGER.fine("doInBackground end");
			return null;
		}

		@Override
		protected void done() {
			LOGGER.fine("done in");
			FrameworkComponentUtilities.hideMouseInterceptor();
			// get() rethrows any failure from doInBackground, wrapped in an ExecutionException.
			// The cause is what gets logged.
			try {
				get();
			} catch (final Exception ex) {
				// For an interrupted wait, getCause() may be null, so only the message is logged.
				LOGGER.log(Level.WARNING, "Unexpected exception ocurrs", ex.getCause());
				Toolkit.getDefaultToolkit().beep();
				JOptionPane
						.showMessageDialog(owner, "The organism could not be saved as \"" + file.getName() + "\".",
								"Error", JOptionPane.WARNING_MESSAGE);
				if (file.exists()) {
					// Deletes the target on any failure. This includes the empty file made by
					// createNewFile, and also a file that already existed under the chosen name
					// before the export.
					file.delete();
				}
				return;
			}
			final Audio audio = new Audio();
			// Reached only when get() returned normally, meaning the archive was fully written.
			audio.loadAndPlayAudio("Sound/complete.wav");
			JOptionPane.showMessageDialog(owner, "Export completed.",
					"Export Organism", JOptionPane.INFORMATION_MESSAGE);
		}

		/**
		 * Execute export organism operation
		 *
		 * @param file Exported organism file
		 * @throws IOException Organism file can not be created.
		 */
		private void exportOrganism(final File file) throws IOException {
			/* Creates temporary folder */
			tempDir = new File(OUTPUT_DIR);
			if (tempDir.exists()) {
				// The folder must start empty. ID lists and Pathway.txt are appended to, and every
				// entry left in this folder is zipped, so leftovers from an earlier run would end
				// up in the new archive.
				FileUtils.cleanDirectory(tempDir);
			} else {
				tempDir.mkdir();
			}

			// set property
			Configuration config = getConfiguration();

			/* Write version number of subio organism archive into the property file */
			config.addProperty(VERSION_SUBIO_ORGANISM_ARCHIVE_PROPERTY, ExportOrganism.VERSION_SUBIO_ORGANISM_ARCHIVE);

			/* Exports each data */
			exportOrganism();
			exportBiologicalTable();
			exportRegion();
			// Platform IDs feed the sample, series and column steps. If the list is empty, all
			// three return without writing anything.
			String[] platformIDs = exportPlatform();
			exportSample(platformIDs);
			String[] seriesIDs = exportSeries(platformIDs);
			exportColumnIDs(platformIDs, seriesIDs);

			/* Compresses and saves as the subio organism archive file. */
			File[] files = tempDir.listFiles();
			String[] targetFiles = new String[files.length];
			for (int i = 0, n = files.length; i < n; i++) {
				targetFiles[i] = files[i].getAbsolutePath();
			}
			ZipUtils zipUtils = new ZipUtils();
			zipUtils.createZip(file.getPath(), targetFiles);
			// Runs only when zipping succeeds. After a failure the files stay until the next
			// export cleans the folder at its start.
			FileUtils.cleanDirectory(tempDir);
		}

		/**
		 * Obtains/Creates property file on soa.properties
		 *
		 * @return property file on soa.properties
		 */
		private PropertiesConfiguration getConfiguration() {
			PropertiesConfiguration config = null;
			try {
				config = new PropertiesConfiguration();
				// The properties file lives in the same temporary folder that gets zipped. A
				// malformed URL is logged and then rethrown unchecked.
				config.setURL(new File(IOUtils.FOLDER_TEMPORARY, SUBIO_ORGANISM_ARCHIVE_PROPERTY_FILE).toURI().toURL());
			} catch (MalformedURLException e) {
				LOGGER.log(Level.SEVERE, "getConfiguration error.", e);
				throw new RuntimeException(e);
			}
			// Every later property change is written straight to soa.properties.
			config.setAutoSave(true);
			return config;
		}

		/**
		 * Exports organism
		 */
		private void exportOrganism() {
			OrganismDao dao = DaoFactory.createOrganismDao();
			try {
				dao.open();
				dao.exportDataToFile(organismID);
			} finally {
				dao.close();
			}
		}

		/**
		 * Exports biological table
		 *
		 * @throws IOException biological table can not be read or created.
		 */
		private void exportBiologicalTable() throws IOException {
			/* Obtains biological tables under the organism */
			NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
			List<NewBiologicalDTO> bts = null;
			try {
				dao.open();
				bts = dao.findActive(organismID);
			} finally {
				dao.close();
			}
			// A null or empty result exports nothing for biological tables and writes no
			// BIOLOGICAL_TABLE_ID_FILE.
			if (bts != null && bts.size() > 0) {
				// Collects IDs of biological tables.
				String[] biologicalTableIDs = new String[bts.size()] ;
				for (int i = 0, n = biologicalTableIDs.length; i < n; i++) {
					biologicalTableIDs[i] = bts.get(i).getBiologicalTableID();
				}

				// Exports table data
				BiologicalTableDao btDao = DaoFactory.createBiologicalTableDao();
				try {
					btDao.open();
					btDao.exportDataToFile(biologicalTableIDs);
				} finally {
					btDao.close();
				}
				/* Writes list of exported biological table */
				writeFile(biologicalTableIDs, BIOLOGICAL_TABLE_ID_FILE);

				// Exports chromosomes data
				BTChromosomesDao btcDao = DaoFactory.createBTChromosomesDao();
				try {
					btcDao.open();
					btcDao.exportDataToFile(biologicalTableIDs);
				} finally {
					btcDao.close();
				}

				/* Exports biological table */
				try {
					// Reopens the DAO that was closed after the lookup above.
					dao.open();
					dao.exportDataToFile(biologicalTableIDs);
				} finally {
					dao.close();
				}
				for (String biologicalTableID : biologicalTableIDs) {
					// Each table's data folder is copied to the top of the temporary folder under
					// its own ID. It shares that namespace with the region, platform, sample and
					// series folders.
					IOUtils.copyDirectory(new File(IOUtils.FOLDER_BIOLOGICALTABLE + biologicalTableID), new File(tempDir, biologicalTableID));
				}
			}
		}

		/**
		 * Exports regions
		 *
		 * @throws IOException List of regions can not be created.
		 */
		private void exportRegion() throws IOException {
			/* Obtains region list under the organism */
			RegionDao dao = DaoFactory.createRegionDao();
			try {
				dao.open();
				List<RegionDTO> regions = dao.findActive(organismID);
				if (regions.size() > 0) {
					String[] regionIDs = new String[regions.size()];
					for (int i = 0, n = regionIDs.length; i < n; i++) {
						regionIDs[i] = regions.get(i).getRegionID();
					}
					// Unlike the biological tables, the region ID list is written before the
					// region data is exported.
					writeFile(regionIDs, REGION_ID_FILE);

					/* Exports region */
					dao.exportDataToFile(organismID, regionIDs);
					for (String regionID : regionIDs) {
						IOUtils.copyDirectory(new File(IOUtils.FOLDER_REGION + regionID), new File(tempDir, regionID));
					}
				}
			} finally {
				dao.close();
			}
		}

		/**
		 * Exports platform table
		 *
		 * @return list of platform
		 * @throws IOException List of platform can not be created.
		 */
		private String[] exportPlatform() throws IOException {
			// Returns an empty array, never null, so callers can test its length.
			String[] platformIDs = new String[0];

			/* Obtains platform under the organism */
			NewPlatformDao dao = DaoFactory.createNewPlatformDao();
			List<NewPlatformDTO> pls = null;
			try {
				dao.open();
				pls = dao.findActive(organismID);
			} finally {
				dao.close();
			}
			// The result of findActive is dereferenced without a null check here, unlike the
			// biological table lookup.
			if (pls.size() > 0) {
				/* Converts list of object into array of ID */
				platformIDs = new String[pls.size()];
				for (int i = 0, n = platformIDs.length; i < n; i++) {
					platformIDs[i] = pls.get(i).getPlatformID();
				}
				/* Exports list of exported platform */
				writeFile(platformIDs, PLATFORM_ID_FILE);
			}
			if (platformIDs.length == 0) {
				return platformIDs;
			}
			EditPlatformColumnDao editPlatformColumnDao = DaoFactory.createEditPlatformColumnDao();
			try {
				editPlatformColumnDao.open();
				editPlatformColumnDao.exportDataToFile(platformIDs);
				editPlatformColumnDao.exportPlatformDataToFile(platformIDs);
			} finally {
				editPlatformColumnDao.close();
			}
			NewPlatformDao platformDao = DaoFactory.createNewPlatformDao();
			try {
				platformDao.open();
				platformDao.exportDataToFile(platformIDs);
			} finally {
				platformDao.close();
			}
			PLAnnotationColumnDao plAnnotationColumnDao = DaoFactory.createPLAnnotationColumnDao();
			try {
				plAnnotationColumnDao.open();
				plAnnotationColumnDao.exportDataToFile(platformIDs);
			} finally {
				plAnnotationColumnDao.close();
			}

			for (String platformID : platformIDs) {
				File platformFile = new File(IOUtils.FOLDER_PLATFORM + platformID);
				// Platforms without a data folder are skipped. Biological table, region and sample
				// folders are copied with no existence check.
				if (platformFile.exists()) {
					IOUtils.copyDirectory(platformFile, new File(tempDir, platformID));
				}
			}
			return platformIDs;
		}

		/**
		 * Exports sample table
		 *
		 * @param platformIDs List of platform
		 * @throws IOException List of sample can not be created.
		 */
		private void exportSample(final String[] platformIDs) throws IOException {
			if (platformIDs == null || platformIDs.length == 0) {
				return;
			}
			EditSampleColumnDao editSampleColumnDao = DaoFactory.createEditSampleColumnDao();
			try {
				editSampleColumnDao.open();
				editSampleColumnDao.exportDataToFile(platformIDs);
			} finally {
				editSampleColumnDao.close();
			}

			ImportSamplesDao importSamplesDao = DaoFactory.createImportSamplesDao();
			String[] sampleIDs = null;
			try {
				importSamplesDao.open();
				sampleIDs = importSamplesDao.selectActiveSamplesUnderPlatform(platformIDs);
				// This return still runs the finally block, which closes the DAO. No sample ID
				// file is written in this case.
				if (sampleIDs.length == 0) {
					return;
				}
				importSamplesDao.exportDataToFile(sampleIDs);
			} finally {
				importSamplesDao.close();
			}
			EditSampleInformationDao editSampleInformationDao = DaoFactory.createEditSampleInformationDao();
			try {
				editSampleInformationDao.open();
				editSampleInformationDao.exportDataToFile(sampleIDs);
			} finally {
				editSampleInformationDao.close();
			}

			for (String sampleID : sampleIDs) {
				IOUtils.copyDirectory(new File(IOUtils.FOLDER_SAMPLE + sampleID), new File(tempDir, sampleID));
			}
			/* Exports list of exported samples */
			if (sampleIDs.length > 0) {
				writeFile(sampleIDs, SAMPLE_ID_FILE);
			}
		}

		/**
		 * Exports series
		 *
		 * @param platformIDs List of platform
		 * @return List of series
		 * @throws IOException List of series can not be created.
		 */
		private String[] exportSeries(final String[] platformIDs) throws IOException {
			String[] seriesIDs = new String[0];
			if (platformIDs == null || platformIDs.length == 0) {
				return seriesIDs;
			}
			List<String> seriesIDList = new ArrayList<String>();
			SeriesDao seriesDao = DaoFactory.createSeriesDao();
			try {
				seriesDao.open();
				for (String platformID : platformIDs) {
					seriesIDList.addAll(seriesDao.getIDListByPlatformID(platformID, true));
				}
			} finally {
				seriesDao.close();
			}

			if (seriesIDList.size() <= 0) {
				return seriesIDs;
			}
			/* Exports list of exported series */
			writeFile(seriesIDList.toArray(new String[0]), SERIES_ID_FILE);

			/* Exports series definition */
			SeriesDao seriesExportDao = DaoFactory.createSeriesDao();
			try {
				seriesExportDao.open();
				seriesExportDao.exportDataToFile(seriesIDList.toArray(new String[0]));
			} finally {
				seriesExportDao.close();
			}

			String[] dataSetIDs;
			String[] sampleGroupIDs;

			for (String seriesID : seriesIDList) {
				// Both arrays are reset for each series, so IDs from the previous series cannot
				// carry over.
				dataSetIDs = null;
				DatasetDao datasetDao = DaoFactory.createDatasetDao();
				sampleGroupIDs = null;
				try {
					datasetDao.open();
					dataSetIDs = datasetDao.selectDatasetIDsBySeries(seriesID);
					sampleGroupIDs = datasetDao.selectSampleGroupIDsBySeries(seriesID);
				} finally {
					datasetDao.close();
				}

				if (dataSetIDs != null && dataSetIDs.length > 0) {
					// Appends to the file, so IDs from earlier series stay in it.
					writeFile(dataSetIDs, DATASET_ID_FILE);
				}

				if (sampleGroupIDs != null && sampleGroupIDs.length > 0) {
					writeFile(sampleGroupIDs, SAMPLEGROUP_ID_FILE);
				}

				String[] treeIDs = null;
				TreeDao treeDao = DaoFactory.createTreeDao();
				try {
					treeDao.open();
					treeIDs = treeDao.selectTreeIDsByDatasets(dataSetIDs);
				} finally {
					treeDao.close();
				}
				if (treeIDs != null && treeIDs.length > 0) {
					writeFile(treeIDs, TREE_ID_FILE);
				}

				String[] profileIDs = null;
				ProfileDao profileDao = DaoFactory.createProfileDao();
				try {
					profileDao.open();
					profileIDs = profileDao.selectProfileIDsBySeries(seriesID);
				} finally {
					profileDao.close();
				}
				if (profileIDs != null && profileIDs.length > 0) {
					writeFile(profileIDs, PROFILE_ID_FILE);
				}

				String[] measurementListIDs = null;
				MeasurementListDao measurementListDao = DaoFactory.createMeasurementListDao();
				try {
					measurementListDao.open();
					measurementListIDs = measurementListDao.selectMeasurementListIDsBySeries(seriesID);
				} finally {
					measurementListDao.close();
				}
				if (measurementListIDs != null && measurementListIDs.length > 0) {
					writeFile(measurementListIDs, MEASUREMENTLIST_ID_FILE);
				}

				// This initial list is replaced by the DAO result. It later decides which entries
				// of the copied pathway folder are kept.
				List<String> pathwayIDList = new ArrayList<String>();
				IPathwayDao pathwayDao = DaoFactory.createPathwayDao();
				try {
					pathwayDao.open();
					pathwayIDList = pathwayDao.getActiveIDListInSeries(seriesID);
				} finally {
					pathwayDao.close();
				}

				AssociativeSampleSeriesDao associativeSampleSeriesDao = DaoFactory.createAssociativeSampleSeriesDao();
				try {
					associativeSampleSeriesDao.open();
					associativeSampleSeriesDao.exportDataToFile(seriesID);
				} finally {
					associativeSampleSeriesDao.close();
				}

				// Exports dataset
				if (dataSetIDs != null && dataSetIDs.length > 0) {
					DatasetDao datasetExportDao = DaoFactory.createDatasetDao();
					try {
						datasetExportDao.open();
						datasetExportDao.exportDatasetsToFile(dataSetIDs);
						datasetExportDao.exportDatasetParametersToFile(dataSetIDs);
						datasetExportDao.exportDatasetParameterValuesToFile(dataSetIDs);
						datasetExportDao.exportSampleGroupSeqsToFile(dataSetIDs);
						datasetExportDao.exportSampleGroupToSamplesToFile(dataSetIDs);
					} finally {
						datasetExportDao.close();
					}
				}

				// Exports flags
				EditFlagColumnDao editFlagColumnDao = DaoFactory.createEditFlagColumnDao();
				try {
					editFlagColumnDao.open();
					editFlagColumnDao.exportDataToFile(seriesID);
				} finally {
					editFlagColumnDao.close();
				}

				// Exports parameter
				EditParameterColumnHeaderDao editParameterColumnHeaderDao = DaoFactory.createEditParameterColumnHeaderDao();
				try {
					editParameterColumnHeaderDao.open();
					editParameterColumnHeaderDao.exportDataToFile(seriesID);
				} finally {
					editParameterColumnHeaderDao.close();
				}
				EditParameterDataDao editParameterDataDao = DaoFactory.createEditParameterDataDao();
				try {
					editParameterDataDao.open();
					editParameterDataDao.exportDataToFile(seriesID);
				} finally {
					editParameterDataDao.close();
				}

				// Exports measuring list
				if (measurementListIDs != null && measurementListIDs.length > 0) {
					MeasurementListDao measurementListExportDao = DaoFactory.createMeasurementListDao();
					try {
						measurementListExportDao.open();
						measurementListExportDao.exportMeasurementListToFile(measurementListIDs);
						measurementListExportDao.exportMeasurementListDataToFile(measurementListIDs);
					} finally {
						measurementListExportDao.close();
					}
				}

				// Exports normalized parameters
				NormalizeParameterDao normalizeParameterDao = DaoFactory.createNormalizeParameterDao();
				try {
					normalizeParameterDao.open();
					normalizeParameterDao.exportDataToFile(seriesID);
				} finally {
					normalizeParameterDao.close();
				}

				// Exports profile
				if (profileIDs != null && profileIDs.length > 0) {
					ProfileDao profileExportDao = DaoFactory.createProfileDao();
					try {
						profileExportDao.open();
						profileExportDao.exportProfileToFile(profileIDs);
						profileExportDao.exportProfileDataToFile(profileIDs);
					} finally {
						profileExportDao.close();
					}
				}

				// Exports tree
				if (treeIDs != null && treeIDs.length > 0) {
					TreeDao treeExportDao = DaoFactory.createTreeDao();
					try {
						treeExportDao.open();
						treeExportDao.exportMeasurementTreeToFile(treeIDs);
						treeExportDao.exportSampleTreeToFile(treeIDs);
						treeExportDao.exportTreeToFile(treeIDs);
						treeExportDao.exportTreeLeafOrderToFile(treeIDs);
					} finally {
						treeExportDao.close();
					}
				}

				// Exports pathway
				IPathwayDao pathwayExportDao = DaoFactory.createPathwayDao();
				try {
					pathwayExportDao.open();
					// The stream appends, so the rows for each series accumulate in one
					// Pathway.txt in the temporary folder.
					pathwayExportDao.exportListTo(
							new FileOutputStream(IOUtils.FOLDER_TEMPORARY + "Pathway.txt", true),
							DataFormat.TEXT_TAB_DELIMITED, seriesID);
				} finally {
					pathwayExportDao.close();
				}

				File seriesFolder = new File(IOUtils.FOLDER_SERIES + seriesID);
				if (seriesFolder.exists()) {
					IOUtils.copyDirectory(seriesFolder, new File(tempDir, seriesID));

					// measurement list folder
					File measurementListFolder = new File(String.format("%1$s%2$s%3$s%2$s%4$s", tempDir.getAbsolutePath(),
							File.separator, seriesID, IOUtils.FOLDER_MEASUREMENTLIST));
					if (measurementListFolder.exists()) {
						File[] files = measurementListFolder.listFiles();
						List<String> checklist = Arrays.asList(measurementListIDs);
						for (final File file : files) {
							if (!checklist.contains(file.getName())) {
								file.delete();
							}
						}
					}

					// tree folder
					File treeFolder = new File(String.format("%1$s%2$s%3$s%2$s%4$s",
							tempDir.getAbsolutePath(), File.separator, seriesID, IOUtils.FOLDER_TREE));
					if (treeFolder.exists()) {
						File[] files = treeFolder.listFiles();
						List<String> checklist = Arrays.asList(treeIDs);
						for (final File file : files) {
							if (!checklist.contains(file.getName())) {
								file.delete();
							}
						}
					}

					// profile folder
					File profileFolder = new File(String.format("%1$s%2$s%3$s%2$s%4$s",
							tempDir.getAbsolutePath(), File.separator, seriesID, IOUtils.FOLDER_PROFILE));
					if (profileFolder.exists()) {
						File[] files = profileFolder.listFiles();
						List<String> checklist = Arrays.asList(profileIDs);
						for (File file : files) {
							if (!checklist.contains(file.getName())) {
								file.delete();
							}
						}
					}

					// pathway folder
					File pathwayFolder = new File(String.format("%1$s%2$s%3$s%2$s%4$s",
							tempDir.getAbsolutePath(), File.separator, seriesID, IOUtils.FOLDER_PATHWAY));
					if (pathwayFolder.exists()) {
						for (final File file : pathwayFolder.listFiles()) {
							if (!pathwayIDList.contains(file.getName())) {
								file.delete();
							}
						}
					}

					// flags file
					File flagsFile = new File(String.format("%1$s%2$s%3$s%2$s%3$s.%4$s",
							tempDir.getAbsolutePath(), File.separator, seriesID, IOUtils.EXTENSION_FLAGS));
					if (flagsFile.exists()) {
						flagsFile.delete();
					}
				}
			}
			return seriesIDList.toArray(new String[0]);
		}

		/**
		 * Exports columns
		 *
		 * @param platformIDs List of platform
		 * @param seriesIDs List of series
		 * @throws IOException List of columns can not be created.
		 */
		private void exportColumnIDs(final String[] platformIDs, final String[] seriesIDs) throws IOException {
			if (platformIDs == null || platformIDs.length == 0) {
				return;
			}
			List<String> columnIDList = new ArrayList<String>();
			// Obtains column IDs that have parameter value
			EditParameterColumnHeaderDao parameterColumnHeaderDao = DaoFactory.createEditParameterColumnHeaderDao();
			// The series are queried once, before the platform loop, adding each parameter column
			// ID once. columnIDList is never deduplicated.
			String[] parameterColumnIDs = new String[0]; 
			try {
				parameterColumnHeaderDao.open();
				for (String seriesID : seriesIDs) {
					parameterColumnIDs = parameterColumnHeaderDao.selectColumnIDsBySeries(seriesID);
					for (String ID : parameterColumnIDs) {
						// Only IDs with the "COL" prefix go into the column list. Every other
						// ID from each source is dropped.
						if (ID.startsWith(COL)) {
							columnIDList.add(ID);
						}
					}
				}
			} finally {
				parameterColumnHeaderDao.close();
			}
			for (String platformID : platformIDs) {
				// Obtains column IDs that have sample value
				EditSampleColumnDao sampleColumnDao = DaoFactory.createEditSampleColumnDao();
				String[] sampleColumnIDs = null;
				try {
					sampleColumnDao.open();
					sampleColumnIDs = sampleColumnDao.selectColumnIDsByPL(platformID);
				} finally {
					sampleColumnDao.close();
				}
				if (sampleColumnIDs != null) {
					for (String ID : sampleColumnIDs) {
						if (ID.startsWith(COL)) {
							columnIDList.add(ID);
						}
					}
				}

				// Obtains column IDs that have platform value
				EditPlatformColumnDao platformColumnDao = DaoFactory.createEditPlatformColumnDao();
				String[] platformColumnIDs = null;
				try {
					platformColumnDao.open();
					platformColumnIDs = platformColumnDao.selectColumnIDsByPL(platformID);
				} finally {
					platformColumnDao.close();
				}
				if (platformColumnIDs != null) {
					for (String ID : platformColumnIDs) {
						if (ID.startsWith(COL)) {
							columnIDList.add(ID);
						}
					}
				}
			}

			// Obtains column IDs that have region value
			RegionDao regionDao = DaoFactory.createRegionDao();
			String[] regionColumnIDs = null;
			try {
				regionDao.open();
				regionColumnIDs = regionDao.selectColumnIDsByOR(organismID);
			} finally {
				regionDao.close();
			}
			if (regionColumnIDs != null) {
				for (String ID : regionColumnIDs) {
					if (ID.startsWith(COL)) {
						columnIDList.add(ID);
					}
				}
			}

			// biological column
			EditBiologicalColumnDao biologicalColumnDao = DaoFactory.createEditBiologicalColumnDao();
			String[] biologicalColumnIDs = null;
			try {
				biologicalColumnDao.open();
				biologicalColumnIDs = biologicalColumnDao.selectColumnIDbyOR(organismID);
			} finally {
				biologicalColumnDao.close();
			}
			if (biologicalColumnIDs != null) {
				for (String ID : biologicalColumnIDs) {
					if (ID.startsWith(COL)) {
						columnIDList.add(ID);
					}
					
				}
			}

			/* Exports list of exported columns */
			if (columnIDList.size() > 0) {
				writeFile(columnIDList.toArray(new String[0]), COLUMN_ID_FILE);
			}
		}

		/**
		 * Writes table of exported ID list file
		 *
		 * @param IDs ID list
		 * @param fileName file name
		 * @throws IOException Raised when writing error occurs
		 */
		private void writeFile(final String[] IDs, final String fileName) throws IOException {
			PrintWriter writer = null;
			try {
				// Opens in append mode, so repeated calls for the same file name add to it rather
				// than replace it. Across series, the dataset, sample group, tree, profile and
				// measurement list ID files each gather the IDs of every series. The path is built
				// by string concatenation, so OUTPUT_DIR must end with a separator.
				writer = new PrintWriter(new BufferedWriter(new FileWriter(OUTPUT_DIR + fileName, true)));
				for (String id : IDs) {
					writer.print(id);
					// Uses the platform line separator, so ID lists written on different systems
					// differ in line endings.
					writer.print(System.getProperty("line.separator"));
				}
			} finally {
				if (writer != null) {
					writer.close();
				}
			}
		}
	}
}
