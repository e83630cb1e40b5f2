/*
 * Reads a platform file through FileCoreDao's reader and splitLine. It handles both plain tables
 * and files whose table sits between platform_table_begin and platform_table_end marker lines.
 * Each method takes its own reader and closes it, so no call order is required and the class holds
 * no state of its own. A marker only counts when it is not at the start of the line, because
 * indexOf must return more than 0.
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

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang.StringUtils;

public class FileNewPlatformDaoImpl extends FileCoreDao implements IFileNewPlatformDao {

    private static final Logger LOGGER = Logger.getLogger(FileNewPlatformDaoImpl.class.getName());

    /**
     * Returns every line from the start, including any before the begin marker. It stops after
     * adding the line that holds the end marker, so that marker line is the last row.
     */
    @Override
    public String[][] selectParseAll() {
        try (BufferedReader br = createBufferedReader();) {
            List<String[]> list = new ArrayList<>();
            String line = null;

            while ((line = br.readLine()) != null) {
                list.add(splitLine(line));
                if (line.indexOf("platform_table_end") > 0) {
                    break;
                }
            }
            return list.toArray(new String[list.size()][]);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object[][] getPlatformInSoft() throws IOException {
        // Returns only the lines strictly between the two markers. Without a begin marker, the
        // first loop reads to the end of the file and the result is empty. Without an end marker,
        // every line after the begin marker is returned. Read errors reach the caller as the
        // checked IOException.
        try (BufferedReader br = createBufferedReader();) {
            // 変数設定
            List<String[]> list = new ArrayList<>();
            String line = null;

            while ((line = br.readLine()) != null) {
                if (line.indexOf("platform_table_begin") > 0) {
                    break;
                }
            }
            while ((line = br.readLine()) != null) {
                if (line.indexOf("platform_table_end") > 0) {
                    break;
                }
                list.add(splitLine(line));
            }
            return list.toArray(new String[0][0]);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw e;
        }
    }

    @Override
    public void exportPlatform(String filePath, Object[] header, Object[][] data)
            throws IOException {
        // Writes to filePath exactly as given, with no ".txt" suffix, replacing any existing file.
        // The header comes first, then the rows, each tab-joined and flushed line by line.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(filePath, false));) {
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
        }
    }

    @Override
    public MultiMap<String, String> getCombinedData(int dataRow, int measurementIDColumnIndex) {
        try (BufferedReader br = createBufferedReader();) {

            // 変数設定
            MultiMap map = new MultiValueMap();
            String line = null;
            String[] record = null;
            int rowCount = 0;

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
                record = splitLine(line);
                // measurementIDColumnIndex is 1-based, so index 1 keys each row by its first
                // field. Rows sharing an ID are kept under that key in file order. A row with
                // fewer fields than the index throws ArrayIndexOutOfBoundsException.
                map.put(record[measurementIDColumnIndex - 1], record);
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

            // 変数設定
            String[] record = null;
            String line = null;
            int rowCount = 0;

            // ヘッダー分をスキップ
            if (1 < headerRow) {
                while ((line = br.readLine()) != null) {
                    rowCount++;
                    if (rowCount == headerRow - 1) {
                        break;
                    }
                }
            }

            line = br.readLine();
            if (line != null) {
                record = splitLine(line);
            } else {
                // With no header line, an empty array is returned rather than null, so callers can
                // read its length without a null check.
                record = new String[0]; // dataがない場合
            }
            return record;

        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 一覧に表示するか否かで返す値を変えます.
     *
     * @return 一覧に表示する場合にtrue
     */
    @Override
    public boolean isAvailableList() {
        // Returns at the first begin marker found, so a file is listed only when it contains that
        // marker. The end marker is not checked.
        try (BufferedReader br = createBufferedReader();) {
            String line = null;

            while ((line = br.readLine()) != null) {
                if (line.indexOf("platform_table_begin") > 0) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }

}
