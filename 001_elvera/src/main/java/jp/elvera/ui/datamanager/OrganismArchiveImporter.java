/*
 * Imports organism archive (.soa) files into the application's database and data folders. For each
 * file, the worker extracts the archive and rejects versions above 5. It then asks the user for an
 * organism name that is not already in use and issues fresh IDs for every ID list the archive
 * carries. Next it loads the organism, biological tables, regions, platforms, samples and series
 * in that order through DAOs, moving each extracted folder from the temporary folder to its final
 * folder under the new ID. The worker's volatile fields keep the new IDs of the archive in
 * progress so the failure handler can delete what was written. OrganizmArchive reads version, name
 * and ID lists lazily from the extracted files and caches them, so extraction has to run before
 * any of its getters.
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
import jp.elvera.dao.BTChromosomesDao;
import jp.elvera.dao.BiologicalTableDao;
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
import jp.elvera.dao.NewBiologicalDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.NormalizeParameterDao;
import jp.elvera.dao.OrganismDao;
import jp.elvera.dao.PLAnnotationColumnDao;
import jp.elvera.dao.ProfileDao;
import jp.elvera.dao.RegionDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dao.SeriesDao;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.dao.TreeDao;
import jp.elvera.dao.UpdateV1_10Dao;
import jp.elvera.dao.database.DBOrganismDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.SubioTreeNode;
import jp.elvera.io.DataFormat;
import jp.elvera.io.importsamples.SubioFormatFile;
import jp.elvera.model.FormatModel;
import jp.elvera.model.Organism;
import jp.elvera.ui.component.FileVersionErrorDialog;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

@SuppressWarnings("serial")
public class OrganismArchiveImporter extends AbstractArchiveImporter {
	private static final Logger LOGGER = Logger.getLogger(OrganismArchiveImporter.class.getName());

	/**
	 * State of the archive being imported, written by doImport and read by error() to undo partial
	 * work and by success() to record the organism; volatile so a read from another thread sees
	 * the latest write. Each array holds the newly issued IDs, not the IDs stored in the archive.
	 */
	private volatile OrganizmArchive importingArchive;
	private volatile String importingOrganismID;
	private volatile String[] importingBiologicalTableIDs;
	private volatile String[] importingRegionIDs;
	private volatile String[] importingPlatformIDs;
	private volatile String[] importingSampleIDs;
	private volatile String[] importingSeriesIDs;

	/**
	 * Archive format version of the file in progress, reset to -1 before each file; importRegions
	 * and doImport branch on it.
	 */
	private int soaVersion;

	/**
	 * Equals the number of updateProgress calls made per file in doImport, so progress reaches
	 * exactly 100 after the last file.
	 */
	private static final int TASK_COUNT_PER_FILE = 10;

	/**
	 * Both constructors pass the file or files to the base class and install
	 * OrganismArchiveImportWorker as the worker.
	 */
	public OrganismArchiveImporter(List<File> files, Component caller) {
		super(files, caller);
		this.worker = new OrganismArchiveImportWorker();
	}

	public OrganismArchiveImporter(File file, Component caller) {
		super(file, caller);
		this.worker = new OrganismArchiveImportWorker();
	}

	@Override
	protected boolean canImport(File file) {
		// Suffix check that ignores case.
		return StringUtils.endsWithIgnoreCase(file.getPath(), ".soa");
	}

	@Override
	protected String getProgressWindowTitle() {
		return "Importing Organism Archive Files";
	}

	/**
	 * Runs the whole import for every selected file, then either reports success and exits the
	 * application or reports the failure and deletes the data created for the archive in progress.
	 */
	private class OrganismArchiveImportWorker extends AbstractImportWorker {
		/**
		 * taskCount is the total number of progress steps for the run; finishedCount only ever
		 * increases, across all files, so the percentage never goes back down between files.
		 */
		private int taskCount;
		private int finishedCount;

		@Override
		protected void doImport() throws Exception {
			// With 3 files this is 30 steps, and each file advances the count by 10.
			this.taskCount = files.size() * TASK_COUNT_PER_FILE;
			for (File file : files) {
				OrganizmArchive soaFile = null;
				// Reset before extraction so that error() and the version branches never see the
				// previous file's version.
				soaVersion = -1;
				this.cleanup();
				this.updateProgress();
				soaFile = new OrganizmArchive(file);
				// Stored before extract() so that error() can name the file even when extraction
				// itself fails.
				importingArchive = soaFile;
				soaFile.extract();
				this.updateProgress();

				// Read only after extract(), because getVersion loads soa.properties from the
				// temporary folder that extraction fills.
				soaVersion = soaFile.getVersion();

				// Versions 1 to 5 are accepted; anything newer ends the import with
				// CompatibilityException, which error() reports with the file version dialog.
				if (5 < soaVersion) {
					throw new CompatibilityException(
							"This soa file is not compatible with this version of Subio Platform.");
				}
				String name = soaFile.getName();
				// A missing name ends the import with NoNameException, which error() only logs,
				// without showing a dialog.
				if (name == null) {
					throw new NoNameException();
				}
				if (!this.isUniqueName(name)) {
					this.setNewName();
				}

				// Each map pairs an ID read from the archive (key) with a newly issued ID (value);
				// the move methods below read keys as source folder names and values as target
				// folder names.
				Map<String, String> organismIDTable = this.publishNewIDs(soaFile.getOrganismIDList(),
						SequenceDao.Sequence.ORGANISM);
				// Only the first new organism ID is used; if the archive lists no organism the
				// field is not assigned here.
				Iterator<String> iterator = organismIDTable.values().iterator();
				if (iterator.hasNext()) {
					String id = iterator.next();
					importingOrganismID = id;
				}

				Map<String, String> biologicalTableIDTable = this.publishNewIDs(soaFile.getBiologicalTableIDList(),
						SequenceDao.Sequence.BIOLOGICAL_TABLE);
				// The new ID arrays are stored before any data is written, so error() can delete
				// everything this archive may have created.
				importingBiologicalTableIDs = biologicalTableIDTable.values().toArray(new String[0]);
				Map<String, String> regionIDTable = this.publishNewIDs(soaFile.getRegionIDList(), SequenceDao.Sequence.REGION);
				importingRegionIDs = regionIDTable.values().toArray(new String[0]);
				Map<String, String> platformIDTable = this.publishNewIDs(soaFile.getPlatformIDList(), SequenceDao.Sequence.PLATFORM);
				importingPlatformIDs = platformIDTable.values().toArray(new String[0]);
				Map<String, String> columnIDTable = this.publishNewIDs(soaFile.getColumnIDList(), SequenceDao.Sequence.COLUMN);
				Map<String, String> sampleIDTable = this.publishNewIDs(soaFile.getSampleIDList(), SequenceDao.Sequence.SAMPLE);
				importingSampleIDs = sampleIDTable.values().toArray(new String[0]);
				Map<String, String> seriesIDTable = this.publishNewIDs(soaFile.getSeriesIDList(), SequenceDao.Sequence.SERIES);
				importingSeriesIDs = seriesIDTable.values().toArray(new String[0]);
				Map<String, String> datasetIDTable = this.publishNewIDs(soaFile.getDatasetIDList(), SequenceDao.Sequence.DATASET);
				Map<String, String> sampleGroupIDTable = this.publishNewIDs(soaFile.getSampleGroupIDList(),
						SequenceDao.Sequence.SAMPLE_GROUP);
				Map<String, String> treeIDTable = this.publishNewIDs(soaFile.getTreeIDList(), SequenceDao.Sequence.TREE);
				
				Map<String, String> profileIDTable = this.publishNewIDs(soaFile.getProfileIDList(), SequenceDao.Sequence.PROFILE);
				Map<String, String> measurementListIDTable = this.publishNewIDs(soaFile.getMeasurementListIDList(), SequenceDao.Sequence.MEASUREMENT_LIST);

				// Parents are loaded before children: platforms need the organism, samples need
				// platforms and columns, and series need all of these maps to translate their
				// references.
				this.updateProgress();
				// getName returns the cached name, which setNewName may have replaced with the
				// user's choice.
				this.importOrganism(importingOrganismID, soaFile.getName());
				this.updateProgress();
				this.importBiologicalTables(importingOrganismID, biologicalTableIDTable);
				this.updateProgress();
				this.importRegions(importingOrganismID, regionIDTable);
				this.updateProgress();
				this.importPlatforms(importingOrganismID, platformIDTable, columnIDTable);
				this.updateProgress();
				this.importSamples(platformIDTable, sampleIDTable, columnIDTable);
				this.updateProgress();
				this.importSeries(platformIDTable, seriesIDTable, sampleIDTable, datasetIDTable, columnIDTable, sampleGroupIDTable, measurementListIDTable, profileIDTable, treeIDTable, soaFile.getPathwayFile());
				this.updateProgress();
				// Archives of version 1 or lower carry no format information, so it is added
				// afterwards for the new platforms and samples.
				if (soaVersion <= 1) {
					this.addFormatInformation(platformIDTable.values(), sampleIDTable.values());
				}
				this.updateProgress();
			}
		}

		/**
		 * Integer percentage of steps done; with 20 steps, the third call sets 100 * 3 / 20 = 15.
		 */
		private void updateProgress() {
			this.setProgress(100 * ++this.finishedCount / this.taskCount);
		}

		/**
		 * Rejects IDs that are empty, "." or "..", that contain either separator, or that File
		 * does not treat as a plain name, so that appending the ID to a folder constant names an
		 * entry directly inside that folder. Every move method checks both the source and the
		 * target ID before touching the disk.
		 */
		private void checkPathElement(String id) throws IOException {
			if (StringUtils.isEmpty(id) || ".".equals(id) || "..".equals(id)
					|| id.indexOf('/') >= 0 || id.indexOf('\\') >= 0 || !new File(id).getName().equals(id)) {
				throw new IOException("Invalid ID: " + id);
			}
		}

		/**
		 * Builds the message from the file names: one file gives "\"a.soa\" has been
		 * imported.\nPlease restart Subio Platform.", while two give a leading "Following files
		 * have been imported.\n" line followed by "\"a.soa\", \"b.soa\"".
		 */
		@Override
		protected void success() {
			StringBuilder sb = new StringBuilder();
			for (File file : OrganismArchiveImporter.this.files) {
				if (0 != sb.length()) {
					sb.append(", ");
				}
				sb.append("\"").append(file.getName()).append("\"");
			}
			if (1 == OrganismArchiveImporter.this.files.size()) {
				sb.append(" has been imported.");
			} else {
				sb.insert(0, "Following files have been imported.\n");
			}
			sb.append("\nPlease restart Subio Platform.");
			Audio audio = new Audio();
			audio.loadAndPlayAudio("Sound/complete.wav");
			
			// Written before the dialog and the exit so that the next start opens the organism
			// just imported.
			updateLastLoadedOrganism(importingOrganismID);

			JOptionPane.showMessageDialog(caller, sb.toString(), "Import soa file",
					JOptionPane.INFORMATION_MESSAGE);
			// The application ends once the user closes the modal dialog, which is why the message
			// asks for a restart.
			System.exit(0);
		}

		/**
		 * Shows a message that depends on the exception type, then deletes the data created under
		 * the new IDs of the archive being imported when the failure happened; doImport overwrites
		 * those IDs for each file.
		 */
		@Override
		protected void error(Throwable e) {
			if (e instanceof UnsupportedFileException) {
				LOGGER.log(Level.WARNING, "Failed to extract soa file.", e);
				JOptionPane.showMessageDialog(caller,
						"Failed to extract \"" + importingArchive.getFile().getName() + "\".",
						"Warning", JOptionPane.WARNING_MESSAGE);
			} else if (e instanceof CompatibilityException) {
				LOGGER.log(Level.WARNING, "Incompatible soa is specified.", e);
				FileVersionErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(), "soa");
			} else if (e instanceof NoNameException) {
				LOGGER.log(Level.WARNING, "The name of organism is not set.", e);
			} else if (e instanceof CancellationException) {
				LOGGER.log(Level.INFO, "Imporitng soa process is canceld.", e);
				JOptionPane.showMessageDialog(caller,
						"Importing \"" + importingArchive.getFile().getName() + "\" is canceled.",
						"Warning", JOptionPane.WARNING_MESSAGE);
			} else {
				LOGGER.log(Level.SEVERE, "Unexpected exception occurs", e);
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(caller,
						"Failed to import \"" + importingArchive.getFile().getName() + "\".",
						"Error", JOptionPane.ERROR_MESSAGE);
			}

			// All deletions share one trash can DAO session; an IOException in one step skips the
			// later steps in that session, but the organism is still deleted after the session
			// closes.
			TrashCanDao dao = DaoFactory.createTrashCanDao();
			try {
				dao.open();
				this.deleteBiologicalTables(importingBiologicalTableIDs, dao);
				this.deleteRegions(importingRegionIDs, dao);
				this.deletePlatforms(importingPlatformIDs, dao);
				this.deleteSamples(importingPlatformIDs, importingSampleIDs, dao);
				this.deleteSeries(importingSeriesIDs, dao);
			} catch (IOException ex) {
				LOGGER.log(Level.WARNING, "Deleting process has been failed.", ex);
			} finally {
				dao.close();
			}
			this.deleteOrganism(importingOrganismID);
		}

		private boolean isUniqueName(String name) {
			return false;
		}

		/**
		 * Collects the names of all organisms already stored, used both for the prompt text and
		 * for rejecting a duplicate entry.
		 */
		private List<String> getUsedNames() {
			OrganismDao dao = DaoFactory.createOrganismDao();
			try {
				dao.open();
				List<String> usedNames = new ArrayList<String>();
				for (Organism organism : dao.getOrganismList()) {
					usedNames.add(organism.getName());
				}
				return usedNames;
			} finally {
				dao.close();
			}
		}

		/**
		 * Prompts until the user enters a non-empty name that no stored organism uses, prefilled
		 * with the archive's own name, which stays null if reading it fails. With used names Human
		 * and Mouse, entering "Mouse" or an empty string shows the dialog again. The comparison is
		 * exact and case-sensitive. Cancel returns null and throws CancellationException, which
		 * error() reports as a cancelled import.
		 */
		private void setNewName() {
			String name = null;
			try {
				name = OrganismArchiveImporter.this.importingArchive.getName();
			} catch (IOException e) {
				// Do nothing
			}
			List<String> usedNames = this.getUsedNames();
			StringBuilder sb = new StringBuilder();
			for (String n : usedNames) {
				if (0 < sb.length()) {
					sb.append(", ");
				}
				sb.append("\"").append(n).append("\"");
			}
			sb.insert(0, "Input new organism name except for the folloing.\n");
			Object newName;
			do {
				newName = JOptionPane.showInputDialog(caller, sb.toString(), "Organism name is duplicate",
						JOptionPane.PLAIN_MESSAGE, null, null, name);
				if (newName == null) {
					throw new CancellationException();
				}
			} while (usedNames.contains(newName) || StringUtils.isEmpty((String) newName));
			// Overwrites the archive's cached name, so every later getName call returns the chosen
			// name.
			importingArchive.name = (String) newName;
		}

		/**
		 * Creates the organism row under the new ID with the chosen name.
		 */
		private void importOrganism(String ID, String name) {
			OrganismDao dao = DaoFactory.createOrganismDao();	
			try {
				dao.open();
				dao.importDataFromFile(ID, name);

			} finally {
				dao.close();
			}
		}

		/**
		 * Loads column, chromosome and manifest data through DAOs before moving the table files,
		 * and does nothing when the archive has no biological tables.
		 */
		private void importBiologicalTables(String organismID, Map<String, String> biologicalTableIDTable)
				throws IOException {
			if (biologicalTableIDTable.isEmpty()) {
				return;
			}
			this.importBiologicatTableColumns(biologicalTableIDTable);
			this.importBiologicalTableChromosomes(biologicalTableIDTable);
			this.importBiologicalTableManifests(organismID, biologicalTableIDTable);
			this.moveBiologicalTableFiles(biologicalTableIDTable);
		}

		private void importBiologicatTableColumns(Map<String, String> biologicalTableIDTable) {
			BiologicalTableDao dao = DaoFactory.createBiologicalTableDao();
			try {
				dao.open();
				dao.importDataFromFile(biologicalTableIDTable);
			} finally {
				dao.close();
			}
		}

		private void importBiologicalTableChromosomes(Map<String, String> biologicalTableIDTable) {
			BTChromosomesDao dao = DaoFactory.createBTChromosomesDao();
			try {
				dao.open();
				dao.importDataFromFile(biologicalTableIDTable);
			} finally {
				dao.close();
			}
		}

		private void importBiologicalTableManifests(String organismID, Map<String, String> biologicalTableIDTable) {
			NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
			try {
				dao.open();
				dao.importDataFromFile(organismID, biologicalTableIDTable);
			} finally {
				dao.close();
			}
		}

		/**
		 * For archive ID 12 mapped to new ID 40, the temporary folder 12 becomes biological table
		 * folder 40, the file 12 inside it is renamed to 40, and the table inside is renamed from
		 * 12 to 40 through a DAO opened on the new ID.
		 */
		private void moveBiologicalTableFiles(Map<String, String> biologicalTableIDTable) throws IOException {
			for (Map.Entry<String, String> entry : biologicalTableIDTable.entrySet()) {
				String fromID = entry.getKey();
				String toID = entry.getValue();
				this.checkPathElement(fromID);
				this.checkPathElement(toID);
				File toDirectory = new File(IOUtils.FOLDER_BIOLOGICALTABLE + toID);
				// A folder already present under the new ID is removed first, so the move below
				// has an empty target.
				if (toDirectory.exists()) {
					FileUtils.deleteDirectory(toDirectory);
				}
				File fromDirectory = new File(IOUtils.FOLDER_TEMPORARY + fromID);
				// Tables without an extracted folder are skipped, with no error.
				if (!fromDirectory.exists()) {
					continue;
				}
				FileUtils.moveDirectory(fromDirectory, toDirectory);
				if (!fromID.equals(toID)) {
					FileUtils.moveFile(new File(toDirectory, fromID), new File(toDirectory, toID));
					
					NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
					try {
						dao.open(toID);
						dao.renamaTable(fromID, toID);	
					} finally {
						dao.close(toID);
					}
				}
			}
		}

		/**
		 * Region data is loaded through the DAO for archives up to version 4 and moved as folders
		 * for version 5, the only newer version doImport accepts.
		 */
		private void importRegions(String organismID, Map<String, String> regionIDTable) throws IOException {
			if (regionIDTable.isEmpty()) {
				return;
			}
			RegionDao dao = DaoFactory.createRegionDao();
			try {
				dao.open();
				dao.importDataFromFile(organismID, regionIDTable);
				if (soaVersion <= 4) {
					dao.importRegionDataFromFile(regionIDTable);
				}
			} finally {
				dao.close();
			}

			if (soaVersion > 4) {
				this.moveRegionFiles(regionIDTable);
			}
		}

		/**
		 * Same moves as moveBiologicalTableFiles, applied to the region folder: remove any
		 * existing target, skip a missing source, move the folder, then rename the inner file and
		 * table from the old ID to the new one.
		 */
		private void moveRegionFiles(Map<String, String> regionIDTable) throws IOException {
			for (Map.Entry<String, String> entry : regionIDTable.entrySet()) {
				String fromID = entry.getKey();
				String toID = entry.getValue();
				this.checkPathElement(fromID);
				this.checkPathElement(toID);
				File toDirectory = new File(IOUtils.FOLDER_REGION + toID);
				if (toDirectory.exists()) {
					FileUtils.deleteDirectory(toDirectory);
				}
				File fromDirectory = new File(IOUtils.FOLDER_TEMPORARY + fromID);
				if (!fromDirectory.exists()) {
					continue;
				}
				FileUtils.moveDirectory(fromDirectory, toDirectory);
				if (!fromID.equals(toID)) {
					FileUtils.moveFile(new File(toDirectory, fromID), new File(toDirectory, toID));
					
					RegionDao dao = DaoFactory.createRegionDao();
					try {
						dao.open(toID);
						dao.renamaTable(fromID, toID);	
					} finally {
						dao.close();
					}
				}
			}
		}

		/**
		 * Loads platform columns, manifests, annotation columns and sample columns, in that order,
		 * then moves the files; all four DAO calls receive the same platform and column ID maps.
		 */
		private void importPlatforms(String organismID, Map<String, String> platformIDTable,
				Map<String, String> columnIDTable) throws IOException {
			if (platformIDTable.isEmpty()) {
				return;
			}

			this.importPlatformColumns(platformIDTable, columnIDTable);
			this.importPlatformManifests(organismID, platformIDTable);
			this.importPlatformAnnotationColumns(platformIDTable, columnIDTable);
			this.importSampleColumns(platformIDTable, columnIDTable);
			this.movePlatformFiles(platformIDTable);
		}

		private void importPlatformColumns(Map<String, String> platformIDTable, Map<String, String> columnIDTable) {
			EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
			try {
				dao.open();
				dao.importDataFromFile(platformIDTable, columnIDTable);
				dao.importPlatformDataFromFile(platformIDTable);
			} finally {
				dao.close();
			}
		}

		private void importPlatformManifests(String organismID, Map<String, String> platformIDTable) {
			NewPlatformDao dao = DaoFactory.createNewPlatformDao();
			try {
				dao.open();
				dao.importDataFromFile(platformIDTable, organismID);
			} finally {
				dao.close();
			}
		}

		private void importPlatformAnnotationColumns(Map<String, String> platformIDTable,
				Map<String, String> columnIDTable) {
			PLAnnotationColumnDao dao = DaoFactory.createPLAnnotationColumnDao();
			try {
				dao.open();
				dao.importDataFromFile(platformIDTable, columnIDTable);
			} finally {
				dao.close();
			}
		}

		private void importSampleColumns(Map<String, String> platformIDTable, Map<String, String> columnIDTable) {
			EditSampleColumnDao dao = DaoFactory.createEditSampleColumnDao();
			try {
				dao.open();
				dao.importDataFromFile(platformIDTable, columnIDTable);
			} finally {
				dao.close();
			}
		}

		/**
		 * Moves each file of the extracted platform folder into the platform folder named by the
		 * new ID, leaving out the entry named after the archive's platform ID.
		 */
		private void movePlatformFiles(Map<String, String> platformIDTable) throws IOException {
			for (Map.Entry<String, String> entry : platformIDTable.entrySet()) {
				final String fromPlatformID = entry.getKey();
				final String toPlatformID = entry.getValue();
				this.checkPathElement(fromPlatformID);
				this.checkPathElement(toPlatformID);
				File fromDirectory = new File(IOUtils.FOLDER_TEMPORARY + fromPlatformID);
				File toDirectory = new File(IOUtils.FOLDER_PLATFORM + toPlatformID);
				for (File file : fromDirectory.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return !name.equals(fromPlatformID);
					}
				})) {
					FileUtils.moveFile(file, new File(toDirectory, file.getName()));
				}
			}
		}

		/**
		 * Loads sample information and manifests, then moves the sample folders; it returns at
		 * once when the archive has no samples.
		 */
		private void importSamples(Map<String, String> platformIDTable, Map<String, String> sampleIDTable,
				Map<String, String> columnIDTable) throws IOException {
			if (sampleIDTable.isEmpty()) {
				return;
			}
			this.importSampleInformations(platformIDTable, sampleIDTable, columnIDTable);
			this.importSampleManifests(platformIDTable, sampleIDTable);
			this.moveSampleFiles(sampleIDTable);
		}

		private void importSampleInformations(Map<String, String> platformIDTable, Map<String, String> sampleIDTable,
				Map<String, String> columnIDTable) {
			EditSampleInformationDao dao = DaoFactory.createEditSampleInformationDao();
			try {
				dao.open();
				dao.importDataFromFile(platformIDTable, sampleIDTable, columnIDTable);
			} finally {
				dao.close();
			}
		}

		private void importSampleManifests(Map<String, String> platformIDTable, Map<String, String> sampleIDTable) {
			ImportSamplesDao dao = DaoFactory.createImportSamplesDao();
			try {
				dao.open();
				dao.importDataFromFile(platformIDTable, sampleIDTable);
			} finally {
				dao.close();
			}
		}

		/**
		 * For sample 3 mapped to 7, the zip temporary/3/3.zip is first renamed to
		 * temporary/3/7.zip, any existing sample folder 7 is removed, and folder 3 then moves to
		 * become sample folder 7.
		 */
		private void moveSampleFiles(Map<String, String> sampleIDTable) throws IOException {
			for (Map.Entry<String, String> entry : sampleIDTable.entrySet()) {
				String fromSampleID = entry.getKey();
				String toSampleID = entry.getValue();
				this.checkPathElement(fromSampleID);
				this.checkPathElement(toSampleID);
				File sampleFile = new File(IOUtils.FOLDER_TEMPORARY + fromSampleID + File.separator + fromSampleID
						+ ".zip");
				sampleFile.renameTo(new File(IOUtils.FOLDER_TEMPORARY + fromSampleID + File.separator + toSampleID
						+ ".zip"));
				File sampleDirectory = new File(IOUtils.FOLDER_SAMPLE + toSampleID);
				if (sampleDirectory.exists()) {
					FileUtils.deleteDirectory(sampleDirectory);
				}
				FileUtils.moveDirectory(new File(IOUtils.FOLDER_TEMPORARY + fromSampleID),
						sampleDirectory);
			}
		}

		/**
		 * Loads the series data in an order where each step can use the maps of the earlier ones:
		 * sample links, datasets, flags, parameters, measurement lists, normalization parameters,
		 * profiles, trees and pathways, then the series manifests, which need all of the maps, and
		 * finally the files.
		 */
		private void importSeries(Map<String, String> platformIDTable, Map<String, String> seriesIDTable,
				Map<String, String> sampleIDTable, Map<String, String> datasetIDTable,
				Map<String, String> columnIDTable, Map<String, String> sampleGroupIDTable,
				Map<String, String> measurementListIDTable, Map<String, String> profileIDTable,
				Map<String, String> treeIDTable, final File pathwayFile) throws DataAccessException, IOException {
			if (seriesIDTable.isEmpty()) {
				return;
			}
			this.associateSamplesWithSeries(seriesIDTable, sampleIDTable);
			this.importDatasets(seriesIDTable, datasetIDTable, columnIDTable, sampleGroupIDTable, sampleIDTable);
			this.importFlags(seriesIDTable);
			this.importParameterColumns(seriesIDTable, columnIDTable);
			this.importParameterData(seriesIDTable, sampleIDTable, columnIDTable);
			this.importMeasurementLists(seriesIDTable, measurementListIDTable);
			this.importNormalizeParameters(seriesIDTable, sampleIDTable, measurementListIDTable);
			this.importProfiles(seriesIDTable, profileIDTable);
			this.importTrees(seriesIDTable, treeIDTable, datasetIDTable, sampleGroupIDTable,
					measurementListIDTable);
			// Pathways are imported before the manifests and the file moves because both need the
			// pathway ID map this call returns.
			Map<String, String> pathwayIDTable = this.importPathways(seriesIDTable, pathwayFile);
			this.importSeriesManifests(platformIDTable, seriesIDTable, datasetIDTable, sampleGroupIDTable,
					treeIDTable, profileIDTable, measurementListIDTable, pathwayIDTable);
			this.moveSeriesFiles(seriesIDTable, sampleIDTable, measurementListIDTable, treeIDTable,
					sampleGroupIDTable, profileIDTable, pathwayIDTable);
		}

		private void associateSamplesWithSeries(Map<String, String> seriesIDTable, Map<String, String> sampleIDTable) {
			AssociativeSampleSeriesDao dao = DaoFactory.createAssociativeSampleSeriesDao();
			try {
				dao.open();
				dao.importDataFromFile(seriesIDTable, sampleIDTable);
			} finally {
				dao.close();
			}
		}
		
		/**
		 * Loads the datasets, then their parameters and values, sample group sequences and sample
		 * group members, and does nothing when the archive lists no datasets.
		 */
		private void importDatasets(Map<String, String> seriesIDTable, Map<String, String> datasetIDTable,
				Map<String, String> columnIDTable, Map<String, String> sampleGroupIDTable, Map<String, String> sampleIDTable) {
			if(datasetIDTable.isEmpty()) {
				return;
			}
			DatasetDao dao = DaoFactory.createDatasetDao();
			try {
				dao.open();
				dao.importDatasetFromFile(seriesIDTable, datasetIDTable);
				dao.importDatasetParametersFromFile(seriesIDTable, datasetIDTable, columnIDTable);
				dao.importDatasetParameterValuesFromFile(seriesIDTable, datasetIDTable, columnIDTable);
				dao.importSampleGroupSeqsFromFile(seriesIDTable, datasetIDTable, sampleGroupIDTable);
				dao.importSampleGroupToSamplesFromFile(seriesIDTable, datasetIDTable, sampleGroupIDTable, sampleIDTable);
			} finally {
				dao.close();
			}
		}

		private void importFlags(Map<String, String> seriesIDTable) {
			EditFlagColumnDao dao = DaoFactory.createEditFlagColumnDao();
			try {
				dao.open();
				dao.importDataFromFile(seriesIDTable);
			} finally {
				dao.close();
			}
		}

		private void importParameterColumns(Map<String, String> seriesIDTable, Map<String, String> columnIDTable) {
			EditParameterColumnHeaderDao dao = DaoFactory.createEditParameterColumnHeaderDao();
			try {
				dao.open();
				dao.importDataFromFile(seriesIDTable, columnIDTable);
			} finally {
				dao.close();
			}
		}

		private void importParameterData(Map<String, String> seriesIDTable, Map<String, String> sampleIDTable,
				Map<String, String> columnIDTable) {
			EditParameterDataDao dao = DaoFactory.createEditParameterDataDao();
			try {
				dao.open();
				dao.importDataFromFile(seriesIDTable, sampleIDTable, columnIDTable);
			} finally {
				dao.close();
			}
		}

		private void importMeasurementLists(Map<String, String> seriesIDTable, Map<String, String> measurementListIDTable) {
			// Returns without importing when the archive lists at most one measurement list.
			if(measurementListIDTable.size() <= 1) {
				return;
			}
			MeasurementListDao dao = DaoFactory.createMeasurementListDao();
			try {
				dao.open();
				dao.importMeasurementListFromFile(seriesIDTable, measurementListIDTable);
				dao.importMeasurementListDataFromFile(seriesIDTable, measurementListIDTable);
			} finally {
				dao.close();
			}
		}
		
		private void importNormalizeParameters(Map<String, String> seriesIDTable, Map<String, String> sampleIDTable, Map<String, String> measurementListIDTable) {
			NormalizeParameterDao dao = DaoFactory.createNormalizeParameterDao();
			try {
				dao.open();
				dao.importDataFromFile(seriesIDTable, sampleIDTable, measurementListIDTable);
			} finally {
				dao.close();
			}
		}

		private void importProfiles(Map<String, String> seriesIDTable, Map<String, String> profileIDTable) {
			if(profileIDTable.isEmpty()) {
				return;
			}
			ProfileDao dao = DaoFactory.createProfileDao();
			try {
				dao.open();
				dao.importProfileFromFile(seriesIDTable, profileIDTable);
				dao.importProfileDataFromFile(seriesIDTable, profileIDTable);
			} finally {
				dao.close();
			}
		}

		/**
		 * Loads measurement trees, sample trees, tree records and leaf orders, in that order, for
		 * archives that contain any trees.
		 */
		private void importTrees(Map<String, String> seriesIDTable, Map<String, String> treeIDTable, 
				Map<String, String> datasetIDTable, Map<String, String> sampleGroupIDTable, Map<String, String> measurementListIDTable) {
			if(treeIDTable.isEmpty()) {
				return;
			}
			TreeDao dao = DaoFactory.createTreeDao();
			try {
				dao.open();
				dao.importMeasurementTreeFromFile(treeIDTable);
				dao.importSampleTreeFromFile(treeIDTable, sampleGroupIDTable);
				dao.importTreeFromFile(seriesIDTable, treeIDTable, datasetIDTable, measurementListIDTable);
				dao.importTreeLeafOrderFromFile(treeIDTable, sampleGroupIDTable);
			} finally {
				dao.close();
			}
		}

		/**
		 * Returns an unmodifiable map from the DAO's import of the tab-delimited pathway file, or
		 * an empty unmodifiable map when the archive has no such file.
		 */
		private Map<String, String> importPathways(Map<String, String> seriesIDTable, File pathwayFile)
				throws DataAccessException, FileNotFoundException {
			if (!pathwayFile.exists()) {
				return Collections.unmodifiableMap(new HashMap<String, String>());
			}
			IPathwayDao dao = DaoFactory.createPathwayDao();
			try {
				dao.open();
				return Collections.unmodifiableMap(dao.importListFrom(new FileInputStream(pathwayFile),
						DataFormat.TEXT_TAB_DELIMITED, seriesIDTable));
			} finally {
				dao.close();
			}
		}

		private void importSeriesManifests(Map<String, String> platformIDTable, Map<String, String> seriesIDTable,
				Map<String, String> datasetIDTable, Map<String, String> sampleGroupIDTable,
				Map<String, String> treeIDTable, Map<String, String> profileIDTable, Map<String, String> measurementListIDTable, Map<String, String> pathwayIDTable) {
			SeriesDao dao = DaoFactory.createSeriesDao();
			try {
				dao.open();
				dao.importDataFromFile(platformIDTable, seriesIDTable, datasetIDTable, sampleGroupIDTable, treeIDTable, profileIDTable, measurementListIDTable, pathwayIDTable);
			} finally {
				dao.close();
			}
		}

		/**
		 * For each series, empties or creates the target folder, renames the signal files to the
		 * new sample IDs, moves series.settings and every other plain file, then moves the
		 * measurement list, tree, profile and pathway subfolders.
		 */
		private void moveSeriesFiles(Map<String, String> seriesIDTable, Map<String, String> sampleIDTable,
				Map<String, String> measurementListIDTable, Map<String, String> treeIDTable,
				Map<String, String> sampleGroupIDTable, Map<String, String> profileIDTable,
				Map<String, String> pathwayIDTable) throws IOException {
			for (Map.Entry<String, String> seriesEntry : seriesIDTable.entrySet()) {
				// Records source files already handled so that the catch-all move below does not
				// move them a second time.
				Set<File> processedFileSet = new HashSet<File>();
				final String fromSeriesID = seriesEntry.getKey();
				final String toSeriesID = seriesEntry.getValue();
				this.checkPathElement(fromSeriesID);
				this.checkPathElement(toSeriesID);

				File fromSeriesDirectory = new File(IOUtils.FOLDER_TEMPORARY + fromSeriesID);
				File toSeriesDirectory = new File(IOUtils.FOLDER_SERIES + toSeriesID);
				if (toSeriesDirectory.exists()) {
					FileUtils.cleanDirectory(toSeriesDirectory);
				} else {
					toSeriesDirectory.mkdirs();
				}

				// Every sample of the archive is tried for every series; for sample 3 mapped to 7,
				// 3.signals becomes 7.signals in the target folder. A failed rename is ignored, so
				// samples that have no signal file in this series are simply skipped.
				for (Map.Entry<String, String> sampleEntry : sampleIDTable.entrySet()) {
					this.checkPathElement(sampleEntry.getKey());
					this.checkPathElement(sampleEntry.getValue());
					File signalFile = new File(fromSeriesDirectory, sampleEntry.getKey() + "."
							+ "signals");
					signalFile.renameTo(new File(toSeriesDirectory, sampleEntry.getValue() + "."
							+ "signals"));
					processedFileSet.add(signalFile);
				}
				File settingsFile = new File(fromSeriesDirectory, "series.settings");
				if (settingsFile.exists()) {
					FileUtils.moveFileToDirectory(settingsFile, toSeriesDirectory, true);
					processedFileSet.add(settingsFile);
				}
				// Only plain files are moved here; the subfolders are handled by the
				// moveSeriesContents calls below.
				for (File file : fromSeriesDirectory.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return pathname.isFile() && !processedFileSet.contains(pathname);
					}
				})) {
					FileUtils.moveFileToDirectory(file, toSeriesDirectory, true);
				}

				this.moveSeriesContents(new File(fromSeriesDirectory, IOUtils.FOLDER_MEASUREMENTLIST), new File(toSeriesDirectory,
						IOUtils.FOLDER_MEASUREMENTLIST), measurementListIDTable);

				this.moveSeriesContents(new File(fromSeriesDirectory, IOUtils.FOLDER_TREE),
						new File(toSeriesDirectory, IOUtils.FOLDER_TREE), treeIDTable);
				// Runs after the tree folder has been moved and receives the new tree IDs, so it
				// loads the trees that were just imported.
				this.updateSampleGroupIDsForTrees(toSeriesID, treeIDTable.values(), sampleGroupIDTable);

				this.moveSeriesContents(new File(fromSeriesDirectory, IOUtils.FOLDER_PROFILE),
						new File(toSeriesDirectory, IOUtils.FOLDER_PROFILE), profileIDTable);
				this.moveSeriesContents(new File(fromSeriesDirectory, IOUtils.FOLDER_PATHWAY),
						new File(toSeriesDirectory, IOUtils.FOLDER_PATHWAY), pathwayIDTable);
			}
		}

		/**
		 * Loads each tree by its new ID and, for sample trees, renames every leaf from the old
		 * sample group ID to the new one before writing the tree back under the series. For
		 * example, leaf 5 becomes 18 when the map holds 5 to 18, and leaves with no entry keep
		 * their name.
		 */
		private void updateSampleGroupIDsForTrees(String seriesID, Collection<String> treeIDs, Map<String, String> sampleGroupIDTable) {
			TreeDao dao = DaoFactory.createTreeDao();
			try {
				dao.open();
				for (String treeID : treeIDs) {
					ClusteredTree tree = null;
					// A tree that fails to load is treated like a missing one and skipped.
					try {
						tree = dao.getClusteredTree(treeID);
					} catch (Exception e) {
						// Do nothing
					}
					if (tree == null || !tree.isSample()) {
						continue;
					}
					SubioTreeNode sampleTreeNode = tree.getSampleTreeNode();
					@SuppressWarnings("unchecked")
					Enumeration<SubioTreeNode> en = sampleTreeNode.depthFirstEnumeration();
					while (en.hasMoreElements()) {
						SubioTreeNode leafNode = en.nextElement();
						if (leafNode.isLeaf()) {
							String nodeName = leafNode.getName();
							String newNodeName = sampleGroupIDTable.get(nodeName);
							if (newNodeName != null) {
								leafNode.setName(newNodeName);
							}
						}
					}
					dao.insertData(seriesID, tree);
				}
			} finally {
				dao.close();
			}
		}

		/**
		 * Used only for version 1 archives: adds format information to the sample columns of each
		 * new platform, and to each new sample, taking it from that sample's format file.
		 */
		private void addFormatInformation(Collection<String> platformIDs, Collection<String> sampleIDs) {
			UpdateV1_10Dao dao = DaoFactory.createUpdateV1_10Dao();
			try {
				dao.open();
				for (String platformID : platformIDs) {
					dao.insertFormatInformationIntoEditSampleColumn(platformID);
				}
				for (String sampleID : sampleIDs) {
					FormatModel formatModel = SubioFormatFile.getFormatModelFromFile(sampleID);
					formatModel.getXmlString();
					dao.insertFormatInformationIntoEditSampleInformation(sampleID, formatModel);
				}
			} finally {
				dao.close();
			}
		}

		/**
		 * Deletes the database rows first, then the folder of each ID if it exists; a null or
		 * empty array does nothing, which covers a failure that happened before IDs were issued.
		 */
		private void deleteBiologicalTables(String[] biologicalTableIDs, TrashCanDao dao) throws IOException {
			if (ArrayUtils.isEmpty(biologicalTableIDs)) {
				return;
			}
			dao.deleteBiologicalTables(biologicalTableIDs);
			for (String biologicalTableID : biologicalTableIDs) {
				File directory = new File(IOUtils.FOLDER_BIOLOGICALTABLE
						+ biologicalTableID);
				if (directory.exists()) {
					FileUtils.deleteDirectory(directory);
				}
			}
		}

		private void deleteRegions(String[] regionIDs, TrashCanDao dao) throws IOException {
			if (ArrayUtils.isEmpty(regionIDs)) {
				return;
			}
			dao.deleteRegions(regionIDs);
			for (String regionID : regionIDs) {
				File directory = new File(IOUtils.FOLDER_REGION + regionID);
				if (directory.exists()) {
					FileUtils.deleteDirectory(directory);
				}
			}
		}

		private void deletePlatforms(String[] platformIDs, TrashCanDao dao) throws IOException {
			if (ArrayUtils.isEmpty(platformIDs)) {
				return;
			}
			dao.deletePlatforms(platformIDs);
			for (String platformID : platformIDs) {
				File directory = new File(IOUtils.FOLDER_PLATFORM + platformID);
				if (directory.exists()) {
					FileUtils.deleteDirectory(directory);
				}
			}
		}

		/**
		 * Platform IDs are passed with the sample IDs because the DAO deletes samples in the
		 * context of their platforms.
		 */
		private void deleteSamples(String[] platformIDs, String[] sampleIDs, TrashCanDao dao) throws IOException {
			if (ArrayUtils.isEmpty(sampleIDs)) {
				return;
			}
			dao.deleteSamples(platformIDs, sampleIDs, true);
			for (String sampleID : sampleIDs) {
				File directory = new File(IOUtils.FOLDER_SAMPLE + sampleID);
				if (directory.exists()) {
					FileUtils.deleteDirectory(directory);
				}
			}
		}

		private void deleteSeries(String[] seriesIDs, TrashCanDao dao) throws IOException {
			if (ArrayUtils.isEmpty(seriesIDs)) {
				return;
			}
			dao.deleteSeriesCompletely(seriesIDs);
			for (String seriesID : seriesIDs) {
				File directory = new File(IOUtils.FOLDER_SERIES + seriesID);
				if (directory.exists()) {
					FileUtils.deleteDirectory(directory);
				}
			}
		}

		/**
		 * Does nothing when no organism ID was issued; otherwise deletes the organism by wrapping
		 * its ID in a one-element list for the DAO.
		 */
		private void deleteOrganism(String organismID) {
			if (organismID == null) {
				return;
			}
			OrganismDao dao = DaoFactory.createOrganismDao();
			try {
				dao.open();
				List<Organism> organismList = new ArrayList<Organism>();
				organismList.add(new Organism(organismID, "dummy"));
				dao.delete(organismList);
			} finally {
				dao.close();
			}
		}
		
		/**
		 * Clearing before adding leaves exactly one value, since addProperty on a
		 * commons-configuration object appends to any value already present. Automatic saving of
		 * this setting on exit is then switched off.
		 */
		private void updateLastLoadedOrganism(String organismID) {
			// Decide which organism will be loaded in next time.
			PropertiesConfiguration config = (PropertiesConfiguration) Subio.getConfiguration();
			config.clearProperty("jp.elvera.lastLoadedOrganism");
			config.addProperty("jp.elvera.lastLoadedOrganism", organismID);
			Subio.setAutoSaveLastLoadedOrganismOnExit(false);
		}
	}

	/**
	 * Extracted organism archive whose getters read the files left in the temporary folder by
	 * extract() and cache each result on first use.
	 */
	private static class OrganizmArchive extends AbstractArchive {
		/**
		 * -1 means the version has not been read yet; null name means the name has not been read
		 * or set yet.
		 */
		private int version = -1;
		private String name = null;
		private List<String> organismIDList;
		private List<String> biologicalTableIDList;
		private List<String> regionIDList;
		private List<String> platformIDList;
		private List<String> columnIDList;
		private List<String> sampleIDList;
		private List<String> seriesIDList;
		private List<String> datasetIDList;
		private List<String> sampleGroupIDList;
		private List<String> treeIDList;
		private List<String> profileIDList;
		private List<String> measurementListIDList;

		public OrganizmArchive(File file) {
			super(file);

			// Throws IllegalArgumentException for any path not ending in ".soa". The check
			// ignores case.
			Validate.isTrue(StringUtils.endsWithIgnoreCase(file.getPath(), ".soa"), "file is not a soa file", file);
		}

		/**
		 * Reads jp.elvera.soa.version from soa.properties once and caches it; version 1 is assumed
		 * when the file is missing or cannot be parsed.
		 */
		@Override
		public int getVersion() {
			if (-1 == this.version) {
				this.version = 1;
				Configuration config = this.getConfiguration();
				if (config != null) {
					this.version = config.getInt("jp.elvera.soa.version");
				}
			}
			return this.version;
		}

		/**
		 * Reads the first line of the file at DBOrganismDao.EXPORT_FILE_PATH and takes its second
		 * tab-separated field; an empty file leaves the name null, and a line without a tab throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public String getName() throws IOException {
			if (this.name == null) {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(DBOrganismDao.EXPORT_FILE_PATH));
					String line;
					if ((line = br.readLine()) != null) {
						this.name = line.split("\t")[1];// name is the 2nd element
					}
				} finally {

					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							// Do nothing.
						}
					}
				}
			}
			return this.name;
		}

		/**
		 * Each ID list getter reads its text file once, stores an unmodifiable copy and returns
		 * that same list on later calls.
		 */
		public List<String> getOrganismIDList() throws IOException {
			if (this.organismIDList == null) {
				this.organismIDList = Collections.unmodifiableList(this.readIDFile("Organism.txt"));
			}
			return this.organismIDList;
		}

		public List<String> getBiologicalTableIDList() throws IOException {
			if (this.biologicalTableIDList == null) {
				this.biologicalTableIDList = Collections
						.unmodifiableList(this.readIDFile("biologicalTableID.txt"));
			}
			return this.biologicalTableIDList;
		}

		public List<String> getRegionIDList() throws IOException {
			if (this.regionIDList == null) {
				this.regionIDList = Collections.unmodifiableList(this.readIDFile("regionID.txt"));
			}
			return this.regionIDList;
		}

		@Override
		public List<String> getPlatformIDList() throws IOException {
			if (this.platformIDList == null) {
				this.platformIDList = Collections.unmodifiableList(this.readIDFile("platformID.txt"));
			}
			return this.platformIDList;
		}

		@Override
		public List<String> getColumnIDList() throws IOException {
			if (this.columnIDList == null) {
				this.columnIDList = Collections.unmodifiableList(this.readIDFile("columnID.txt"));
			}
			return this.columnIDList;
		}

		@Override
		public List<String> getSampleIDList() throws IOException {
			if (this.sampleIDList == null) {
				this.sampleIDList = Collections.unmodifiableList(this.readIDFile("sampleID.txt"));
			}
			return this.sampleIDList;
		}

		@Override
		public List<String> getSeriesIDList() throws IOException {
			if (this.seriesIDList == null) {
				this.seriesIDList = Collections.unmodifiableList(this.readIDFile("seriesID.txt"));
			}
			return this.seriesIDList;
		}

		@Override
		public List<String> getDatasetIDList() throws IOException {
			if (this.datasetIDList == null) {
				this.datasetIDList = Collections.unmodifiableList(this.readIDFile("datasetID.txt"));
			}
			return this.datasetIDList;
		}
		
		@Override
		public List<String> getSampleGroupIDList() throws IOException {
			if (this.sampleGroupIDList == null) {
				this.sampleGroupIDList = Collections.unmodifiableList(this.readIDFile("sampleGroupID.txt"));
			}
			return this.sampleGroupIDList;
		}
		
		@Override
		public List<String> getTreeIDList() throws IOException {
			if (this.treeIDList == null) {
				this.treeIDList = Collections.unmodifiableList(this.readIDFile("treeID.txt"));
			}
			return this.treeIDList;
		}
		
		@Override
		public List<String> getProfileIDList() throws IOException {
			if (this.profileIDList == null) {
				this.profileIDList = Collections.unmodifiableList(this.readIDFile("profileID.txt"));
			}
			return this.profileIDList;
		}
		
		@Override
		public List<String> getMeasurementListIDList() throws IOException {
			if (this.measurementListIDList == null) {
				this.measurementListIDList = Collections.unmodifiableList(this.readIDFile("measurementListID.txt"));
			}
			return this.measurementListIDList;
		}

		/**
		 * Returns null when temporary/soa.properties does not exist or cannot be loaded; load
		 * failures are logged, not thrown.
		 */
		private Configuration getConfiguration() {
			Configuration config = null;
			File propertyFile = new File(IOUtils.FOLDER_TEMPORARY, "soa.properties");
			if (propertyFile.exists()) {
				try {
					config = new PropertiesConfiguration(propertyFile.toURI().toURL());
				} catch (ConfigurationException e) {
					LOGGER.log(Level.WARNING, "Failed to create a PropertiesConfiguration.", e);
				} catch (MalformedURLException e) {
					LOGGER.log(Level.WARNING, "Failed to create a PropertiesConfiguration.", e);
				}
			}
			return config;
		}
	}

	/**
	 * Thrown by doImport when the archive has no organism name; error() logs it without a dialog.
	 */
	private static class NoNameException extends Exception {
		public NoNameException() {
			super();
		}
	}
}
