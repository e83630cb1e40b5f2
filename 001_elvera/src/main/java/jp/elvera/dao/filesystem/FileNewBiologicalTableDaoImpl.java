/*
 * Reads a delimited table file and answers row, header, count, chromosome and GFF queries from it.
 * Each method takes a fresh reader from FileCoreDao's createBufferedReader, splits lines with
 * splitLine, and closes the reader before returning, so calls do not depend on one another. Row
 * positions passed in are 1-based file lines, and each method reaches its line by counting the
 * lines before it. The one piece of shared state is displayEntry, which records any row cap
 * applied by getDisplayData or by the out-of-memory fallback. The export method writes a
 * tab-joined header and tab-joined rows to a new file.
 */
package jp.elvera.dao.filesystem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.model.Block;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang.StringUtils;

public class FileNewBiologicalTableDaoImpl extends FileCoreDao implements IFileNewBiologicalTableDao {

    private static final Logger LOGGER = Logger.getLogger(FileNewBiologicalTableDaoImpl.class.getName());

    // 表示行数
    private int displayEntry = 0;

    /**
     * Returns every line that splits into more than one field, with no row cap. If the file does
     * not fit in memory, the OutOfMemoryError is caught and the file is re-read through
     * getLimitedData with a limit of 100000. That fallback also sets displayEntry, and it keeps
     * single-field lines as well.
     */
    @Override
    public String[][] getAllData() {
        // Declared outside the try so that the OutOfMemoryError handler can log how many rows were
        // kept before memory ran out.
        int rowCount = 0;
        try (BufferedReader br = createBufferedReader();) {
            // 変数設定
            List<String[]> list = new ArrayList<>();
            String line = null;

            while ((line = br.readLine()) != null) {
                String[] record = splitLine(line);
                if ((1 < record.length)) {
                    list.add(record);
                    rowCount++;
                }
            }

            return list.toArray(new String[list.size()][]);

        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            // Read failures are logged and rethrown wrapped in RuntimeException, so callers of the
            // reading methods see no checked exception.
            throw new RuntimeException(e);

        } catch (OutOfMemoryError e) {
            LOGGER.log(Level.WARNING, "OutOfMemoryError count: " + rowCount, e);

            List<String[]> list = getLimitedData(100000);
            return list.toArray(new String[list.size()][]);
        }
    }

    /**
     * 表示行数を返します.
     *
     * @return 表示行数
     */
    @Override
    public int getDisplayEntry() {
        return displayEntry;
    }

