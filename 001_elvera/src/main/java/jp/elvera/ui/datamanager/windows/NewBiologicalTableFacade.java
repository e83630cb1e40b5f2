/*
 * Imports a biological annotation table from a text file into the database and keeps a zipped copy
 * of the file. saveBiologicalData first writes the table's metadata and column definitions and
 * creates its annotation table. It then reads the data rows, in 100000-row chunks for large files,
 * and normalizes start and end through checkStartEnd. For GFF input it also merges each group into
 * one BED-style record through convertToBED before importing. saveBiologicalFile copies the source
 * into a temporary folder and zips it into the table's folder, while the remaining public methods
 * read previews, headers, chromosomes and GFF groups, each opening and closing its own file DAO.
 */
package jp.elvera.ui.datamanager.windows;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.config.PlatformDOM;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditBiologicalColumnDao;
import jp.elvera.dao.NewBiologicalDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.dao.filesystem.IFileNewBiologicalTableDao;
import jp.elvera.dao.filesystem.IFileNewPlatformDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.Block;
import jp.elvera.io.ZipUtils;
import jp.elvera.ui.trashcan.TrashCanEvent;
import jp.elvera.ui.trashcan.TrashCanService;
import jp.elvera.ui.trashcan.TrashObject;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.io.FileUtils;

public class NewBiologicalTableFacade {
	private final static Logger LOGGER = Logger.getLogger(NewBiologicalTableFacade.class.getName());

	/**
	 * Folder prefixes; paths are built by appending the table ID directly to them.
	 */
	private final String TEMP_FOLDER = IOUtils.FOLDER_TEMPORARY;
	private final String BIOLOGICALTABLE_FOLDER = IOUtils.FOLDER_BIOLOGICALTABLE;
	private final ZipUtils util = new ZipUtils();
	/**
	 * Set by getDisplayData and returned by getDisplayEntry, so it reads 0 until a preview has
	 * been loaded.
	 */
	private int displayCount;
	/**
	 * Last value computed by getEntryCount.
	 */
	private int entryCount;

	public NewBiologicalTableFacade() {
		this.getClass().getClassLoader();
		// Creates the base application folders if missing; construction continues whether or not
		// that succeeds.
		folderExistCheck();
	}

	/**
	 * Draws the next ID from the biological-table sequence; the sequence DAO is closed even if the
	 * lookup throws.
	 */
	public String getNewBiologicalTableID() {
		String biologicalTableID = null;
		SequenceDao seq = DaoFactory.createSequenceDao();
		try {
			seq.open();
			biologicalTableID = seq.getNextID(SequenceDao.Sequence.BIOLOGICAL_TABLE);
		} finally {
			seq.close();
		}
		return biologicalTableID;
	}

