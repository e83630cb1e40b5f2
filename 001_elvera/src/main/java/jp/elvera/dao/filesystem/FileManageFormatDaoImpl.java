/*
 * Reads a format management file through the inherited tab-splitting parser, and writes a
 * FormatModel as one tab-separated line to a file with the .sft extension.
 */
package jp.elvera.dao.filesystem;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Logger;

import jp.elvera.model.FormatModel;

import org.apache.commons.lang.StringUtils;

/**
 * ファイル操作のコアクラス（フォーマット管理ファイル）
 *
 */
public class FileManageFormatDaoImpl extends FileCoreDao implements IFileManageFormatDao {

    private static final Logger LOGGER = Logger.getLogger(FileManageFormatDaoImpl.class.getName());

    @Override
    public String[][] selectParse() {
        // Reads the file set by setData; every line becomes a row of trimmed tab-split fields.
        return selectParseAll();
    }

    @Override
    public void exportFormatInformation(final String filePath, final FormatModel formatModel) throws IOException {
        String filename;

        // The extension is added only when missing, and the test is case-sensitive: 'fmt' becomes
        // 'fmt.sft', 'fmt.sft' stays, and 'fmt.SFT' becomes 'fmt.SFT.sft'.
        if (filePath.endsWith(".sft")) {
          filename = filePath;
        } else{
          filename = filePath + ".sft";
        }

        try (BufferedWriter bw = new BufferedWriter(new FileWriter(filename, false))) {

            // Writes fourteen fields ending with strand, then a newline, overwriting the file.
            // From the measurement ID on, defaultString writes null as an empty string, while
            // platformID, formatID and formatName must not be null.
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
            bw.write(StringUtils.defaultString(formatModel.getMeasurementID()));
            bw.write("\t");
            bw.write(StringUtils.defaultString(formatModel.getCh1RawSignal()));
            bw.write("\t");
            bw.write(StringUtils.defaultString(formatModel.getCh1Reserved()));
            bw.write("\t");
            bw.write(StringUtils.defaultString(formatModel.getCh2RawSignal()));
            bw.write("\t");
            bw.write(StringUtils.defaultString(formatModel.getCh2Reserved()));
            bw.write("\t");
            bw.write(StringUtils.defaultString(formatModel.getChrom()));
            bw.write("\t");
            bw.write(StringUtils.defaultString(formatModel.getChromStart()));
            bw.write("\t");
            bw.write(StringUtils.defaultString(formatModel.getChromEnd()));
            bw.write("\t");
            bw.write(StringUtils.defaultString(formatModel.getStrand()));
            bw.newLine();
            bw.flush();
        }
    }
}
