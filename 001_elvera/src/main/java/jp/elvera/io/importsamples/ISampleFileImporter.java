package jp.elvera.io.importsamples;

import java.io.File;
import java.io.IOException;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * A file can be read for its chromosome list and for its data. The result maps one ID to a list
 * because IDs may repeat.
 */
public interface ISampleFileImporter {

    /**
     * ファイルから指定された染色体のデータを取得
     * @param file ファイル
     * @param targetChrom 染色体
     * @return key -> チップID or トランスクリプトID value -> FileSignalData TODO 変なデータ構成
     * @throws IOException 失敗
     */
    MultiValueMap<String, FileSignalData> getData(File file, String targetChrom) throws IOException;

    /**
     * データレコード数
     * @return
     */
    int getRecordCount();

    /**
     * 染色体のリストを取得
     * @param file ファイル
     * @return
     * @throws IOException
     */
    String[] getChroms(File file) throws IOException;
}