	/**
	 * Runs the full import for one table, or for one chromosome of it. dataRow is the first data
	 * row and must hold an Integer, since it is both parsed from its string form and cast.
	 * formatType 1 is treated as BED, 0 as GFF and anything else as a plain table.
	 */
	public void saveBiologicalData(String biologicalTableID, String biologicalTableName, int formatType, Object dataRow,
			List<NewBiologicalColumnModel> columnList, String filePath, String organismID, String chromName) {
		//insert biologicaldata table
		Object[] insertData = new Object[4];
		// With a chromosome the stored name gets it as a suffix, e.g. "genes" and "chr1" give
		// "genes_chr1".
		if (!(chromName == null)) {
			insertData[0] = biologicalTableName + "_" + chromName;
		} else {
			insertData[0] = biologicalTableName;
		}
		insertData[1] = formatType;
		insertData[2] = dataRow;
		insertData[3] = organismID;
		NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
		try {
			dao.open();
			dao.insertData(biologicalTableID, insertData);
		} finally {
			dao.close();
		}

		//insert editbiologicalcolumn table
		EditBiologicalColumnDao editColumnDao = DaoFactory.createEditBiologicalColumnDao();
		try {
			editColumnDao.open();
			editColumnDao.insertColumnData(biologicalTableID, columnList);
		} finally {
			editColumnDao.close();
		}
		//generate annotation table
		generateAnnotationTable(biologicalTableID, columnList);

		// Number of rows from dataRow to the end of the file, which picks the chunked or the
		// single-pass path.
		int entryCount = getEntryCount(filePath, Integer.parseInt(dataRow.toString()));
		Object[][] data;
		int cnt = 0;
		int threshold = 100000;
		// GFF records of the group that the last record of a chunk belongs to. They are merged
		// with the rest of their group in the next chunk.
		List<Object[]> heldRecords = new ArrayList<>();
		if (entryCount > threshold) { //if extra large data
			LOGGER.fine("exceed a certain threshold value. // EntryCount: " + entryCount + "| Threshold: " + threshold);
			// Integer division makes the round a no-op, so 250000 entries give 2 + 1 = 3 chunks
			// starting at dataRow, dataRow + 100000 and dataRow + 200000; an exact multiple such
			// as 200000 also gives 3, the last one past the data.
			for (int i = 0; i < (Math.round(entryCount / threshold) + 1); i++) {
				int rowCnt = i * threshold + (Integer) dataRow;
				//read the data in chunks of threshold rows.
				if (!(chromName == null)) {
					data = getBiologicalTableDataByEachChrom(filePath, rowCnt, rowCnt + threshold,
							columnList, chromName);
				} else {
					data = getBiologicalTableData(filePath, rowCnt, rowCnt + threshold);
				}
				// A null read ends the import early, leaving the chunks before it already
				// imported.
				if (data == null) {
					return;
				} else {
					Integer type = (Integer) formatType;
					if (type.equals(1)) {
						data = checkStartEnd(columnList, data, true);
					} else if (type.equals(0)) {
						// Records held from the previous chunk are placed ahead of this chunk's
						// normalized records, so a group split across chunks is merged in one
						// pass.
						Collections.addAll(heldRecords, checkStartEnd(columnList, data, false));
						data = heldRecords.toArray(new Object[heldRecords.size()][]);
						heldRecords.clear();
						// The group of the last record may go on in the next chunk, so its records
						// wait for it. The last chunk holds nothing back.
						Object lastGroup = data.length > 0 ? data[data.length - 1][8] : null;
						if (lastGroup != null && !lastGroup.toString().isEmpty() && i < Math.round(entryCount / threshold)) {
							List<Object[]> chunkRecords = new ArrayList<>();
							for (Object[] record : data) {
								(lastGroup.equals(record[8]) ? heldRecords : chunkRecords).add(record);
							}
							data = chunkRecords.toArray(new Object[chunkRecords.size()][]);
						}
						// dataRow 1 makes convertToBED group from index 0, as the chunk holds no
						// header rows.
						data = convertToBED(data, 1);
					} else {
						data = checkStartEnd(columnList, data, false);
					}

					//add biologicaldata to database.
					try {
						dao.openAndAttach(biologicalTableID);
						// cnt is the number of records already imported, used as the insert offset
						// for this chunk.
						dao.importAnnotationData(biologicalTableID, columnList.size(), data, cnt);
					} finally {
						dao.closeAndDetach(biologicalTableID);
					}
					// Counts output records, which for GFF can be fewer than the rows read because
					// groups merge.
					cnt += data.length;
					data = null;
					// Drops the chunk and hints the collector before the next 100000 rows are
					// read.
					System.gc();
				}
			}
		} else { //if not extra large data
			//taken biological data.
			if (!(chromName == null)) {
				// Reads all entryCount rows from dataRow in one go.
				data = getBiologicalTableDataByEachChrom(filePath, (Integer) dataRow,
						entryCount + (Integer) dataRow, columnList, chromName);
			} else {
				data = getBiologicalTableData(filePath, (Integer) dataRow, entryCount + (Integer) dataRow);
			}

			LOGGER.fine("within a certain threshold value.");

			Integer type = (Integer) formatType;
			if (type.equals(1)) {
				data = checkStartEnd(columnList, data, true);
			} else if (type.equals(0)) {
				data = checkStartEnd(columnList, data, false);
				data = convertToBED(data, 1);
			} else {
				data = checkStartEnd(columnList, data, false);
			}

			//add biologicaldata to database.
			try {
				dao.openAndAttach(biologicalTableID);
				// Offset 0, since all records go in one call.
				dao.importAnnotationData(biologicalTableID, columnList.size(), data, 0);
			} finally {
				dao.closeAndDetach(biologicalTableID);
			}
			data = null;
			System.gc();
		}
	}

