/*
 * Reads and writes the setup tab's series data through DAOs from DaoFactory, using a new DAO for
 * each query. Every method creates its DAO, calls open, runs one select or insert and calls close
 * in a finally block. The DAO is therefore closed even when the call throws, and the exception
 * still reaches the caller. No state is kept between calls. The read methods first fetch the
 * sample IDs of a series, then look up names or parameter values for those IDs and pair the two
 * arrays by index.
 */
package jp.elvera.ui.analysis.setup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jp.elvera.dao.AssociativeSampleSeriesDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditParameterColumnHeaderDao;
import jp.elvera.dao.EditParameterDataDao;
import jp.elvera.dao.ProcessedSignalDataDao;
import jp.elvera.dao.RawSampleDataDao;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.model.SampleImpl;
import jp.elvera.model.SetupParameterImpl;

/**
 * Setup の View から呼び出される、Model への Facade
 */
class SetupTabFacade {

    /**
     * ロガー
     */
    private static final Logger LOGGER = Logger.getLogger(SetupTabFacade.class
            .getName());

    /**
     * コンストラクタ
     */
    public SetupTabFacade() {
    }

    /**
     * Returns whatever list the header DAO yields for the series, without copying or filtering it
     * here.
     */
    List<SetupParameterImpl> getSetupParameter(final String seriesID) {
        List<SetupParameterImpl> list = null;

        final EditParameterColumnHeaderDao headerDao = DaoFactory
                .createEditParameterColumnHeaderDao();
        try {
            headerDao.open();
            list = headerDao.selectParameterList(seriesID);
        } finally {
            headerDao.close();
        }

        return list;
    }

    /**
     * Builds a table with one row per sample of the series and header.length + 1 columns: column 0
     * holds the sample ID and column j + 1 holds the value stored under header[j]. Example: header
     * {"A", "B"} and a sample "S1" whose stored map is {A=1} give the row {"S1", 1, null}.
     */
    Object[][] getData(String seriesID, String[] header) {
        Object[][] data = null;

        /*
         * SeriesID を指定して、 SampleID の一覧を取得しておく。
         * SampleID を取得したら、 SampleID に該当する Parameter データを
         * すべてとってくる。
         */

        final AssociativeSampleSeriesDao associativeDao = DaoFactory
                .createAssociativeSampleSeriesDao();
        String[] sampleID = null;

        try {
            associativeDao.open();
            // The order of this array fixes the row order of the result.
            sampleID = associativeDao.selectAssociativeSampleSeries(seriesID);
        } finally {
            associativeDao.close();
        }

        final EditParameterDataDao editParameterDao = DaoFactory
                .createEditParameterDataDao();
        Map<String, Map<String, Object>> parameterData = null;

        try {
            editParameterDao.open();
            // The map is keyed by sample ID, then by column header name; the whole series is
            // loaded at once and looked up per row below.
            parameterData = editParameterDao.selectDataMap(seriesID);
        } finally {
            editParameterDao.close();
        }

        // Cells start as null, so a sample with no stored data, or a header with no stored value,
        // stays null in the table.
        data = new Object[sampleID.length][header.length + 1];

        int sampleCount = sampleID.length;
        for (int i = 0; i < sampleCount; i++) {
            if (parameterData.containsKey(sampleID[i])) {
                Map<String, Object> columnData = parameterData.get(sampleID[i]);
                for (int j = 0, size2 = header.length; j < size2; j++) {
                    // Lookups use the exact header string, so values stored under names that are
                    // not in header are left out of the result.
                    if (columnData.containsKey(header[j])) {
                        data[i][j + 1] = columnData.get(header[j]);
                    }
                }
            }
        }

        // The ID column is filled in a second pass, so every row gets its sample ID even when no
        // parameter data exists for that sample.
        for (int i = 0, size2 = sampleID.length; i < size2; i++) {
            data[i][0] = sampleID[i];
        }

        return data;
    }

