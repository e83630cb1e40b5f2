package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.model.SampleImpl;

/**
 * このインタフェースは、サンプルとシリーズの対応を扱うためのDaoです。
 */
public interface AssociativeSampleSeriesDao {

    // Connectioin operation
    void open();

    /**
     * Pairs with open(). DaoFactory returns a new instance on every call, so each caller opens and
     * closes its own.
     */
    void close();

    /**
     * sampleID から seriesID を取得する
     * @param selectedSampleIDList parameters
     * @return SeriesID sequence
     */
    String[] selectAssociativeSampleSeries(String selectedSampleIDList);

    /**
     * 指定されたIDに関連するseriesのIDを取得します。
     * @param ensembleIDs ensembleIDs
     * @return SeriesID sequence
     */
    Object[] selectSeriesAssociatedWithSample(Object[] ensembleIDs);

    /**
     * あるEnsembleIDをもつシリーズを作成します。
     * @param ensembleID ensembleID
     * @param sampleIDs sampleIDs
     */
    void createSeries(String ensembleID, Object[] sampleIDs);

    /**
     * あるseriesID に属するすべてのサンプルを取得します。
     * @param nowEnsembleID EnsembleID
     * @return list sample list
     */
    List<SampleImpl> selectSeriesSample(String nowEnsembleID);

    //////////////////////////////
    // Import / Export Operation
    //
    void exportDataToFile(String... parameters);

    /**
     * Export takes varargs, but import takes two string maps, parameters and settings, whose keys
     * the implementation defines.
     */
    void importDataFromFile(Map<String, String> parameters, Map<String, String> settings);
}
