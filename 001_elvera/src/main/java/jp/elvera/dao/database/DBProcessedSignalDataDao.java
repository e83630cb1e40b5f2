/*
 * Stores the processed signals of a series, and moves the LogTransformation and
 * ProcessedSignalData tables out to temporary tab-separated files, selected by series ID.
 * insertData hands the signals to PersistentSeriesSignals and runs no SQL. The log transformation
 * import reads its file back and inserts every line under a single given series ID, inside one
 * transaction.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.ProcessedSignalDataDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.io.filesystem.PersistentSeriesSignals;

import org.apache.commons.lang.Validate;

public class DBProcessedSignalDataDao extends DBCoreDao implements
        ProcessedSignalDataDao {
    /** ロガー */
    private static final Logger LOGGER = Logger.getLogger(
        DBProcessedSignalDataDao.class.getName());
    /** テーブル名 */
    private static final String TABLE_NAME = "ProcessedSignalData";
    /** LogTransformationテーブルエクスポートを行うデータファイルのパス */
    private static final String EXPORT_LOGTRANSFORMATION_FILE_PATH =
        IOUtils.FOLDER_TEMPORARY + "LogTransformation.txt";
    /** ProcessedSignalDataテーブルエクスポートを行うデータファイルのパス */
    private static final String EXPORT_PROCESSEDSIGNALDATA_FILE_PATH =
        IOUtils.FOLDER_TEMPORARY + "ProcessedSignalData.txt";


    /* (non-Javadoc)
     * @see jp.elvera.dao.ProcessedSignalDataDao#insertData(java.lang.String, jp.elvera.framework.model.ISampleSignalMap)
     */
    @Override
    public void insertData(String seriesID, ISampleSignalMap sampleDataMap) {
        // バリデーションチェック
        Validate.notEmpty(seriesID, "seriesID is null or empty");
        Validate.notNull(sampleDataMap, "sampleDataMap is null");

        // シグナルデータをファイルに保存
        PersistentSeriesSignals.serialize(seriesID, sampleDataMap);
    }


    /* (non-Javadoc)
     * @see jp.elvera.dao.ProcessedSignalDataDao#exportLogTransformationDataToFile(java.lang.String[])
     */
    @Override
    public void exportLogTransformationDataToFile(String... seriesIDs) {
        ExportDataToFile exporter = new ExportDataToFile(conn);

        // Rows whose SeriesID is among seriesIDs are written to
        // EXPORT_LOGTRANSFORMATION_FILE_PATH.
        exporter.exportDataToFile(
            "LogTransformation",
            EXPORT_LOGTRANSFORMATION_FILE_PATH,
            buildWhere("SeriesID", seriesIDs));
    }


    /* (non-Javadoc)
     * @see jp.elvera.dao.ProcessedSignalDataDao#importLogTransformationDataFromFile(java.lang.String)
     */
    @Override
    public void importLogTransformationDataFromFile(String seriesID) {
        // バリデーションチェック
        Validate.notEmpty(seriesID, "seriesID is null or empty");
        if (this.conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT ");
        sql.append("INTO ");
        sql.append("LogTransformation");
        sql.append(" VALUES( ");
        // Only the series ID and the log value are bound. Field 0 of each line is never used, so
        // every exported row is inserted under the seriesID argument.
        sql.append("?, ");
        sql.append("?, ");
        sql.append("1, ");
        sql.append("datetime('now', 'localtime')  ");
        sql.append(")      "); // Checkedは必ず1でインポート、DateModifiedは現在日時

        BufferedReader br = null;
        PreparedStatement pstmt = null;
        try {
            this.conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql.toString());

            pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
            br = new BufferedReader(
                    new FileReader(EXPORT_LOGTRANSFORMATION_FILE_PATH));

            String line;
            while ((line = br.readLine()) != null) {
                String[] data = line.split("\t");
                int log = 1;
                try {
                    // The line 'S1\t2' inserts 2 and 'S1\tabc' inserts 1. A line without a tab
                    // also inserts 1, because the out-of-range index is caught as well, so even an
                    // empty line adds a row.
                    log = Integer.valueOf(data[1]);
                } catch(Exception e) {
                    // 値を読み取れない場合は Log = 1 とする
                }
                pstmt.setString(1, seriesID);
                pstmt.setInt(2, log);

                pstmt.executeUpdate();
            }

            commit(this.conn);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            rollback(this.conn);
            throw new RuntimeException(e);

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                } finally {
                    br = null;
                }
            }
            close(pstmt);
        }
    }


    /* (non-Javadoc)
     * @see jp.elvera.dao.ProcessedSignalDataDao#exportProcessedSignalDataToFile(java.lang.String[])
     */
    @Override
    public void exportProcessedSignalDataToFile(String... seriesIDs) {
        ExportDataToFile exporter = new ExportDataToFile(conn);

        // Rows whose SeriesID is among seriesIDs are written to
        // EXPORT_PROCESSEDSIGNALDATA_FILE_PATH.
        exporter.exportDataToFile(
            "ProcessedSignalData",
            EXPORT_PROCESSEDSIGNALDATA_FILE_PATH,
            buildWhere("SeriesID", seriesIDs));
    }

    @Override
    @Deprecated
    public void importProcessedSignalDataFromFile(String seriesID,
                                       Map<String, String> sampleIDMap) {
        // 何もしない
    }
}