	/**
	 * Marks the table removed through the trash-can DAO, then tells trash-can listeners with a
	 * TrashObject carrying just this ID.
	 */
	public void removeBiologicalTable(String biologicalTableID) {
		TrashCanDao dao = DaoFactory.createTrashCanDao();
		try {
			dao.open();
			dao.removeBiologicalTable(biologicalTableID);
		} finally {
			dao.close();
		}

		//notify trash can listeners of the removal
		TrashObject object = new TrashObject(TrashObject.Type.BiologicalTable, new String[] { biologicalTableID }, null);
		TrashCanService.getInstance().notifyRemove(new TrashCanEvent(object));
		LOGGER.finer("informed removed");
	}

	/**
	 * Returns copies of the records, trimmed or padded with null to the column list, with only
	 * columns that have an ID filled. CHROM_START and CHROM_END become decimal strings, "-1" when
	 * null, blank or not a number; convertToBED relies on them being strings.
	 */
	private Object[][] checkStartEnd(List<NewBiologicalColumnModel> columnList, Object[][] data, boolean isBED) {
		List<Object[]> convertedData = new ArrayList<>();
		for (Object[] oldRecord : data) {
			Object[] record = new Object[columnList.size()];
			Integer start = -1;
			Integer end = -1;
			int startIndex = -1;
			int endIndex = -1;
			for (int j = 0; j < columnList.size(); j++) {
				NewBiologicalColumnModel model = columnList.get(j);
				if (model.getID() == null) {
					continue;
				}
				if (j < oldRecord.length) {
					record[j] = oldRecord[j];
				} else {
					record[j] = null;
				}
				// A null value leaves start at -1, so it is written as "-1" too.
				if (model.getID().equals("CHROM_START")) {
					if (record[j] != null) {
						if (record[j].toString().length() > 0) {
							try {
								start = Integer.valueOf(record[j].toString());
							} catch (NumberFormatException e) {
								start = -1;
							}
						} else {
							start = -1;
						}
					}
					record[j] = start.toString();
					startIndex = j;
				}
				if (model.getID().equals("CHROM_END")) {
					if (record[j] != null) {
						if (record[j].toString().length() > 0) {
							try {
								end = Integer.valueOf(record[j].toString());
							} catch (NumberFormatException e) {
								end = -1;
							}
						} else {
							end = -1;
						}
					}
					record[j] = end.toString();
					endIndex = j;
				}
			}
			// A missing coordinate takes the other one, e.g. start "" and end "200" give both
			// "200"; if both are missing, both stay "-1". Both columns must be in columnList, as
			// the indexes start at -1.
			if (start == -1) {
				record[startIndex] = record[endIndex];
			} else if (end == -1) {
				record[endIndex] = record[startIndex];
			}
			convertedData.add(record);
		}
		return convertedData.toArray(new Object[convertedData.size()][]);
	}

