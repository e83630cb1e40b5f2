package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.model.SampleImpl;
import jp.elvera.model.SetupParameterImpl;

/**
 * このインタフェースは、セットアップ設計ウィンドウ に対して、セットアップカラムの値を変更する場合メソッドと、
 * それを行うのに必要な情報を持つクラスを示します。（パラメータデータの編集） <br>
 */
public interface EditParameterDataDao {

    // Connection Operation
    void open();

    /**
     * Pairs with open(). Parameter values are read and written per series ID.
     */
    void close();

    // Database Operation
    /**
     * 指定されたワークスペースに関するSetupParameterを取得します。<br>
     * 
     * @param seriesID seriesID
     * @return dataMap
     */
    Map<String, Map<String, Object>> selectDataMap(String seriesID);

    /**
     * 
     * すでに設定済みのカラムに対し値をエントリーします。<br>
     * <br>
     * 
     * @param targetSeries SeriesID
     * @param targetSamples 編集対象サンプルのリスト
     * @param targetParameters 編集対象となるパラメータのモデルのリスト
     */
    void insertData(String targetSeries, List<SampleImpl> targetSamples,
            List<SetupParameterImpl> targetParameters);

    // Import/Export Operation
    void exportDataToFile(String... paramString);

    /**
     * Import takes three maps: parameters, options, and a mapping.
     */
    void importDataFromFile(final Map<String, String> paramString, Map<String, String> option,
            final Map<String, String> mapping);

}
