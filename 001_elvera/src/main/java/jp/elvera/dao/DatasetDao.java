/*
 * Declares dataset access for one connection: open, then reads and writes keyed by series ID and
 * dataset ID strings, then close. Exports take varargs strings, while each import takes two to
 * four string maps depending on the data involved.
 */
package jp.elvera.dao;

import java.util.Map;

import jp.elvera.framework.model.IDataset;
import jp.elvera.model.DatasetImpl;

/**
 * データセットを操作するDaoインタフェースです。
 */
public interface DatasetDao {

    // データベースとの接続，切断に関するメソッド
    /**
     * DBとの接続を行います。
     */
    void open();

    /**
     * DBとの接続を終了します.
     */
    void close();

    /**
     * Takes the dataset fields as three separate strings, whereas insertDataset below takes a
     * series ID and an IDataset object.
     */
    void insertData(final String seriesId, final String datasetId, final String datasetName);

    String[] selectDatasetIDsBySeries(String seriesId);

    DatasetImpl selectDataset(String datasetID);

    void insertDataset(String seriesID, IDataset dataset);

    void removeData(String datasetID);

    void recoverData(String datasetID);

    void updateName(String datasetID, String datasetName);

    // データセットに群情報に関わるメソッド
    String[] selectSampleGroupIDsBySeries(String seriesId);

    // Import/Export メソッド
    /**
     * Exportをします
     * 
     * @param params
     *            パラメータ配列
     */
    void exportDatasetsToFile(String... params);

    /**
     * Shares the varargs signature of exportDatasetsToFile; exportSampleGroupSeqsToFile and
     * exportSampleGroupToSamplesToFile follow the same form.
     */
    void exportDatasetParametersToFile(String... params);

    void exportDatasetParameterValuesToFile(String... params);

    void exportSampleGroupSeqsToFile(String... params);

    void exportSampleGroupToSamplesToFile(String... params);

    // Importメソッド
    // データセットのインポート
    void importDatasetFromFile(final Map<String, String> columnFile, final Map<String, String> datasetFile);

    /**
     * importDatasetFromFile takes two maps; the parameter and sample group imports add a
     * columnHeaderFile map and more, up to four maps for importSampleGroupToSamplesFromFile.
     */
    void importDatasetParametersFromFile(final Map<String, String> columnFile,
            final Map<String, String> columnHeaderFile, final Map<String, String> parameterFile);

    void importDatasetParameterValuesFromFile(final Map<String, String> columnFile,
            final Map<String, String> columnHeaderFile, final Map<String, String> parameterFile);

    void importSampleGroupSeqsFromFile(final Map<String, String> columnFile, final Map<String, String> columnHeaderFile,
            final Map<String, String> sampleGroupFile);

    void importSampleGroupToSamplesFromFile(final Map<String, String> columnFile,
            final Map<String, String> columnHeaderFile, final Map<String, String> parameterFile,
            final Map<String, String> sampleGroupRelation);

}