	/**
	 * Groups the records by their group column and merges each group into a
	 * single BED record with block count, block sizes and block starts.
	 * Records without a group are passed through unchanged.
	 * @param data records to convert
	 * @param dataRow 1-based row at which the data starts
	 * @return converted records
	 */
	public Object[][] convertToBED(Object[][] data, int dataRow) {
		// Fixed BED column positions: chromStart, chromEnd, blockCount, blockSizes and
		// blockStarts.
		final int CHROM_START_INDEX = 3;
		final int CHROM_END_INDEX = 4;
		final int BLOCK_COUNT_INDEX = 9;
		final int BLOCK_SIZES_INDEX = 10;
		final int BLOCK_STARTS_INDEX = 11;

		List<Object[]> convertedData = new ArrayList<>();

		// Turns the 1-based row into the array index where grouping begins.
		dataRow = dataRow - 1;
		MultiValueMap<String, Object[]> dataMultiMap = getDataMultiMap(data, dataRow);
		// Orders blocks by numeric start; a start that does not parse makes the pair compare
		// equal.
		Comparator<Object[]> chromStartComparator = (Object[] o1, Object[] o2) -> {
			int start1, start2;
			try {
				start1 = Integer.parseInt((String) o1[CHROM_START_INDEX]);
				start2 = Integer.parseInt((String) o2[CHROM_START_INDEX]);

				if (start1 == start2) return 0;
			} catch (Exception ex) {
				return 0;
			}

			return start1 - start2;
		};

		// Output follows the map's key order, not the input order, and each named group yields one
		// record.
		for (String groupName : dataMultiMap.keySet()) {
			List<Object> recList = new ArrayList<>();

			if (groupName.isEmpty()) {
				// ungrouped records are kept as they are
				List<Object[]> recordList = new ArrayList(dataMultiMap.getCollection(groupName));
				for (Object record : recordList) {
					convertedData.add((Object[]) record);
				}

				continue;
			}

			try {
				@SuppressWarnings("unchecked")
				List<Object[]> recordList = new ArrayList(dataMultiMap.getCollection(groupName));
				if (recordList.size() > 1) {
					// Sorting makes the first record the leftmost block, whose start becomes the
					// group's chromStart.
					Collections.sort(recordList, chromStartComparator);

					StringBuilder sbStarts = new StringBuilder();
					StringBuilder sbSizes = new StringBuilder();

					int blockCount = recordList.size();

					Object[] firstRecord = recordList.get(0);

					// ChromStart
					int chromStart;
					try {
						chromStart = Integer.parseInt((String) firstRecord[CHROM_START_INDEX]);
					} catch (NumberFormatException e) {
						chromStart = -1;
					}
					// A missing start is corrected to the end, as it is for each record below.
					if (chromStart == -1) {
						try {
							chromStart = Integer.parseInt((String) firstRecord[CHROM_END_INDEX]);
						} catch (NumberFormatException e) {
							chromStart = -1;
						}
					}

					// firstRecord convert to BED
					Collections.addAll(recList, firstRecord);

					// ChromEnd
					int chromEnd = 0;
					// Each block's size is end - start and its offset is start - chromStart;
					// chromEnd is the largest end. Blocks 100-150, 200-260 and 300-320 give
					// chromStart 100, chromEnd 320, sizes "50,60,20," and starts "0,100,200,".
					for (Object o : recordList) {
						Object[] record = (Object[]) o;

						int start;
						try {
							start = Integer.parseInt((String) record[CHROM_START_INDEX]);
						} catch (NumberFormatException e) {
							start = -1;
						}

						int end;
						try {
							end = Integer.parseInt((String) record[CHROM_END_INDEX]);
						} catch (NumberFormatException e) {
							end = -1;
						}

						if (start == -1) {
							start = end;
						} else if (end == -1) {
							end = start;
						}

						sbSizes.append(end - start).append(",");
						sbStarts.append(start - chromStart).append(",");
						chromEnd = Math.max(end, chromEnd);
					}

					// The merged record keeps the other fields of the first record.
					recList.set(CHROM_START_INDEX, String.valueOf(chromStart));
					recList.set(CHROM_END_INDEX, String.valueOf(chromEnd));
					// Records that already reach the block columns have them overwritten; shorter
					// ones get the three values appended after their last field.
					if (recList.size() > BLOCK_STARTS_INDEX) {
						recList.set(BLOCK_COUNT_INDEX, String.valueOf(blockCount));
						recList.set(BLOCK_SIZES_INDEX, sbSizes.toString());
						recList.set(BLOCK_STARTS_INDEX, sbStarts.toString());
					} else {
						recList.add(String.valueOf(blockCount));
						recList.add(sbSizes.toString());
						recList.add(sbStarts.toString());
					}

					convertedData.add(recList.toArray(new Object[recList.size()]));
				} else {
					Object[] record = recordList.get(0);
					Collections.addAll(recList, record);

					int start;
					try {
						start = Integer.parseInt((String) record[CHROM_START_INDEX]);
					} catch (NumberFormatException e) {
						start = -1;
					}

					int end;
					try {
						end = Integer.parseInt((String) record[CHROM_END_INDEX]);
					} catch (NumberFormatException e) {
						end = -1;
					}

					if (start == -1) {
						start = end;
					} else if (end == -1) {
						end = start;
					}

					// Stored here as Integer, whereas the multi-block branch stores strings. A
					// single block 500-800 gives blockCount "1", size "300" and start "0,".
					recList.set(CHROM_START_INDEX, start);
					recList.set(CHROM_END_INDEX, end);
					Integer size = end - start;

					if (recList.size() > BLOCK_STARTS_INDEX) {
						recList.set(BLOCK_COUNT_INDEX, "1");
						recList.set(BLOCK_SIZES_INDEX, size.toString());
						recList.set(BLOCK_STARTS_INDEX, "0,");
					} else {
						recList.add("1");
						recList.add(size.toString());
						recList.add("0,");
					}

					convertedData.add(recList.toArray(new Object[recList.size()]));
				}
			} catch (NumberFormatException e) {
				LOGGER.log(Level.WARNING, "convert BED error...", e);
				// Number parse errors are rethrown as they are; any other failure is wrapped in a
				// RuntimeException, so one bad group stops the whole conversion.
				throw e;
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, "convert BED error...", ex);
				throw new RuntimeException(ex);
			}
		}

