/*
 * Drives the registration of a new platform. It reserves a platform ID, and copies and zips the
 * source file into a per-platform folder. It also reads and merges the platform table from that
 * file. It then writes the column definitions, an annotation table with its data, the default
 * sample columns and the platform record through DAOs. Each DAO is opened just before its call and
 * closed in a finally block, so no connection stays open past one step.
 */
package jp.elvera.ui.datamanager.windows;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.config.PlatformDOM;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.dao.EditSampleColumnDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.PLAnnotationColumnDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dao.filesystem.IFileNewPlatformDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.io.ZipUtils;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.io.FileUtils;

public class NewPlatformFacade {

	private static final Logger LOGGER = Logger.getLogger(NewPlatformFacade.class.getName());

	/**
	 * Both folder roots are joined to a platform ID by plain string concatenation, as in
	 * TEMP_FOLDER + "PL5"; no separator is added here.
	 */
	private final String TEMP_FOLDER = IOUtils.FOLDER_TEMPORARY;
	private final String PLATFORM_FOLDER = IOUtils.FOLDER_PLATFORM;

	/**
	 * One zip helper serves every savePlatformFile call on this facade.
	 */
	private final ZipUtils util = new ZipUtils();

	/**
	 * コンストラクタです。
	 */
	public NewPlatformFacade() {
		this.getClass().getClassLoader();
		// The folders are checked here so that the temporary folder exists before savePlatformFile
		// makes a subfolder in it with a single-level mkdir.
		folderExistCheck();
	}

	/**
	 * Each call takes one value from the PLATFORM sequence, so call it once per new platform and
	 * pass the result to the save methods.
	 */
	public String getNewPlatformID() {
		String platformID = null;
		SequenceDao seq = DaoFactory.createSequenceDao();
		try {
			seq.open();
			platformID = seq.getNextID(SequenceDao.Sequence.PLATFORM);
		} finally {
			seq.close();
		}
		return platformID;
	}

	/**
	 * The steps run in a fixed order: column definitions, then the annotation table built from
	 * them, then the row import. The import count goes into the platform record, which is written
	 * last. headerRow and measurementIDColumn are cast to Integer for the import, so any other
	 * type throws ClassCastException before the platform record is written.
	 */
	public void savePlatformData(String platformID, String platformName,
			Object headerRow, Object measurementIDColumn,
			int measurementIDs, String filePath, java.util.List<NewPlatformColumnModel> columnList, Object[][] data, String organismID) {

		EditPlatformColumnDao dao2 = DaoFactory.createEditPlatformColumnDao();
		try {
			dao2.open();
			dao2.insertColumnData(platformID, columnList);
		} finally {
			dao2.close();
		}

		generateAnnotationTable(platformID, columnList);

		int measurementIDCount = 0;
		PLAnnotationColumnDao dao3 = DaoFactory.createPLAnnotationColumnDao();
		try {
			dao3.open();
			measurementIDCount = dao3.importAnnotationData(platformID, columnList.size(), data,
					(Integer) headerRow, (Integer) measurementIDColumn);
		} finally {
			dao3.close();
		}

		// Seven default sample columns are added per platform. Each row holds the platform ID, a
		// column key, a display label, a position from 1 to 7, and a "1"/"0" flag that is "1" only
		// for FILENAME.
		Object[][] sampleColumn = { { platformID, "FILENAME", "File Name", 1, "1" },
				{ platformID, "IMAGE", "Image", 2, "0" },
				{ platformID, "FILES", "Files", 3, "0" },
				{ platformID, "FORMAT_INFORMATION", "Format Info", 4, "0" },
				{ platformID, "SAMPLE_IMPORT_INFORMATION", "Import Info", 5, "0" },
				{ platformID, "DATE_CREATED", "Created", 6, "0" },
				{ platformID, "DATE_MODIFIED", "Last Modified", 7, "0" }};

		// insert initial data
		EditSampleColumnDao dao4 = DaoFactory.createEditSampleColumnDao();
		try {
			dao4.open();
			for (int i = 0; i < sampleColumn.length; i++) {
				dao4.insertInitialData(sampleColumn[i]);
			}
		} finally {
			dao4.close();
		}

		// Field order of the platform record passed to insertData: name, header row, measurement
		// ID column, imported count, a fixed 0, source file path, organism ID.
		Object[] insertData = new Object[7];
		insertData[0] = platformName;
		insertData[1] = headerRow;
		insertData[2] = measurementIDColumn;
		insertData[3] = measurementIDCount;
		insertData[4] = 0;
		insertData[5] = filePath;
		insertData[6] = organismID;

		NewPlatformDao dao = DaoFactory.createNewPlatformDao();
		try {
			dao.open();
			dao.insertData(platformID, insertData);
		} finally {
			insertData = null;
			dao.close();
		}

		System.gc();
	}

