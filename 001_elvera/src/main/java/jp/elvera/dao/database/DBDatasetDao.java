/*
 * Reads and writes dataset records over the inherited JDBC connection, spread across five tables:
 * DataSet, DataSetParameter, DataSetParameterValue, SampleGroupSeq and SampleGroupToSample.
 * selectDataset builds a DatasetImpl step by step from the name, the parameters joined with
 * EditParameterColumnHeader, all parameter values in one query, and the sample groups with their
 * sample IDs. insertDataset numbers missing IDs through a SequenceDao, turns auto-commit off,
 * deletes every row of the dataset in the five tables and inserts them again, committing only
 * after the last insert. Each export method writes one table to a fixed temporary file, and the
 * matching import method reads that same path back, remapping old IDs through caller-supplied maps
 * inside one transaction. Nearly every public method rejects a null connection with
 * IllegalStateException and wraps SQLException in RuntimeException.
 */
package jp.elvera.dao.database;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.DatasetDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.ParameterImpl;
import jp.elvera.model.ParameterValue;
import jp.elvera.model.SampleGroupImpl;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * データの登録・更新・取得・削除・復活を行う Data Access Object です。
 */
public class DBDatasetDao extends DBCoreDao implements DatasetDao {

    /** loggerオブジェクト */
    private static final Logger LOGGER = Logger.getLogger(DBDatasetDao.class
            .getName());

    /** データテーブル名 */
    private static final String TABLE_NAME = "DataSet";

    /** データエクスポート出力ファイルパス名 */
    private static final String EXPORT_DATASET_FILE_PATH = 
        IOUtils.FOLDER_TEMPORARY + "DataSet.txt";

    /** データセットパラメータエクスポート出力ファイルパス名 */
    private static final String EXPORT_DATASETPARAMETER_FILE_PATH
            = IOUtils.FOLDER_TEMPORARY + "DataSetParameter.txt";

    /** データセットパラメータ値エクスポート出力ファイルパス名 */
    private static final String EXPORT_DATASETPARAMETERVALUE_FILE_PATH
            = IOUtils.FOLDER_TEMPORARY + "DataSetParameterValue.txt";

    /** サンプルグループ順序エクスポート出力ファイルパス名 */
    private static final String EXPORT_SAMPLEGROUPSEQ_FILE_PATH
            = IOUtils.FOLDER_TEMPORARY + "SampleGroupSeq.txt";

    /** サンプルグループ－サンプル関係エクスポート出力ファイルパス名 */
    private static final String EXPORT_SAMPLEGROUPTOSAMPLE_FILE_PATH
            = IOUtils.FOLDER_TEMPORARY + "SampleGroupToSample.txt";

