/*
 * Declares the operations of a data-access object for sample imports: setData points it at a file,
 * and open and close are declared beside the read methods. The read methods cover parsing the
 * whole file or only its first lines and pulling sample rows and sample information. It also
 * declares copying one file to another and exporting FormatModel data, with or without an update
 * flag. The interface itself states no order of calls.
 */
package jp.elvera.dao.filesystem;

import java.io.File;
import java.io.IOException;

import jp.elvera.model.FormatModel;

public interface IFileImportSamplesDao {

    public void open();

    public void close();

    /**
     * 全ての項目を、idと共に返します.
     *
     * @return アノテーションのリスト
     */
    public String[][] selectParseAll();

    /**
     * 対象となるファイルの場所を設定します.
     *
     * @param idno データネーム
     */
    public void setData(String idno);

    public Object[][] getSampleInSoft() throws IOException;

    public void copyFile(File file1, File file2) throws Exception;

    public void exportFormatData(String filePath, String parentLabel, FormatModel beanFormat)
            throws IOException;

    public void exportFormatData(String filePath, String parentLabel, FormatModel beanFormat, boolean isUpdate)
            throws IOException;

    public Object[][] getSampleInformation() throws IOException;

    public String[] splitSoftFile() throws IOException;

    /**
     * 指定した行数分のデータを取得します
     */
    public String[][] selectFirstLines(int lineCount);

}
