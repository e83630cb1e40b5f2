/*
 * Merges one child platform into a parent platform over a single database connection, and offers
 * preview queries that report what such a merge would add. updateMergeInformation attaches both
 * platform databases and starts a serializable transaction. It then optionally rebuilds the
 * parent's measurement table with the child's extra annotation columns and inserts the
 * measurements found only in the child. After that it moves web search settings, samples, series,
 * platform counts and trash entries to the parent before committing or rolling back. The fields
 * transaction, measurementCount and sampleCount carry state between the steps of a merge: the
 * saved isolation level, and running totals that mergePlatforms writes to the parent's NewPlatform
 * row.
 */
package jp.elvera.dao.database;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.MergePlatformDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.ui.analysis.IWebSearchManager;
import jp.elvera.ui.analysis.WebSearchProperty;
import jp.elvera.ui.analysis.annotations.AnnotationsWebSearchManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * マージプラットフォームダオクラス<br>
 * プラットフォームのマージを行う
 */
public class DBMergePlatformDao extends DBCoreDao implements MergePlatformDao {

    /**
     * ロガー。
     */
    private static final Logger LOGGER = Logger.getLogger(DBMergePlatformDao.class.getName());

    /** トランザクションレベルを保持する */
    private int transaction;

    /** マージ後のMeasurementsを保持する */
    private int measurementCount = 0;

    /** マージ後のSamplesを保持する */
    private int sampleCount = 0;

    /**
     * コンストラクタ
     */
    public DBMergePlatformDao() {
        super();
        // beginTransaction replaces this value with the connection's isolation level before
        // endTransaction reads it, which is the order in which updateMergeInformation calls them.
        transaction = 0;
    }

    /**
     * マージ対象のプラットフォームの、個数を含む情報を取得します。
     * <p>
     * 値は以下の順番でソートされ、多次元配列の形で返ります。
     * <ol>
     *   <li>0 : プラットフォーム名</li>
     *   <li>1 : カラム数</li>
     *   <li>2 : 測定値/Feature数</li>
     *   <li>3 : 試料数</li>
     *   <li>4 : シリーズ数</li>
     * </ol>
     * <p>
     * 親プラットフォームに対する子プラットフォームの 順番は、引数childIDsの順番どおりとなります。
     * <p>
     * childIDsが空の場合は、0次元配列を返します。
     * @param parentID 親プラットフォームのID
     * @param childIDs 子プラットフォームのID
     * @return プラットフォーム情報
	 */
	@Override
	public Object[][] getPlatformInformation(final String parentID, final String[] childIDs) {

	    // conn is the connection inherited from DBCoreDao; without it the method stops at once
	    // with IllegalStateException instead of failing inside a JDBC call.
	    if (conn == null) {
	        throw new IllegalStateException();
	    }

	    // Validate.notEmpty rejects both null and "" with IllegalArgumentException, while childIDs
	    // only has to be non-null. An empty array passes, and the loop below then produces a
	    // zero-length result after only preparing the statement.
	    Validate.notEmpty(parentID, "parentID is null or empty");
	    Validate.notNull(childIDs, "childIDs is null");

		StringBuilder sql = new StringBuilder();

		// The five selected values come back in the same order as the record slots filled below:
		// name, count of columns to add, measurement difference, sample difference and series
		// count.
		sql.append("SELECT PL.PlatformName, Col.Cnt, PL2.Measurements, ");
		sql.append("PL2.Samples, SE.Cnt\t");

		sql.append("FROM NewPlatform PL, \t");

		// カラム数を取得
		sql.append("(SELECT COUNT(ColumnName) Cnt ");
		// Subquery Col (placeholders 1 and 2) counts the child's EditPlatformColumn rows that a
		// merge would add. It leaves out the nine fixed location columns and any column whose name
		// already appears among the parent's rows. A child with MEASUREMENT_ID, CHROM, Symbol and
		// Score2, against a parent that already has Symbol, yields 1.
		sql.append("FROM EditPlatformColumn A\t");
		sql.append("WHERE PlatformID = ? ");
		sql.append("AND ColumnID NOT IN (");
		sql.append("'").append("MEASUREMENT_ID").append("',");
		sql.append("'").append("CHROM").append("',");
		sql.append("'").append("CHROM_START").append("',");
		sql.append("'").append("CHROM_END").append("',");
		sql.append("'").append("STRAND").append("',");
		sql.append("'").append("NAME").append("',");
		sql.append("'").append("SCORE").append("',");
		sql.append("'").append("BLOCK_SIZES").append("',");
		sql.append("'").append("BLOCK_STARTS").append("') ");
		sql.append("AND NOT EXISTS (");
		sql.append("SELECT * ");
		sql.append("FROM EditPlatformColumn B ");
		sql.append("WHERE B.PlatformID = ? ");
		sql.append("AND A.ColumnName = B.ColumnName)) Col,\t");


		// 子プラットフォームのMeasurements,Samples,を取得
		sql.append("(SELECT (A.MeasurementIDs - B.MeasurementIDs) Measurements, ");
		sql.append("(A.Samples - B.Samples) Samples\t");
		sql.append("FROM ");
		// 子プラットフォームの情報を取得
		sql.append("(SELECT * FROM NewPlatform WHERE  PlatformID = ?) A, ");
		// 親プラットフォームの情報を取得
		sql.append("(SELECT * FROM NewPlatform WHERE  PlatformID = ?");
		sql.append(")B ) PL2, ");

		// 対象の子プラットフォームのシリーズ数を取得
		sql.append("(SELECT COUNT(SeriesName) Cnt ");
		sql.append("FROM Series A\t");
		sql.append("WHERE PlatformID = ? ");
		sql.append(") SE ");
		// 選択した子プラットフォームのプラットフォーム名を取得
		sql.append("WHERE PL.PlatformID = ? ");

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
		    List<Object[]> list = new ArrayList<Object[]>();
			LOGGER.fine("requesting " + sql.toString());
			// The statement is prepared once and rebound for each child; the six placeholders take
			// the child and parent IDs in the order given in the subquery comments above.
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			for (String childID : childIDs) {
			    Object[] record = new Object[5];
			    pstmt.setString(1, childID);
				pstmt.setString(2, parentID);
				pstmt.setString(3, childID);
				pstmt.setString(4, parentID);
				pstmt.setString(5, childID);
				pstmt.setString(6, childID);
				// Executing the same PreparedStatement again closes the previous iteration's
				// ResultSet, as JDBC specifies, so only the last one is left for the finally block
				// to close.
				rs = pstmt.executeQuery();
				rs.next();
				// プラットフォーム名
				record[0] = rs.getString(1);
				// カラム数、測定値/Feature数、試料数、シリーズ数（負の値は0とする）
				int m = record.length;
				// Columns 2 to 5 of the result fill record slots 1 to 4. A negative count becomes
				// 0, while 0 itself passes through. A child with 800 measurements against a parent
				// with 1000 gives -200, which is stored as 0.
				for (int j = 1; j < m; j++) {
				    if (rs.getInt(j + 1) > -1) {
                        record[j] = rs.getInt(j + 1);
                    } else {
                        record[j] = 0;
                    }
				}
				list.add(record);
			}
			// Rows appear in the order of childIDs, and a child ID given twice produces two
			// identical rows.
			return list.toArray(new Object[list.size()][]);
		} catch (SQLException e) {
			// The failing SQL text is logged with the exception, then the checked SQLException is
			// wrapped so that callers of the DAO interface only see unchecked exceptions.
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
	}

	/**
     * マージ対象のプラットフォームの測定値/Feature(MEASUREMENT_ID)のリストを取得します。
     * @param parentID 親プラットフォームのID
     * @param childIDs 子プラットフォームのID
     * @return 測定値/FeatureIDのセット
     */
    @Override
    public Map<String, Set<String>> getMergeMeasurements(final String parentID, final String[] childIDs) {

        if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(parentID, "parentID is null or empty");
        Validate.notNull(childIDs, "childIDs is null");

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT ");
        sql.append("MEASUREMENT_ID");
        // The measurement table lives in a database attached under the platform ID and has the
        // same name, so it is addressed as ID.ID. This reference resolves only after the attach
        // call below.
        sql.append(" FROM ").append(parentID).append(".").append(parentID);

        ResultSet rs = null;
        Statement stmt = null;
        try {
            Map<String, Set<String>> plMap = new HashMap<>();
            Map<String, Set<String>> mergePlMap = new HashMap<>();
            // The parent stays attached for the whole method and is detached in the finally block
            // whether the reads succeed or not.
            DBUtils.attachPlatformDB(conn, parentID);
            LOGGER.fine("requesting " + sql.toString());
            stmt = DBUtils.createStatement(conn);
            rs = stmt.executeQuery(sql.toString());
            // 親プラットフォームのFeaturesを取得
            Set<String> mlList = new HashSet<String>();
            // Collecting into a HashSet drops repeated IDs and turns the later subtraction into
            // one lookup per element.
            while (rs.next()) {
                mlList.add(rs.getString(1));
            }
            plMap.put(parentID, mlList);
            // The parent's ResultSet is closed explicitly because the same Statement is reused for
            // every child query.
            close(rs);

            // 子プラットフォームのFeaturesを取得
            for (String childID : childIDs) {
                // Each child is attached, read and detached in turn, so at most the parent and one
                // child are attached at the same time.
                sql = new StringBuilder();
                sql.append("SELECT ");
                sql.append("MEASUREMENT_ID");
                sql.append(" FROM ").append(childID).append(".").append(childID);

                DBUtils.attachPlatformDB(conn, childID);
                LOGGER.fine("requesting " + sql.toString());
                rs = stmt.executeQuery(sql.toString());
                Set<String> mlSet = new HashSet<String>();
                while (rs.next()) {
                    mlSet.add(rs.getString(1));
                }
                plMap.put(childID, mlSet);
                DBUtils.detachPlatformDB(conn, childID);
            }
            // Once all sets are loaded, each child's set is reduced in place to the IDs the parent
            // lacks. For a parent {a, b} and a child {b, c}, that child's entry becomes {c}. A
            // child ID given twice ends up as a single key.
            Set<String> parentMIDs = plMap.get(parentID);

            for (String childID : childIDs) {
                Set<String> childMIDs = plMap.get(childID);
                childMIDs.removeAll(parentMIDs);
                mergePlMap.put(childID, childMIDs);
            }
            return mergePlMap;
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(stmt);
            // This detach runs even when a child query failed, so the parent does not stay
            // attached after the method returns.
            DBUtils.detachPlatformDB(conn, parentID);
        }
    }