	/**
	 * Makes one folder level, PLATFORM_FOLDER + platformID; an existing folder is left as it is.
	 */
	void createPlatformDirectory(String platformID) {
		String platformDirectory = PLATFORM_FOLDER + platformID;
		File dirt = new File(platformDirectory);
		dirt.mkdir();
	}

	/**
	 * Removes the platform folder and everything in it. A missing folder is skipped, and a failed
	 * delete is only logged as a warning.
	 */
	void clearPlatformDirectory(String platformID) {
		String platformDirectory = PLATFORM_FOLDER + platformID;
		File dir = new File(platformDirectory);
		if (dir.exists()) {
			try {
				FileUtils.forceDelete(dir);
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "Deleting " + dir + " failed.", e);
			}
		}
	}

	
	/**
	 * Copies the source into TEMP_FOLDER + platformID, zips every file in that temporary folder,
	 * then empties the folder. For ID "PL5" and source a.txt, the zip goes to PLATFORM_FOLDER +
	 * "PL5//PL5.zip" and holds a.txt plus any file already waiting in the temporary folder. A copy
	 * or zip failure is logged and rethrown as RuntimeException; after a zip failure the temporary
	 * folder is not emptied.
	 */
	public void savePlatformFile(String platformID, String filePath) {
		IFileNewPlatformDao fileDao = DaoFactory.getFileNewPlatformDao();
		File in = new File(filePath);
		String tempPath = TEMP_FOLDER + platformID;
		File dirt = new File(tempPath);
		dirt.mkdir();
		File out = new File(dirt.getAbsolutePath() + "//" + in.getName());
		try {
			fileDao.copyFile(in, out);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "error.", e);
			throw new RuntimeException(e);
		}
		
		in = null;
		out = null;
		
		String savePath = PLATFORM_FOLDER + platformID ;
		File dir = new File(savePath);
		File[] files = dirt.listFiles();
		String[] target = new String[files.length];
		for (int i = 0,n= files.length; i < n; i++) {
			target[i] = files[i].getAbsolutePath();
		}

		dir.mkdir();
		try {
			util.createZip(savePath + "//"+platformID+".zip" , target);
			FileUtils.cleanDirectory(dirt);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "error.", e);
			throw new RuntimeException(e);
		}
		dir = null;
		dirt = null;
		System.gc();
	}

	
	/**
	 * Opens its own DAO for this one query and closes it even if the query throws.
	 */
	public boolean isPlatformNameExists(String platformName, String organismID) {
		NewPlatformDao dao = DaoFactory.createNewPlatformDao();
		try {
			dao.open();
			return dao.platformNameExists(platformName, organismID);
		} finally {
			dao.close();
		}
	}

	/**
	 * プラットフォーム情報を取得します。
	 * 
	 * @param filePath
	 * @return
	 */
	public Object[][] getPlatformData(String filePath) {
		Object[][] data = null;

		IFileNewPlatformDao fileDao = DaoFactory.getFileNewPlatformDao();
		try {
			fileDao.setData(filePath);
			fileDao.open();
			// The parser is chosen by suffix. A path ending in ".soft" (case-sensitive) uses the
			// SOFT reader, and any other path is parsed in full. An IOException is logged and
			// rethrown as RuntimeException.
			if (filePath.endsWith(".soft")) {
				data = fileDao.getPlatformInSoft();
			} else {
				data = fileDao.selectParseAll();
			}
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "getPlatformData error..", e);
			throw new RuntimeException(e);
		} finally {
			fileDao.close();
		}
		return data;
	}
	
	/**
	 * Only ".soft" files are checked; any other path returns true without asking the DAO.
	 */
	public boolean isAvailableList(String filePath){
		boolean result = true;
		IFileNewPlatformDao fileDao = DaoFactory.getFileNewPlatformDao();
		fileDao.setData(filePath);
		fileDao.open();
		if (filePath.endsWith(".soft")) {
			result = fileDao.isAvailableList();
		}
		fileDao.close();
		return result;
	}

	/**
	 * Merges the rows that share a measurement ID into one record per ID. The result's first row
	 * is the header read at index dataRow - 1. measurementIDColumn is 1-based, so a value of 2
	 * targets array index 1. The file is opened twice: once for the header and once for the
	 * grouped data.
	 */
	public Object[][] getCombinedPlatformData(String filePath, int dataRow,
			int measurementIDColumn, String separator, boolean isIgnore) {

		IFileNewPlatformDao fileDao = DaoFactory.getFileNewPlatformDao();
		fileDao.setData(filePath);
		
		Object[] header = null;
		
		List<Object[]> convertedData = new ArrayList<Object[]>();
		try {
			fileDao.open();
			header = fileDao.getHeader(dataRow - 1);
		}finally {
			fileDao.close();
		}

		convertedData.add(header);
		MultiMap map = null;
		try {
			fileDao.open();
			map = fileDao.getCombinedData(dataRow, measurementIDColumn);
		}finally {
			fileDao.close();
		}
		// Each entry maps one measurement ID to all the rows that carry it. The raw types are cast
		// here, so the values must be collections of Object[].
		Iterator iter = map.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String measurementID = (String) entry.getKey();

			Object[][] data = ((Collection<Object[]>) entry.getValue())
			.toArray(new Object[convertedData.size()][]);

			// The record is as wide as the longest row in the group, so shorter rows add nothing
			// to the trailing columns.
			int max = 0;
			int l = data.length;
			for (int i = 0; i < l; i++) {
				if (data[i] != null) {
					max = Math.max(data[i].length, max);
				}
			}
			Object[] record = new Object[max];
			for (int col = 0; col < max; col++) {
				if (col == (measurementIDColumn - 1)) {
					record[col] = measurementID;
				}else {
					StringBuilder sb = new StringBuilder();
					boolean multi = false;
					// Non-empty values are joined in row order: rows "a", "", "b" with separator
					// ";" give "a;b". With isIgnore set, the loop stops at the second value and
					// the cell is blanked below, so any column with two or more non-empty values
					// ends up "".
					for (int row = 0; row < data.length; row++) {
						try {
							if (data[row] != null && col < data[row].length
									&& data[row][col] != null
									&& data[row][col].toString().length() > 0) {
								if (sb.toString().length() > 0) {
									sb.append(separator).append(data[row][col]);
									multi = true;

									if (isIgnore) {
										break;
									}
								} else {
									sb.append(data[row][col]);
								}
							}
						} catch (ArrayIndexOutOfBoundsException e) {
						}
					}

					if (isIgnore && multi) {
						sb = new StringBuilder();
					}
					record[col] = sb.toString();
				}
			}
			convertedData.add(record);
		}

		// Holds the header at index 0, then one record per measurement ID in the map's iteration
		// order.
		return convertedData.toArray(new Object[convertedData.size()][]);
	}

	/**
	 * Creates each missing working folder with a single-level mkdir, starting with the parent
	 * folder. The platform folder is not created here.
	 */
	private void folderExistCheck() {
		String dirPath = null;
		File dir = null;
		
		dirPath = IOUtils.FOLDER_PARENT;
		dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		dirPath = IOUtils.FOLDER_DOWNLOAD;
		dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
	
		dirPath = IOUtils.FOLDER_TEMPORARY;
		dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		dirPath = IOUtils.FOLDER_SAMPLE;
		dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		dirPath = IOUtils.FOLDER_SERIES;
		dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	/**
	 * 初期のカラム名の取得のためのメソッドです。
	 * @param fileName
	 * @return
	 */
	public Map<Integer, Object> getPlatformColumnfromXML(String fileName) {
		// Reads the given XML file through PlatformDOM and returns its column map keyed by
		// Integer.
		PlatformDOM dom = new PlatformDOM();
		dom.setReadXML(fileName);
		return dom.getPlatformColumn();
	}

	/**
	 * Builds the platform's annotation table from the column list. savePlatformData calls it after
	 * storing the column definitions and before importing the data.
	 */
	private void generateAnnotationTable(String platformTableName, List<NewPlatformColumnModel> columnList){
		NewPlatformDao dao = DaoFactory.createNewPlatformDao();
		try {
			dao.open();
			dao.generateAnnotationTable(platformTableName, columnList);
		}finally{
			dao.close();
		}
	}
}