    /**
     * データを圧縮します.
     *
     * 目的:メモリ不足を回避
     *
     * @param displayRow 表示件数
     * @return 2次元配列
     */
    private List<String[]> getLimitedData(int displayRow) {
        // The limit is recorded before reading, so when a retry halves it, displayEntry ends at
        // the limit of the attempt that succeeded.
        this.displayEntry = displayRow;
        int rowCount = 0;

        try (BufferedReader br = createBufferedReader();) {
            // 変数設定
            List<String[]> list = new ArrayList<>();
            String line = null;

            while ((line = br.readLine()) != null) {
                list.add(splitLine(line));
                rowCount++;
                // The count is checked after the line is added, so up to displayRow + 1 lines are
                // returned: displayRow 100000 yields at most 100001 rows, header included.
                if (rowCount > displayRow) {
                    break;
                }
            }

            return list;

        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);

        } catch (OutOfMemoryError e) {
            LOGGER.log(Level.WARNING, "OutOfMemoryError count: " + rowCount, e);
            // Each retry halves the limit and re-reads from the first line: 100000, then 50000,
            // then 25000, until a read fits in memory.
            return getLimitedData(displayRow / 2);
        }
    }

    /**
     * Writes to filePath with ".txt" appended, replacing any existing file. The header goes on the
     * first line, then one line per row, each joined with tabs, and StringUtils.join writes null
     * elements as empty fields. Every line is flushed as soon as it is written.
     */
    @Override
    public void exportBiologicalTable(String filePath, Object[] header, Object[][] data)
            throws IOException {
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(filePath + ".txt", false));) {
            // ヘッダー
            bw.write(StringUtils.join(header, "\t"));
            bw.newLine();
            bw.flush();
            // データ
            for (Object[] record : data) {
                bw.write(StringUtils.join(record, "\t"));
                bw.newLine();
                bw.flush();
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            // Unlike the reading methods, this one passes the checked IOException on to the caller
            // unchanged.
            throw e;
        }
    }

    /**
     * ヘッダー部分を除いたデータを返します.
     *
     * @param startRow 読み込み開始行
     * @param endRow 読み込み終了行
     */
    @Override
    public Object[][] getData(int startRow, int endRow) {
        try (BufferedReader br = createBufferedReader();) {
            // 変数設定
            int rowCount = 0;
            List<String[]> list = new ArrayList<>();
            String line = null;

            // ヘッダー分をスキップ
            if (1 < startRow) {
                while ((line = br.readLine()) != null) {
                    // The pre-increment compares the new count, so startRow - 1 lines are consumed,
                    // as in the other skip loops in this class: startRow 3 skips lines 1
                    // and 2 and leaves rowCount at 2.
                    if (++rowCount == startRow - 1) {
                        break;
                    }
                }
            }

            // データ読み込み
            while ((line = br.readLine()) != null) {
                String[] record = splitLine(line);
                // Only rows with more than one field are kept and counted, so short lines do not
                // use up the requested range.
                if ((1 < record.length)) {
                    list.add(record);
                    rowCount++;
                }
                // rowCount still includes the skipped lines, so startRow 3 and endRow 10 return at
                // most 7 rows. Only equality stops the loop, so once rowCount passes endRow - 1,
                // reading continues to the end of the file.
                if (rowCount == endRow - 1) {
                    break;
                }
            }

            return list.toArray(new String[list.size()][]);

        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 表形式のデータを返します.
     *
     * @return データ
     */
    @Override
    public Object[][] getDisplayData() {
        // Reads from the first line, header included, without filtering by field count, so the
        // result can differ in size from getAllData for the same file.
        int rowCount = 0;
        try (BufferedReader br = createBufferedReader();) {
            // 変数設定
            List<String[]> list = new ArrayList<>();
            String line = null;

            while ((line = br.readLine()) != null) {
                // The cap is tested before each add: after 100001 lines rowCount is 100001, and
                // only a further line triggers the break. displayEntry is therefore set to 100000
                // only when the file has more than 100001 lines, and shorter files leave it
                // unchanged.
                if (rowCount > 100000) {
                    displayEntry = 100000;
                    break;
                }
                list.add(splitLine(line));
                rowCount++;
            }
            return list.toArray(new String[list.size()][]);

        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);

        } catch (OutOfMemoryError e) {
            LOGGER.log(Level.WARNING, "OutOfMemoryError count: " + rowCount, e);

            // The file is re-read with the same 100000 limit, and getLimitedData keeps halving
            // that limit if memory still runs out.
            List<String[]> list = getLimitedData(100000);
            return list.toArray(new String[list.size()][]);
        }
    }

    /**
     * データ件数を返します.
     *
     * @return データ件数
     */
    @Override
    public int getEntryCount() {
        // Counts every physical line, header and empty lines included, so the result is not the
        // number of rows getAllData or getData return.
        try (BufferedReader br = createBufferedReader();) {
            // 変数設定
            int rowCount = 0;
            String line = null;

            while ((line = br.readLine()) != null) {
                rowCount++;
            }

            return rowCount;

        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * GFFファイルのChromosome名のリストを作成して返します.
     *
     * @param dataRow
     * @return Chromosome名のリスト
     */
    @Override
    public List<String> getChromosomes(int dataRow, int chromCol) {
        // dataRow is the 1-based first data line, and the lines before it are skipped. Distinct
        // values of column chromCol are then collected in first-seen order. Rows too short to have
        // that column add nothing, because the inner loop never reaches the index.
        try (BufferedReader br = createBufferedReader();) {

            // 変数設定
            List<String> list = new ArrayList<>();
            int rowCount = 0;
            String line = null;

            // ヘッダー分をスキップ
            if (1 < dataRow) {
                while ((line = br.readLine()) != null) {
                    rowCount++;
                    if (rowCount == dataRow - 1) {
                        break;
                    }
                }
            }

            while ((line = br.readLine()) != null) {
                // 行を分割
                String[] record = splitLine(line);
                for (int i = 0; i < record.length; i++) {
                    // list.contains is a linear scan, so the cost grows with the number of rows
                    // times the number of distinct names.
                    if (i == chromCol && !list.contains(record[i])) {
                        // 存在しないChrのみリストに追加
                        list.add(record[i]);
                    }
                }
            }
            return list;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Chromosome毎のデータをリストに詰めて返します.
     *
     * @param chromName Chromosome
     * @return Chromosome毎のデータのリスト
     */
    @Override
    public Object[][] getDataByEachChrom(int startRow, int endRow, int chromColIndex, String chromName) {
        // startRow is the 1-based first data line and endRow bounds reading by file line: startRow
        // 2 and endRow 10 scan lines 2 to 9. Scanned rows without a column at chromColIndex are
        // not returned.
        try (BufferedReader br = createBufferedReader();) {
            // 変数設定
            List<String[]> list = new ArrayList<>();
            int rowCount = 0;
            String line = null;

            // ヘッダー分をスキップ
            if (1 < startRow) {
                while ((line = br.readLine()) != null) {
                    rowCount++;
                    if (rowCount == startRow - 1) {
                        break;
                    }
                }
            }

            while ((line = br.readLine()) != null) {
                String[] record = splitLine(line);
                // chromName is passed to equals on the field, so a null chromName matches no row
                // and the result is empty.
                if (record.length > chromColIndex && record[chromColIndex].equals(chromName)) {
                    list.add(record);
                }
                rowCount++;
                if (rowCount == endRow - 1) {
                    break;
                }
            }

            return list.toArray(new String[list.size()][]);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * GFFファイルのgroupのリストを作成して返します.
     *
     * @return groupのリスト
     */
    @Override
    public List<String> getGFFGroupList(int dataRow) {
        final int GFF_FEATURE_INDEX = 2;    // GFF feature column index
        final int GFF_GROUP_INDEX = 8;      // GFF group column index
        final String GFF_FEATURE_mRNA = "mRNA"; // GFF mRNA
        final int GFF_GROUP_BEGIN = 5;      // GFF group format

        try (BufferedReader br = createBufferedReader();) {

            // 変数設定
            List<String> list = new ArrayList<>();
            int rowCount = 0;
            String line = null;

            // ヘッダー分をスキップ
            if (1 < dataRow) {
                while ((line = br.readLine()) != null) {
                    rowCount++;
                    if (rowCount == dataRow - 1) {
                        break;
                    }
                }
            }

            // Rows with fewer than nine fields are ignored. The feature column is not checked, so
            // every feature type contributes its group, each once, in first-seen order, as the
            // import groups rows of every feature.
            while ((line = br.readLine()) != null) {
                // 行を分割
                String[] record = splitLine(line);
                // 存在しないgroupの読み込み
                if (record.length > GFF_GROUP_INDEX
                        && !list.contains(record[GFF_GROUP_INDEX])) {
                    list.add(record[GFF_GROUP_INDEX]);
                }
            }
            // The list is empty when no row after the skipped lines has at least nine fields.
            return list;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 入力された group に対応するブロック情報のリストを返します.
     *
     * @param groupName group名
     * @return ブロック情報のリスト
     */
    @Override
    public List<Block> getGFFBlocksByGroup(int dataRow, String groupName) {
        final int GFF_FEATURE_INDEX = 2;    // GFF feature column index
        final int GFF_START_INDEX = 3;      // GFF start column index
        final int GFF_END_INDEX = 4;        // GFF end column index
        final int GFF_GROUP_INDEX = 8;      // GFF group column index
        final String GFF_FEATURE_EXON = "exon"; // GFF exon
        final int GFF_GROUP_BEGIN = 5;      // GFF group format

        try (BufferedReader br = createBufferedReader();) {

            // 変数設定
            List<Block> list = new ArrayList<>();
            int rowCount = 0;
            String line = null;

            // ヘッダー分をスキップ
            if (1 < dataRow) {
                while ((line = br.readLine()) != null) {
                    rowCount++;
                    if (rowCount == dataRow - 1) {
                        break;
                    }
                }
            }

            while ((line = br.readLine()) != null) {
                // 行を分割
                String[] record = splitLine(line);

                // groupName must not be null. All matching exon rows are returned in file order.
                // Start and end must parse as int, or
                // NumberFormatException escapes the method.
                if (record.length > GFF_GROUP_INDEX
                        && GFF_FEATURE_EXON.equals(record[GFF_FEATURE_INDEX])
                        && groupName.equals(record[GFF_GROUP_INDEX])) {
                    // 入力されたgroupとgffファイルのgroupが一致した場合
                    Block block = new Block(Integer.parseInt(record[GFF_START_INDEX]), Integer.parseInt(record[GFF_END_INDEX]));
                    // Each matching row yields one Block with the start and end columns as given,
                    // with no sorting or merging of overlapping blocks.
                    list.add(block);
                }
            }
            return list;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 入力された group に対応するブロック情報を含む Map を返します.
     *
     * @param groupName group名
     * @return Map<group名, ブロック情報>
     */
    @Override
    public MultiMap<String, Block> getGFFBlockMapByGroup(int dataRow, String groupName) throws IOException {
        // Returns a MultiValueMap whose only key, when any row matches, is groupName, holding one
        // Block per matching row in file order; with no match the map is empty. The declared
        // IOException is never thrown from here, because read failures are wrapped in
        // RuntimeException.
        final int GFF_START_INDEX = 3;      // GFF start column index
        final int GFF_END_INDEX = 4;        // GFF end column index
        final int GFF_GROUP_INDEX = 8;      // GFF group column index

        try (BufferedReader br = createBufferedReader();) {
            // 変数設定
            MultiMap<String, Block> map = new MultiValueMap<>();
            int rowCount = 0;
            String line = null;

            // ヘッダー分をスキップ
            if (1 < dataRow) {
                while ((line = br.readLine()) != null) {
                    rowCount++;
                    if (rowCount == dataRow - 1) {
                        break;
                    }
                }
            }

            while ((line = br.readLine()) != null) {
                // 行を分割
                String[] record = splitLine(line);

                // Unlike getGFFBlocksByGroup, the feature column is not checked, so a row of any
                // feature type whose group equals groupName contributes a Block. A null groupName
                // throws NullPointerException.
                if (record.length > GFF_GROUP_INDEX
                        && groupName.equals(record[GFF_GROUP_INDEX])) {
                    // 入力されたgroupとgffファイルのgroupが一致した場合
                    map.put(groupName, new Block(Integer.parseInt(record[GFF_START_INDEX]), Integer.parseInt(record[GFF_END_INDEX])));
                }
            }
            return map;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * ヘッダー部分のデータを返します.
     *
     * @return ヘッダーの配列
     */
    @Override
    public Object[] getHeader(int headerRow) {
        try (BufferedReader br = createBufferedReader()) {

            // ヘッダー分をスキップ
            if (1 < headerRow) {
                int rowCount = 0;
                String line = null;
                while ((line = br.readLine()) != null) {
                    rowCount++;
                    if (rowCount == headerRow - 1) {
                        break;
                    }
                }
            }

            String line = br.readLine();
            if (line != null) {
                return splitLine(line);
            }
            return null;// dataがない場合
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }
}
