/*
 * Reads and splits text files whose sections are bounded by marker lines, and writes format
 * definitions. Reading goes through the inherited filename, createBufferedReader and splitLine, so
 * setData must be called first. The methods find sample_table_begin, sample_table_end and
 * platform_table_end by substring search. They extract metadata lines or tab-split table rows, and
 * split a multi-sample file into per-sample .info and .txt work files in the temporary folder. A
 * FormatModel is written as one tab-separated line.
 */
package jp.elvera.dao.filesystem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.FormatModel;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * ファイル操作のコアクラス。
 *
 */
public class FileImportSamplesDaoImpl extends FileCoreDao implements IFileImportSamplesDao {

    /** ロガー */
    private static final Logger LOGGER = Logger.getLogger(FileImportSamplesDaoImpl.class.getName());

    /**
     * Work file names are appended directly to this prefix; see resolveInTempFolder.
     */
    private static final String TEMP_FOLDER = IOUtils.FOLDER_TEMPORARY;

    private static final String MEASUREMENT_ID_HEADER_NAME = "MeasurementID";

    /**
     * 行単位に読み込み、ファイルから最大limit行のデータを戻す。
     *
     * @param limit 最大出力件数
     * @return データ
     */
    @Override
    public String[][] selectFirstLines(final int limit) {
        try (BufferedReader br = createBufferedReader()) {
            final List<String[]> list = new ArrayList<>();
            int index = 0;
            String line;
            // limit is tested before readLine, so no line past the limit is consumed; a limit of
            // zero or less gives an empty array.
            while (index < limit && (line = br.readLine()) != null) {
                index++;
                list.add(splitLine(line));
            }
            return list.toArray(new String[list.size()][]);
        } catch (final IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Soft ファイルからサンプルセクションを読み込む。
     *
     * @return テーブルの内容
     */
    @Override
    public Object[][] getSampleInSoft() throws IOException {
        try (BufferedReader br = createBufferedReader()) {
            final List<String[]> list = new ArrayList<>();
            String line;
            while ((line = br.readLine()) != null) {
                // A marker counts only when found after the first character (0 < indexOf), so
                // '!sample_table_begin' matches but a line starting with the marker itself does
                // not. Without a begin marker this loop consumes the whole file and the result is
                // empty.
                if (0 < line.indexOf("sample_table_begin")) {
                    break;
                }
            }
            // Rows between the markers are tab-split and trimmed, and neither marker line is
            // included. An IOException is logged and rethrown as is.
            while ((line = br.readLine()) != null) {
                if (0 < line.indexOf("sample_table_end")) {
                    break;
                }
                final String[] params = splitLine(line);
                list.add(params);
            }
            return list.toArray(new String[list.size()][]);
        } catch (final IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw e;
        }
    }

    @Override
    public Object[][] getSampleInformation() throws IOException {
        // FIXME 空行や不正な行のチェック

        try (BufferedReader br = createBufferedReader()) {
            final List<String[]> list = new ArrayList<>();
            String line;
            // Collects every non-comment line before the table begin marker, split on ' = '.
            // '!Sample_title = A' gives two elements and a line without ' = ' gives one, so row
            // lengths vary.
            while ((line = br.readLine()) != null) {
                if (0 < line.indexOf("sample_table_begin")) {
                    break;
                } else if (StringUtils.startsWith(line, "#")) {
                    // コメント行は読み飛ばす
                } else {
                    final String[] params = line.split(" = ");
                    list.add(params);
                }
            }
            return list.toArray(new String[list.size()][]);
        } catch (final IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw e;
        }
    }

    /**
     * フォーマット情報をファイルに書き込む。
     * @param dirPath フォルダーパス
     * @param formatID　フォーマットID
     * @param formatModel フォーマットModel
     * @throws IOException 入出力例外
     */
    @Override
    public void exportFormatData(String dirPath, String formatID, FormatModel formatModel) throws IOException {
        // Delegates with createMeasurementID false, so the model's own measurement ID is written.
        exportFormatData(dirPath, formatID, formatModel, false);
    }

    /**
     * フォーマット情報をファイルに書き込む。
     * @param dirPath フォルダーパス
     * @param formatID　フォーマットID
     * @param formatModel フォーマットModel
     * @param createMeasurementID MeasurementIDを作成
     * @throws IOException 入出力例外
     */
    @Override
    public void exportFormatData(final String dirPath,
                                 final String formatID,
                                 final FormatModel formatModel,
                                 final boolean createMeasurementID) throws IOException {
        // The file is named by formatID under dirPath and is overwritten, not appended.
        final String filename = dirPath + "//" + formatID;
        try(BufferedWriter bw = new BufferedWriter(new FileWriter(filename, false))) {
            String str = "";
            // Writes sixteen tab-separated fields on one line with no trailing newline.
            // platformID, formatID, formatName and, unless createMeasurementID is set, the
            // measurement ID are written as they are. They must not be null, since
            // Writer.write(String) throws on null. The later fields write null as an empty string.
            bw.write(formatModel.getPlatformID());
            bw.write("\t");
            bw.write(formatModel.getFormatID());
            bw.write("\t");
            bw.write(formatModel.getFormatName());
            bw.write("\t");
            bw.write(String.valueOf(formatModel.getHeaderRow()));
            bw.write("\t");
            bw.write(String.valueOf(formatModel.getDataRow()));
            bw.write("\t");
            // With createMeasurementID the literal column name 'MeasurementID' replaces the
            // model's value.
            if (createMeasurementID) {
                bw.write(MEASUREMENT_ID_HEADER_NAME);
            } else {
                bw.write(formatModel.getMeasurementID());
            }
            bw.write("\t");
            bw.write(formatModel.getCh1RawSignal() == null ? "" : formatModel.getCh1RawSignal());
            bw.write("\t");
            bw.write(formatModel.getCh1Reserved() == null ? "" : formatModel.getCh1Reserved());
            bw.write("\t");
            bw.write(formatModel.getCh2RawSignal() == null ? "" : formatModel.getCh2RawSignal());
            bw.write("\t");
            bw.write(formatModel.getCh2Reserved() == null ? "" : formatModel.getCh2Reserved());
            bw.write("\t");
            bw.write(formatModel.getChrom() == null ? "" : formatModel.getChrom());
            bw.write("\t");
            bw.write(formatModel.getChromStart() == null ? "" : formatModel.getChromStart());
            bw.write("\t");
            bw.write(formatModel.getChromEnd() == null ? "" : formatModel.getChromEnd());
            bw.write("\t");
            bw.write(formatModel.getStrand() == null ? "" : formatModel.getStrand());
            bw.write("\t");
            bw.write(formatModel.getGroupingSeparator() == null ? "" : formatModel.getGroupingSeparator());
            bw.write("\t");
            bw.write(formatModel.getDecimalSeparator() == null ? "" : formatModel.getDecimalSeparator());
            bw.write(str);
            bw.flush();
        } catch (final IOException e) {
            LOGGER.log(Level.SEVERE,"Failed to open file: " + filename, e);
            throw e;
        }
    }

    @Override
    public String[] splitSoftFile() throws IOException {
        // FIXME 空行や不正な行のチェック

        // platformセクションを読み飛ばす。
        try (BufferedReader br = createBufferedReader()) {
            final List<String> list = new ArrayList<>();
            String line;

            // Skips everything up to the line containing platform_table_end past its first
            // character; escapeJava leaves this plain ASCII literal unchanged.
            while ((line = br.readLine()) != null) {
                if (0 < line.indexOf(StringEscapeUtils.escapeJava("platform_table_end"))) {
                    break;
                }
            }

            // 各サンプルセクションを分割。
            while ((line = br.readLine()) != null) {
                // All three loops share br, so each sample consumes its metadata and table lines,
                // and the outer loop resumes after the table end marker. A sample line such as
                // '^SAMPLE = S1' must contain ' = ', and names[1] then gives S1.info and S1.txt.
                if (0 < line.indexOf("SAMPLE")) {

                    final String[] names = line.split(" = ");
                    final String infoFileName = names[1] + ".info";

                    // メタデータを作業ファイルに書き込み。
                    try (BufferedWriter bw = new BufferedWriter(new FileWriter(resolveInTempFolder(infoFileName), false))) {
                        while ((line = br.readLine()) != null) {
                            if (0 < line.indexOf("sample_table_begin")) {
                                break;
                            } else {
                            	// "_contact_" を含む行はスキップする
                            	if (!StringUtils.contains(line, "_contact_")) {
	                                bw.write(line);
	                                bw.newLine();
	                                bw.flush();
                            	}
                            }
                        }
                    }

                    // 表セクションを作業ファイルに書き込み。
                    final String dataFileName = names[1] + ".txt";
                    // Table lines up to the end marker are copied to the .txt file unchanged,
                    // without tab splitting.
                    try (BufferedWriter bw = new BufferedWriter(new FileWriter(resolveInTempFolder(dataFileName), false))) {
                        while ((line = br.readLine()) != null) {
                            if (0 < line.indexOf("sample_table_end")) {
                                break;
                            } else {
                                bw.write(line);
                                bw.newLine();
                                bw.flush();
                            }
                        }
                    }
                    // Only bare .txt file names, not paths, are returned, in file order.
                    list.add(dataFileName);
                }
            }
            return list.toArray(new String[list.size()]);
        } catch (final IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw e;
        }
    }

    /**
     * 作業フォルダー内のファイルを解決する。
     *
     * @param name ファイル名
     * @return ファイル
     * @throws IOException 作業フォルダー外を指す場合
     */
    private static File resolveInTempFolder(final String name) throws IOException {
        // base is the canonical directory that would hold TEMP_FOLDER + 'x', which is TEMP_FOLDER
        // itself when it ends with a separator. The canonical target must lie under it, compared
        // by path elements, so a name such as '../S1.info' resolves outside and is rejected with
        // IOException.
        final File base = new File(TEMP_FOLDER + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
        final File target = new File(TEMP_FOLDER + name).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid sample name: " + name);
        }
        return target;
    }

}