    /**
     * 登録(insert)を行います。Daoの状態が オープン(open済み)である必要があります。
     * 
     * @param seriesID
     *                系列ID
     * @param datasetID
     *                データセットID
     * @param datasetName
     *                データセット名
     * @exception IllegalStateException
     *                       コネクションが切れている場合に例外が起きます。
     * @throws IllegalArgumentException
     *             系列ID、データセットID、データセット名がnullまたは空文字列の場合に例外が起きます。
     * @exception RuntimeException
     *                         何らかの理由でSQLExceptionを捕捉した場合、
     *                         RuntimeExceptionでラップしてスローします。
     */
    @Override
    public void insertData(String seriesID, String datasetID, String datasetName) {
        // All three strings are validated before the connection is checked, so a blank argument
        // fails with IllegalArgumentException even when no connection is set.
        Validate.notEmpty(seriesID, "seriesID is null or empty");
        Validate.notEmpty(datasetID, "dataSetID is null or empty");
        Validate.notEmpty(datasetName, "dataSetName is null or empty");
        // A null inherited connection is rejected before any SQL is built.
        if (this.conn == null) {
            throw new IllegalStateException();
        }
        // Three placeholders are bound below. ActiveFlag is written as the literal 1, so the new
        // row at once passes the ActiveFlag = 1 filter in selectDataSetName. DateModified is
        // computed by the database from its local clock.
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(TABLE_NAME).append("(");
        sql.append("SeriesID, ");
        sql.append("DataSetID, ");
        sql.append("DataSetName, ");
        sql.append("ActiveFlag, DateModified) ");
        sql.append("VALUES").append("(");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        // TODO DefaultValueから取得したい。
        sql.append("1, ");
        sql.append("datetime('now', 'localtime'))");

        // No commit happens here, so whether the row persists depends on the connection's
        // auto-commit mode. insertDataset calls this after switching auto-commit off, which puts
        // the row in its larger transaction.
        PreparedStatement pstmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
            pstmt.setString(1, seriesID);
            pstmt.setString(2, datasetID);
            pstmt.setString(3, datasetName);
            // A key or constraint violation surfaces as SQLException and is logged with the SQL
            // text, then rethrown wrapped.
            pstmt.executeUpdate();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            // The finally block releases the statement on both success and failure.
            this.close(pstmt);
        }
    }

    /**
     * 名前を取得します。Daoの状態が open済み であることを前提としています。
     * 
     * @param dataSetID
     *                データセットID
     * @return データセット名
     * @throws IllegalArgumentException
     *             データセットIDがnullまたは空文字列の場合に例外が起きます。
     * @exception IllegalStateException
     *                       コネクションが切れている場合に例外が起きます。
     * @exception RuntimeException
     *                         何らかの理由でSQLExceptionを捕捉した場合、
     *                         RuntimeExceptionでラップしてスローします。
     */
    private String selectDataSetName(String dataSetID) {
        // Returns null when no active row matches. A dataset marked removed by removeData
        // (ActiveFlag 0) therefore also yields null, which selectDataset treats as an absent
        // dataset.
        Validate.notEmpty(dataSetID, "dataSetID is null or empty");
        if (this.conn == null) {
            throw new IllegalStateException();
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DataSetName FROM ").append(TABLE_NAME).append(" ");
        sql.append("WHERE ").append("DataSetID = ? ");
        sql.append("AND ").append("ActiveFlag = 1");

        String dataSetName = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
            pstmt.setString(1, dataSetID);
            rs = pstmt.executeQuery();
            // Only the first row is read. If several active rows share the ID, the name the
            // database returns first wins.
            if (rs.next()) {
                dataSetName = rs.getString(1);
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            // The result set is closed before the statement that produced it.
            this.close(rs);
            this.close(pstmt);
        }
        return dataSetName;
    }

    /**
     * データセットIDの一覧を取得します。Daoの状態が open済み であることを前提としています。
     * 
     * @param seriesID
     *                系列ID
     * @return データセットIDの配列
     * @exception IllegalStateException
     *                       コネクションが切れている場合に例外が起きます。
     * @throws IllegalArgumentException
     *             系列IDがnullまたは空文字列の場合に例外が起きます。
     * @exception RuntimeException
     *                         何らかの理由でSQLExceptionを捕捉した場合、
     *                         RuntimeExceptionでラップしてスローします。
     */
    @Override
    public String[] selectDatasetIDsBySeries(String seriesID) {
        // No ActiveFlag filter is applied, so datasets marked removed by removeData are still
        // listed here, unlike in selectSampleGroupIDsBySeries.
        Validate.notEmpty(seriesID, "seriesID is null or empty");
        if (this.conn == null) {
            throw new IllegalStateException();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DataSetID FROM ");
        sb.append(TABLE_NAME);
        sb.append(" WHERE ");
        sb.append("SeriesID = ?");
        String sql = sb.toString();
        List<String> list = new ArrayList<String>();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql);
            pstmt = DBUtils.createPreparedStatement(this.conn, sql);
            pstmt.setString(1, seriesID);
            rs = pstmt.executeQuery();
            // With no matching rows the list stays empty, and an empty array (not null) is
            // returned.
            while (rs.next()) {
                list.add(rs.getString(1));
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql, e);
            throw new RuntimeException(e);
        } finally {
            this.close(rs);
            this.close(pstmt);
        }
        return list.toArray(new String[0]);
    }

    /**
     * データセット引数を取得します。Daoの状態が open済み であることを前提としています。
     * 
     * @param datasetID
     *                データセットID
     * @return データセット
     * @throws IllegalArgumentException
     *             データセットIDがnullまたは空文字列の場合に例外が起きます。
     * @exception IllegalStateException
     *                       コネクションが切れている場合に例外が起きます。
     * @exception RuntimeException
     *                         何らかの理由でSQLExceptionを捕捉した場合、
     *                         RuntimeExceptionでラップしてスローします。
     */
    @Override
    public DatasetImpl selectDataset(String datasetID) {
        // Fails fast on a blank ID or a missing connection before any query runs.
        Validate.notEmpty(datasetID, "datasetID is null or empty");
        if (this.conn == null) {
            throw new IllegalStateException();
        }

        // データセット生成
        DatasetImpl dataset = new DatasetImpl(datasetID);
        // TODO エラー処理を整備したい
        String datsetName = this.selectDataSetName(datasetID);
        // The name lookup runs first because it is the only query that respects ActiveFlag. When
        // it returns null, the freshly built DatasetImpl is dropped and null is returned, so
        // callers must check for null; the parameter and sample group queries are skipped.
        if (datsetName == null) {
            return null;
        }
        dataset.setName(datsetName);

        // パラメータを管理しやすいようにLinkedHashMapで取得
        LinkedHashMap<String, ParameterImpl> parameterMap;
        // Parameters arrive keyed by ParameterID in Seq order. The inner join with
        // EditParameterColumnHeader drops any parameter that has no matching column header row.
        parameterMap = this.selectParameters(datasetID);
        // Each parameter gets a back-reference to the dataset before the list is filled, so the
        // objects are linked in both directions.
        for (ParameterImpl parameter : parameterMap.values()) {
            parameter.setDataset(dataset);
        }
        dataset.getParameterList().addAll(parameterMap.values());

        // パラメータ値一括して取得する
        Map<String, LinkedHashMap<Object, ParameterValue>> parameterValueMap;
        // One query fetches every value of the dataset, grouped by ParameterID, instead of one
        // query per parameter.
        parameterValueMap = this.selectParameterValueMap(datasetID);
        // The lookup key is parameter.getSetupParameterID(), which must equal the ParameterID
        // column text for the values to attach to this parameter.
        for (ParameterImpl parameter : parameterMap.values()) {
            LinkedHashMap<Object, ParameterValue> map = 
                parameterValueMap.get(parameter.getSetupParameterID());
            // 値を持たないパラメータは飛ばす
            if (map != null) {
                // The inner LinkedHashMap keeps Seq order but collapses duplicate values. For
                // example, rows for one parameter with values A, B, A at Seq 0, 1, 2 give the list
                // A, B, where A keeps its first position but carries the flags and colors of the
                // Seq 2 row.
                parameter.getValueList().addAll(
                        parameterValueMap.get(parameter.getSetupParameterID())
                                .values());
            }
        }

        // データセットとサンプルグループで参照関係を持つ
        List<SampleGroupImpl> sampleGroupList = this.getSampleGroup(datasetID);
        for (SampleGroupImpl sampleGroup : sampleGroupList) {
            sampleGroup.setDataset(dataset);
            // Only sample IDs are attached to the group; no sample objects are built at this
            // point.
            sampleGroup.setSampleIDList(this.getSample(sampleGroup));
        }
        dataset.getSampleGroupList().addAll(sampleGroupList);
        // The returned object holds all loaded data in memory and needs no connection afterwards.
        return dataset;
    }

    /**
     * サンプルグループリストを取得します。Daoの状態が open済み であることを前提としています。
     * @param datasetID
     *                データセットID
     * @return サンプルグループのリスト
     * @throws IllegalArgumentException
     *             データセットIDがnullまたは空文字列の場合に例外が起きます。
     * @exception RuntimeException
     *                         何らかの理由でSQLExceptionを捕捉した場合、
     *                         RuntimeExceptionでラップしてスローします。
     */
    private List<SampleGroupImpl> getSampleGroup(String datasetID) {
        // Unlike the public methods, this helper does not check the connection, and it reads
        // groups regardless of their ActiveFlag.
        Validate.notEmpty(datasetID, "datasetID is null or empty");

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("SampleGroupID ");
        sb.append("FROM SampleGroupSeq ");
        sb.append("WHERE ").append("DatasetID = ? ");
        // ORDER BY Seq restores the order that insertSampleGroupSeq wrote as the array index of
        // each group.
        sb.append("ORDER BY Seq");
        String sql = sb.toString();

        List<SampleGroupImpl> groupList = new ArrayList<SampleGroupImpl>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql);
            pstmt = DBUtils.createPreparedStatement(this.conn, sql);
            pstmt.setString(1, datasetID);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                // Only the ID column is read into each new SampleGroupImpl. The same ID appearing
                // twice produces two group objects.
                groupList.add(new SampleGroupImpl(rs.getString(1)));
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql, e);
            throw new RuntimeException(e);
        } finally {
            this.close(rs);
            this.close(pstmt);
        }
        return groupList;
    }

    /**
     * サンプルを取得します。
     *
     * @param sampleGroup
     *                サンプルグループ
     * @return サンプルIDのリスト
     * @exception RuntimeException
     *                         何らかの理由でSQLExceptionを捕捉した場合、
     *                         RuntimeExceptionでラップしてスローします。
     */
    private List<String> getSample(SampleGroupImpl sampleGroup) {

        // Rows are matched by SampleGroupID alone, not by DataSetID, so rows of any dataset that
        // share this group ID are returned. Only the first column, SampleID, is collected, and
        // with no ORDER BY the sample order is whatever the database returns.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("SampleID, SeriesID ");
        sb.append("FROM SampleGroupToSample ");
        sb.append("WHERE ").append("SampleGroupID = ?");
        String sql = sb.toString();
        List<String> sampleList = new ArrayList<String>();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql);
            pstmt = DBUtils.createPreparedStatement(this.conn, sql);
            pstmt.setString(1, sampleGroup.getID());
            rs = pstmt.executeQuery();
            while (rs.next()) {
                // The result is an empty list when the group has no member rows.
                sampleList.add(rs.getString(1));
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql, e);
            throw new RuntimeException(e);
        } finally {
            this.close(rs);
            this.close(pstmt);
        }
        return sampleList;
    }

    /**
     * パラメータを取得します。Daoの状態が open済み であることを前提としています。
     * @param datasetID
     *                データセットID
     * @return パラメータIDをキーとするMap
     * @throws IllegalArgumentException
     *             データセットIDがnullまたは空文字列の場合に例外が起きます。
     * @exception RuntimeException
     *                         何らかの理由でSQLExceptionを捕捉した場合、
     *                         RuntimeExceptionでラップしてスローします。
     */
    private LinkedHashMap<String, ParameterImpl> selectParameters(String datasetID) {
        // Only active DataSetParameter rows are read, in Seq order. The Unit comes from the joined
        // EditParameterColumnHeader row, since DataSetParameter stores none.
        Validate.notEmpty(datasetID, "datasetID is null or empty");

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT D.ParameterID, D.Separated, D.Colored, ");
        sb.append("D.Visible, D.Numerical, D.ColorRGB, E.Unit  ");
        sb.append("FROM ");
        sb.append("DataSetParameter D, EditParameterColumnHeader E ");
        sb.append("WHERE ");
        sb.append("D.DataSetID = ? ");
        sb.append("AND D.ActiveFlag = 1 ");
        sb.append("AND D.ParameterID = E.ColumnID ");
        sb.append("ORDER BY D.Seq");
        String sql = sb.toString();
        LinkedHashMap<String, ParameterImpl> parameterMap;
        // A LinkedHashMap keeps Seq order. If a ParameterID repeated, put would replace the object
        // but keep the position of the first occurrence.
        parameterMap = new LinkedHashMap<String, ParameterImpl>();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql);
            pstmt = DBUtils.createPreparedStatement(this.conn, sql);
            pstmt.setString(1, datasetID);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                String ID = rs.getString(1);
                // getBoolean maps a stored 0 to false and a non-zero number to true; SQL NULL also
                // reads as false.
                boolean separated = rs.getBoolean(2);
                boolean colored = rs.getBoolean(3);
                boolean visible = rs.getBoolean(4);
                boolean numerical = rs.getBoolean(5);
                // ColorRGB was written from Color.getRGB, which includes the alpha byte. new
                // Color(int) ignores the alpha bits and makes an opaque color, so a stored
                // -15584170 (0xFF123456) comes back as opaque 0x123456. A NULL column reads as 0,
                // which is black.
                int rgb = rs.getInt(6);
                String unit = rs.getString(7);

                // The constructor takes visible before separated, which is the reverse of the
                // column order read above.
                ParameterImpl parameter = new ParameterImpl(ID, visible, separated);
                parameter.setColored(colored);
                parameter.setNumerical(numerical);
                parameter.setColor(new Color(rgb));
                parameter.setUnit(unit);
                parameterMap.put(ID, parameter);
            }

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql, e);
            throw new RuntimeException(e);
        } finally {
            this.close(rs);
            this.close(pstmt);
        }
        return parameterMap;
    }

    /**
     * パラメータ値を取得します。
     * 
     * @param datasetID
     *                データセットID
     * @return パラメータIDをキーとするMap
     * @throws IllegalArgumentException
     *             データセットIDがnullまたは空文字列の場合に例外が起きます。
     * @exception RuntimeException
     *                         何らかの理由でSQLExceptionを捕捉した場合、
     *                         RuntimeExceptionでラップしてスローします。
     */
    private Map<String, LinkedHashMap<Object, ParameterValue>> selectParameterValueMap(String datasetID) {
        // No ActiveFlag filter is applied. ORDER BY ParameterID, Seq makes each parameter's rows
        // arrive together and in Seq order, so each inner map fills in display order.
        Validate.notEmpty(datasetID, "datasetID is null or empty");

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("ParameterID, Value, ");
        sb.append("Visible, EndColorRGB, StartColorRGB ");
        sb.append("FROM DataSetParameterValue ");
        sb.append("WHERE ").append("DataSetID = ? ");
        sb.append("ORDER BY ParameterID, Seq");
        String sql = sb.toString();
        Map<String, LinkedHashMap<Object, ParameterValue>> map;
        map = new HashMap<String, LinkedHashMap<Object, ParameterValue>>();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql);
            pstmt = DBUtils.createPreparedStatement(this.conn, sql);
            pstmt.setString(1, datasetID);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                // The ParameterID column is cast to String, so it must come back from the driver
                // as text.
                String ID = (String) rs.getObject(1);
                // The value is kept as whatever object the driver returns and also serves as the
                // inner map key, so duplicate detection follows that object's equals.
                Object value = rs.getObject(2);
                // These defaults apply when Visible is SQL NULL: the value is hidden and both
                // colors are white (0xffffff). In that case the two color columns are not read,
                // even if they hold data.
                boolean display = false;
                int endColorRGB = 0xffffff;
                int startColorRGB = 0xffffff;
                if (rs.getObject(3) != null) {
                    display = rs.getBoolean(3);
                    endColorRGB = rs.getInt(4);
                    startColorRGB = rs.getInt(5);
                }
                // The inner map for a parameter is created the first time one of its rows appears,
                // so parameters without value rows get no entry at all; selectDataset skips them.
                LinkedHashMap<Object, ParameterValue> linkedMap = map.get(ID);
                if (linkedMap == null) {
                    linkedMap = new LinkedHashMap<Object, ParameterValue>();
                    map.put(ID, linkedMap);
                }
                // The constructor takes the end color before the start color.
                // insertDatasetParameterValue writes getColor() into EndColorRGB, so getColor
                // corresponds to the end color read here.
                linkedMap.put(value, new ParameterValue(value, display,
                        	new Color(endColorRGB), new Color(startColorRGB)));

            }

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql, e);
            throw new RuntimeException(e);
        } finally {
            this.close(rs);
            this.close(pstmt);
        }

        // The outer map is a plain HashMap because callers only look entries up by ParameterID;
        // ordering comes from the parameter list.
        return map;
    }

    /**
     * A manual run that opens the DAO, loads dataset "DS1", closes the DAO and prints the loaded
     * object graph.
     */
    public static void main(String[] args) {
        DBDatasetDao dao = new DBDatasetDao();
        try {
            dao.open();
            // If "DS1" has no active DataSet row, selectDataset returns null, and the first
            // println throws NullPointerException, which the catch below prints.
            DatasetImpl dataset = dao.selectDataset("DS1");
            // The DAO is closed before printing; the prints below work on the objects
            // selectDataset already filled.
            dao.close();
            System.out.println("dataset.getID() = " + dataset.getID());
            System.out.println("dataset.getName() = " + dataset.getName());
            for (ParameterImpl parameter : dataset.getParameterList()) {
                System.out.println("parameter.getName() = " + parameter.getName());
                System.out.println("parameter.isColored() = " + parameter.isColored());
                System.out.println("parameter.isSeparated() = " + parameter.isSeparated());
                System.out.println("parameter.isVisible() = " + parameter.isVisible());
                System.out.println("parameter.isNumerical() = " + parameter.isNumerical());
                for (IParameterValue parameterValue : parameter.getValueList()) {
                    System.out.println("parameterValue.getValue() = " + parameterValue.getValue());
                    System.out.println("parameterValue.getColor() = " + parameterValue.getColor());
                    System.out.println("parameterValue.isVisible() = " + parameterValue.isVisible());
                }
            }
            for (ISampleGroup sampleGroup : dataset.getSampleGroups()) {
                System.out.println("sampleGroup.getID() = " + sampleGroup.getID());
                System.out.println("sampleGroup.getName() = " + sampleGroup.getName());
                for (ISample sample : sampleGroup.getSamples()) {
                    System.out.println("sample.getID() = " + sample.getID());
                    System.out.println("sample.getID() = " + sample.getName());
                }
            }

        } catch (Exception ex) {
            // Every failure, including the wrapped SQL errors, ends up printed here; the method
            // never rethrows.
            ex.printStackTrace();
        }

    }

    /**
     * データセットを挿入します。Daoの状態が open済み であることを前提としています。
     * @param seriesID
     *                系列ID
     * @param dataset
     *                データセット
     * @throws IllegalArgumentException
     *             系列IDがnullまたは空文字列の場合、データセットがnullの場合に例外が起きます。
     * @exception IllegalStateException
     *                 コネクションが切れている場合に例外が起きます。
     */
    @Override
    public void insertDataset(String seriesID, IDataset dataset) {
        // Only the series ID and the dataset reference are validated here. Parameter, value and
        // sample group contents are checked only as the insert helpers touch them.
        Validate.notEmpty(seriesID, "seriesID is null or empty");
        Validate.notNull(dataset, "dataset is null");
        if (this.conn == null) {
            throw new IllegalStateException();
        }

        // IDが未採番の場合は採番する
        SequenceDao seq = DaoFactory.createSequenceDao();
        // The cast means that only DatasetImpl instances may arrive without an ID. Another
        // IDataset implementation with a null ID fails with ClassCastException before anything is
        // written.
        if (dataset.getID() == null) {
            try {
                seq.open();
                ((DatasetImpl) dataset).setID(
                        seq.getNextID(SequenceDao.Sequence.DATASET)
                        );
            } finally {
                seq.close();
            }
        }
        // サンプルグループにもIDを付ける
        for (ISampleGroup sampleGroup : dataset.getSampleGroups()) {
            // Groups are numbered in getSampleGroups() order. Existing IDs are kept, so a mix of
            // new and old groups is allowed.
            if (sampleGroup.getID() == null) {
                try {
                    seq.open();
                    ((SampleGroupImpl) sampleGroup).setID(
                            seq.getNextID(SequenceDao.Sequence.SAMPLE_GROUP)
                    );
                } finally {
                    seq.close();
                }
            }
        }

        try {
            // Turning auto-commit off makes the deletes and the five inserts below one unit that
            // the commit or rollback helpers end. Numbering above happens before this point, on
            // the sequence DAO's own connection.
            this.conn.setAutoCommit(false);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
            throw new RuntimeException(e);
        }

        // 既存の行をDataSetIDに基づいて削除してから、挿入し直す。
        String datasetID = dataset.getID();
        // SQLの文字列リテラルに埋め込むためシングルクォートをエスケープする
        String quotedID = StringUtils.replace(datasetID, "'", "''");

        // All five tables are cleared for this DatasetID regardless of series or ActiveFlag.
        // Saving therefore replaces the previous parameters, values, group order and members
        // rather than merging with them, and a removed dataset saved again becomes active because
        // insertData writes ActiveFlag 1.
        String deleteDataset = "DELETE FROM DataSet WHERE DatasetID = '"
                + quotedID + "'";
        String deleteDatasetParameter = "DELETE FROM DataSetParameter WHERE DatasetID = '"
                + quotedID + "'";
        String deleteDatasetParameterValue = "DELETE FROM DataSetParameterValue WHERE DatasetID = '"
                + quotedID + "'";
        String deleteSampleGroupSeq = "DELETE FROM SampleGroupSeq WHERE DatasetID = '"
                + quotedID + "'";
        String deleteSampleGroupToSample = "DELETE FROM SampleGroupToSample Where DatasetID = '"
                + quotedID + "'";
        Statement stmt = null;
        try {
            // One plain Statement runs all five deletes in sequence. The quoting above matters
            // because these strings embed the ID as a literal: an ID a'b becomes 'a''b' in the SQL
            // and still matches the stored value.
            stmt = DBUtils.createStatement(this.conn);
            // TODO ログレベルFINEときだけ実施するように修正したい
            LOGGER.fine("requesting " + deleteDataset);
            stmt.executeUpdate(deleteDataset);
            LOGGER.fine("requesting " + deleteDatasetParameter);
            stmt.executeUpdate(deleteDatasetParameter);
            LOGGER.fine("requesting " + deleteDatasetParameterValue);
            stmt.executeUpdate(deleteDatasetParameterValue);
            LOGGER.fine("requesting " + deleteSampleGroupSeq);
            stmt.executeUpdate(deleteSampleGroupSeq);
            LOGGER.fine("requesting " + deleteSampleGroupToSample);
            stmt.executeUpdate(deleteSampleGroupToSample);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "delete error.", e);
            // A failure in any delete rolls back the deletes already run before the exception is
            // wrapped.
            this.rollback(this.conn);
            throw new RuntimeException(e);
        } finally {
            this.close(stmt);
        }

        // すべて番号を付与したので問題なく挿入可能なはず
        try {
            // The DataSet row is inserted first, then the parameters, values, group order and
            // group members. The commit helper is reached only after all five succeed.
            this.insertData(seriesID, dataset.getID(), dataset.getName());
            this.insertDatasetParameter(seriesID, dataset);
            this.insertDatasetParameterValue(seriesID, dataset);
            this.insertSampleGroupSeq(seriesID, dataset);
            this.insertSampleGroupToSample(seriesID, dataset);
            this.commit(this.conn);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "insert error.", e);
            this.rollback(this.conn);
            throw new RuntimeException(e);
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "insert error.", e);
            this.rollback(this.conn);
            throw e;
        }
    }

    /**
     * データセットパラメータテーブルへ行を挿入します。 データセットが持つパラメータを元にパラメータの行を挿入します。
     *
     * @param seriesID
     *                系列ID
     * @param dataset
     *                データセット
     * @throws SQLException
     */
    private void insertDatasetParameter(String seriesID, IDataset dataset) throws SQLException {
        // Relies on the connection and transaction set up by insertDataset, which is its only
        // caller here.
        Validate.notEmpty(seriesID, "seriesID is null or empty");
        Validate.notNull(dataset, "dataset is null");
        // TODO 他もすべて共通だが、if文などで#conn#が状態がNullである場合
        // Errorもしくは独自の例外を発生させることを考慮したほうがよいかもしれない。
        // デバッグ時はそのほうが分離しやすい。

        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO DataSetParameter");
        sb.append("(SeriesID, DataSetID, ParameterID, Seq, Separated, ");
        sb.append("Colored, Visible, Numerical, ColorRGB, ");
        sb.append("ActiveFlag, DateModified) ");
        sb.append("VALUES").append("(");
        sb.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ");
        sb.append("1, datetime('now', 'localtime'))");
        // The Unit is not written here; selectParameters reads it back from
        // EditParameterColumnHeader.
        String sql = sb.toString();

        PreparedStatement pstmt = null;
        try {
            LOGGER.fine("requesting " + sql);
            // The statement is prepared once and parameters 1 and 2 are set once. JDBC keeps bound
            // values until they are cleared, so each executeUpdate reuses them while parameters 3
            // to 9 change per row.
            pstmt = DBUtils.createPreparedStatement(this.conn, sql);
            IParameter[] parameters = dataset.getParameters();
            pstmt.setString(1, seriesID);
            pstmt.setString(2, dataset.getID());
            int n = parameters.length;
            for (int i = 0; i < n; i++) {
                IParameter parameter = parameters[i];
                pstmt.setString(3, parameter.getSetupParameterID());
                // Seq is the array index, so the order of getParameters() becomes the reload order
                // through ORDER BY D.Seq. For example, three parameters are stored with Seq 0, 1
                // and 2.
                pstmt.setInt(4, i);
                pstmt.setBoolean(5, parameter.isSeparated());
                pstmt.setBoolean(6, parameter.isColored());
                pstmt.setBoolean(7, parameter.isVisible());
                pstmt.setBoolean(8, parameter.isNumerical());
                // getRGB stores the alpha byte as well, so opaque colors are saved as negative
                // ints. A parameter whose color is null throws NullPointerException here.
                pstmt.setInt(9, parameter.getColor().getRGB());
                pstmt.executeUpdate();
            }
        } finally {
            this.close(pstmt);
        }
    }

    /**
     * データセットパラメータ値テーブルへ行を挿入します。
     * 
     * @param seriesID
     *                系列ID
     * @param dataset
     *                データセット
     * @throws SQLException
     */
    private void insertDatasetParameterValue(String seriesID, IDataset dataset)
            throws SQLException {
        // Called by insertDataset after insertDatasetParameter, inside the same transaction.
        Validate.notEmpty(seriesID, "seriesID is null or empty");
        Validate.notNull(dataset, "dataset is null");

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO DatasetParameterValue");
        sql.append("(SeriesID, DataSetID, ParameterID, Value, ");
        sql.append("Visible, StartColorRGB, EndColorRGB, ");
        sql.append("Seq, ActiveFlag, DateModified) ");
        sql.append("VALUES").append("(");
        sql.append("?, ?, ?, ?, ?, ?, ?, ?, ");
        sql.append("1, datetime('now', 'localtime'))");

        // The cast requires a DatasetImpl. This method walks getParameterList() rather than
        // getParameters(), unlike insertDatasetParameter.
        DatasetImpl ds = (DatasetImpl) dataset;
        List<ParameterImpl> parameterList = ds.getParameterList();

        LOGGER.fine("requesting " + sql.toString());
        PreparedStatement pstmt = null;

        try {
            pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
            // The series and dataset IDs are bound once and stay in force for every row executed
            // below.
            pstmt.setString(1, seriesID);
            pstmt.setString(2, dataset.getID());
            for (ParameterImpl parameter : parameterList) {
                pstmt.setString(3, parameter.getSetupParameterID());
                List<ParameterValue> valueList = parameter.getValueList();
                int n = valueList.size();
                // Seq restarts at 0 for each parameter, which matches the ORDER BY ParameterID,
                // Seq used when reading. For example, P1 with values A and B gets Seq 0 and 1, and
                // P2 with value C gets Seq 0.
                for (int i = 0; i < n; i++) {
                    // The value is stored as its toString() text, so an Integer 5 is written as
                    // "5". A null value throws NullPointerException.
                    pstmt.setString(4, valueList.get(i).getValue().toString());
                    pstmt.setBoolean(5, valueList.get(i).isVisible());
                    // StartColorRGB receives getStartColor() and EndColorRGB receives getColor(),
                    // which is the pairing selectParameterValueMap reverses when rebuilding
                    // ParameterValue.
                    pstmt.setInt(6, valueList.get(i).getStartColor().getRGB());
                    pstmt.setInt(7, valueList.get(i).getColor().getRGB());
                    // A per-row trace that appears only at FINEST level.
                    LOGGER.finest(dataset.getID() + "," + parameter.getSetupParameterID() + ","
                    + valueList.get(i).getValue().toString());
                    pstmt.setInt(8, i);
                    pstmt.executeUpdate();
                }
            }
        } finally {
            this.close(pstmt);
        }
    }

    /**
     * SampleGroupSeqテーブルへ行を挿入します。 SampleGroupは存在する前提とし、
     * サンプルグループ領域のIDのみを管理対象とします。
     * 
     * @param seriesID
     *                系列ID
     * @param dataset
     *                データセット
     * @throws SQLException
     */
    private void insertSampleGroupSeq(String seriesID, IDataset dataset)
            throws SQLException {
        // Only the order of groups per dataset is written here; group names go to
        // SampleGroupToSample instead.
        Validate.notEmpty(seriesID, "seriesID is null or empty");
        Validate.notNull(dataset, "dataset is null");

        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO SampleGroupSeq");
        sb.append("(SeriesID, DataSetID, ");
        sb.append("SampleGroupID,Seq, ActiveFlag, DateModified) ");
        sb.append("VALUES").append("(");
        sb.append("?, ?, ?, ?, ");
        sb.append("1, datetime('now', 'localtime'))");
        String sql = sb.toString();

        PreparedStatement pstmt = null;
        try {
            LOGGER.fine("requesting " + sql);
            pstmt = DBUtils.createPreparedStatement(this.conn, sql);
            // When called from insertDataset, every group already has an ID, because numbering ran
            // before the transaction began.
            ISampleGroup[] sampleGroups = dataset.getSampleGroups();
            pstmt.setString(1, seriesID);
            pstmt.setString(2, dataset.getID());
            int n = sampleGroups.length;
            for (int i = 0; i < n; i++) {
                pstmt.setObject(3, sampleGroups[i].getID());
                // Seq is the array index, so getSampleGroups() order is what getSampleGroup
                // restores through ORDER BY Seq.
                pstmt.setInt(4, i);
                pstmt.executeUpdate();
            }
        } finally {
            this.close(pstmt);
        }
    }

    /**
     * サンプルグループ-サンプル対応テーブルへ行を挿入します。
     *
     * @param seriesID
     *                系列ID
     * @param dataset
     *                データセット
     * @exception SQLException
     */
    private void insertSampleGroupToSample(String seriesID, IDataset dataset)
            throws SQLException {
        // One row is written per group and sample pair. A group with no samples writes nothing
        // here and exists only in SampleGroupSeq.
        Validate.notEmpty(seriesID, "seriesID is null or empty");
        Validate.notNull(dataset, "dataset is null");

        // Of the insert helpers, only this one checks the connection itself.
        if (this.conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO SampleGroupToSample ");
        sql.append("(SeriesID, DataSetID, ");
        sql.append("SampleGroupID, SampleGroupName, ");
        sql.append("SampleID, ActiveFlag, DateModified) ");
        sql.append("VALUES").append("(");
        sql.append("?, ?, ?, ?, ? ,");
        sql.append("1, datetime('now', 'localtime'))");

        PreparedStatement pstmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
            pstmt.setString(1, seriesID);
            pstmt.setString(2, dataset.getID());
            for (ISampleGroup sampleGroup : dataset.getSampleGroups()) {
                for (ISample sample : sampleGroup.getSamples()) {

                    // The group ID and name are rebound for every member row. The name is repeated
                    // on each row, and getSample does not read it back.
                    pstmt.setString(3, sampleGroup.getID());
                    pstmt.setString(4, sampleGroup.getName());
                    // No order column is written, so the order of samples inside a group is not
                    // preserved on reload.
                    pstmt.setString(5, sample.getID());
                    pstmt.executeUpdate();
                }
            }
        } finally {
            this.close(pstmt);
        }

    }

    /**
     * データセットを復元する。
     * 
     * @param datasetID
     *                復活させるデータセットID
     * @throws IllegalArgumentException
     *             データセットIDがnullまたは空文字列の場合に例外が起きます。
     */
    @Override
    public void recoverData(String datasetID) {
        // Sets ActiveFlag to 1 on the DataSet row only, which makes the dataset visible to
        // selectDataSetName again.
        this.updateActiveFlag(datasetID, 1);
    }

    /**
     * データセットを論理的に削除する。
     * 
     * @param datasetID
     *                削除したいデータセットのID
     * @throws IllegalArgumentException
     *             データセットIDがnullまたは空文字列の場合に例外が起きます。
     */
    @Override
    public void removeData(String datasetID) {
        // Sets ActiveFlag to 0 on the DataSet row only. Rows in the other four tables stay
        // untouched, so recoverData can restore the dataset fully.
        this.updateActiveFlag(datasetID, 0);
    }

    /**
     * アクティブフラグを更新する。
     * 
     * @param datasetID
     *                データセットID
     * @param flag
     *                アクティブフラグ
     * @throws IllegalStateException
     *                 コネクションが切れている場合に例外が起きます。
     * @throws IllegalArgumentException
     *             データセットIDがnullまたは空文字列の場合または、 フラグが0か1以外の場合に例外が起きます。
     */
    private void updateActiveFlag(String datasetID, int flag) {
        // The flag is checked to be exactly 0 or 1 before the connection is checked, so a value
        // such as 2 fails with IllegalArgumentException even without a connection.
        Validate.notEmpty(datasetID, "datasetID is null or empty");
        if (flag != 0 && flag != 1) {
            throw new IllegalArgumentException();
        }
        if (this.conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sb = new StringBuilder();
        // Only the DataSet table changes. selectDataset then returns null for a removed ID, while
        // selectDatasetIDsBySeries still lists it.
        sb.append("UPDATE DataSet Set ActiveFlag = ?, ");
        sb.append("DateModified = datetime('now', 'localtime') ");
        sb.append("WHERE DataSetID = ?");
        String sql = sb.toString();

        PreparedStatement pstmt = null;
        try {
            // Auto-commit is switched off inside the try, so a failure there is also rolled back
            // and wrapped.
            this.conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql);

            pstmt = DBUtils.createPreparedStatement(this.conn, sql);
            pstmt.setInt(1, flag);
            pstmt.setString(2, datasetID);
            // An unknown ID updates zero rows without error, and the commit still runs.
            pstmt.executeUpdate();
            this.commit(this.conn);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "update error..." + sql, e);
            this.rollback(this.conn);
            throw new RuntimeException(e);
        } finally {
            this.close(pstmt);
        }
    }

    /**
     * 名前を更新します。Daoの状態が open済み であることを前提としています。
     * 
     * @param datasetID
     *                データセットの ID
     * @param newName
     *                データセットに付与したい名前
     * @throws IllegalStateException
     *                 コネクションが切れている場合に例外が起きます。
     * @throws IllegalArgumentException
     *             データセットIDまたは名前がnullまたは空文字列の場合に例外が起きます。
     */
    @Override
    public void updateName(String datasetID, String newName) {
        // Both arguments are validated before the connection check.
        Validate.notEmpty(datasetID, "datasetID is null or empty");
        Validate.notEmpty(newName, "newName is null or empty");

        if (this.conn == null) {
            throw new IllegalStateException("conn is null");
        }
        // 自動コミットをオフにする
        try {
            // Auto-commit is switched off before the SQL is built. A failure here is wrapped
            // without calling rollback, because nothing has been written yet.
            this.conn.setAutoCommit(false);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "setAutoComit error.", e);
            throw new RuntimeException(e);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append("DataSet ");
        sb.append("SET ").append("DataSetName = ?, ");
        sb.append("DateModified = datetime('now', 'localtime') ");
        sb.append("WHERE ").append("DataSetID = ?");
        String sql = sb.toString();

        PreparedStatement pstmt = null;
        LOGGER.fine("requesting " + sql);
        try {
            pstmt = DBUtils.createPreparedStatement(this.conn, sql);
            pstmt.setString(1, newName);
            pstmt.setString(2, datasetID);
            // An unknown ID yields a count of 0, which is only logged; no exception follows.
            int updateCount = pstmt.executeUpdate();
            LOGGER.fine(String.format("%1$d records are updated.", updateCount));
            // The commit helper runs only after executeUpdate succeeds; any SQLException leads to
            // the rollback below instead.
            this.commit(this.conn);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "update error..." + sql, e);
            this.rollback(this.conn);
            throw new RuntimeException(e);
        } finally {
            this.close(pstmt);
        }
    }

    /**
     * サンプルグループIDの一覧を取得します。Daoの状態が open済み であることを前提としています。
     * 
     * @param seriesID
     *                   系列ID
     * @return サンプルグループIDの一覧
     * @throws IllegalStateException
     *                      コネクションが切れている場合に例外が起きます。
     * @throws IllegalArgumentException
     *             系列IDがnullまたは空文字列の場合に例外が起きます。
     */
    @Override
    public String[] selectSampleGroupIDsBySeries(String seriesID) {
        // Unlike selectDatasetIDsBySeries, this query keeps only active rows.
        Validate.notEmpty(seriesID, "seriesID is null or empty");
        if (this.conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("SampleGroupID ");
        sb.append("FROM SampleGroupSeq ");
        sb.append("WHERE ").append("SeriesID = ? ");
        sb.append("AND ").append("ActiveFlag = 1 ");
        // Seq is a per-dataset index, so across several datasets in one series equal Seq values
        // interleave. With datasets X and Y each holding groups at Seq 0 and 1, the result lists
        // both Seq 0 groups before both Seq 1 groups, and the order among ties is up to the
        // database.
        sb.append("ORDER BY Seq");
        String sql = sb.toString();

        List<String> list = new ArrayList<String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql);

            pstmt = DBUtils.createPreparedStatement(this.conn, sql);
            pstmt.setString(1, seriesID);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                list.add(rs.getString(1));
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql, e);
            throw new RuntimeException(e);
        } finally {
            this.close(rs);
            this.close(pstmt);
        }
        // With no matching rows an empty array is returned, never null.
        return list.toArray(new String[0]);
    }

    /**
     * データセットをエクスポートします。
     * 
     * @param datasetIDs
     *                データセットID配列
     */
    @Override
    public void exportDatasetsToFile(String...  datasetIDs) {
        // No connection check happens here; the exporter gets this.conn as it is. Rows are chosen
        // by a WHERE clause built from the DataSetID column and the given IDs, and the target path
        // is the one importDatasetFromFile reads.
        ExportDataToFile exporter = new ExportDataToFile(this.conn);
        exporter.exportDataToFile(
                "DataSet"
                , EXPORT_DATASET_FILE_PATH
                , this.buildWhere("DataSetID", datasetIDs)
                );
    }

    /**
     * データセットをインポートします。
     * 
     * @param seriesIDMap IDマップ（seriesIDMap<過去のID,新しいID>）
     * @param datasetIDMap IDマップ（datasetIDMap<過去のID,新しいID>）
     */
    @Override
    public void importDatasetFromFile(
            Map<String, String> seriesIDMap,
            Map<String, String> datasetIDMap) {
        // seriesIDMap must be non-empty, while datasetIDMap only has to be non-null. An empty
        // dataset map is accepted, in which case every dataset ID lookup misses.
        Validate.notEmpty(seriesIDMap, "seriesIDMap is null or empty");
        Validate.notNull(datasetIDMap, "datasetIDMap is null");
        if (this.conn == null) {
            throw new IllegalStateException();
        }
        // 挿入文
        StringBuilder sb = new StringBuilder();
        // No column list is given, so the values bind by position to DataSet's own column order:
        // series ID, dataset ID, name, then ActiveFlag and DateModified.
        sb.append("INSERT ");
        sb.append("INTO ");
        sb.append("DataSet ");
        sb.append("VALUES( ");
        sb.append("?, ");
        sb.append("?, ");
        sb.append("?, ");
        // Imported rows are always made active with a fresh timestamp, whatever flag and date the
        // file holds.
        sb.append("1, ");
        sb.append("datetime('now', 'localtime')  ");
        sb.append(")");
        String sql = sb.toString();
        // 一行読むためのバッファ
        BufferedReader br = null;
        PreparedStatement pstmt = null;
        try {
            // Auto-commit goes off before the file is opened, so every line read becomes part of
            // one transaction.
            this.conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql);
            pstmt = DBUtils.createPreparedStatement(this.conn, sql);
            // The file read is the fixed temporary path that exportDatasetsToFile writes.
            br = new BufferedReader(new FileReader(EXPORT_DATASET_FILE_PATH));
            String line;
            while ((line = br.readLine()) != null) {
                // StringUtils.split treats adjacent tabs as one separator and drops empty tokens,
                // unlike the String.split used by the other imports. A line "S1\t\tname" therefore
                // yields only two tokens, and the field positions below shift.
                String[] data = StringUtils.split(line, "\t");

//CHECKSTYLE:OFF
                pstmt.setString(1, seriesIDMap.get(data[0]));
                // IDs are translated from old to new through the maps. A key absent from a map
                // yields null, which is passed to setString as is.
                pstmt.setString(2, datasetIDMap.get(data[1]));
                // The dataset name is copied from the file without mapping.
                pstmt.setString(3, data[2]);
            
                pstmt.executeUpdate();
//                  CHECKSTYLE:ON
            }
            // One commit covers all lines. An SQL or I/O failure rolls back every row inserted so
            // far.
            this.commit(this.conn);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "insert error", e);
            this.rollback(this.conn);
            throw new RuntimeException(e);
        } catch (FileNotFoundException e) {
            LOGGER.log(Level.SEVERE, "insert error", e);
            this.rollback(this.conn);
            throw new RuntimeException(e);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "insert error", e);
            this.rollback(this.conn);
            throw new RuntimeException(e);
        } finally {
            // The reader is closed first, and a close failure is ignored so that the statement
            // below is still released.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // クローズの失敗は無視する
                } finally {
                    br = null;
                }
            }
            this.close(pstmt);
        }

    }

    /**
     * parameterが設定されたデータセットをエクスポートします。
     * 
     * @param datasetIDs
     *                エクスポートしたいデータセットIDの配列
     */
    @Override
    public void exportDatasetParametersToFile(String...  datasetIDs) {
        // Targets the path that importDatasetParametersFromFile reads; rows are selected by
        // DataSetID like the other exports.
        ExportDataToFile exporter = new ExportDataToFile(this.conn);
        exporter.exportDataToFile(
                "DataSetParameter"
                , EXPORT_DATASETPARAMETER_FILE_PATH
                , this.buildWhere("DataSetID", datasetIDs)
        );
    }

    /**
     * parameterが設置されたデータセットをインポートします。
     * 
     * @param seriesIDMap IDマップ（seriesIDMap<過去のID,新しいID>）
     * @param datasetIDMap IDマップ（datasetIDMap<過去のID,新しいID>）
     * @param columnIDMap IDマップ（columnIDMap<過去のID,新しいID>）
     */
    @Override
    public void importDatasetParametersFromFile(Map<String, String> seriesIDMap,
            Map<String, String> datasetIDMap,
            Map<String, String> columnIDMap) {
        // The third file field is a parameter column ID and is translated through columnIDMap,
        // which may be empty but not null.
        Validate.notEmpty(seriesIDMap, "seriesIDMap is null or empty");
        Validate.notNull(datasetIDMap, "datasetIDMap is null");
        Validate.notNull(columnIDMap, "columnIDMap is null");
        if (this.conn == null) {
            throw new IllegalStateException();
        }
        // 挿入文
        StringBuilder sb = new StringBuilder();
        // The nine positional values must match DataSetParameter's column order: series, dataset,
        // parameter, Seq, Separated, Colored, Visible, Numerical, ColorRGB, then ActiveFlag and
        // DateModified.
        sb.append("INSERT ");
        sb.append("INTO ");
        sb.append("DataSetParameter");
        sb.append(" VALUES( ");
        sb.append("?, ");
        sb.append("?, ");
        sb.append("?, ");
        sb.append("?, ");
        sb.append("?, ");
        sb.append("?, ");
        sb.append("?, ");
        sb.append("?, ");
        sb.append("?, ");
        sb.append("1, ");
        sb.append("datetime('now', 'localtime')  ");
        sb.append(")");
        String sql = sb.toString();
        // 一行読むためのバッファ
        BufferedReader br = null;
        PreparedStatement pstmt = null;
        try {
            this.conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql);
            pstmt = DBUtils.createPreparedStatement(this.conn, sql);
            br = new BufferedReader(new FileReader(EXPORT_DATASETPARAMETER_FILE_PATH));
            String line;
            while ((line = br.readLine()) != null) {
                // String.split keeps empty inner fields but drops trailing empty ones, so a line
                // whose last fields are empty yields fewer than nine tokens.
                String[] data = line.split("\t");

//CHECKSTYLE:OFF
                pstmt.setString(1, seriesIDMap.get(data[0]));

                pstmt.setString(2, datasetIDMap.get(data[1]));

                pstmt.setString(3, columnIDMap.get(data[2]));

                // Seq and the four flags are parsed as ints; a non-numeric field throws
                // NumberFormatException.
                pstmt.setInt(4, Integer.parseInt(data[3]));

                pstmt.setInt(5, Integer.parseInt(data[4]));

                pstmt.setInt(6, Integer.parseInt(data[5]));

                pstmt.setInt(7, Integer.parseInt(data[6]));

                pstmt.setInt(8, Integer.parseInt(data[7]));

                // ColorRGB can be negative because the alpha byte was stored; parseInt accepts
                // "-16777216" without trouble.
                pstmt.setInt(9, Integer.parseInt(data[8]));

                pstmt.executeUpdate();
//                CHECKSTYLE:ON
            }
            this.commit(this.conn);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "insert error", e);
            this.rollback(this.conn);
             throw new RuntimeException(e);
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "insert error", e);
            this.rollback(this.conn);
            throw e;
        } catch (FileNotFoundException e) {
            LOGGER.log(Level.SEVERE, "insert error", e);
            this.rollback(this.conn);
            throw new RuntimeException(e);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "insert error", e);
            this.rollback(this.conn);
            throw new RuntimeException(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // クローズの失敗は無視する
                } finally {
                    br = null;
                }
            }
            this.close(pstmt);
        }

    }

    /**
     * parameterValを持ったデータセットをエクスポートします。
     * 
     * @param datasetIDs
     *                エクスポートしたいidの配列
     */
    @Override
    public void exportDatasetParameterValuesToFile(String... datasetIDs) {
        // Targets the path that importDatasetParameterValuesFromFile reads, selecting rows by
        // DataSetID.
        ExportDataToFile exporter = new ExportDataToFile(this.conn);
        exporter.exportDataToFile(
                "DataSetParameterValue"
                , EXPORT_DATASETPARAMETERVALUE_FILE_PATH
                , this.buildWhere("DataSetID", datasetIDs)
        );
    }

    /**
     * parameterValが設置されたデータセットをインポートします。
     * 
     * @param seriesIDMap IDマップ（seriesIDMap<過去のID,新しいID>）
     * @param datasetIDMap IDマップ（datasetIDMap<過去のID,新しいID>）
     * @param columnIDMap IDマップ（columnIDMap<過去のID,新しいID>）
     */
    @Override
    public void importDatasetParameterValuesFromFile(
            Map<String, String> seriesIDMap,
            Map<String, String> datasetIDMap,
            Map<String, String> columnIDMap) {
        // Same validation as the parameter import: the series map must be non-empty, and the
        // dataset and column maps only non-null.
        Validate.notEmpty(seriesIDMap, "seriesIDMap is null or empty");
        Validate.notNull(datasetIDMap, "datasetIDMap is null");
        Validate.notNull(columnIDMap, "columnIDMap is null");
        if (this.conn == null) {
            throw new IllegalStateException();
        }
        // 挿入文
        StringBuilder sql = new StringBuilder();
        // The eight positional values follow DataSetParameterValue's column order as it appears in
        // the file, with ActiveFlag forced to 1 and DateModified set to now.
        sql.append("INSERT ");
        sql.append("INTO ");
        sql.append("DataSetParameterValue ");
        sql.append("VALUES( ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("1, ");
        sql.append("datetime('now', 'localtime')  ");
        sql.append(")");
        // 一行読むためのバッファ
        BufferedReader br = null;
        PreparedStatement pstmt = null;
        try {
            this.conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
            br = new BufferedReader(new FileReader(EXPORT_DATASETPARAMETERVALUE_FILE_PATH));
            String line;
            while ((line = br.readLine()) != null) {
                // The third field is a parameter column ID translated through columnIDMap, while
                // the value text in the fourth field is copied unchanged.
                String[] data = line.split("\t");

//CHECKSTYLE:OFF
                pstmt.setString(1, seriesIDMap.get(data[0]));

                pstmt.setString(2, datasetIDMap.get(data[1]));

                pstmt.setString(3, columnIDMap.get(data[2]));

                pstmt.setString(4, data[3]);

                // Visible, the two color columns and Seq are parsed in file order, so they land in
                // whatever columns the table defines at those positions.
                pstmt.setInt(5, Integer.parseInt(data[4]));

                pstmt.setInt(6, Integer.parseInt(data[5]));

                pstmt.setInt(7, Integer.parseInt(data[6]));

                pstmt.setInt(8, Integer.parseInt(data[7]));

                pstmt.executeUpdate();
//                CHECKSTYLE:ON
            }
            this.commit(this.conn);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "insert error", e);
            this.rollback(this.conn);
             throw new RuntimeException(e);
        } finally {
            // The reader is closed with its failure ignored, so that the statement below is still
            // released.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // クローズの失敗は無視する
                } finally {
                    br = null;
                }
            }
            this.close(pstmt);
        }
    }

    /**
     * SampleGroupSeqをエクスポートします。
     *
     * @param datasetIDs
     *                エクスポートしたいIDの配列
     */
    @Override
    public void exportSampleGroupSeqsToFile(String... datasetIDs) {
        // Targets the path that importSampleGroupSeqsFromFile reads, selecting rows by DataSetID.
        ExportDataToFile exporter = new ExportDataToFile(this.conn);
        exporter.exportDataToFile(
                "SampleGroupSeq"
                , EXPORT_SAMPLEGROUPSEQ_FILE_PATH
                , this.buildWhere("DataSetID", datasetIDs)
        );
    }

    /**
     * SampleGroupSeqをインポートします。
     * 
     * @param seriesIDMap IDマップ（seriesIDMap<過去のID,新しいID>）
     * @param datasetIDMap IDマップ（datasetIDMap<過去のID,新しいID>）
     * @param sampleGroupIDMap IDマップ（sampleGroupIDMap<過去のID,新しいID>）
     */
    @Override
    public void importSampleGroupSeqsFromFile(
            Map<String, String> seriesIDMap,
            Map<String, String> datasetIDMap,
            Map<String, String> sampleGroupIDMap) {
        // All three IDs in each line are remapped: series, dataset and sample group.
        Validate.notEmpty(seriesIDMap, "seriesIDMap is null or empty");
        Validate.notNull(datasetIDMap, "datasetIDMap is null");
        Validate.notNull(sampleGroupIDMap, "sampleGroupIDMap is null");
        if (this.conn == null) {
            throw new IllegalStateException();
        }
        // 挿入文
        StringBuilder sb = new StringBuilder();
        // The four positional values plus ActiveFlag and DateModified must match SampleGroupSeq's
        // column order.
        sb.append("INSERT ");
        sb.append("INTO ");
        sb.append("SampleGroupSeq");
        sb.append(" VALUES( ");
        sb.append("?, ");
        sb.append("?, ");
        sb.append("?, ");
        sb.append("?, ");
        sb.append("1, ");
        sb.append("datetime('now', 'localtime')  ");
        sb.append(")");
        String sql = sb.toString();
        // 一行読むためのバッファ
        BufferedReader br = null;
        PreparedStatement pstmt = null;
        try {
            this.conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql);
            pstmt = DBUtils
                    .createPreparedStatement(this.conn, sql);
            br = new BufferedReader(new FileReader(EXPORT_SAMPLEGROUPSEQ_FILE_PATH));
            String line;
            while ((line = br.readLine()) != null) {
                String[] data = line.split("\t");

//CHECKSTYLE:OFF
                pstmt.setString(1, seriesIDMap.get(data[0]));

                pstmt.setString(2, datasetIDMap.get(data[1]));

                // Group IDs must already have new values in sampleGroupIDMap; a missing key binds
                // null.
                pstmt.setString(3, sampleGroupIDMap.get(data[2]));

                // Seq is copied as parsed, so the group order survives the import.
                pstmt.setInt(4, Integer.parseInt(data[3]));
//                CHECKSTYLE:ON
                pstmt.executeUpdate();
            }
            this.commit(this.conn);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "insert error", e);
            this.rollback(this.conn);
             throw new RuntimeException(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // クローズの失敗は無視する
                } finally {
                    br = null;
                }
            }
            this.close(pstmt);
        }
    }

    /**
     * sampleGroupToSampleをエクスポートします。
     *
     * @param datasetIDs idの配列
     */
    @Override
    public void exportSampleGroupToSamplesToFile(String... datasetIDs) {
        // Targets the path that importSampleGroupToSamplesFromFile reads, selecting rows by
        // DataSetID.
        ExportDataToFile exporter = new ExportDataToFile(this.conn);
        exporter.exportDataToFile(
                "SampleGroupToSample"
                , EXPORT_SAMPLEGROUPTOSAMPLE_FILE_PATH
                , this.buildWhere("DataSetID", datasetIDs)
        );
    }

    /**
     * SampleGroupToSampleをインポートします。
     * 
     * @param seriesIDMap IDマップ（seriesIDMap<過去のID,新しいID>）
     * @param datasetIDMap IDマップ（datasetIDMap<過去のID,新しいID>）
     * @param sampleGroupIDMap IDマップ（sampleGroupIDMap<過去のID,新しいID>）
     * @param sampleIDMap IDマップ（sampleIDMap<過去のID,新しいID>）
     */
    @Override
    public void importSampleGroupToSamplesFromFile(
            Map<String, String> seriesIDMap,
            Map<String, String> datasetIDMap,
            Map<String, String> sampleGroupIDMap,
            Map<String, String> sampleIDMap) {
        // Four maps are required here; only seriesIDMap must be non-empty.
        Validate.notEmpty(seriesIDMap, "seriesIDMap is null or empty");
        Validate.notNull(datasetIDMap, "datasetIDMap is null");
        Validate.notNull(sampleGroupIDMap, "sampleGroupIDMap is null");
        Validate.notNull(sampleIDMap, "sampleIDMap is null");
        if (this.conn == null) {
            throw new IllegalStateException();
        }
        // 挿入文
        StringBuilder sql = new StringBuilder();
        // The five positional values plus ActiveFlag and DateModified must match
        // SampleGroupToSample's column order: series, dataset, group ID, group name, sample ID.
        sql.append("INSERT ");
        sql.append("INTO ");
        sql.append("SampleGroupToSample");
        sql.append(" VALUES( ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("1, ");
        sql.append("datetime('now', 'localtime')  ");
        sql.append(") ");
        // 一行読むためのバッファ
        BufferedReader br = null;
        PreparedStatement pstmt = null;
        try {
            this.conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils
                    .createPreparedStatement(this.conn, sql.toString());
            br = new BufferedReader(new FileReader(EXPORT_SAMPLEGROUPTOSAMPLE_FILE_PATH));
            String line;
            while ((line = br.readLine()) != null) {
                String[] data = line.split("\t");
//              CHECKSTYLE:OFF
                pstmt.setString(1, seriesIDMap.get(data[0]));

                pstmt.setString(2, datasetIDMap.get(data[1]));

                pstmt.setString(3, sampleGroupIDMap.get(data[2]));

                // The group name in the fourth field is copied verbatim, while the group and
                // sample IDs around it are remapped.
                pstmt.setString(4, data[3]);

                // The sample ID is translated through sampleIDMap, so samples must be imported and
                // numbered first for the lookup to hit.
                pstmt.setString(5, sampleIDMap.get(data[4]));

                pstmt.executeUpdate();
//                CHECKSTYLE:ON
            }
            // One commit covers the whole file, so a failure on any line leaves none of its rows
            // behind.
            this.commit(this.conn);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "insert error", e);
            this.rollback(this.conn);
             throw new RuntimeException(e);
        } finally {
            // The reader is closed with its failure ignored, then the statement is released
            // regardless.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // クローズの失敗は無視する
                } finally {
                    br = null;
                }
            }
            this.close(pstmt);
        }
    }
}
