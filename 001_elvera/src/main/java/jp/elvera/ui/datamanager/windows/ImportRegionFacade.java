/*
 * Imports tabular biological data files as regions. A file DAO reads headers, rows, chromosome
 * lists and counts. Rows can be regrouped into BED-style rows, then turned into region entries and
 * stored through a region DAO. The source file is also kept as a ZIP under the region folder. Each
 * read method gets a fresh DAO, calls setData with the path, then open, and closes the DAO in
 * finally. The constructor creates the working folders first, since later copies and saves write
 * into them. getDisplayData and getEntryCount also store their counts in fields, and
 * getDisplayEntry returns the count from the latest getDisplayData call.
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
import jp.elvera.dao.RegionDao;
import jp.elvera.dao.filesystem.IFileNewBiologicalTableDao;
import jp.elvera.dao.filesystem.IFileNewPlatformDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.io.ZipUtils;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.io.FileUtils;

public class ImportRegionFacade {

    private final static Logger LOGGER = Logger.getLogger(ImportRegionFacade.class
            .getName());

    /** 一時フォルダ */
    private final String TEMP_FOLDER = IOUtils.FOLDER_TEMPORARY;

    /** Regionフォルダ */
    private final String REGION_FOLDER = IOUtils.FOLDER_REGION;

    /**
     * Shared ZIP helper that saveRegionFile uses to pack the temporary copy into the region
     * folder.
     */
    private final ZipUtils util = new ZipUtils();

    /**
     * Entry count reported by the DAO during the latest getDisplayData call. It is 0 until that
     * method has run.
     */
    private int displayCount;

    /**
     * Creates the data folders up front, before any save or copy writes into them.
     */
    public ImportRegionFacade() {
        ClassLoader classLoader = getClass().getClassLoader();

        folderExistCheck();

    }

    /**
     * Turns table rows into one RegionImpl and saves it for the organism. Column j of columnList
     * describes cell j of every record. Its ID (CHROM, CHROM_START, CHROM_END, NAME, SCORE,
     * STRAND, BLOCK_COUNT) decides which entry field the cell fills. Columns with any other ID are
     * ignored.
     */
    public void saveRegionData(String organismID, String regionID,
            String regionName, List<RegionColumnModel> columnList, Object[][] data, Object dataRow) {
        RegionImpl region = new RegionImpl();

        List<IBiologicalEntry> entryList = new ArrayList<IBiologicalEntry>();

        String chrom = null;
        int start = 0;
        int end = 0;
        String name = null;
        float score = 0.0f;
        IChrom.Strand strand = null;
        IBiologicalEntry.IBlock[] blockList = null;
        int entryID = 0;

        List<String> idList = new ArrayList<String>();

        for (int i = 0; i < columnList.size(); i++) {
            idList.add(columnList.get(i).getID());
        }

        // The region counts as valued when any column has the ID SCORE, even if a row's score cell
        // is 0.
        region.setValued(idList.contains("SCORE"));

        // dataRow is a 1-based row number given as any object whose text is an integer. For
        // example, 3 starts at data[2] and skips the header rows above it. Text that is not an
        // integer throws NumberFormatException before any row is read.
        for (int i = Integer.valueOf(dataRow.toString()) - 1; i < data.length; i++) {
            Object[] record = data[i];
            entryID++;
            // Values are reset for each row so that a row without a mapped column gets the default
            // (null or 0) instead of the previous row's value. Entry IDs count up from "1" in row
            // order.
            chrom = null;
            start = 0;
            end = 0;
            name = null;
            score = 0.0f;
            strand = null;
            blockList = null;
            // カラムモデル取得
            for (int j = 0; j < columnList.size(); j++) {
                RegionColumnModel model = columnList.get(j);
                // Every ID test runs for every column, so if two columns share an ID the later one
                // wins. Start, end and score throw NumberFormatException on text that is not
                // numeric, and a null cell in a mapped column throws NullPointerException.
                if (model.getID().equals("CHROM"))
                    chrom = record[j].toString();
                if (model.getID().equals("CHROM_START"))
                    start = Integer.valueOf(record[j].toString());
                if (model.getID().equals("CHROM_END"))
                    end = Integer.valueOf(record[j].toString());
                if (model.getID().equals("NAME"))
                    name = record[j].toString();
                if (model.getID().equals("SCORE"))
                    score = Float.valueOf(record[j].toString());
                if (model.getID().equals("STRAND"))
                    strand = IChrom.Strand.forName(record[j].toString());
                // The two cells right after BLOCK_COUNT are read as comma-separated block sizes,
                // then block starts, and each Block gets start and start+size. Example: count 2,
                // sizes "10,20", starts "0,100" give blocks (0,10) and (100,120). A count of 0 or
                // less leaves blockList null. Fewer list items than the count throws
                // ArrayIndexOutOfBoundsException.
                if (model.getID().equals("BLOCK_COUNT")) {
                    try {
                        int count = Integer.valueOf(record[j].toString());
                        if (count > 0) {
                            List<Block> list = new ArrayList<Block>();
                            String[] sizes = record[j + 1].toString().split(",");
                            String[] starts = record[j + 2].toString().split(
                                    ",");
                            for (int k = 0; k < count; k++) {
                                Block block = new Block(Integer
                                        .parseInt(starts[k]),
                                        Integer.parseInt(starts[k])
                                                + Integer.parseInt(sizes[k]));
                                list.add(block);
                            }
                            blockList = list.toArray(new Block[list.size()]);
                        }

                    } catch (NumberFormatException e) {
                        // Logs the raw starts cell, then aborts the whole import. Nothing has been
                        // written yet, because the DAO is opened only after the loop.
                        LOGGER.warning("invalid data: " + record[j + 2]);
                        throw new RuntimeException(e);
                    }
                }
            }
            IBiologicalEntry entry = new BiologicalEntry(
                    String.valueOf(entryID), chrom, start, end, name, score,
                    strand, blockList);

            entryList.add(entry);

        }
        region.setName(regionName);
        region.setEntries(entryList.toArray(new IBiologicalEntry[entryList
                .size()]));

        // Opened only after every row has been parsed, so a bad row stops the import before
        // anything is stored. close runs even if saveRegion throws.
        RegionDao dao = DaoFactory.createRegionDao();
        try {
            dao.open();
            dao.saveRegion(organismID, region);
        } finally {
            dao.close();
        }
    }

    public void saveRegionData(String regionID, String regionName,
            List<RegionColumnModel> columnList, Object[][] data,
            String organismID, Object dataRow) {

        Object[] insertData = new Object[4];
        insertData[0] = regionName;
        insertData[3] = organismID;
        System.gc();

    }

    /**
     * Copies each record to exactly columnList.size() cells. Extra cells are dropped, missing ones
     * become null, and cells under a column with a null ID stay null. It then repairs a missing
     * start or end. A null, empty or non-numeric CHROM_START or CHROM_END counts as -1.
     */
    private Object[][] checkStartEnd(List<RegionColumnModel> columnList,
            Object[][] data, Object dataRow) {

        List<Object[]> convertedData = new ArrayList<Object[]>();

        for (Object[] oldRecord : data) {
            Object[] record = new Object[columnList.size()];
            int start = -1;
            int end = -1;
            int startIndex = -1;
            int endIndex = -1;

            for (int j = 0; j < columnList.size(); j++) {
                RegionColumnModel model = columnList.get(j);
                if (model.getID() != null) {
                    if (j < oldRecord.length) {
                        record[j] = oldRecord[j];
                    } else {
                        record[j] = null;
                    }
                    if (record[j] != null) {
                    }
                    if (model.getID().equals("CHROM_START")) {
                        if (record[j] != null) {
                            if (record[j].toString().length() > 0) {
                                try {
                                    start = Integer
                                            .valueOf(record[j].toString());
                                } catch (NumberFormatException e) {
                                    // 数値ではないので、-1のまま
                                    start = -1;
                                }
                            } else {
                                // 空文字列
                                start = -1;
                            }
                        }
                        startIndex = j;
                    }
                    if (model.getID().equals("CHROM_END")) {
                        if (record[j] != null) {
                            if (record[j].toString().length() > 0) {
                                try {
                                    end = Integer
                                            .valueOf(record[j].toString());
                                } catch (NumberFormatException e) {
                                    // 数値ではないので、-1のまま
                                    end = -1;
                                }
                            } else {
                                // 空文字列
                                end = -1;
                            }
                        }
                        endIndex = j;
                    }
                }
            }
            // startかendのいずれかが-1の場合は、もう一方の値で補正する
            if (start == -1) {
                // Start is checked first. So when both are missing, the start cell gets the end
                // cell's unusable value and the end cell is left as is. Example: start "" and end
                // "500" become "500" and "500".
                record[startIndex] = record[endIndex];
            } else if (end == -1) {
                record[endIndex] = record[startIndex];
            }
            // 更新後の行を追加
            convertedData.add(record);
        }

        // Passing a zero-length Object[][] with the list's size yields a two-dimensional array
        // with one row per converted record.
        return convertedData.toArray(new Object[convertedData.size()][]);
    }

    /**
     * バイオロジカルテーブルの情報をBED形式に変換します。
     * 
     * @param data
     * @param dataRow
     * @return
     */
    public Object[][] convertToBED(Object[][] data, Object dataRow) {

        // TODO 実際に使う場合は、カラム数を動的に変化させる
        final int FEATURE_INDEX = 2;
        // Column positions are fixed: start in column 3, end in 4, block fields in 9–11.
        // getDataMultiMap reads the group key from column 8, and column 2 is overwritten with the
        // group name.
        final int CHROM_START_INDEX = 3;
        final int CHROM_END_INDEX = 4;
        final int BLOCK_COUNT_INDEX = 9;
        final int BLOCK_SIZES_INDEX = 10;
        final int BLOCK_STARTS_INDEX = 11;

        List<Object[]> convertedData = new ArrayList<Object[]>();

        // Converts the 1-based data row to a 0-based array index.
        final int dataRowIndex = Integer.parseInt(dataRow.toString()) - 1;

        // Output follows this map's key iteration, not necessarily file order. Rows without a
        // group (the empty key) are passed through unchanged.
        MultiValueMap<String, Object[]> dataMultiMap = getDataMultiMap(data,
                dataRowIndex);
        // Sorts rows by ascending column-3 start. A cell that is null, not a String or not numeric
        // makes the pair compare as equal, so sorting continues instead of failing.
        Comparator<Object[]> chromStartComparator = (record1, record2) -> {
            int start1;
            int start2;
            try {
                start1 = Integer.parseInt((String) record1[CHROM_START_INDEX]);
                start2 = Integer.parseInt((String) record2[CHROM_START_INDEX]);
                if (start1 == start2) {
                    return 0;
                } else {
                    return start1 - start2;
                }
            } catch (Exception e) {
                return 0;
            }
        };

        for (String groupName : dataMultiMap.keySet()) {
            List<Object> recList = new ArrayList<Object>();
            if (!groupName.isEmpty()) {
                try {
                    List<Object[]> recordList = new ArrayList<Object[]>(
                            dataMultiMap.getCollection(groupName));

                    // A group of two or more rows collapses into one output row whose blocks are
                    // the member rows.
                    if (1 < recordList.size()) { // check record count
                        Collections.sort(recordList, chromStartComparator);

                        StringBuilder sbStarts = new StringBuilder();
                        StringBuilder sbSizes = new StringBuilder();
                        List<Integer> starts = new ArrayList<Integer>();

                        // The block count is the number of rows in the group.
                        int blockCount = recordList.size();

                        Collections.sort(starts);
                        Object[] firstRecord = recordList.get(0);
                        int chromStart;
                        // The merged start is taken from the first row after sorting. If that
                        // row's start is not numeric it falls back to the row's end, then to -1.
                        try {
                            chromStart = Integer
                                    .parseInt((String) firstRecord[CHROM_START_INDEX]);
                        } catch (NumberFormatException e) {
                            // 数値でない場合は終了位置で補正し、それも数値でなければ-1
                            try {
                                chromStart = Integer
                                        .parseInt((String) firstRecord[CHROM_END_INDEX]);
                            } catch (NumberFormatException e2) {
                                chromStart = -1;
                            }
                        }
                        // The merged row starts as a copy of the first row's cells, so columns not
                        // rewritten below keep that row's values.
                        Collections.addAll(recList, firstRecord);
                        int chromEnd = 0;

                        // For each member, a missing start or end is filled from the other side.
                        // The size is end - start and the relative start is start - chromStart.
                        // Example: rows (100,150) and (300,400) give sizes "50,100,", starts
                        // "0,200,", chromEnd 400 and block count 2, each list ending with a comma.
                        for (Object obj : recordList) {
                            Object[] record = (Object[]) obj;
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
                            // chromEnd starts at 0 and keeps the largest member end.
                            chromEnd = Math.max(end, chromEnd);
                        }
                        // Columns 2–4 are overwritten, and start and end become Integer objects
                        // while the other cells keep their original types.
                        recList.set(FEATURE_INDEX, groupName);

                        // BLOCK_START_INDEX、BLOCK_COUNT_INDEXをリストの後ろに追加しなければならない
                        recList.set(CHROM_START_INDEX, chromStart);
                        recList.set(CHROM_END_INDEX, chromEnd);

                        // The block fields are appended after the copied cells. They land at
                        // positions 9–11 only when the first row had exactly 9 cells (positions
                        // 0–8).
                        recList.add(String.valueOf(blockCount));
                        recList.add(sbSizes.toString());
                        recList.add(sbStarts.toString());
                        // List →　配列型に変換
                        convertedData.add(recList.toArray(new Object[recList
                                .size()]));

                    } else {
                        // FIXME リファクタリングしてブロックを設定する関数を切り出す
                        Object[] record = recordList.get(0);

                        // A group with one row gets a single block that covers the whole feature.
                        Collections.addAll(recList, record);
                        recList.set(FEATURE_INDEX, groupName);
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
                        // start\endどちらが-1の場合は補正
                        if (start == -1) {
                            start = end;
                        } else if (end == -1) {
                            end = start;
                        }
                        // Start and end are stored as Integers after a missing side has been
                        // filled from the other.
                        recList.set(CHROM_START_INDEX, start);
                        recList.set(CHROM_END_INDEX, end);
                        Integer size = end - start;
                        // A row with more than 11 cells has positions 9–11 overwritten; a shorter
                        // row gets the three fields appended. Example: start 200 and end 260 give
                        // "1", "60", 0, with the relative start stored as the Integer 0.
                        if (recList.size() > 11) {
                            recList.set(BLOCK_COUNT_INDEX, "1");
                            recList.set(BLOCK_SIZES_INDEX, size.toString());
                            recList.set(BLOCK_STARTS_INDEX, 0);
                        } else {
                            recList.add("1");
                            recList.add(size.toString());
                            recList.add(0);

                        }
                        convertedData.add(recList.toArray(new Object[recList
                                .size()]));
                    }

                } catch (NumberFormatException e) {
                    // A NumberFormatException is logged as a warning and rethrown as is, so the
                    // caller sees the original type.
                    LOGGER.log(Level.WARNING, "convert BED error...", e);
                    throw e;
                } catch (Exception e) {
                    // Any other failure, such as a ClassCastException from a cell that is not a
                    // String, is logged as severe and wrapped in a RuntimeException.
                    LOGGER.log(Level.SEVERE, "convert BED error...", e);
                    throw new RuntimeException(e);
                }

            } else {
                // Ungrouped rows are added as the same array objects, with no start, end or block
                // changes.
                List<Object[]> recordList = new ArrayList<Object[]>(
                        dataMultiMap.getCollection(groupName));
                for (Object object : recordList) {
                    Object[] record = (Object[]) object;
                    convertedData.add(record);
                }
            }
        }

        return convertedData.toArray(new Object[convertedData.size()][]);
    }

    /**
     * バイオロジカルテーブルデータをグルーピングする
     * 
     * @param data
     * @param dataRow
     * @return
     */
    @SuppressWarnings("unchecked")
    private MultiValueMap<String, Object[]> getDataMultiMap(Object[][] data,
            int dataRow) {
        // dataRow here is already 0-based. The key is column 8's text. Rows shorter than 9 cells,
        // or with null in column 8, go under the empty key "".
        MultiValueMap<String, Object[]> map = new MultiValueMap<String, Object[]>();

        final int GROUP_INDEX = 8;
        final int n = data.length;
        for (int i = dataRow; i < n; i++) {
            Object[] record = data[i];

            if (record.length > GROUP_INDEX && record[GROUP_INDEX] != null) {
                map.put(record[GROUP_INDEX].toString(), record);
            } else {
                map.put("", record);
            }
        }
        return map;
    }

    @SuppressWarnings("all")
    public MultiMap getGFFBlockMapByGroup(String filePath, int dataRow,
            String groupName) {
        // The empty map is replaced by the DAO's result when the read succeeds. An IOException is
        // wrapped in a RuntimeException after close has run.
        MultiMap map = new MultiValueMap();
        IFileNewBiologicalTableDao fileDao = DaoFactory
                .getFileNewBiologicalTableDao();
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

    void createRegionDirectory(String regionID) {
        // No separator is inserted between the region folder path and the ID. The mkdir result is
        // ignored, so an existing folder is not an error.
        String regionDirectory = REGION_FOLDER + regionID;
        File dirt = new File(regionDirectory);
        dirt.mkdir();
        File file = new File(regionDirectory);
        try {
            file.createNewFile();
        } catch (IOException e) {
            // A failure from createNewFile is logged and rethrown as a RuntimeException.
            LOGGER.log(Level.WARNING, "error.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * ファイルを一時領域にコピーし、ZIP化し永続領域に保存
     * 
     * @param regionID
     *            region_id
     * @param filePath
     *            ファイルパス
     */
    public void saveRegionFile(String regionID, String filePath) {
        IFileNewPlatformDao fileDao = DaoFactory.getFileNewPlatformDao();
        File in = new File(filePath);
        // Each region gets its own temporary subfolder named after its ID, built by plain string
        // concatenation.
        String tempPath = TEMP_FOLDER + regionID;
        File dirt = new File(tempPath);
        dirt.mkdir();
        File out = new File(dirt.getAbsolutePath() + "//" + in.getName());

        try {
            // Any copy failure is logged and wrapped, and nothing is zipped.
            fileDao.copyFile(in, out);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "error.", e);
            throw new RuntimeException(e);
        }
        in = null;
        out = null;
        String savePath = REGION_FOLDER + regionID;
        File dir = new File(savePath);
        // The listing covers whatever is in the temporary subfolder, so any file already there is
        // zipped along with the new copy.
        File[] files = dirt.listFiles();
        String[] target = new String[files.length];
        for (int i = 0, n = files.length; i < n; i++) {
            target[i] = files[i].getAbsolutePath();
        }
        dir.mkdir();
        try {
            // The archive is written as regionID.zip inside a subfolder named after the region ID
            // in the region folder.
            util.createZip(savePath + "//" + regionID + ".zip", target);

            // Empties the temporary subfolder only after the ZIP has been written. The subfolder
            // itself stays.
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
     * 名前重複チェック
     */
    public boolean isRegionNameExists(String regionName, String organismID) {
        // Compares against the organism's active regions by exact, case-sensitive name. The DAO is
        // closed even if the lookup throws.
        RegionDao dao = DaoFactory.createRegionDao();
        boolean result;
        try {
            dao.open();
            result = dao.findActive(organismID).stream().anyMatch(region -> regionName.equals(region.getRegionName()));
        } finally {
            dao.close();
        }
        return result;
    }

    /**
     * 指定行のヘッダー情報(カラム名のリスト)を取得します。
     * 
     * @param filePath
     * @param headerRow
     * @return
     */
    public Object[] getHeader(String filePath, int headerRow) {
        // headerRow is passed to the DAO unchanged, so its numbering base is whatever getHeader
        // expects.
        Object[] header = null;
        IFileNewBiologicalTableDao fileDao = DaoFactory
                .getFileNewBiologicalTableDao();
        try {
            fileDao.setData(filePath);
            fileDao.open();
            header = fileDao.getHeader(headerRow);
        } finally {
            fileDao.close();
        }
        return header;
    }

    /**
     * 全てのデータを取得します。
     * 
     * @param filePath
     * @return
     */
    public Object[][] getBiologicalTableData(String filePath) {
        // Reads the whole file, header rows included, through a short-lived DAO.
        Object[][] data = null;
        IFileNewBiologicalTableDao fileDao = DaoFactory
                .getFileNewBiologicalTableDao();
        try {
            fileDao.setData(filePath);
            fileDao.open();
            data = fileDao.getAllData();
        } finally {
            fileDao.close();
        }
        return data;
    }

    /**
     * 配列をリターン
     * 
     * @param filePath
     * @param startRow
     * @param endRow
     * @return
     */
    public Object[][] getBiologicalTableData(String filePath, int startRow,
            int endRow) {
        // Returns the rows between startRow and endRow as the DAO defines that range.
        Object[][] data = null;
        IFileNewBiologicalTableDao fileDao = DaoFactory
                .getFileNewBiologicalTableDao();
        try {
            fileDao.setData(filePath);
            fileDao.open();
            data = fileDao.getData(startRow, endRow);
        } finally {
            fileDao.close();
        }
        return data;
    }

    public List<String> getChromosomeList(String filePath, int dataRow,
            List<RegionColumnModel> columnList) {
        // The chromosome column is found by column ID first, so a list without CHROM reads column
        // 0.
        int chromCol = getChromColIndex(columnList);
        List<String> list = null;
        IFileNewBiologicalTableDao fileDao = DaoFactory
                .getFileNewBiologicalTableDao();
        try {
            fileDao.setData(filePath);
            fileDao.open();
            list = fileDao.getChromosomes(dataRow, chromCol);
        } finally {
            fileDao.close();
        }
        return list;

    }

    public Object[][] getBiologicalTableDataByEachChrom(String filePath,
            int startRow, int endRow, List<RegionColumnModel> columnList,
            String chromName) {
        Object[][] data = null;
        // Same open, read and close pattern, limited to rows whose chromosome column matches
        // chromName.
        int chromColIndex = getChromColIndex(columnList);
        IFileNewBiologicalTableDao fileDao = DaoFactory
                .getFileNewBiologicalTableDao();
        try {
            fileDao.setData(filePath);
            fileDao.open();
            data = fileDao.getDataByEachChrom(startRow, endRow, chromColIndex,
                    chromName);
        } finally {
            fileDao.close();
        }
        return data;
    }

    /**
     * Returns the index of the last column whose ID is CHROM, or 0 when none matches. Example: IDs
     * [null, CHROM, NAME] give 1.
     */
    public int getChromColIndex(List<RegionColumnModel> columnList) {
        int chromCol = 0;
        for (int i = 0; i < columnList.size(); i++) {
            RegionColumnModel model = columnList.get(i);
            if (model.getID() != null && model.getID().equals("CHROM")) {
                chromCol = i;
            }
        }
        return chromCol;
    }

    /**
     * Region系フォルダを作成します。
     */
    private void folderExistCheck() {
        // mkdir creates a single level and its result is ignored, so a folder whose parent is
        // missing stays absent. The parent folder is handled first.
        String dirPath = IOUtils.FOLDER_PARENT;
        File dir = new File(dirPath);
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
        dirPath = IOUtils.FOLDER_REGION;
        dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    public Map<Integer, Object> getPlatformColumnFromXML(String fileName) {
        // setReadXML must be called before getPlatformColumn, which reads the loaded document.
        PlatformDOM dom = new PlatformDOM();
        dom.setReadXML(fileName);
        return dom.getPlatformColumn();
    }

    /**
     * 表示データの配列取得
     * 
     * @param filePath
     * @return
     */
    public Object[][] getDisplayData(String filePath) {
        Object[][] data = null;
        IFileNewBiologicalTableDao fileDao = DaoFactory
                .getFileNewBiologicalTableDao();
        try {
            fileDao.setData(filePath);
            fileDao.open();
            data = fileDao.getDisplayData();
            // Stores the DAO's display entry count as a side effect for getDisplayEntry.
            displayCount = fileDao.getDisplayEntry();
        } finally {
            fileDao.close();
        }
        return data;
    }

    /**
     * エントリー数
     */
    private int entryCount;

    public int getEntryCount(String filePath, int dataRow) {

        IFileNewBiologicalTableDao fileDao = DaoFactory
                .getFileNewBiologicalTableDao();
        try {
            fileDao.setData(filePath);
            fileDao.open();
            // Subtracts the rows above the 1-based data row. Example: a DAO count of 100 with
            // dataRow 3 gives 100 - 3 + 1 = 98. The result is also stored in entryCount.
            entryCount = fileDao.getEntryCount() - dataRow + 1;
        } finally {
            fileDao.close();
        }
        return entryCount;

    }

    /**
     * Returns 0 until getDisplayData has run, and otherwise the count from its latest call.
     */
    public int getDisplayEntry() {
        return displayCount;
    }
}