    /**
     * サンプルIDとサンプル名の対応表を得る
     * 
     * @param seriesID サンプルIDとサンプル名の対応表を得るシリーズID
     * @return サンプルIDとサンプル名の対応表
     */
    Map<String, String> getSampleIDToName(String seriesID) {
        final AssociativeSampleSeriesDao associativeDao = DaoFactory
                .createAssociativeSampleSeriesDao();
        String[] sampleID = null;

        try {
            associativeDao.open();
            sampleID = associativeDao.selectAssociativeSampleSeries(seriesID);
        } finally {
            associativeDao.close();
        }

        final RawSampleDataDao rawSampleDataDao = DaoFactory
                .createRawSampleDataDao();
        String sampleName[] = null;

        try {
            rawSampleDataDao.open();
            // Names are expected in the same order as the IDs passed in, because the loop below
            // pairs sampleID[i] with sampleName[i].
            sampleName = rawSampleDataDao.selectSampleName(sampleID);
        } finally {
            rawSampleDataDao.close();
        }

        final Map<String, String> sampleIDToName = new HashMap<String, String>();

        // The loop bound is the number of names, not the number of IDs. A repeated sample ID keeps
        // only its last name, because HashMap.put replaces the earlier entry.
        int sampleCount = sampleName.length;
        for (int i = 0; i < sampleCount; i++) {
            sampleIDToName.put(sampleID[i], sampleName[i]);
        }

        return sampleIDToName;
    }

    /**
     * 指定したシリーズIDに属するサンプルの一覧を取得する。
     * 
     * @param seriesID サンプル一覧を得るシリーズID
     * @return サンプルIDとサンプル名を持つサンプルの一覧
     */
    List<SampleImpl> getSampleList(final String seriesID) {
        // Does the same lookup as getSampleIDToName, but builds a list instead of a map, so series
        // order and repeated IDs are kept.
        final List<SampleImpl> list = new ArrayList<SampleImpl>();

        final AssociativeSampleSeriesDao associativeDao = DaoFactory
                .createAssociativeSampleSeriesDao();
        String[] sampleID = null;

        try {
            associativeDao.open();
            sampleID = associativeDao.selectAssociativeSampleSeries(seriesID);
        } finally {
            associativeDao.close();
        }

        String sampleName[] = null;
        final RawSampleDataDao rawSampleDataDao = DaoFactory
                .createRawSampleDataDao();

        try {
            rawSampleDataDao.open();
            sampleName = rawSampleDataDao.selectSampleName(sampleID);
        } finally {
            rawSampleDataDao.close();
        }

        // Creates one SampleImpl per returned name, in array order.
        int sampleCount = sampleName.length;
        for (int i = 0; i < sampleCount; i++) {
            SampleImpl sampleImpl = new SampleImpl(sampleID[i], sampleName[i]);
            list.add(sampleImpl);
        }

        return list;
    }

    /**
     * パラメータの列ヘッダ情報をDBに保存する。
     * 
     * @param seriesID シリーズID
     * @param parameterList パラメータの一覧
     * @return 常に true
     */
    boolean setHeaderData(String seriesID,
            List<SetupParameterImpl> parameterList) {
        // Writes the whole parameter list for the series in one DAO call. The true result does not
        // depend on what the insert did; a failure arrives as an exception instead.
        EditParameterColumnHeaderDao dao = DaoFactory
                .createEditParameterColumnHeaderDao();
        try {
            dao.open();
            dao.insertData(seriesID, parameterList);
        } finally {
            dao.close();
        }

        return true;
    }

    /**
     * Stores the processed signal map for the series with a single insert through
     * ProcessedSignalDataDao.
     */
    void setPorcessedSignalData(String seriesID,
            ISampleSignalMap sampleDataMap) {
        ProcessedSignalDataDao signalDataDao = DaoFactory
                .createProcessedSignalDataDao();
        try {
            signalDataDao.open();
            signalDataDao.insertData(seriesID, sampleDataMap);
        } finally {
            signalDataDao.close();
        }
    }

    /**
     * Returns the sample-to-column-to-value map that getData flattens into rows; here it is passed
     * on unchanged.
     */
    Map<String, Map<String, Object>> getSampleDataMap(String seriesID) {
        Map<String, Map<String, Object>> parameterData = null;

        final EditParameterDataDao editParameterDao = DaoFactory
                .createEditParameterDataDao();
        try {
            editParameterDao.open();
            parameterData = editParameterDao.selectDataMap(seriesID);
        } finally {
            editParameterDao.close();
        }

        return parameterData;
    }

    /**
     * サンプルリストとパラメータリストの内容でパラメータデータを登録する
     * @param seriesID シリーズID
     * @param sampleList サンプルの一覧
     * @param parameterList パラメータの一覧
     */
    public void setData(String seriesID, List<SampleImpl> sampleList,
            List<SetupParameterImpl> parameterList) {
        // Inserts the values for every sample and parameter of the series in one DAO call.
        final EditParameterDataDao dao = DaoFactory
                .createEditParameterDataDao();
        try {
            dao.open();
            dao.insertData(seriesID, sampleList, parameterList);
        } finally {
            dao.close();
        }
    }
}
