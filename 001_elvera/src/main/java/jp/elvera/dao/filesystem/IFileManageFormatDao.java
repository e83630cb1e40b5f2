/*
 * Declares the operations of a data-access object for format files: setData names the file, open
 * and close are declared, two parse methods return string tables, and exportFormatInformation
 * writes a FormatModel to a path.
 */
package jp.elvera.dao.filesystem;

import java.io.IOException;

import jp.elvera.model.FormatModel;

public interface IFileManageFormatDao {

    public void open();

    public void close();

    /**
     * 全ての項目を、idと共に返します.
     *
     * @return アノテーションのリスト
     */
    public String[][] selectParseAll();

    /**
     * 全ての項目を、idと共に返します.
     *
     * @return アノテーションのリスト
     */
    public String[][] selectParse();

    /**
     * 対象となるファイルの場所を設定します.
     *
     * @param path データネーム
     */
    public void setData(String path);

    public void exportFormatInformation(String filePath, FormatModel beanFormat) throws IOException;

}
