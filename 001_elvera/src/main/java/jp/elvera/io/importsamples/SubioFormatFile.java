/*
 * Finds the first ".sft" file in a sample's folder under the sample root and turns its
 * tab-separated contents into a FormatModel. getFormatModelFromFile resolves the folder and picks
 * the file through SftFilenameFilter, then hands it to getFormatModel, which parses it line by
 * line. A missing folder, no matching file or a read failure each end in null rather than an
 * exception. A non-numeric header or data row value escapes as NumberFormatException.
 */
package jp.elvera.io.importsamples;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.FormatModel;

public class SubioFormatFile {

    // ロガー
    private static final Logger LOGGER = Logger.getLogger(SubioFormatFile.class.getName());

    /**
     * サンプルフォルダ配下を読み込みフォーマットモデルを作成する。
     *
     * @param sampleID サンプルのID
     * @return フォーマットモデル。サンプルにフォーマットが存在しない場合はnull
     */
    public static FormatModel getFormatModelFromFile(String sampleID) {
        // ファイルの存在チェック
        File fileDirectory = Paths.get(IOUtils.FOLDER_SAMPLE, sampleID).toFile();
        // A sample without its own folder has no format, so null here is the normal "no format"
        // answer, not an error.
        if (!fileDirectory.exists()) {
            return null;
        }
        // フォルダ内のファイルを読み込み
        File[] fileList = fileDirectory.listFiles(new SftFilenameFilter());
        // Only non-directory names ending in ".sft" reach this array; when several match,
        // listFiles gives no defined order, so which file sits at index 0 is not fixed.
        if (fileList.length <= 0) {
            return null;
        }
        return getFormatModel(fileList[0]);
    }

    /**
     * フォーマットモデルを作成する。ファイルが読み込めない場合はnullを返す。
     *
     * @param sftFile フォーマットファイル
     * @return フォーマットモデル。
     */
    private static FormatModel getFormatModel(File sftFile) {
        // try-with-resources closes the reader on both the return path and the exception paths.
        try (BufferedReader br = new BufferedReader(new FileReader(sftFile))) {
            FormatModel formatModel = new FormatModel();
            // Every line writes into the same model, so a later line overwrites the columns an
            // earlier line set and the last line wins per column. An empty line still splits into
            // one empty field and so resets the platform ID to "".
            br.lines().forEach(line -> {
                // String.split drops trailing empty fields, so "P1\tF1\t\t" yields length 2 and
                // leaves the format name untouched.
                String[] data = line.split("\t"); // 情報をタブ区切りで分割
                // ファイルに書いてあることのみを読み込む
                if (data.length > 0) {
                    formatModel.setPlatformID(data[0]);
                }
                if (data.length > 1) {
                    formatModel.setFormatID(data[1]);
                }
                if (data.length > 2) {
                    formatModel.setFormatName(data[2]);
                }
                if (data.length > 3) {
                    // Columns 3 and 4 are parsed as int; a non-numeric value throws
                    // NumberFormatException, which the catches below do not handle, so it leaves
                    // the method.
                    formatModel.setHeaderRow(Integer.parseInt(data[3]));
                }
                if (data.length > 4) {
                    formatModel.setDataRow(Integer.parseInt(data[4]));
                }
                if (data.length > 5) {
                    formatModel.setMeasurementID(data[5]);
                }
                if (data.length > 6) {
                    formatModel.setCh1RawSignal(data[6]);
                }
                if (data.length > 7) {
                    formatModel.setCh1Reserved(data[7]);
                }
                if (data.length > 8) {
                    formatModel.setCh2RawSignal(data[8]);
                }
                if (data.length > 9) {
                    formatModel.setCh2Reserved(data[9]);
                }
                // The coordinate columns 10 to 12 are taken only as a set: a line with 11 or 12
                // fields sets none of them, while 13 fields set all three.
                if (data.length > 12) {
                    formatModel.setChrom(data[10]);
                    formatModel.setChromStart(data[11]);
                    formatModel.setChromEnd(data[12]);
                    if (data.length > 13) {
                        formatModel.setStrand(data[13]);
                    }
                    if (data.length > 14) {
                        formatModel.setGroupingSeparator(data[14]);
                    }
                    if (data.length > 15) {
                        formatModel.setDecimalSeparator(data[15]);
                    }
                }
            });
            return formatModel; // フォーマットモデル作成。
        } catch (FileNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Read error:" + sftFile, ex);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Read error:" + sftFile, ex);
        }
        // Reached only after one of the logged IOExceptions, so callers cannot tell a read failure
        // from a missing folder or file.
        return null; // ファイルが読み込めない場合
    }

    private static class SftFilenameFilter implements FilenameFilter {

        /**
         * sft拡張子
         */
        private static final String SFT_SUFFIX = ".sft";

        @Override
        public boolean accept(File dir, String name) {
            File file = new File(dir, name);
            // Directories whose names end in ".sft" are rejected, so only non-directory entries
            // are passed on to FileReader.
            if (file.isDirectory()) {
                return false;
            }
            return name.endsWith(SFT_SUFFIX);
        }
    }
}