    /**
     * 選択された子プラットフォームのみに存在する測定値/Features(MeasurementID)を取得します。
     * @param parentID 親プラットフォームのID
     * @param childID 子プラットフォームのID
     * @return 測定値/FeatureIDセット
     */
	private Set<String> getOnlyChildMeasurements(final String parentID, final String childID) {

	    if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(parentID, "parentID is null or empty");
        Validate.notEmpty(childID, "childID is null or empty");

        StringBuilder sql = new StringBuilder();

		// The NOT IN subquery yields the child's MEASUREMENT_ID values that are absent from the
		// parent's table. Both platform databases must already be attached under their IDs, which
		// updateMergeInformation does before mergeMeasurements calls this method.
		sql.append("SELECT ");
		sql.append("MEASUREMENT_ID");
		sql.append(" FROM ");
		sql.append(childID);
		sql.append(".");
		sql.append(childID);
		sql.append(" WHERE ");
		sql.append("MEASUREMENT_ID");
		sql.append(" NOT IN ");
		sql.append("( SELECT ");
		sql.append("MEASUREMENT_ID");
		sql.append(" FROM ");
		sql.append(parentID);
		sql.append(".");
		sql.append(parentID).append(" ) ");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			Set<String> onlyChildMeasurementIDSet = new HashSet<>();
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			rs = pstmt.executeQuery();
			while (rs.next()) {
			    onlyChildMeasurementIDSet.add(rs.getString(1));
			}
			// A set is returned because mergeMeasurements only tests membership in it while
			// scanning the child's rows.
			return onlyChildMeasurementIDSet;
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
	}

	/**
     * マージするのサンプル名を取得します。
     * @param parentID 親プラットフォームのID
     * @param childIDs 子プラットフォームのID
     * @return サンプル名
     */
    @Override
    public Map<String, Set<String>> getMergeSamples(final String parentID, final String[] childIDs) {

        if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(parentID, "parentID is null or empty");
        Validate.notNull(childIDs, "childIDs is null");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuilder sql = new StringBuilder();

        try {
            Map<String, Set<String>> plMap = new HashMap<>();
            Map<String, Set<String>> mergePlMap = new HashMap<>();
            // 有効な親プラットフォームのサンプルを取得
            sql.append("SELECT SampleName ");
            // Only samples with ActiveFlag = 1 are considered here. getSampleNames, which renames
            // samples during the actual merge, reads samples of every flag value.
            sql.append("FROM ImportSamplesWizard ");
            sql.append("WHERE PlatformID = ? ");
            sql.append("AND ActiveFlag = 1");

            LOGGER.fine("requesting " + sql.toString());
            // One PreparedStatement serves the parent and then each child, rebinding its single
            // placeholder each time.
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, parentID);
            rs = pstmt.executeQuery();
            // 親プラットフォームのサンプルを取得
            Set<String> psmList = new HashSet<String>();
            while (rs.next()) {
                psmList.add(rs.getString(1));
            }
            close(rs);
            plMap.put(parentID, psmList);

            // 有効な子プラットフォームのサンプルを取得
            for (String childID : childIDs) {
                Set<String> smList = new HashSet<String>();
                pstmt.setString(1, childID);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    smList.add(rs.getString(1));
                }
                plMap.put(childID, smList);
                close(rs);
            }

            Set<String> parentSMs = plMap.get(parentID);