		return convertedData.toArray(new Object[convertedData.size()][]);
	}

	/**
	 * Groups records from index dataRow onward by column 8. Records with fewer than nine fields or
	 * a null group go under the empty key, which convertToBED passes through unmerged, as it does
	 * records whose group name is empty.
	 */
	private MultiValueMap<String, Object[]> getDataMultiMap(Object[][] data, int dataRow) {
		final MultiValueMap<String, Object[]> map = new MultiValueMap<>();
		final int GROUP_INDEX = 8;

		for (int i = dataRow, n = data.length; i < n; i++) {
			final Object[] record = data[i];
			if (record.length > GROUP_INDEX && record[GROUP_INDEX] != null) {
				map.put(record[GROUP_INDEX].toString(), record);
			} else {
				map.put("", record);
			}
		}
		return map;
	}

	/**
	 * Creates the table's folder and any missing parents; failure is not reported.
	 */
	public void createBiologicalDirectory(String biologicalTableID) {
		String biologicalDirectory = BIOLOGICALTABLE_FOLDER + biologicalTableID;
		File file = new File(biologicalDirectory);
		file.mkdirs();
	}

	/**
	 * Copies the source into TEMP_FOLDER + ID, zips every file in that folder into ID.zip inside
	 * the table's folder, then empties the temporary folder. Copy or zip failures are logged and
	 * rethrown as RuntimeException.
	 */
	public void saveBiologicalFile(String biologicalTableID, String filePath) {
		IFileNewPlatformDao fileDao = DaoFactory.getFileNewPlatformDao();

		//temp directory create, file copy to temp directory
		File in = new File(filePath);
		String tempPath = TEMP_FOLDER + biologicalTableID;
		File tempDir = new File(tempPath);
		// mkdir creates only this last level, so TEMP_FOLDER must already exist, as the
		// constructor ensures.
		tempDir.mkdir();
		File out = new File(tempDir.getAbsolutePath() + "//" + in.getName());

		try {
			fileDao.copyFile(in, out);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "error.", e);
			throw new RuntimeException(e);
		}

		in = null;
		out = null;

		String savePath = BIOLOGICALTABLE_FOLDER + biologicalTableID;
		File dir = new File(savePath);
		// Any file already in the temporary folder is zipped along with the copied one.
		File[] files = tempDir.listFiles(); //temp directory, list all file
		String[] target = new String[files.length];
		for (int i = 0, n = files.length; i < n; i++) {
			target[i] = files[i].getAbsolutePath();
		}

		dir.mkdir();
		//File compression & delete folder
		try {
			util.createZip(savePath + "//" + biologicalTableID + ".zip", target);
			// Only the contents are deleted; the ID folder itself stays in TEMP_FOLDER.
			FileUtils.cleanDirectory(tempDir);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "error.", e);
			throw new RuntimeException(e);
		}

		dir = null;
		tempDir = null;
		System.gc();
	}

	/**
	 * Is biological table name exists or not.
	 * @param biologicalTableName name to look up
	 * @param organismID organism the table belongs to
	 * @return true if the name is already used
	 */
	public boolean isBiologicalTableNameExists(String biologicalTableName, String organismID) {
		boolean result;
		NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
		try {
			dao.open();
			result = dao.biologicalTableNameExists(biologicalTableName, organismID);
		} finally {
			dao.close();
		}
		return result;
	}

	/**
	 * Reads rows startRow to endRow restricted to chromName, located through the CHROM column
	 * index from getChromColIndex.
	 */
	private Object[][] getBiologicalTableDataByEachChrom(String filePath, int startRow, int endRow,
			List<NewBiologicalColumnModel> columnList, String chromName) {
		Object[][] data = null;
		int chromColIndex = getChromColIndex(columnList);

		IFileNewBiologicalTableDao fileDao = DaoFactory.getFileNewBiologicalTableDao();
		try {
			fileDao.setData(filePath);
			fileDao.open();
			data = fileDao.getDataByEachChrom(startRow, endRow, chromColIndex, chromName);
		} finally {
			fileDao.close();
		}
		return data;
	}

	public Object[] getHeader(String filePath, int headerRow) {
		Object[] header = null;
		IFileNewBiologicalTableDao fileDao = DaoFactory.getFileNewBiologicalTableDao();
		try {
			fileDao.setData(filePath);
			fileDao.open();
			header = fileDao.getHeader(headerRow);
		} finally {
			fileDao.close();
		}
		return header;
	}

	private Object[][] getBiologicalTableData(String filePath, int startRow, int endRow) {
		Object[][] data = null;
		IFileNewBiologicalTableDao fileDao = DaoFactory.getFileNewBiologicalTableDao();
		fileDao.setData(filePath);
		try {
			fileDao.open();
			data = fileDao.getData(startRow, endRow);
		} finally {
			fileDao.close();
		}
		return data;
	}

	/**
	 * Loads preview rows and stores their count for getDisplayEntry.
	 */
	public Object[][] getDisplayData(String filePath) {
		Object[][] data = null;
		IFileNewBiologicalTableDao fileDao = DaoFactory.getFileNewBiologicalTableDao();
		try {
			fileDao.setData(filePath);
			fileDao.open();
			data = fileDao.getDisplayData();
			this.displayCount = fileDao.getDisplayEntry();
		} finally {
			fileDao.close();
		}
		return data;
	}

	/**
	 * Returns the index of the last column whose ID is CHROM, or 0 when there is none, so the
	 * first column is used then.
	 */
	public int getChromColIndex(List<NewBiologicalColumnModel> columnList) {
		int chromCol = 0;
		for (int i = 0; i < columnList.size(); i++) {
			NewBiologicalColumnModel model = columnList.get(i);
			if (model.getID() == null) {
				continue;
			}
			if (model.getID().equals("CHROM")) {
				chromCol = i;
			}
		}
		return chromCol;
	}

	public List<String> getChromosomeList(String filePath, int dataRow, List<NewBiologicalColumnModel> columnList) {
		int chromCol = getChromColIndex(columnList);
		List<String> list = null;

		IFileNewBiologicalTableDao fileDao = DaoFactory.getFileNewBiologicalTableDao();
		try {
			fileDao.setData(filePath);
			fileDao.open();
			list = fileDao.getChromosomes(dataRow, chromCol);
		} finally {
			fileDao.close();
		}
		return list;
	}

	public List<String> getGFFGroupList(String filePath, int dataRow) {
		List<String> list = null;
		IFileNewBiologicalTableDao fileDao = DaoFactory.getFileNewBiologicalTableDao();
		try {
			fileDao.setData(filePath);
			fileDao.open();
			list = fileDao.getGFFGroupList(dataRow);
		} finally {
			fileDao.close();
		}
		return list;
	}

	public List<Block> getGFFBlocksByGroup(String filePath, int dataRow, String groupName) {
		List<Block> list = null;
		IFileNewBiologicalTableDao fileDao = DaoFactory.getFileNewBiologicalTableDao();
		try {
			fileDao.setData(filePath);
			fileDao.open();
			list = fileDao.getGFFBlocksByGroup(dataRow, groupName);
		} finally {
			fileDao.close();
		}
		return list;
	}

	public MultiMap getGFFBlockMapByGroup(String filePath, int dataRow, String groupName) {
		MultiMap map = null;
		IFileNewBiologicalTableDao fileDao = DaoFactory.getFileNewBiologicalTableDao();
		try {
			fileDao.setData(filePath);
			fileDao.open();
			map = fileDao.getGFFBlockMapByGroup(dataRow, groupName);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			fileDao.close();
		}
		return map;
	}

	public int getDisplayEntry() {
		return this.displayCount;
	}

	/**
	 * Subtracts the rows before dataRow, e.g. 1000 entries and dataRow 3 give 998, and keeps the
	 * value in entryCount.
	 */
	public int getEntryCount(String filePath, int dataRow) {
		IFileNewBiologicalTableDao fileDao = DaoFactory.getFileNewBiologicalTableDao();
		try {
			fileDao.setData(filePath);
			fileDao.open();
			this.entryCount = fileDao.getEntryCount() - dataRow + 1;
		} finally {
			fileDao.close();
		}
		return this.entryCount;
	}

	/**
	 * Creates the parent folder, then the download, temporary, sample and series folders, one
	 * level each, so the parent must come first. Returns false at the first mkdir that fails,
	 * leaving the later folders uncreated.
	 */
	private boolean folderExistCheck() {
		boolean result = true;
		String dirPath;
		File dir;

		dirPath = IOUtils.FOLDER_PARENT;
		dir = new File(dirPath);
		if (!dir.exists()) {
			result = dir.mkdir();
			if (!result) return result;
		}

		dirPath = IOUtils.FOLDER_DOWNLOAD;
		dir = new File(dirPath);
		if (!dir.exists()) {
			result = dir.mkdir();
			if (!result) return result;
		}

		dirPath = IOUtils.FOLDER_TEMPORARY;
		dir = new File(dirPath);
		if (!dir.exists()) {
			result = dir.mkdir();
			if (!result) return result;
		}

		dirPath = IOUtils.FOLDER_SAMPLE;
		dir = new File(dirPath);
		if (!dir.exists()) {
			result = dir.mkdir();
			if (!result) return result;
		}

		dirPath = IOUtils.FOLDER_SERIES;
		dir = new File(dirPath);
		if (!dir.exists()) {
			result = dir.mkdir();
			if (!result) return result;
		}

		return result;
	}

	/**
	 * Reads the platform column definition from an XML file.
	 * @param fileName XML file to read
	 * @return platform columns
	 */
	public Map<Integer, Object> getPlatformColumnFromXML(String fileName) {
		PlatformDOM dom = new PlatformDOM();
		dom.setReadXML(fileName);
		return dom.getPlatformColumn();
	}

	/**
	 * Called from saveBiologicalData with the table ID as the name, opening the DAO for that table
	 * only.
	 */
	public void generateAnnotationTable(String biologicalTableName, List<NewBiologicalColumnModel> columnList) {
		NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
		try {
			dao.open(biologicalTableName);
			dao.generateAnnotationTable(biologicalTableName, columnList);
		} finally {
			dao.close(biologicalTableName);
		}
	}
}