            // Each child's names are compared with the parent's names and with the names already
            // chosen for that same child, but not with the names of other children in childIDs.
            for (String childID : childIDs) {
                Set<String> childSMs = plMap.get(childID);
                Set<String> mergeSMs = new HashSet<String>();
                for (String sampleName : childSMs) {
                    // A colliding name gets the first free suffix _(j), counting from 2, so with
                    // parent names {A, A_(2)} a child sample A becomes A_(3). A child set holds no
                    // duplicates, so a hit in mergeSMs only happens when an earlier rename
                    // produced this exact name. A child with A and A_(2), against a parent with A,
                    // ends with either A_(2) and A_(2)_(2), or A_(2) and A_(3), depending on
                    // HashSet iteration order.
                    if (parentSMs.contains(sampleName) || mergeSMs.contains(sampleName)) {
                        int j = 2;
                        while (true) {
                            String newName = String.format("%1$s_(%2$s)", sampleName, j);
                            if (!(parentSMs.contains(newName) || mergeSMs.contains(newName))) {
                                sampleName = newName;
                                break;
                            }
                            j++;
                        }
                    }
                    mergeSMs.add(sampleName);
                }
                mergePlMap.put(childID, mergeSMs);
            }
            // The returned map holds, for each child ID, the names its active samples would carry
            // after merging.
            return mergePlMap;
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
    }

	/**
     * プラットフォームをマージします。
     * @param parentID 親プラットフォームのID
     * @param childID 子プラットフォームのID
     * @throws SQLException SQL例外
     */
    private void mergePlatforms(final String parentID, final String childID) throws SQLException {
    	if (conn == null) {
            throw new IllegalStateException();
        }

    	Validate.notEmpty(parentID, "parentID is null or empty");
    	Validate.notEmpty(childID, "childID is null or empty");

        StringBuilder sql = new StringBuilder();
        // The parent's stored counts are added to the running totals. By now these totals already
        // contain the child-only rows counted by mergeMeasurements and the active samples moved by
        // importSample. If mergeColumns ran, updateMeasurementCount has already set MeasurementIDs
        // to the rebuilt row count. So a parent with 1000 rebuilt rows plus 50 inserted child-only
        // rows gives 1050.
        sql.append("SELECT * ");
        sql.append("FROM NewPlatform ");
        sql.append("WHERE PlatformID = '").append(parentID).append("'");

        LOGGER.fine("requesting " + sql.toString());

        ResultSet rs = null;
        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            rs = stmt.executeQuery(sql.toString());
            while (rs.next()) {
                measurementCount += rs.getInt("MeasurementIDs");
                sampleCount += rs.getInt("Samples");
            }
            close(rs);
            // マージ後の子プラットフォームの情報を削除
            sql = new StringBuilder();
            // The child's NewPlatform row is deleted before the parent's row is updated. Both
            // statements run inside the transaction begun by updateMergeInformation, so a later
            // failure rolls them back with everything else.
            sql.append("DELETE FROM ");
            sql.append("NewPlatform ");
            sql.append("WHERE ");
            sql.append("PlatformID = '").append(childID).append("'");

            LOGGER.fine("requesting " + sql.toString());
            stmt.executeUpdate(sql.toString());

            // マージ後の親プラットフォームの情報を更新
            sql = new StringBuilder();
            // The totals overwrite the parent's counts rather than adding to them. DateModified
            // uses the SQLite datetime('now', 'localtime') function for the local time.
            sql.append("UPDATE ");
            sql.append("NewPlatform ");
            sql.append("SET ");
            sql.append("MeasurementIDs = ").append(measurementCount).append(",");
            sql.append("Samples= ").append(sampleCount).append(",");
            sql.append("DateModified = datetime('now', 'localtime') ");
            sql.append("WHERE ");
            sql.append("PlatformID = '").append(parentID).append("'");

            LOGGER.fine("requesting " + sql.toString());
            stmt.executeUpdate(sql.toString());
        } finally {
            close(rs);
            close(stmt);
        }
    }

	/**
     * カラムをマージします。
     * @param parentID 親プラットフォームのID
     * @param childID 子プラットフォームのID
     * @throws SQLException SQL例外
     */
	private void mergeColumns(final String parentID, final String childID) throws SQLException {
		if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(parentID, "parentID is null or empty");
        Validate.notEmpty(childID, "childID is null or empty");

		// Merging columns consists solely of rebuilding the parent's annotation table through
		// mergePLAnnotationColumn, which repeats the checks above.
		mergePLAnnotationColumn(parentID, childID);
	}

	/**
     * メジャーメントをマージします。
     * @param parentID 親プラットフォームのID
     * @param childID 子プラットフォームのID
     * @throws SQLException SQL例外
     */
    private void mergeMeasurements(final String parentID, final String childID) throws SQLException {
    	if (conn == null) {
            throw new IllegalStateException();
        }

    	Validate.notEmpty(parentID, "parentID is null or empty");
    	Validate.notEmpty(childID, "childID is null or empty");

    	StringBuilder sql = new StringBuilder();
		// The self-join pairs each child annotation column with the parent column of the same
		// name, aliasing the IDs as child and parent. The nine fixed location columns are excluded
		// because the map below already sends them to themselves. When mergeColumns has run first,
		// the child's extra columns were added to the parent's PLAnnotationColumn rows, so they
		// match here as well.
		sql.append("SELECT A.PlatformID, A.ColumnID child, ");
		sql.append(" B.PlatformID, B.ColumnID parent  ");
		sql.append("FROM PLAnnotationColumn A, PLAnnotationColumn B ");
		sql.append("WHERE A.PlatformID = '").append(childID).append("' ");
		sql.append("AND B.PlatformID = '").append(parentID).append("' ");
		sql.append("AND A.ColumnName = B.ColumnName ");
		sql.append("AND B.ColumnID NOT IN (");
		sql.append("'").append("MEASUREMENT_ID").append("',");
		sql.append("'").append("CHROM").append("',");
		sql.append("'").append("CHROM_START").append("',");
		sql.append("'").append("CHROM_END").append("',");
		sql.append("'").append("STRAND").append("',");
		sql.append("'").append("NAME").append("',");
		sql.append("'").append("SCORE").append("',");
		sql.append("'").append("BLOCK_SIZES").append("',");
		sql.append("'").append("BLOCK_STARTS").append("')");

        ResultSet rs = null;
        Statement stmt = null;
        try {
            List<String> childColumns = new ArrayList<String>();

            // 処理用のマップ
            Map<String, String> columnIDMap = new HashMap<String, String>();
            // columnIDMap translates a child column ID into the parent column ID that holds the
            // same data, and childColumns fixes the order of the INSERT column list. Both start
            // with the nine fixed columns mapped to themselves, so these columns lead every
            // insert.
            columnIDMap.put("MEASUREMENT_ID", "MEASUREMENT_ID");
            columnIDMap.put("CHROM", "CHROM");
            columnIDMap.put("CHROM_START", "CHROM_START");
            columnIDMap.put("CHROM_END", "CHROM_END");
            columnIDMap.put("STRAND", "STRAND");
            columnIDMap.put("NAME", "NAME");
            columnIDMap.put("SCORE", "SCORE");
            columnIDMap.put("BLOCK_SIZES", "BLOCK_SIZES");
            columnIDMap.put("BLOCK_STARTS", "BLOCK_STARTS");
            childColumns.add("MEASUREMENT_ID");
            childColumns.add("CHROM");
            childColumns.add("CHROM_START");
            childColumns.add("CHROM_END");
            childColumns.add("STRAND");
            childColumns.add("NAME");
            childColumns.add("SCORE");
            childColumns.add("BLOCK_SIZES");
            childColumns.add("BLOCK_STARTS");
            // 親、子プラットフォームで同名のカラムのカラムID対応を取得する
            LOGGER.fine("requesting " + sql.toString());
            stmt = DBUtils.createStatement(conn);
            rs = stmt.executeQuery(sql.toString());
            ResultSetMetaData metaData = rs.getMetaData();
            while (rs.next()) {
                // The second and fourth select items are read by the names the metadata reports
                // for them. The pair goes into the map, and the child ID is appended to the insert
                // list. A child column whose name the parent lacks never enters the list, so its
                // values are not copied.
                String cCol = metaData.getColumnName(2);
                String cData =  null;
                if (rs.getObject(cCol) != null) {
                    cData = rs.getObject(cCol).toString();
                }
                String pCol = metaData.getColumnName(4);
                String pData = null;
                if (rs.getObject(pCol) != null) {
                    pData = rs.getObject(pCol).toString();
                }
                columnIDMap.put(cData, pData);
                childColumns.add(cData);
            }
            close(rs);

            // 選択された子プラットフォームのみに存在するFeatureIDを取得
            Set<String> onlyChildSet = getOnlyChildMeasurements(parentID, childID);

            // The child-only IDs decide which rows are inserted; measurements present in both
            // platforms keep the parent's data.
            sql = new StringBuilder();
            sql.append("SELECT * ");
            sql.append("FROM ").append(childID).append(".").append(childID);

            LOGGER.fine("requesting " + sql.toString());
            rs = stmt.executeQuery(sql.toString());
            metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            List<Map> childData = new ArrayList<Map>();
            while (rs.next()) {
                Object[] record = new Object[columnCount];
                Map<String, Object> columnDataMap = new HashMap<String, Object>();
                // Every row of the child's table is read, but only rows whose MEASUREMENT_ID is in
                // the child-only set are kept, each as a map from column name to value. A null
                // MEASUREMENT_ID makes toString throw NullPointerException, which the Throwable
                // handler in updateMergeInformation turns into a rollback.
                String measurementID = rs.getObject("MEASUREMENT_ID").toString();
                if (onlyChildSet.contains(measurementID)) {
                    for (int i = 0; i < columnCount; i++) {
                        String column = metaData.getColumnName(i + 1);
                        record[i] = rs.getObject(column);
                        columnDataMap.put(column, record[i]);
                    }
                    childData.add(columnDataMap);
                }
            }
            close(rs);

            // 子プラットフォームのみに存在するデータを親プラットフォームのテーブルに挿入する
            if (childColumns.size() > 0) {
                // childColumns always holds at least the nine fixed IDs added above, so the
                // enclosing condition is true whenever the method gets this far. One INSERT is
                // built for each kept row.
                for (Map dataMap : childData) {
                    sql = new StringBuilder();
                    // Each INSERT targets ID.ID of the parent. The column list uses parent IDs
                    // from columnIDMap, and the values are looked up by child ID, so the two lists
                    // line up position by position.
                    sql.append("INSERT INTO ").append(parentID).append(".").append(parentID);
                    sql.append(" (");

                    for (int j = 0; j < childColumns.size(); j++) {
                        String columnID = columnIDMap.get(childColumns.get(j));
                        if (j != childColumns.size() - 1) {
                            sql.append(columnID).append(", ");
                        } else {
                            sql.append(columnID);
                        }
                    }
                    sql.append(" ) ");

                    sql.append("VALUES (");
                    for (int j = 0; j < childColumns.size(); j++) {
                        Object columnData = dataMap.get(childColumns.get(j));
                        if (j != childColumns.size() - 1) {
                            if (columnData != null) {
                                // Double quotes are removed from the text, escapeSql doubles each
                                // single quote, and the result is wrapped in single quotes. A
                                // value O'Neil "x" becomes 'O''Neil x'.
                                String str = StringUtils.replace(columnData.toString(), "\"", "");
                                sql.append("'").append(StringEscapeUtils.escapeSql(str)).append("',");
                            } else {
                                sql.append("\"\",");
                            }
                        } else {
                            if (columnData != null) {
                                String str = StringUtils.replace(columnData.toString(), "\"", "");
                                sql.append("'").append(StringEscapeUtils.escapeSql(str)).append("'");
                            } else {
                                sql.append("\"\"");
                            }
                        }
                    }
                    sql.append(" )");
                    LOGGER.fine("requesting " + sql.toString());
                    // Statements are queued and sent together by executeBatch below.
                    // measurementCount rises once per queued row, which is the count
                    // mergePlatforms later adds to the parent's total.
                    stmt.addBatch(sql.toString());
                    measurementCount++;
                }
                stmt.executeBatch();
            }
        } finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * マージ後の子プラットフォームのメジャーメントIDテーブルを削除します。
     * @param childID 子プラットフォームのID
     * @throws SQLException SQL例外
     */
    private void dropChildTable(final String childID) throws SQLException {
        // The child's measurement table is named by its ID alone, not ID.ID as elsewhere, so the
        // database's own name lookup decides which table is dropped. Both callers run this only
        // after mergeMeasurements has copied the child-only rows.
        Validate.notEmpty(childID, "childID is null or empty");

    	if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("DROP TABLE ").append(childID);

        LOGGER.fine("requesting " + sql.toString());
        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            stmt.executeUpdate(sql.toString());
        } finally {
            close(stmt);
        }
    }

    /**
     * 親、子プラットフォームのPLAnnotationでデータとカラム情報をマージします
     * @param parentID 親プラットフォームのID
     * @param childID 子プラットフォームのID
     * @throws SQLException SQL例外
     */
    private void mergePLAnnotationColumn(final String parentID, final String childID) throws SQLException {
        if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(parentID, "parentID is null or empty");
        Validate.notEmpty(childID, "childID is null or empty");

        StringBuilder sql = new StringBuilder();
        // 親プラットフォームに存在しない子プラットフォームのカラムを取得する
        sql.append("SELECT ColumnID, ColumnName, Checked ");
        // Selects the child's active annotation columns whose name no active parent column has,
        // leaving out the nine fixed columns. Sorting by Checked puts selected columns first, so
        // they come first among the appended columns.
        sql.append("FROM PLAnnotationColumn A ");
        sql.append("WHERE PlatformID = '").append(childID).append("' ");
        sql.append("AND ActiveFlag = 1 ");
        sql.append("AND NOT EXISTS (");
        sql.append("SELECT * ");
        sql.append("FROM PLAnnotationColumn B ");
        sql.append("WHERE B.PlatformID = '").append(parentID).append("' ");
        sql.append("AND A.ColumnName = B.ColumnName ");
        sql.append("AND B.ActiveFlag = 1 ) ");

        sql.append("AND  ColumnID NOT IN (");
        sql.append("'").append("MEASUREMENT_ID").append("',");
        sql.append("'").append("CHROM").append("',");
        sql.append("'").append("CHROM_START").append("',");
        sql.append("'").append("CHROM_END").append("',");
        sql.append("'").append("STRAND").append("',");
        sql.append("'").append("NAME").append("',");
        sql.append("'").append("SCORE").append("',");
        sql.append("'").append("BLOCK_SIZES").append("',");
        sql.append("'").append("BLOCK_STARTS").append("') ");

        sql.append("ORDER BY A.Checked DESC");

        LOGGER.fine("requesting " + sql.toString());

        ResultSet rs = null;
        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            rs = stmt.executeQuery(sql.toString());
            // 選択した子プラットフォーム
            List<SelectableColumnModel> childCol = new ArrayList<SelectableColumnModel>();
            while (rs.next()) {
                SelectableColumnModel record = new SelectableColumnModel();
                record.setSelected(rs.getBoolean("Checked"));
                record.setID(rs.getString("ColumnID"));
                record.setName(rs.getString("ColumnName"));
                childCol.add(record);
            }
            close(rs);

            // 親プラットフォームのカラム情報
            sql = new StringBuilder();
            // Reads the parent's active annotation columns, selected ones first; this list becomes
            // the leading part of the rebuilt table's column order.
            sql.append("SELECT ColumnID, ColumnName, Checked ");
            sql.append("FROM PLAnnotationColumn ");
            sql.append("WHERE PlatformID = '").append(parentID).append("' ");
            sql.append("AND ActiveFlag = 1 ");
            sql.append("ORDER BY Checked DESC");
            LOGGER.fine("requesting " + sql.toString());
            rs = stmt.executeQuery(sql.toString());
            List<SelectableColumnModel> parentCol = new ArrayList<SelectableColumnModel>();
            while (rs.next()) {
                SelectableColumnModel record = new SelectableColumnModel();
                record.setSelected(rs.getBoolean("Checked"));
                record.setID(rs.getString("ColumnID"));
                record.setName(rs.getString("ColumnName"));
                parentCol.add(record);
            }
            close(rs);

            // mergedCol starts with those of the nine fixed columns the parent has, in the order
            // MEASUREMENT_ID, CHROM, CHROM_START, CHROM_END, STRAND, NAME, SCORE, BLOCK_SIZES,
            // BLOCK_STARTS. A fixed column the parent lacks is skipped, not added.
            List<SelectableColumnModel> mergedCol = new ArrayList<SelectableColumnModel>();
            // 0 : MeasurementID
            for (SelectableColumnModel column : parentCol) {
                if (column.getID().equals("MEASUREMENT_ID")) {
                    mergedCol.add(column);
                    break;
                }
            }

            // 1 : Chrom
            for (SelectableColumnModel column : parentCol) {
                if (column.getID().equals("CHROM")) {
                    mergedCol.add(column);
                    break;
                }
            }

            // 2 : Chrom_start
            for (SelectableColumnModel column : parentCol) {
                if (column.getID().equals("CHROM_START")) {
                    mergedCol.add(column);
                    break;
                }
            }

            // 3 : Chrom_end
            for (SelectableColumnModel column : parentCol) {
                if (column.getID().equals("CHROM_END")) {
                    mergedCol.add(column);
                    break;
                }
            }

            // 4 : Strand
            for (SelectableColumnModel column : parentCol) {
                if (column.getID().equals("STRAND")) {
                    mergedCol.add(column);
                    break;
                }
            }

            // 5 : Name
            for (SelectableColumnModel column : parentCol) {
                if (column.getID().equals("NAME")) {
                    mergedCol.add(column);
                    break;
                }
            }

            // 6 : Score
            for (SelectableColumnModel column : parentCol) {
                if (column.getID().equals("SCORE")) {
                    mergedCol.add(column);
                    break;
                }
            }

            // 7 : Block_sizes
            for (SelectableColumnModel column : parentCol) {
                if (column.getID().equals("BLOCK_SIZES")) {
                    mergedCol.add(column);
                    break;
                }
            }

            // 8 : Block_starts
            for (SelectableColumnModel column : parentCol) {
                if (column.getID().equals("BLOCK_STARTS")) {
                    mergedCol.add(column);
                    break;
                }
            }

            // The parent's remaining columns follow in query order, which puts selected columns
            // before unselected ones.
            mergedCol.addAll(parentCol.stream().filter(
                    column -> !column.getID().equals("MEASUREMENT_ID")
                    && !column.getID().equals("CHROM")
                    && !column.getID().equals("CHROM_START")
                    && !column.getID().equals("CHROM_END")
                    && !column.getID().equals("STRAND")
                    && !column.getID().equals("NAME")
                    && !column.getID().equals("SCORE")
                    && !column.getID().equals("BLOCK_SIZES")
                    && !column.getID().equals("BLOCK_STARTS")).collect(Collectors.toList()));

            // parentCol is replaced by the ordered parent part before the child columns are
            // appended to mergedCol. The row-building loop below therefore walks the parent
            // columns in exactly the order of the rebuilt table.
            parentCol.clear();
            parentCol.addAll(mergedCol);

            // mergedCol now describes the full rebuilt table: the ordered parent columns first,
            // then the child-only columns.
            mergedCol.addAll(childCol.stream().collect(Collectors.toList()));

            // 親プラットフォームのデータ
            sql = new StringBuilder();
            // The parent's rows are keyed by MEASUREMENT_ID, with the other columns stored by
            // name. Null values become empty strings so the fallback test below treats both alike.
            // A repeated ID keeps the last row read.
            sql.append("SELECT * ");
            sql.append("FROM ").append(parentID).append(".").append(parentID);
            LOGGER.fine("requesting " + sql.toString());
            rs = stmt.executeQuery(sql.toString());
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();

            Map<String, Map<String, String>> parentDataMap = new HashMap<String, Map<String, String>>();
            while (rs.next()) {
                Map<String, String> map = new HashMap<String, String>();
                String measurementID = null;
                for (int i = 0; i < columnCount; i++) {
                    String column = metaData.getColumnName(i + 1);
                    String data;
                    if (rs.getObject(column) != null) {
                        data = rs.getObject(column).toString();
                    } else {
                        data = "";
                    }
                    if (column.equals("MEASUREMENT_ID")) {
                        measurementID = data;
                    } else {
                        map.put(column, data);
                    }
                }
                parentDataMap.put(measurementID, map);
            }
            close(rs);

            // 選択された子プラットフォームのデータ
            sql = new StringBuilder();
            Map<String, Map<String, String>> childDataMap = new HashMap<>();
            Set<String> check = new HashSet<String>();
            // The child query always selects the nine fixed columns, followed by each distinct
            // child-only column ID; the check set drops repeats.
            sql.append("SELECT ");
            sql.append("MEASUREMENT_ID").append(",");
            sql.append("CHROM").append(",");
            sql.append("CHROM_START").append(",");
            sql.append("CHROM_END").append(",");
            sql.append("STRAND").append(",");
            sql.append("NAME").append(",");
            sql.append("SCORE").append(",");
            sql.append("BLOCK_SIZES").append(",");
            sql.append("BLOCK_STARTS");
            if (childCol.size() > 0) {
                sql.append(",");
                for (int i = 0; i < childCol.size(); i++) {
                    SelectableColumnModel column = childCol.get(i);
                    if (!check.contains(column.getID())) {
                        if (i != childCol.size() - 1) {
                            sql.append(column.getID()).append(", ");
                        } else {
                            sql.append(column.getID()).append(" ");
                        }
                    }
                    check.add(column.getID());
                }

                // A trailing comma remains only when the last childCol entry was a repeat skipped
                // above. For IDs X, Y, X the text ends with "X, Y, " and is cut back to "X, Y ".
                if (sql.toString().endsWith(", ")) {
                    String strSql = sql.toString().substring(0, sql.toString().lastIndexOf(", "));
                    sql = new StringBuilder();
                    sql.append(strSql).append(" ");
                }
            }
            sql.append(" FROM ").append(childID).append(".").append(childID);

            LOGGER.fine("requesting " + sql.toString());
            rs = stmt.executeQuery(sql.toString());
            metaData = rs.getMetaData();
            columnCount = metaData.getColumnCount();
            while (rs.next()) {
                Map<String, String> map = new HashMap<String, String>();
                // Column 1 is MEASUREMENT_ID and serves as the key; columns 2 onwards are stored
                // by name, with nulls as empty strings.
                String measurementID = rs.getString(1);
                for (int i = 1; i < columnCount; i++) {
                    String column = metaData.getColumnName(i + 1);
                    String data;
                    if (rs.getObject(column) != null) {
                        data = rs.getObject(column).toString();
                    } else {
                        data = "";
                    }
                    map.put(column, data);
                }
                childDataMap.put(measurementID, map);
            }
            close(rs);

            // マージしたデータ
            List<Object[]> mergedData = new ArrayList<Object[]>();
            // Rows are built only for the parent's measurements, in HashMap order; child-only
            // measurements are added afterwards by mergeMeasurements when that step is requested.
            // The finished rows and mergedCol are then handed to updatePlatformTable, which swaps
            // in the rebuilt table.
            for (String measurementID : parentDataMap.keySet()) {
                List<Object> record = new ArrayList<Object>();
                record.add(measurementID);

                Map<String, String> parentMap = parentDataMap.get(measurementID);

                for (SelectableColumnModel column : parentCol) {
                    String columnID = column.getID();
                    if (columnID.equals("MEASUREMENT_ID")) {
                        continue;
                    }
                    // For the fixed location columns, an empty parent value is filled from the
                    // child's row with the same MEASUREMENT_ID, so a parent lacking CHROM for an
                    // ID takes the child's CHROM. Other parent columns are copied as they are.
                    if (columnID.equals("CHROM")
                            || columnID.equals("CHROM_START")
                            || columnID.equals("CHROM_END")
                            || columnID.equals("STRAND")
                            || columnID.equals("NAME")
                            || columnID.equals("SCORE")
                            || columnID.equals("BLOCK_SIZES")
                            || columnID.equals("BLOCK_STARTS")) {
                        String chromData = parentMap.get(columnID);
                        // 親プラットフォームに値が存在しない場合は子プラットフォームの値を使う
                        if (chromData == null || chromData.isEmpty()) {
                            Map<String, String> childMap = childDataMap.get(measurementID);
                            if (childMap != null) {
                                chromData = childMap.get(columnID);
                            }
                        }
                        record.add(chromData);
                    } else {
                        record.add(parentMap.get(columnID));
                    }
                }

                // The child-only columns are appended in childCol order, which is also the tail of
                // mergedCol. A measurement absent from the child gets an empty string for each of
                // them. When MEASUREMENT_ID is in parentCol, this gives every row one cell per
                // rebuilt column.
                Map<String, String> childMap = childDataMap.get(measurementID);
                if (childMap != null) {
                    for (SelectableColumnModel column : childCol) {
                        String columnID = column.getID();
                        record.add(childMap.get(columnID));
                    }
                } else {
                    int n = childCol.size();
                    for (int i = 0; i < n; i++) {
                        record.add("");
                    }
                }
                mergedData.add(record.toArray(new Object[record.size()]));
            }
            // プラットフォームテーブルを更新
            updatePlatformTable(parentID, mergedData.toArray(new Object[mergedData.size()][]), mergedCol);
        } finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * サンプル情報, サンプルカラム情報, サンプルをマージします。
     * @param parentID 親プラットフォームのID
     * @param childID 子プラットフォームのID
     * @throws SQLException SQL例外
     */
    private void mergeSamples(final String parentID, final String childID) throws SQLException {

        if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(parentID, "parentID is null or empty");
        // The three steps below run in a fixed order. Information and columns are handled first,
        // and importSample comes last because it moves the sample rows to the parent, while the
        // earlier steps find the child's samples by the child's PlatformID.
        Validate.notEmpty(childID, "childID is null or empty");

        // サンプル情報のマージ
        importSampleInformation(parentID, childID);
        // サンプルカラム情報のマージ
        importSampleColumn(parentID, childID);
        // サンプルマージ
        importSample(parentID, childID);
    }


    /**
     * サンプルをマージします。
     * @param parentID 親プラットフォームのID
     * @param childID 子プラットフォームのID
     * @throws SQLException
     */
    private void importSample(final String parentID, final String childID) throws SQLException {

        if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(parentID, "parentID is null or empty");
        Validate.notEmpty(childID, "childID is null or empty");

        // 重複したサンプル名を取得
        Map<String, String> uniqueSampleNameMap = getSampleNames(parentID, childID);

        // The rename map above was built while the child's samples still carried the child's
        // PlatformID. This UPDATE then moves them, running once for ActiveFlag 1 and once for 0.
        String sql = String.join(" ",
                "UPDATE",
                "ImportSamplesWizard",
                "SET",
                "PlatformID = ?,",
                "DateModified = datetime('now', 'localtime')",
                "WHERE",
                "PlatformID = ?",
                "AND",
                "ActiveFlag = ?"
                );
        LOGGER.fine("requesting " + sql);

        PreparedStatement pstmt = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql);

            // 子プラットフォームの有効なサンプルを親プラットフォームへマージ
            pstmt.setString(1, parentID);
            pstmt.setString(2, childID);
            // Active samples are moved first so that only their count is added to sampleCount; the
            // second run moves inactive ones without counting them. Samples with any other flag
            // value stay with the child ID.
            pstmt.setInt(3, 1);
            // Auto-commit is already off after beginTransaction, and JDBC treats setting the same
            // mode as a no-op, so this call does not commit the running transaction.
            conn.setAutoCommit(false);
            sampleCount += pstmt.executeUpdate();

            // 子プラットフォームの無効のサンプルを親プラットフォームへマージ
            pstmt.setInt(3, 0);
            pstmt.executeUpdate();

            // Closed here because pstmt is reassigned for the rename statement; the finally block
            // then closes whichever statement is current.
            close(pstmt);

            // 重複したサンプル名を変更
            if (!uniqueSampleNameMap.isEmpty()) {
                // getSampleNames maps every child sample ID, renamed or not, so the map is empty
                // only when the child had no samples. Unchanged names are written back with their
                // own value.
                sql = String.join(" ",
                        "UPDATE",
                        "ImportSamplesWizard",
                        "SET",
                        "SampleName = ?,",
                        "DateModified = datetime('now', 'localtime')",
                        "WHERE",
                        "SampleID = ?"
                        );

                // Rows are matched by SampleID, which the move did not change, so the renames
                // apply to the samples now under the parent.
                pstmt = DBUtils.createPreparedStatement(conn, sql);
                for (Map.Entry<String, String> entry : uniqueSampleNameMap.entrySet()) {
                    pstmt.setString(1, entry.getValue());
                    pstmt.setString(2, entry.getKey());
                    pstmt.addBatch();
                }
                pstmt.executeBatch();
            }
        } finally {
            close(pstmt);
        }
    }

    /**
     * サンプルカラムをマージします。
     * @param parentID 親プラットフォームのID
     * @param childID 子プラットフォームのID
     * @throws SQLException
     */
    private void importSampleColumn(final String parentID, final String childID) throws SQLException {
        if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(parentID, "parentID is null or empty");
        Validate.notEmpty(childID, "childID is null or empty");

        StringBuilder sql = new StringBuilder();

        // 親プラットフォームにないカラムを取得する
        sql.append("SELECT * ");
        // Selects the child's sample columns whose ColumnName the parent lacks. Child columns with
        // a matching name are handled by the ID translation in importSampleInformation.
        sql.append("FROM EditSampleColumn A ");
        sql.append("WHERE PlatformID = ? ");
        sql.append("AND NOT EXISTS (");
        sql.append("SELECT * ");
        sql.append("FROM EditSampleColumn B\t");
        sql.append("WHERE B.PlatformID = ? ");
        sql.append("AND A.ColumnName = B.ColumnName)");

        LOGGER.fine("requesting " + sql.toString());

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, childID);
            pstmt.setString(2, parentID);
            rs = pstmt.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            List<Object[]> data = new ArrayList<Object[]>();
            // Every column of each selected row is copied by position, so the INSERT below can use
            // indices 1 to 5.
            while (rs.next()) {
                Object[] record = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    if (metaData.getColumnName(i + 1).equals("PlatformID")) {
                        record[i] = parentID;
                    }
                    if (rs.getObject(metaData.getColumnName(i + 1)) != null) {
                        record[i] = rs.getObject(metaData.getColumnName(i + 1));
                    } else {
                        record[i] = null;
                    }
                }
                data.add(record);
            }

            close(rs);
            close(pstmt);

            sql.setLength(0);

            // 子プラットフォームのデータを削除
            sql.append("DELETE FROM ");
            // All of the child's EditSampleColumn rows are deleted, including those whose name
            // matched a parent column; only the non-matching ones were saved above for
            // reinsertion.
            sql.append("EditSampleColumn ");
            sql.append("WHERE ");
            sql.append("PlatformID = ?");

            LOGGER.fine("requesting " + sql.toString());

            //　子のデータを削除
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, childID);
            pstmt.executeUpdate();
            close(pstmt);

            sql.setLength(0);
            // データを親プラットフォームへインポート
            sql.append("INSERT INTO ");
            // The positional VALUES list assumes EditSampleColumn has seven columns, with
            // PlatformID first and the modification time last. Indices 1 to 5 of each saved row
            // fill the columns in between.
            sql.append("EditSampleColumn ");
            sql.append("VALUES (");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("datetime('now', 'localtime'))");

            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            // Bound once outside the loop. JDBC keeps a parameter value until it is set again or
            // cleared, so every batched row carries the parent ID.
            pstmt.setString(1, parentID);
            for (Object[] record : data) {
                pstmt.setObject(2, record[1]);
                pstmt.setObject(3, record[2]);
                pstmt.setObject(4, record[3]);
                pstmt.setObject(5, record[4]);
                pstmt.setObject(6, record[5]);
                LOGGER.fine("requesting " + sql.toString());
                pstmt.addBatch();
            }
            pstmt.executeBatch();
        } finally {
            close(rs);
            close(pstmt);
        }
    }

    /**
     * マージするサンプル名を取得します。
     * @param parentID 親プラットフォームのID
     * @param childID 子プラットフォームのID
     * @return 名前変更したサンプル名
     */
    private Map<String, String> getSampleNames(final String parentID, final String childID) {
        if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(parentID, "parentID is null or empty");
        Validate.notEmpty(childID, "childID is null or empty");

        StringBuilder sql = new StringBuilder();

        // 既に存在するサンプル名を取得
        sql.append("SELECT SampleName From ImportSamplesWizard ");
        // Reads every parent sample name, active or not, as the set of names a child sample must
        // avoid.
        sql.append("WHERE ");
        sql.append("PlatformID = ?");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

            // 親プラットフォームのサンプル名を取得
            pstmt.setString(1, parentID);
            rs = pstmt.executeQuery();
            Set<String> parentNameSet = new HashSet<String>();
            while (rs.next()) {
                parentNameSet.add(rs.getString(1));
            }
            close(rs);
            close(pstmt);

            // リネームするサンプル名を取得
            Map<String, String> renameMap = new HashMap<String, String>();
            sql.setLength(0);
            // Each child SampleID is first mapped to its current name, and that name is replaced
            // by a suffixed one only on collision.
            sql.append("SELECT SampleID, SampleName FROM ImportSamplesWizard ");
            sql.append("WHERE ");
            sql.append("PlatformID = ?");

            // 子プラットフォームのサンプル名を取得
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, childID);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                String sampleID = rs.getString(1);
                String sampleName = rs.getString(2);
                renameMap.put(sampleID, sampleName);
                // 子プラットフォームのサンプル名が親にすでに存在する場合
                if (parentNameSet.contains(sampleName)) {
                    // The first free name of the form name_(i), counting from 2, is chosen and
                    // added to the taken set so a later child sample cannot receive it too. With
                    // parent names {A, A_(2)}, a child sample A becomes A_(3). Names kept
                    // unchanged are not added to the set.
                    int i = 2;
                    while (true) {
                        String newName = String.format("%1$s_(%2$s)", sampleName, i);
                        if (!parentNameSet.contains(newName)) {
                            parentNameSet.add(newName);
                            renameMap.put(sampleID, newName);
                            break;
                        }
                        i++;
                    }
                }
            }
            // Keys are SampleIDs, and values are the names the samples will carry in the parent.
            // importSample and importSampleInformation both call this method before the samples
            // are moved.
            return renameMap;
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error.", e);
            LOGGER.severe(sql.toString());
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
    }

    /**
     * サンプル情報をマージします。
     * @param parentID 親プラットフォームのID
     * @param childID 子プラットフォームのID
     * @throws SQLException SQL例外
     */
    private void importSampleInformation(final String parentID, final String childID) throws SQLException {
        if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(parentID, "parentID is null or empty");
        Validate.notEmpty(childID, "childID is null or empty");

        StringBuilder sql = new StringBuilder();
        // Pairs child and parent sample columns of the same name, aliasing their IDs as child and
        // parent. Unlike the query in mergeMeasurements, this one excludes no column.
        sql.append("SELECT A.PlatformID, A.ColumnID child, ");
        sql.append("B.PlatformID, B.ColumnID parent ");
        sql.append("FROM EditSampleColumn A, EditSampleColumn B ");
        sql.append("WHERE A.PlatformID = '").append(childID).append("' ");
        sql.append("AND B.PlatformID = '").append(parentID).append("' ");
        sql.append("AND A.ColumnName = B.ColumnName");

        LOGGER.fine("requesting " + sql.toString());

        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            rs = pstmt.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            List<String> childColumns = new ArrayList<String>();
            Map<String, String> columnIDMap = new HashMap<String, String>();
            while (rs.next()) {
                // Each child ID maps to the parent ID for the same column name and is recorded in
                // childColumns for the lookup below.
                columnIDMap.put(rs.getObject(metaData.getColumnName(2)).toString(), rs.getObject(metaData.getColumnName(4)).toString());
                childColumns.add(rs.getObject(metaData.getColumnName(2)).toString());
            }
            close(rs);
            close(pstmt);

            sql.setLength(0);

            // 子プラットフォームのサンプル情報を取得する。
            sql.append("SELECT * ");
            sql.append("FROM EditSampleInformation ");
            sql.append("WHERE PlatformID = ?");
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, childID);
            rs = pstmt.executeQuery();
            metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            List<Object[]> childData = new ArrayList<Object[]>();
            // Each child information row is copied with its ColumnID value translated to the
            // parent's ID when a same-named parent column exists. Otherwise the child's ID is
            // kept.
            while (rs.next()) {
                Object[] record = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    String column = metaData.getColumnName(i + 1);
                    record[i] = rs.getObject(column);
                    if (column.equals("ColumnID")) {
                        if (childColumns.contains(record[i].toString())) {
                            record[i] = columnIDMap.get(record[i].toString());
                        }
                    }
                }
                childData.add(record);
            }
            close(rs);
            close(pstmt);

            // Fetched before the child's rows are deleted, while the samples still belong to the
            // child.
            Map<String, String> sampleMap = getSampleNames(parentID, childID);

            sql.setLength(0);

            // 選択のサンプル情報データを削除
            sql.append("DELETE FROM ");
            sql.append("EditSampleInformation ");
            sql.append("WHERE ");
            sql.append("PlatformID = ?");

            LOGGER.fine("requesting " + sql.toString());

            // 子プラットフォームのデータを削除
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            // The child's rows are deleted and then reinserted under the parent ID, so the net
            // effect is a move with translated column IDs.
            pstmt.setString(1, childID);
            pstmt.executeUpdate();
            close(pstmt);
            // 子プラットフォームのサンプル情報を親プラットフォームへコピーする
            sql.setLength(0);
            sql.append("INSERT INTO ");
            sql.append("EditSampleInformation ");
            sql.append("VALUES(");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("?, ");
            sql.append("datetime('now', 'localtime'))");
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            for (Object[] record : childData) {
                pstmt.setString(1, parentID);
                pstmt.setObject(2, record[1]);
                pstmt.setObject(3, record[2]);
                // Where the third value is FILENAME, the fifth value is replaced by the renamed
                // sample name, looked up with the second value in the SampleID-keyed map. For a
                // child sample 7 named A against a parent that has A, and with A_(2) free, that
                // entry is written as A_(2), in line with the rename importSample applies.
                pstmt.setObject(4, record[3]);
                // サンプル名のリネームへの対応
                if (!record[2].toString().equals("FILENAME")) {
                    pstmt.setObject(5, record[4]);
                } else {
                    pstmt.setString(5, sampleMap.get(record[1]));
                }
                pstmt.setObject(6, record[5]);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
        } finally {
            close(rs);
            close(pstmt);
        }
    }

    /**
     * 子プラットフォームのシリーズ名が親と重複する場合に名前を変更します。
     * @param parentID 親プラットフォームのID
     * @param childID 子プラットフォームのID
     */
    private void updateSeriesName(final String parentID, final String childID) {

        // 既に存在するシリーズ名を取得
        Set<String> parentNameSet = new HashSet<String>();
        // The same statement runs for the parent and then for the child, rebinding its one
        // placeholder.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT SeriesID, SeriesName FROM Series ");
        sql.append("WHERE ");
        sql.append("PlatformID = ?");
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Map<String, String> renameMap = new HashMap<String, String>();
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, parentID);
            rs = pstmt.executeQuery();
            // Only the parent's names are collected; its series IDs are not needed.
            while (rs.next()) {
                parentNameSet.add(rs.getString(2));
            }
            close(rs);

            // 子プラットフォームのシリーズ名を取得
            pstmt.setString(1, childID);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                String seriesID = rs.getString(1);
                String seriesName = rs.getString(2);
                // 子プラットフォームのシリーズ名が親にすでに存在する場合
                if (parentNameSet.contains(seriesName)) {
                    // A child series whose name the parent already uses gets the first free
                    // name_(i), counting from 2, and that name joins the taken set. Unlike
                    // getSampleNames, only renamed series enter the map.
                    int i = 2;
                    while (true) {
                        String newName = String.format("%1$s_(%2$s)", seriesName, i);
                        if (!parentNameSet.contains(newName)) {
                            parentNameSet.add(newName);
                            renameMap.put(seriesID, newName);
                            break;
                        }
                        i++;
                    }
                }
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error.", e);
            LOGGER.severe(sql.toString());
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }

        // The renames are written only when at least one collision was found. Any failure rolls
        // back the whole merge transaction and is rethrown unchecked.
        if (renameMap.size() > 0) {
            sql.setLength(0);
            sql.append("UPDATE Series ");
            sql.append("SET SeriesName = ? ");
            sql.append("WHERE ");
            sql.append("SeriesID = ?");
            try {
                // 重複したシリーズ名を変更
                conn.setAutoCommit(false);
                LOGGER.fine("requesting " + sql.toString());
                pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
                for (Map.Entry<String, String> entry : renameMap.entrySet()) {
                    pstmt.setString(1, entry.getValue());
                    pstmt.setString(2, entry.getKey());
                    pstmt.executeUpdate();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "UPDATE error", e);
                rollback(conn);
                throw new RuntimeException(e);
            } finally {
                close(pstmt);
            }
        }
    }

    /**
     * シリーズをマージします。
     * @param parentID 親プラットフォームのID
     * @param childID 子プラットフォームのID
     */
    private void mergeSeries(final String parentID, final String childID) {
        if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(parentID, "parentID is null or empty");
        Validate.notEmpty(childID, "childID is null or empty");

        // Renaming happens first, while the child's series still carry the child's PlatformID, so
        // the update below moves them already renamed.
        updateSeriesName(parentID, childID);

        StringBuilder sql = new StringBuilder();
        // Every Series row of the child is re-pointed to the parent with a new modification time.
        sql.append("UPDATE ");
        sql.append("Series ");
        sql.append("SET ");
        sql.append("PlatformID = ?, ");
        sql.append("DateModified = datetime('now', 'localtime') ");
        sql.append("WHERE ");
        sql.append("PlatformID = ?");
        PreparedStatement pstmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, parentID);
            pstmt.setString(2, childID);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "import error...", e);
            throw new RuntimeException(e);
        } finally {
            close(pstmt);
        }
    }

    /**
     * プラットフォームテーブルを更新します。
     * @param platformID プラットフォームID
     * @param data Measurementデータ(先頭がMEASUREMENT_ID、後はMeasurementカラムの内容を保持)
     * @param columnList Measurementsテーブルに登録されたカラムを保持したカラムモデルのリスト(表示順でソート済み)
     */
    private void updatePlatformTable(final String platformID, final Object[][] data,
            final List<SelectableColumnModel> columnList) {

        if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(platformID, "platformID is null or empty");
        Validate.notNull(data, "data is null");
        Validate.notNull(columnList, "columnList is null");

        // The rebuilt table is created as ID.ID_tmp in the platform's database, and the current
        // table is parked as ID_tmp2 during the swap.
        final String TEMP_SUFFIX = "_tmp";
        final String TEMP2_SUFFIX = "_tmp2";

        // 残っている一時テーブルを削除
        try {
            // Tables left over from an earlier interrupted run are dropped first. The exception is
            // ignored because these tables normally do not exist.
            dropTemporalyTable(platformID + "." + platformID + TEMP_SUFFIX);
        } catch (SQLException e) {
        }

        try {
            dropTemporalyTable(platformID + "." + platformID + TEMP2_SUFFIX);
        } catch (SQLException e) {
        }

        // プラットフォームテーブルを新しく作成し直す
        try {
            // A failure to create the new table aborts before anything has been changed, so no
            // cleanup is needed.
            createPlatformTable(platformID + "." + platformID + TEMP_SUFFIX, columnList);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        try {
            // The rows are inserted before the metadata is rewritten; if an insert fails, the
            // half-filled temporary table is dropped.
            insertEditPlatformColumn(data, platformID + "." + platformID + TEMP_SUFFIX);
        } catch (SQLException e) {
            // エラー発生の場合は、一時テーブルを削除して処理中断
            try {
                dropTemporalyTable(platformID + "." + platformID + TEMP_SUFFIX);
            } catch (SQLException e1) {
            }
            throw new RuntimeException(e);
        }

        try {
            // From here on, a failure also rolls back the connection, undoing the metadata rows
            // rewritten within the merge transaction.
            updateEditPlatformColumns(platformID, columnList);
        } catch (SQLException e) {
            try {
                dropTemporalyTable(platformID + "." + platformID + TEMP_SUFFIX);
            } catch (SQLException e1) {
            } finally {
                rollback(conn);
            }
            throw new RuntimeException(e);
        }

        try {
            updatePLAnnotationColumn(platformID, columnList);
        } catch (SQLException e) {
            try {
                dropTemporalyTable(platformID + "." + platformID + TEMP_SUFFIX);
            } catch (SQLException e1) {
            } finally {
                rollback(conn);
            }
            throw new RuntimeException(e);
        }

        try {
            // MeasurementIDs is set to the number of rebuilt rows, which mergePlatforms later
            // reads as the parent's base count.
            updateMeasurementCount(platformID, data.length);
        } catch (SQLException e) {
            try {
                dropTemporalyTable(platformID + "." + platformID + TEMP_SUFFIX);
            } catch (SQLException e1) {
            } finally {
                rollback(conn);
            }
            throw new RuntimeException(e);
        }

        // The swap first renames the current table aside, then gives the new table the platform
        // ID's name. If the second rename fails, the old table is renamed back.
        try {
            // 現在のプラットフォームテーブルをリネームし、新しいテーブルと置き換え
            renameTable(platformID, platformID + TEMP2_SUFFIX);
        } catch (SQLException e) {
            try {
                dropTemporalyTable(platformID + "." + platformID + TEMP_SUFFIX);
            } catch (SQLException e1) {
            } finally {
                rollback(conn);
            }
            throw new RuntimeException(e);
        }

        try {
            renameTable(platformID + TEMP_SUFFIX, platformID);
        } catch (SQLException e) {
            try {
                renameTable(platformID + TEMP2_SUFFIX, platformID);
            } catch (SQLException e1) {
            } finally {
                rollback(conn);
            }
            throw new RuntimeException(e);
        }

        try {
            // Dropping the parked old table is the last step. A failure here is logged and
            // rethrown, which makes updateMergeInformation roll back.
            dropTemporalyTable(platformID + "." + platformID + TEMP2_SUFFIX);
        } catch (SQLException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Drop Table ").append(platformID + TEMP2_SUFFIX).append(" failed.");
            LOGGER.log(Level.SEVERE, sb.toString(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * プラットフォームテーブルを生成します。
     * @param tableName テーブル名
     * @param columnList カラムリスト
     * @throws SQLException SQL例外
     */
    private void createPlatformTable(final String tableName, final List<SelectableColumnModel> columnList)
            throws SQLException {
        // Columns are declared without types, which SQLite accepts. For IDs [MEASUREMENT_ID,
        // CHROM, X] the statement is CREATE TABLE t(MEASUREMENT_ID, CHROM, X, PRIMARY
        // KEY(MEASUREMENT_ID)).
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append(tableName);
        sql.append("(");

        boolean containsMeasurementIDColumn = false;
        if (columnList.size() > 0) {
            int n = columnList.size();
            for (int i = 0; i < n; i++) {
                String ID = columnList.get(i).getID();

                if (i == 0) {
                    sql.append(ID);
                } else {
                    sql.append(", ").append(ID);
                }
                // The primary key is added only when MEASUREMENT_ID is among the columns; in that
                // case a repeated ID in the inserted data makes the insert fail.
                if ("MEASUREMENT_ID".equals(ID)) {
                    containsMeasurementIDColumn = true;
                }
            }
            if (containsMeasurementIDColumn) {
                sql.append(", ").append("PRIMARY KEY(");
                sql.append("MEASUREMENT_ID").append(")");
            }
        }

        sql.append(")");

        LOGGER.fine("requesting " + sql.toString());
        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            stmt.executeUpdate(sql.toString());
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw e;
        } finally {
            close(stmt);
        }
    }

    /**
     * Measurementsテーブルにデータを登録します。
     * @param data Measurementデータ(先頭がMEASUREMENT_ID、後はMeasurementカラムの内容を保持)
     * @param tableName テーブル名
     * @throws SQLException SQL例外
     */
    private void insertEditPlatformColumn(final Object[][] data, final String tableName) throws SQLException {
        // Each row is inserted with its own Statement and positional values, so every row must
        // follow the table's column order, with MEASUREMENT_ID first.
        for (Object[] columnData : data) {
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT ");
            sql.append("INTO ");
            sql.append(tableName);
            sql.append(" VALUES( ");

            int m = columnData.length;
            for (int j = 0; j < m; j++) {
                if (j == 0) {
                    // Each cell is cast to String, so every cell must be a String or null.
                    // escapeSql doubles single quotes before the value is wrapped in quotes.
                    sql.append("'").append(StringEscapeUtils.escapeSql((String) columnData[j])).append("'");
                } else {
                    sql.append(", '").append(StringEscapeUtils.escapeSql((String) columnData[j])).append("'");
                }
            }
            sql.append(")");

            LOGGER.fine("requesting " + sql.toString());
            Statement stmt = null;
            try {
                stmt = DBUtils.createStatement(conn);
                stmt.executeUpdate(sql.toString());
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "insert error...", e);
                // A failed row rolls back the connection before the exception reaches
                // updatePlatformTable, which then drops the temporary table.
                rollback(conn);
                throw e;
            } finally {
                close(stmt);
            }
        }
    }

    /**
     * 遺伝子名を示すカラムIDを取得します。.
     * @param platformID プラットフォームID
     * @return 遺伝子名を示すカラムID
     */
    private String getGeneSymbolColumnID(final String platformID) {

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnID From EditPlatformColumn ");
        sql.append("WHERE ");
        sql.append("PlatformID = ? ");
        sql.append("AND ");
        sql.append("GeneNameFlag = 1");
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            // MEASUREMENT_ID is the result when no column carries GeneNameFlag = 1. With several
            // flagged rows, the last one read wins.
            String columnID = "MEASUREMENT_ID";
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);

            rs = pstmt.executeQuery();
            while (rs.next()) {
                columnID = rs.getString(1);
            }
            return columnID;
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
    }

    /**
     * EditPlatformColumn情報を更新します
     *
     * @param platformID プラットフォームID
     * @param columnList カラムリスト
     * @throws SQLException SQL例外
     */
    private void updateEditPlatformColumns(final String platformID, final List<SelectableColumnModel> columnList)
            throws SQLException {
        // 以前の遺伝子名カラムIDを取得
        String geneSymbolColumnID = getGeneSymbolColumnID(platformID);

        // EditPlatformColumnテーブルの情報をすべて削除
        StringBuilder sql = new StringBuilder();
        // The gene-name column was read above, before this delete removes the rows holding the
        // flag, so the flag can be carried over to the rewritten rows.
        sql.append("DELETE FROM EditPlatformColumn WHERE PLATFORMID = ?");
        LOGGER.fine("requesting " + sql.toString());
        PreparedStatement pstmt = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            rollback(conn);
            throw e;
        } finally {
            close(pstmt);
        }

        // カラム情報を挿入
        StringBuilder sql1 = new StringBuilder();
        sql1.append("INSERT INTO EditPlatformColumn ");
        sql1.append("VALUES( ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("?, ");
        // Each row holds the platform ID, column ID, name, 1-based display position, true, the
        // gene-name flag, the literal 1 and the modification time.
        sql1.append("1, ");
        sql1.append("datetime('now', 'localtime')  ");
        sql1.append(")");
        PreparedStatement pstmt1 = null;
        try {
            conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql1.toString());
            pstmt1 = DBUtils.createPreparedStatement(conn, sql1.toString());
            pstmt1.setString(1, platformID);
            int n = columnList.size();
            for (int i = 0; i < n; i++) {
                String columnID = columnList.get(i).getID();
                pstmt1.setString(2, columnID);
                pstmt1.setString(3, columnList.get(i).getName());
                // Position i + 1 numbers the columns from 1, in the order of columnList.
                pstmt1.setInt(4, i + 1);
                pstmt1.setBoolean(5, true);
                // The gene-name flag survives only if that column ID is still in columnList;
                // otherwise no rewritten row carries it.
                if ((geneSymbolColumnID != null) && geneSymbolColumnID.equals(columnID)) {
                    pstmt1.setBoolean(6, true);
                } else {
                    pstmt1.setBoolean(6, false);
                }
                pstmt1.executeUpdate();
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql1.toString(), e);
            rollback(conn);
            throw e;
        } finally {
            close(pstmt1);
        }
    }

    /**
     * PLAnnnotationColumnテーブルの内容を更新します。。
     *
     * @param platformID
     *            プラットフォームID
     * @param columnList
     *            カラムリスト
     * @throws SQLException SQL例外
     */
    private void updatePLAnnotationColumn(final String platformID, final List<SelectableColumnModel> columnList)
            throws SQLException {

        // 現在登録されているカラムリストを取得
        List<SelectableColumnModel> plAnnotationList = new ArrayList<SelectableColumnModel>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnID, ColumnName, Checked ");
        sql.append("FROM PLAnnotationColumn ");
        sql.append("WHERE ");
        sql.append("PlatformID = ? ");
        // Existing rows are read in DispSeq order, so surviving columns keep their relative order
        // and their Checked state.
        sql.append("ORDER BY DispSeq");
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                String columnID = rs.getString(1);
                String columnName = rs.getString(2);
                boolean checked = rs.getBoolean(3);
                plAnnotationList.add(new SelectableColumnModel(columnID, columnName, Boolean.valueOf(checked)));
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error.", e);
            LOGGER.severe(sql.toString());
            throw e;
        } finally {
            close(rs);
            close(pstmt);
        }

        // 追加カラムの情報をマージ
        for (SelectableColumnModel column : columnList) {
            // Columns from columnList that are not yet registered are appended at the end,
            // carrying their own selected flag.
            boolean add = true;
            for (SelectableColumnModel plColumn : plAnnotationList) {
                if (column.getID().equals(plColumn.getID())) {
                    add = false;
                    break;
                }
            }
            if (add) {
                plAnnotationList.add(column);
            }
        }

        // 削除されたカラムの情報を判断
        List<SelectableColumnModel> deleteList = new ArrayList<SelectableColumnModel>();
        // Registered columns whose ID no longer appears in columnList are collected and removed.
        // The final list then holds every ID of columnList and no other, with existing columns in
        // their earlier order.
        for (SelectableColumnModel plColumn : plAnnotationList) {
            boolean delete = true;
            for (SelectableColumnModel column : columnList) {
                if (plColumn.getID().equals(column.getID())) {
                    delete = false;
                    break;
                }
            }
            if (delete) {
                deleteList.add(plColumn);
            }
        }

        /* カラムを削除 */
        plAnnotationList.removeAll(deleteList);

        // PlatformAnnotationテーブルの内容を削除
        StringBuilder sql1 = new StringBuilder();
        // All rows of the platform are deleted and then rewritten below with fresh display
        // positions.
        sql1.append("DELETE FROM PLAnnotationColumn WHERE PlatformID = ?");
        LOGGER.fine("requesting " + sql1.toString());
        PreparedStatement pstmt1 = null;
        try {
            pstmt1 = DBUtils.createPreparedStatement(conn, sql1.toString());
            pstmt1.setString(1, platformID);
            pstmt1.executeUpdate();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql1.toString(), e);
            rollback(conn);
            throw e;
        } finally {
            close(pstmt1);
        }

        // カラム情報を挿入
        StringBuilder sql2 = new StringBuilder();
        sql2.append("INSERT INTO PLAnnotationColumn ");
        sql2.append("VALUES( ");
        sql2.append("?, ");
        sql2.append("?, ");
        sql2.append("?, ");
        sql2.append("?, ");
        // Each row holds the platform ID, column ID, name, 1-based DispSeq, the literal '0', the
        // Checked value, the literal 1 and the modification time.
        sql2.append("'0', ");
        sql2.append("?, ");
        sql2.append("1, ");
        sql2.append("datetime('now', 'localtime') ");
        sql2.append(")");

        PreparedStatement pstmt2 = null;
        try {
            conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql2.toString());
            pstmt2 = DBUtils.createPreparedStatement(conn, sql2.toString());
            pstmt2.setString(1, platformID);
            int n = plAnnotationList.size();
            for (int i = 0; i < n; i++) {
                pstmt2.setString(2, plAnnotationList.get(i).getID());
                pstmt2.setString(3, plAnnotationList.get(i).getName());
                pstmt2.setInt(4, i + 1);
                pstmt2.setBoolean(5, plAnnotationList.get(i).isSelected());
                pstmt2.executeUpdate();
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql2.toString(), e);
            rollback(conn);
            throw e;
        } finally {
            close(pstmt2);
        }
    }

    /**
     * プラットフォームテーブルの測定値/Featureの件数を更新します。
     *
     * @param platformID
     *            プラットフォームID
     * @param count
     *            測定値/Feature数
     * @throws SQLException
     *             SQL例外
     */
    private void updateMeasurementCount(final String platformID, final int count) throws SQLException {
        // プラットフォームテーブルのMeasurementIDsカラムに数を登録
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE NewPlatform SET MeasurementIDs = ? ");
        sql.append("WHERE PlatformID = ?");
        LOGGER.fine("requesting " + sql.toString());
        PreparedStatement pstmt = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            // The count is bound as a string; MeasurementIDs receives the number of rows written
            // to the rebuilt table.
            pstmt.setString(1, String.valueOf(count));
            pstmt.setString(2, platformID);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw e;
        } finally {
            close(pstmt);
        }
    }

    /**
     * 親、子プラットフォームのTrashCanをマージします。<br>
     * 子のTrashCanのプラットフォームIDを親に付け替えるのみ
     * 
     * @param parentID
     *            親プラットフォームのID
     * @param childID
     *            子プラットフォームのID
     * @throws SQLException
     *             SQL例外
     */
    private void mergeTrashCan(final String parentID, final String childID) throws SQLException {
        if (conn == null) {
            throw new IllegalStateException();
        }

        Validate.notEmpty(parentID, "parentID is null or empty");
        Validate.notEmpty(childID, "childID is null or empty");

        StringBuilder sql = new StringBuilder();
        // All TrashCan rows of the child are re-pointed to the parent with a new modification
        // time; nothing is copied or deleted.
        sql.append("UPDATE ");
        sql.append("TrashCan ");
        sql.append("SET   ");
        sql.append("PlatformID = ? ,");
        sql.append("DateModified = datetime('now', 'localtime') ");
        sql.append("WHERE ");
        sql.append("PlatformID = ?");

        PreparedStatement pstmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());

            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, parentID);
            pstmt.setString(2, childID);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "import error...", e);
            throw e;
        } finally {
            close(pstmt);
        }
    }

    /**
     * プラットフォームをマージします
     *
     * @param parentID
     *            親プラットフォームID
     * @param childID
     *            子プラットフォームID
     * @param isUpdateColumns
     *            カラムを更新する場合はtrue,しない場合はfalse
     * @param isUpdateMeasurements
     *            Measurements情報を更新する場合はtrue, しない場合はfalse
     * @return マージを行った場合はtrue, 失敗した場合はfalse
     * @see jp.elvera.dao.MergePlatformDao#updateMergeInformation(java.lang.String,
     *      java.lang.String, boolean, boolean)
     */
    @Override
    public boolean updateMergeInformation(final String parentID, final String childID, final boolean isUpdateColumns,
            final boolean isUpdateMeasurements) {
        try {
            // Both platform databases must be attached for the schema-qualified queries of the
            // merge steps. An attach failure returns false before any transaction starts.
            DBUtils.attachPlatformDB(conn, parentID);
        } catch (SQLException e) {
            LOGGER.finer("Failed to attach database: " + parentID);
            return false;
        }

        try {
            DBUtils.attachPlatformDB(conn, childID);
        } catch (SQLException e) {
            LOGGER.finer("Failed to attach database: " + childID);
            // If the child cannot be attached, the parent attached just before is detached again.
            DBUtils.detachPlatformDB(conn, parentID);
            return false;
        }

        // マージ処理の開始
        if (!beginTransaction()) {
            LOGGER.finer("failed to begin transaction");
            return false;
        }
        // From here on, all steps share one serializable transaction with auto-commit off, and
        // endTransaction in the finally block commits it.
        boolean success = false;
        try {
            // The three branches are mutually exclusive, and with both flags false the parent's
            // measurement table is left untouched. Columns are merged before measurements so that
            // the rebuilt parent table already has the child's extra columns when the child-only
            // rows are inserted. The child table is dropped only after those rows have been
            // copied.
            if (isUpdateColumns && isUpdateMeasurements) {
                mergeColumns(parentID, childID);
                mergeMeasurements(parentID, childID);
                dropChildTable(childID);
            }

            if (isUpdateColumns && !isUpdateMeasurements) {
                mergeColumns(parentID, childID);
            }

            if (!isUpdateColumns && isUpdateMeasurements) {
                mergeMeasurements(parentID, childID);
                dropChildTable(childID);
            }

            // バックアップを作成
            backupWebSearchSettings(parentID);
            // Web検索設定をマージ
            mergeWebSearchSettings(parentID, childID);

            // The settings file is outside the database transaction, so it is backed up above
            // before merging. Samples, series and trash entries then move to the parent.
            // mergePlatforms runs after the sample and measurement steps because it writes the
            // totals they accumulated.
            mergeSamples(parentID, childID);
            mergeSeries(parentID, childID);
            mergePlatforms(parentID, childID);
            mergeTrashCan(parentID, childID);

            success = true;

            // A return in the finally block overrides this value, so true is the final result only
            // when endTransaction also succeeds.
            return true;
        } catch (Throwable e) {
            // Throwable is caught so that unchecked exceptions from the helpers and validation
            // errors also lead to a rollback and a false result. The rollback must come before
            // endTransaction, which switches auto-commit on and so commits whatever is still
            // pending.
            rollback(conn);
            // Web検索設定をロールバック
            try {
                // The settings file is restored from the backup copy, which exists only if the
                // parent had a settings file when the merge began.
                restoreWebSearchSettings(parentID);
            } catch (IOException e1) {
                LOGGER.log(Level.WARNING, "Failed to restore web search settings.", e1);
            }

            LOGGER.log(Level.SEVERE, "error while transaction", e);
            return false;
        } finally {
            // endTransaction commits on the success path. If it fails, this return ends the method
            // with false and skips the folder cleanup, the detaches and the directory removal
            // below.
            if (!endTransaction()) {
                LOGGER.finer("failed to end transaction");
                return false;
            }

            // 一時フォルダをクリア
            try {
                // Cleaning the temporary folder also deletes the web search backup, so the backup
                // exists only for the length of this call.
                FileUtils.cleanDirectory(new File(IOUtils.FOLDER_TEMPORARY));
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed to clean temporary directory", e);
            }

            // Detaching happens after the commit or rollback, once no more queries refer to the
            // two schemas.
            DBUtils.detachPlatformDB(conn, parentID);
            DBUtils.detachPlatformDB(conn, childID);

            if (success) {
                // 子プラットフォームのフォルダを削除
                try {
                    // The child's files are removed only after a successful merge; a failure here
                    // is logged, and the merge still counts as successful.
                    removeChildDirectory(childID);
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Failed to clean child platform directory", e);
                }
            }
        }
    }

    /**
     * 開始トランザクションレベルを保持しトランザクション開始を行います。 <br>
     * トランザクションレベルはTRANSACTION_SERIALIZABLEを指定します。
     */
    private boolean beginTransaction() {

        try {
            // The current isolation level is stored in the field so endTransaction can restore it.
            transaction = conn.getTransactionIsolation();
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "failed to getTransactionIsolation()");
            return false;
        }

        try {
            conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "failed to setTransactionIsolation()");
            return false;
        }

        try {
            // With auto-commit off, every statement of the merge steps belongs to one transaction
            // until endTransaction or a rollback ends it.
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "failed to setAutoCommit()");
            return false;
        }

        LOGGER.fine("transaction began");
        return true;
    }

    /**
     * トランザクションのコミット処理を行い、トランザクションレベを元に戻します。
     */
    private boolean endTransaction() {
        try {
            // Switching auto-commit back on commits the pending transaction under JDBC rules;
            // after a rollback there is nothing left to commit.
            if (!conn.getAutoCommit()) {
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "failed to setAutoCommit()", e);
            return false;
        }

        try {
            // Restores the isolation level saved by beginTransaction.
            conn.setTransactionIsolation(transaction);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "failed to setTransactionIsolation()", e);
            return false;
        }

        LOGGER.fine("transaction ended");
        return true;
    }


    /**
     * 親プラットフォームのWeb検索設定をバックアップします.
     *
     * @param parentID 親プラットフォームID
     * @throws IOException 入出力例外
     */
    private void backupWebSearchSettings(final String parentID) throws IOException {
        Validate.notEmpty(parentID, "parentID is null or empty");
        IWebSearchManager webSearchManager = new AnnotationsWebSearchManager(parentID);
        File sourceFile = webSearchManager.getSearchFile();
        // No backup is made when the parent has no settings file, and restoreWebSearchSettings
        // then finds nothing to copy back.
        if (!sourceFile.exists()) {
            return;
        }
        // The backup name joins the temporary folder path, search.csv, an underscore and the
        // parent ID without adding a separator; restoreWebSearchSettings builds the same name.
        File destinationFile =
                new File(IOUtils.FOLDER_TEMPORARY + "search.csv" + "_" + parentID);
        FileUtils.copyFile(sourceFile, destinationFile);
    }

    /**
     * Web検索設定の状態をマージ前に復元します。
     *
     * @param parentID 親プラットフォームID
     * @throws IOException 入出力例外
     */
    private void restoreWebSearchSettings(final String parentID) throws IOException {
        Validate.notEmpty(parentID, "parentID is null or empty");
        File backupFile =
                new File(IOUtils.FOLDER_TEMPORARY + "search.csv" + "_" + parentID);
        if (!backupFile.exists()) {
            return;
        }
        IWebSearchManager webSearchManager = new AnnotationsWebSearchManager(parentID);
        // Copies the backup over the parent's settings file, undoing what mergeWebSearchSettings
        // wrote.
        FileUtils.copyFile(backupFile, webSearchManager.getSearchFile());
    }

    /**
     * マージ元のWeb検索設定をマージ先にマージします。
     * マージ元のプラットフォーム名が取得できた場合、設定名にその名前を付加します。
     *
     * @param parentID 親プラットフォームID
     * @param childID 子プラットフォームID
     * @throws IOException 入出力例外
     */
    private void mergeWebSearchSettings(final String parentID, final String childID) throws IOException {
        Validate.notEmpty(parentID, "parentID is null or empty");
        Validate.notEmpty(childID, "childID is null or empty");

        String childName = null;
        // 子プラットフォームの名前を取得
        NewPlatformDao dao = DaoFactory.createNewPlatformDao();
        // The child's display name is looked up through a separate NewPlatformDao. Any failure is
        // swallowed, and the merged entries then keep their names unchanged.
        try {
            dao.open();
            String[] childNames = dao.getPlatformNamesByID(new String[]{childID});
            // ArrayUtils.isEmpty is true for null as well as for zero-length arrays, so childName
            // stays null in either case.
            if (!ArrayUtils.isEmpty(childNames)) {
                childName = childNames[0];
            }
        } catch (Exception e) {
            // 名前の取得に失敗した場合は名前を付加しない
        } finally {
            dao.close();
        }

        // マージ元の設定の取得
        IWebSearchManager childWebSearchManager = new AnnotationsWebSearchManager(childID);
        List<WebSearchProperty> childPropertyList = childWebSearchManager.getSearchList(childWebSearchManager.getSearchFile());
        // Without child entries, the parent's settings file is not rewritten.
        if (childPropertyList.isEmpty()) {
            return;
        }

        // マージ先の設定に子の設定内容を追加
        IWebSearchManager parentWebSearchManager = new AnnotationsWebSearchManager(parentID);
        List<WebSearchProperty> parentPropertyList = parentWebSearchManager.getSearchList(parentWebSearchManager.getSearchFile());
        for (WebSearchProperty property : childPropertyList) {
            if (childName != null) {
                // Each child entry gets the child's name appended in parentheses, so an entry
                // named Gene search from a child named ArrayB becomes Gene search(ArrayB). The
                // entries are appended after the parent's own.
                property.setName(property.getName() + "(" + childName + ")");
            }
            parentPropertyList.add(property);
        }

        // ファイルに保存
        parentWebSearchManager.saveSearchList(parentWebSearchManager.getSearchFile(), parentPropertyList);
    }

    /**
     * マージ後の子プラットフォームのディレクトリを削除します。
     *
     * @param childID 子プラットフォームのID
     * @throws IOException 入出力例外
     */
    private void removeChildDirectory(final String childID) throws IOException {
        Validate.notEmpty(childID, "childID is null or empty");

        // The directory path joins FOLDER_PLATFORM and the child ID directly; deleteDirectory
        // removes the directory with its contents.
        File directory = new File(IOUtils.FOLDER_PLATFORM + childID);
        try {
            FileUtils.deleteDirectory(directory);
        } catch (IOException e) {
            // The failure is logged and rethrown; updateMergeInformation then logs it as a warning
            // without changing its result.
            LOGGER.log(Level.WARNING, "Failed to delete " + directory, e);
            throw e;
        }
    }
}
