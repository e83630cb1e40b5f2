/*
 * Keeps a soft-delete trash can in an SQLite database, reached through the inherited conn, for
 * platforms, samples, series, measurement lists, profiles, datasets, trees, biological tables and
 * regions. Removing an object writes a fresh TrashCan row stamped with local time, and for some
 * kinds also sets ActiveFlag to 0. Recovering sets ActiveFlag to 1 and drops the TrashCan row, and
 * deleting removes table rows, trash rows and, for some kinds, files on disk. Write methods queue
 * SQL text on one Statement through private batch helpers, then run executeBatch and commit
 * between beginTransaction and endTransaction, with rollback on SQLException. Listing methods turn
 * joined queries into an UnEditableTableModel of strings, and expiry methods find trash rows older
 * than a number of days.
 */
package jp.elvera.dao.database;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.dao.TreeDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.ui.component.UnEditableTableModel;
import jp.elvera.ui.trashcan.TrashObject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.Validate;

/**
 * TrashCan テーブルとその関連テーブルへのアクセス <br>
 */
public class DBTrashCanDao extends DBCoreDao implements TrashCanDao {

	private static final Logger LOGGER = Logger.getLogger(DBTrashCanDao.class.getName());

	/** ActiveFlagの状態を表す */
	private final int FLAG_DEACTIVE = 0;
	/** ActiveFlagの状態を表す */
	private final int FLAG_ACTIVE = 1;
	/** 設定値を格納しているテーブルの名前 */
	private final String SETTING_TABLE_NAME = "TrashCanSettings";
	/** transactionの開始/終了用 */
	private int transaction = 0;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UnEditableTableModel selectRemovedPlatforms(final String organismID) {

		// Returns null, not an empty model, when there is no connection, when the result has no
		// columns or when the query throws. An empty trash list instead comes back as a model that
		// has column names and zero rows, so callers can tell the cases apart.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return null;
		}

		StringBuilder sql = new StringBuilder();
		// The quoted aliases become the column labels read back through the metadata below, so
		// renaming one changes both the header shown and the key later passed to getObject.
		sql.append("SELECT TrashCan.PlatformID 'PlatformID', ");
		sql.append(	"NewPlatform.PlatformName 'Platform Name', ");
		sql.append(	"TrashCan.DateModified 'Date Modified', ");
		sql.append(	"TrashCan.DateRemoved 'Date Removed', ");
		sql.append(	"NewPlatform.MeasurementIDs 'Measurement' ");
		// Organism is joined with a comma and constrained in the WHERE clause, while the TrashCan
		// subquery is joined with INNER JOIN, so only platforms that have a TrashCan row of the
		// platform type and belong to the organism survive.
		sql.append("FROM NewPlatform, Organism ");
		sql.append("INNER JOIN (SELECT PlatformID, ");
		sql.append(				 	"DateModified, ");
		sql.append(				 	"DateRemoved ");
		sql.append(				 "FROM TrashCan ");
		sql.append(				 "WHERE PlatformID IS NOT NULL ");
		sql.append(				 "AND Type = ? ");
		sql.append(		  	   ") AS TrashCan ");
		sql.append(	"ON NewPlatform.PlatformID = TrashCan.PlatformID ");
		// ActiveFlag is compared with both the text '0' and the number 0, so a row matches whether
		// the value was stored as text or as an integer.
		sql.append(	"WHERE (NewPlatform.ActiveFlag = '0' ");
		sql.append(	"OR  NewPlatform.ActiveFlag = 0) ");
		sql.append(	"AND Organism.OrganismID = NewPlatform.OrganismID ");
		sql.append(	"AND Organism.OrganismID = ? ");
		sql.append(	"ORDER BY NewPlatform.PlatformName, ");
		sql.append(		 	 "TrashCan.DateRemoved ");

		List<String> columnNames = new ArrayList<String>();
		List<String[]> list = new ArrayList<String[]>();
		int columnCount = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			// Placeholder order follows the SQL text: the first ? is the TrashCan Type inside the
			// subquery and the second is the OrganismID in the outer WHERE.
			pstmt.setInt(1, TrashObject.Type.Platform.getTypeID());
			pstmt.setString(2, organismID);
			rs = pstmt.executeQuery();

			// create columns & data
			ResultSetMetaData metaData = rs.getMetaData();
			columnCount = metaData.getColumnCount();
			if (columnCount < 1) {
				LOGGER.warning("rs contains no columns");
				return null;
			}
			// Column names are gathered once in JDBC's 1-based numbering; n is the count plus one,
			// so for five columns i runs 1 to 5 and columnNames index i matches metadata column
			// i+1.
			for (int i = 1, n = metaData.getColumnCount() + 1; i < n; i++) {
				columnNames.add(metaData.getColumnName(i));
			}
			while (rs.next()) {
				String[] record = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					// Each cell is fetched by its label rather than its index and stored as its
					// toString text, so the model holds only strings in the column order of the
					// metadata.
					record[i] = rs.getObject(columnNames.get(i)).toString();
				}
				list.add(record);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			return null;
		} finally {
			close(rs);
			close(pstmt);
		}

		// This array only feeds the FINE log line; the returned model converts the list again.
		String[][] a = list.toArray(new String[0][0]);
		LOGGER.fine("columnNames=" + Arrays.toString(columnNames.toArray())
				+ "data=" + Arrays.deepToString(a));

		return new UnEditableTableModel(list
				.toArray(new String[0][0]), columnNames.toArray());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removePlatforms(final Object[] platformIDs) {

		// Returns false without touching the database when there is no connection or no IDs; the
		// transaction is opened only after these checks, so no connection setting changes on these
		// paths.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (platformIDs == null || platformIDs.length < 1) {
			LOGGER.warning("no platformIDs are indicated.");
			return false;
		}

		// beginTransaction saves the current isolation level in the transaction field and turns
		// autocommit off; the finally block's endTransaction restores both, so every path after
		// this point passes through it.
		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			// One Statement collects every SQL string the helpers add; nothing runs until
			// executeBatch, so the order of the helper calls is the order in which the database
			// applies the statements.
			stmt = DBUtils.createStatement(conn);

			// 削除(活性→非活性)
			batchUpdatePlatformActiveFlag(stmt, platformIDs, this.FLAG_DEACTIVE);
			// TrashCanに重複データは登録しない
			batchDeletePlatformsFromTrashCan(stmt, platformIDs);
			// Deleting the platform's trash rows first and inserting afterwards means no older
			// TrashCan row stays beside the new one, and DateRemoved is refreshed when a platform
			// is removed again.
			batchInsertPlatformsToTrashCan(stmt, platformIDs); // insert trash can.
			// executeBatch returns one update count per queued statement in queue order: here four
			// ActiveFlag updates at indexes 0 to 3, the TrashCan delete at 4 and the insert at 5.
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			// The commit makes the flag change and the trash entry visible together; an
			// SQLException anywhere in the batch goes to rollback instead, so neither part is
			// kept.
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {
			// A false from endTransaction makes the method return false here, even when the commit
			// above succeeded.
			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}
			close(stmt);
		}

		LOGGER.finer("removed successfully >" + Arrays.toString(platformIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean recoverPlatforms(final Object[] platformIDs) {

		// Mirrors removePlatforms but sets ActiveFlag to 1 in the same four tables and only
		// deletes the platform trash rows, so a recovered platform leaves no trash entry behind.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (platformIDs == null || platformIDs.length < 1) {
			LOGGER.warning("no platformIDs are indicated.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// 復元(非活性→活性)
			batchUpdatePlatformActiveFlag(stmt, platformIDs, this.FLAG_ACTIVE);
			batchDeletePlatformsFromTrashCan(stmt, platformIDs);
			// Five statements run here, four flag updates and one TrashCan delete, so result has
			// five counts.
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER
				.finer("recovered successfully >" + Arrays.toString(platformIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deletePlatforms(final Object[] platformIDs) {
		// The one-argument form passes forceDelete false, so only rows whose ActiveFlag is already
		// 0 are removed from the platform tables.
		return deletePlatforms(platformIDs, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deletePlatforms(final Object[] platformIDs,
			final boolean forceDelete) {

		// With forceDelete false only deactivated rows are deleted, so a platform must have gone
		// through removePlatforms first; with true the rows go whatever their flag.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (platformIDs == null || platformIDs.length < 1) {
			LOGGER.warning("no platformIDs are indicated.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// プラットフォーム関連テーブルからレコード削除& テーブルドロップ
			batchDeletePlatforms(stmt, platformIDs, forceDelete);
			// The batch holds six table deletes followed by one TrashCan delete, so result.length
			// is 7; this drop helper queues no statement.
			batchDropPlatformTables(stmt, platformIDs);
			// The TrashCan delete carries no ActiveFlag condition, so the platform trash rows for
			// these IDs are removed in the same commit whichever table rows the unforced deletes
			// kept.
			batchDeletePlatformsFromTrashCan(stmt, platformIDs);
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.info("deleted successfully >" + Arrays.toString(platformIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Boolean platformStatus(final String platformID) {

		// The outcomes differ in kind: Boolean.FALSE for no connection or an empty ID, null when
		// no NewPlatform row has this ID, and otherwise the flag read from the query.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (platformID == null || platformID.isEmpty()) {
			LOGGER.severe("platformID is NULL or emplty.");
			return false;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ActiveFlag FROM NewPlatform ");
		sb.append("WHERE PlatformID = ? ");
		String sql = sb.toString();

		Boolean activeFlag = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, platformID);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// getBoolean gives false for an ActiveFlag of 0 and true for 1; with several
				// matching rows the loop keeps the value of the last one.
				activeFlag = rs.getBoolean(1);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error." + sql, e);
			// Unlike the listing methods, a query failure is rethrown as an unchecked exception
			// instead of being turned into a return value.
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		return activeFlag;
	}

	/**
	 * プラットフォームIDに対応するデータをゴミ箱に移動（挿入）します（未実行の状態で保存）。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param platformIDs
	 *            ．．．プラットフォームIDのリスト
	 * @throws SQLException
	 *             失敗
	 */
	private void batchInsertPlatformsToTrashCan(final Statement stmt, final Object[] platformIDs) throws SQLException {

		// The INSERT ... SELECT copies PlatformID and DateModified from every NewPlatform row
		// matched by the condition, so an ID with no NewPlatform row adds nothing; the statement
		// is only queued here and runs with the batch.
		String sqlWhere = buildWhere("PlatformID", platformIDs);

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO TrashCan ");
		sql.append(	   "(PlatformID, ");
		sql.append(	   "DateModified, ");
		sql.append(	   "DateRemoved, ");
		sql.append(	   "Type) ");
		sql.append("SELECT PlatformID, ");
		sql.append(		  "DateModified, ");
		// datetime('now', 'localtime') is evaluated by SQLite when the batch runs and yields text
		// of the form YYYY-MM-DD HH:MM:SS, which the expiry queries later read through
		// Datetime(DateRemoved).
		sql.append(		  "datetime('now', 'localtime'), ");
		// The type ID is appended as a number in the text rather than bound, because a batched
		// Statement takes plain SQL with no parameters.
		sql.append(			TrashObject.Type.Platform.getTypeID()).append(" ");
		sql.append("FROM NewPlatform ");
		sql.append("WHERE ").append(sqlWhere);

		// スペースの数を一つに縮める
		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);
		stmt.addBatch(s);
	}

	/**
	 * プラットフォームIDに対応するデータをゴミ箱に移動（取消）します（未実行の状態で保存）。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param platformIDs
	 *            ．．．プラットフォームIDのリスト
	 * @throws SQLException
	 *            失敗
	 */
	private void batchDeletePlatformsFromTrashCan(final Statement stmt,
			final Object[] platformIDs) throws SQLException {

		// Matches TrashCan rows by the platform Type and the platform condition, so sample or
		// series rows that share a PlatformID but carry another Type are left alone.
		String sqlWhere = buildWhere("PlatformID", platformIDs);

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM TrashCan ");
		sql.append(	   "WHERE Type = ");
		sql.append(			TrashObject.Type.Platform.getTypeID()).append(" ");
		sql.append("AND ").append(sqlWhere);

		// replaceAll(" +", " ") turns any run of spaces into one, so "TrashCan  WHERE" becomes
		// "TrashCan WHERE"; it applies to the whole text, including the condition built from the
		// IDs.
		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		stmt.addBatch(s);
	}

	/**
	 * 指定されたプラットフォームIDの関連データの活性状態を更新するSQ文をバッチ追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param platformIDs
	 *            ．．．PlatformID のリスト
	 * @param active
	 *            ．．．活性状態
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchUpdatePlatformActiveFlag(final Statement stmt,
			final Object[] platformIDs, final int active) throws SQLException {

		// The same platform condition is used for four tables, one UPDATE each, so the flag flips
		// on the platform row and its column and format rows together; the sample tables are not
		// in this list.
		String[] tables = { "NewPlatform", "EditPlatformColumn", "PLAnnotationColumn", "CreateNewFormat" };
		for (String table : tables) {
			// The condition is rebuilt on each pass but depends only on platformIDs, so every
			// table gets the same text.
			String sqlWhere = buildWhere("PlatformID", platformIDs);
			String sql = buildSqlUpdateActiveFlag(table, sqlWhere, active);
			LOGGER.fine("requesting " + sql);
			stmt.addBatch(sql);
		}
	}

	/**
	 * プラットフォームIDに対応するデータを削除するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param platformIDs
	 *            ．．．プラットフォームIDのリスト
	 * @param forceDelete
	 *            ．．．強制的に削除 <br>
	 *            true:活性フラグに関わらず全てのデータが削除される <br>
	 *            false:非活性のデータのみ削除
	 * 
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDeletePlatforms(final Statement stmt,
			final Object[] platformIDs, final boolean forceDelete) throws SQLException {

		// プラットフォームの個人データテーブル名
		String[] tables = { "NewPlatform", "EditPlatformColumn",
							"EditSampleColumn", "EditSampleInformation",
							"PLAnnotationColumn", "CreateNewFormat"
				};

		// Six tables are cleared, two more than the flag update covers: EditSampleColumn and
		// EditSampleInformation rows of the platform are deleted too.
		String sqlWhere = buildWhere("PlatformID", platformIDs);
		for (String table : tables) {

			StringBuilder sql = new StringBuilder();
			sql.append("DELETE FROM ").append(table).append(" ");
			sql.append(	   "WHERE ").append(sqlWhere);
			// Without force each DELETE keeps rows whose ActiveFlag is not 0; EditSampleColumn and
			// EditSampleInformation rows are not set to 0 by removePlatforms, so they only go here
			// if something else, such as removeSamples for EditSampleInformation, already
			// deactivated them.
			if (!forceDelete) {
				sql.append(" AND ActiveFlag = 0 ");
			}
			String s = sql.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + s);

			stmt.addBatch(s);
		}
	}

	/**
	 * プラットフォームIDに対応するテーブルを削除するための処理です（現在は何も行いません）。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param platformIDs
	 *            ．．．プラットフォームIDのリスト
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDropPlatformTables(final Statement stmt,
			final Object[] platformIDs) throws SQLException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UnEditableTableModel selectRemovedSamples(final String organismID,
			final Object platformID) {

		// Returns null on no connection, no columns or a query error; a null platformID lists
		// every removed sample of the organism, otherwise only that platform's samples.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return null;
		}

		// The optional filter is appended as text with its own ?, so the statement has two or
		// three placeholders and the binding below must follow the same null test.
		String sqlWhere = platformID == null ? "" : " AND ImportSamplesWizard.PlatformID = ?";

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ImportSamplesWizard.PlatformID 'PlatformID', ");
		sql.append(	   "ImportSamplesWizard.PlatformName 'Platform Name', ");
		sql.append(	   "ImportSamplesWizard.SampleID 'SampleID', ");
		sql.append(	   "ImportSamplesWizard.SampleName 'Sample Name', ");
		sql.append(	   "EditSampleInformation.DateModified 'Date Modified', ");
		sql.append(	   "ImportSamplesWizard.DateRemoved 'Date Removed' ");
		sql.append("FROM EditSampleInformation ");
		// The subqueries nest three deep: the innermost picks sample-type TrashCan rows, the next
		// keeps those whose platform belongs to the organism and adds the platform name, the next
		// keeps ImportSamplesWizard rows with the same platform and sample, and the outer join
		// pairs them with EditSampleInformation.
		sql.append("INNER JOIN (SELECT ImportSamplesWizard.PlatformID AS PlatformID, ");
		sql.append(					  "NewPlatform.PlatformName PlatformName, ");
		sql.append(					  "ImportSamplesWizard.SampleID SampleID, ");
		sql.append(					  "ImportSamplesWizard.SampleName SampleName, ");
		// DateRemoved is carried upward from the TrashCan subquery through subqueries aliased
		// NewPlatform and ImportSamplesWizard, so those names in the outer levels refer to the
		// subqueries, not to the tables.
		sql.append(					  "NewPlatform.DateRemoved DateRemoved ");
		sql.append(		 	        "FROM ImportSamplesWizard ");
		sql.append(				    "INNER JOIN (SELECT NewPlatform.PlatformID PlatformID, ");
		sql.append(								  "NewPlatform.PlatformName PlatformName, ");
		sql.append(								  "TrashCan.SampleID SampleID, ");
		sql.append(								  "TrashCan.DateRemoved DateRemoved ");
		sql.append(								"FROM NewPlatform ");
		sql.append(								"INNER JOIN (SELECT PlatformID, ");
		sql.append(								 				  "SampleID, ");
		sql.append(								 				  "DateRemoved ");
		sql.append(								 					"FROM TrashCan ");
		sql.append(								 					"WHERE Type = ? ");
		sql.append(						   ") AS TrashCan ");
		sql.append(								"ON NewPlatform.PlatformID = TrashCan.PlatformID ");
		sql.append(								"WHERE OrganismID = ? ");
		sql.append(			   		  ") AS NewPlatform ");
		sql.append(			   "ON ImportSamplesWizard.PlatformID = NewPlatform.PlatformID ");
		sql.append(			   "AND ImportSamplesWizard.SampleID = NewPlatform.SampleID ");
		sql.append(		 ") AS ImportSamplesWizard ");
		sql.append(  "ON ImportSamplesWizard.PlatformID = EditSampleInformation.PlatformID ");
		sql.append(  "AND ImportSamplesWizard.SampleID = EditSampleInformation.SampleID ");
		// Only EditSampleInformation rows with DispSeq 1 are listed, and only those whose
		// ActiveFlag is 0 as text or number.
		sql.append(  "WHERE EditSampleInformation.DispSeq = 1 ");
		sql.append(  "AND (EditSampleInformation.ActiveFlag = '0' ");
		sql.append(  "OR EditSampleInformation.ActiveFlag = 0) ");
		sql.append(  sqlWhere);
		sql.append(" ORDER BY PlatformName, ");
		sql.append(		   "SampleName ");

		LOGGER.fine("requesting " + sql.toString());

		List<String> columnNames = new ArrayList<String>();
		List<String[]> list = new ArrayList<String[]>();
		int columnCount = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			// Binding order follows the text: Type in the innermost subquery, then OrganismID,
			// then the optional PlatformID, which is bound as its toString text.
			pstmt.setInt(1, TrashObject.Type.Sample.getTypeID());
			pstmt.setString(2, organismID);
			if (platformID != null) {
				pstmt.setString(3, platformID.toString());
			}
			rs = pstmt.executeQuery();

			// create columns & data
			ResultSetMetaData metaData = rs.getMetaData();
			columnCount = metaData.getColumnCount();
			if (columnCount < 1) {
				LOGGER.warning("rs contains no columns");
				return null;
			}
			for (int i = 1, n = metaData.getColumnCount() + 1; i < n; i++) {
				columnNames.add(metaData.getColumnName(i));
			}
			while (rs.next()) {
				String[] record = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					record[i] = rs.getObject(columnNames.get(i)).toString();
				}
				list.add(record);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			return null;
		} finally {
			close(rs);
			close(pstmt);
		}

		return new UnEditableTableModel(list.toArray(new String[0][0]),
										 columnNames.toArray());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeSamples(final Object[] platformIDs,
								 final Object[] sampleIDs) {

		// platformIDs must be non-null here but may be empty, while sampleIDs needs at least one
		// entry.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (platformIDs == null || sampleIDs == null || sampleIDs.length < 1) {
			LOGGER.warning("platformID or sampleID is invalid.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}

		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);

			// 削除
			batchUpdateSampleActiveFlag(stmt, platformIDs,
										sampleIDs, this.FLAG_DEACTIVE);
			// The sample count is recomputed after the two ActiveFlag updates in the same batch;
			// because batched statements run in queue order, the count already leaves out the
			// samples being removed.
			batchUpdateNewPlatformSamples(stmt); // update sample number on
												 // NEW_PLATFORM.
			// TrashCanに重複データは登録しない
			batchDeleteSamplesFromTrashCan(stmt, platformIDs, sampleIDs, false);
			// The TrashCan delete just before this is called with forceDelete false, so it matches
			// both the PlatformID and the SampleID conditions and drops only older entries of
			// these samples before the new ones are inserted.
			batchInsertSamplesToTrashCan(stmt, platformIDs, sampleIDs); // insert
																		// trash
																		// can.

			int[] result = stmt.executeBatch();
			// The queue holds two flag updates, the NewPlatform recount, one TrashCan delete and
			// one insert, so result holds five counts.
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}

			commit(conn);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("removed successfully >" + Arrays.toString(sampleIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean recoverSamples(final Object[] platformIDs,
								  final Object[] sampleIDs) {

		// Unlike removeSamples, both arrays must be non-null and non-empty here.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (platformIDs == null || platformIDs.length < 1
				|| sampleIDs == null || sampleIDs.length < 1) {
			LOGGER.warning("platformID or sampleID is invalid.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}

		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);

			// 復元(非活性→活性)
			batchUpdateSampleActiveFlag(stmt, platformIDs,
										sampleIDs, this.FLAG_ACTIVE);
			// Recovery also sets ActiveFlag 1 on EditSampleColumn rows tied to these samples, a
			// table removeSamples does not update.
			batchUpdateEditSampleColumnActiveFlag(stmt, platformIDs,
												  sampleIDs, this.FLAG_ACTIVE);
			// Recounting after the flag updates puts the recovered samples back into
			// NewPlatform.Samples within the same commit.
			batchUpdateNewPlatformSamples(stmt); // update sample number on
												 // NEW_PLATFORM.
			batchDeleteSamplesFromTrashCan(stmt, platformIDs, sampleIDs, false);
			// Five statements run: two sample flag updates, the EditSampleColumn update, the
			// recount and the TrashCan delete.
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER
				.finer("recovered successfully >" + Arrays.toString(sampleIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteSamples(final Object[] platformIDs,
								 final Object[] sampleIDs) {
		// Passes forceDelete false, which limits both the table deletes and the trash delete to
		// the given platform and sample IDs.
		return deleteSamples(platformIDs, sampleIDs, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteSamples(final Object[] platformIDs,
								 final Object[] sampleIDs,
								 final boolean forceDelete) {

		// Only platformIDs is checked; sampleIDs is used only when forceDelete is false, because
		// with force every condition is built from platform IDs alone.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (platformIDs == null || platformIDs.length < 1) {
			LOGGER.warning("platformID is invalid.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// EditSampleInformation,ImportSamplesWizard テーブルからレコード削除
			sequentialDeleteSamples(stmt, platformIDs, sampleIDs, forceDelete);
			// sequentialDeleteSamples has already executed and committed its two DELETEs, one
			// table at a time; only the TrashCan delete queued here waits for executeBatch, so a
			// rollback below does not bring back the rows deleted above.
			batchDeleteSamplesFromTrashCan(stmt, platformIDs, sampleIDs,
					forceDelete);
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.info("deleted successfully >" + Arrays.toString(sampleIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Boolean sampleStatus(final String sampleID) {

		// Same contract as platformStatus, reading ImportSamplesWizard by SampleID alone: FALSE on
		// bad input, null with no row, otherwise the flag of the last row read, with SQL errors
		// rethrown unchecked. A sample ID present under several platforms yields whichever row the
		// query returns last.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}
		if (sampleID == null || sampleID.isEmpty()) {
			LOGGER.severe("sampleID is NULL or emplty.");
			return false;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ActiveFlag FROM ImportSamplesWizard ");
		sb.append(" WHERE SampleID = ? ");

		String sql = sb.toString();

		Boolean activeFlag = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, sampleID);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				activeFlag = rs.getBoolean(1);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		return activeFlag;
	}

	/**
	 * 指定されたサンプルIDの関連データの活性状態を更新するSQ文をバッチ追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param platformIDs
	 *            ．．．PlatformID のリスト
	 * @param sampleIDs
	 *            ．．．SampleID のリスト
	 * @param active
	 *            ．．．活性状態
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchUpdateSampleActiveFlag(final Statement stmt,
											 final Object[] platformIDs,
											 final Object[] sampleIDs,
											 final int active)
			throws SQLException {

		// Only these two tables get the flag; the combined platform and sample condition is built
		// once and shared by both UPDATEs.
		String[] tables = { "EditSampleInformation", "ImportSamplesWizard" };

		String sqlWhere = buildWhere("PlatformID", platformIDs,
				"SampleID", sampleIDs);
		LOGGER.finer("sss=" + sqlWhere);

		for (String table : tables) {
			String sql = buildSqlUpdateActiveFlag(table, sqlWhere, active);
			LOGGER.fine("requesting " + sql);
			stmt.addBatch(sql);
		}
	}

	/**
	 * 指定されたサンプルIDに対応するEditSampleColumnの活性状態を更新するSQ文をバッチ追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param platformIDs
	 *            ．．．PlatformID のリスト
	 * @param sampleIDs
	 *            ．．．SampleID のリスト
	 * @param active
	 *            ．．．活性状態
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchUpdateEditSampleColumnActiveFlag(final Statement stmt,
													   final Object[] platformIDs,
													   final Object[] sampleIDs,
													   final int active)
			throws SQLException {

		// The IN lists are written by hand with toSqlLiteral; for platformIDs {P1}, sampleIDs {S1,
		// S2} and active 1 the text is UPDATE EditSampleColumn SET ActiveFlag = 1 WHERE PlatformID
		// IN ('P1') AND ColumnID IN ( SELECT columnID FROM EditSampleInformation WHERE SampleID IN
		// ('S1','S2')).
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE EditSampleColumn ");
		sql.append("SET ActiveFlag = ").append(active);
		sql.append(" WHERE PlatformID IN (");
		// The comma is written only between elements: with n = 3 it follows i = 0 and i = 1 but
		// not i = 2.
		for (int i = 0, n = platformIDs.length; i < n; i++) {
			sql.append(toSqlLiteral(platformIDs[i]));
			if (i != n - 1) {
				sql.append(",");
			}
		}
		// Column IDs come from EditSampleInformation filtered by sample only, so a ColumnID found
		// for a listed sample is matched in the listed platforms whichever platform its
		// EditSampleInformation row belongs to.
		sql.append(") AND ColumnID IN ");
		sql.append("( SELECT columnID FROM EditSampleInformation ");
		sql.append("WHERE SampleID IN (");

		for (int i = 0, n = sampleIDs.length; i < n; i++) {
			sql.append(toSqlLiteral(sampleIDs[i]));
			if (i != n - 1) {
				sql.append(",");
			}
		}
		sql.append("))");

		LOGGER.fine("requesting " + sql.toString());
		stmt.addBatch(sql.toString());
	}

	/**
	 * サンプルIDに対応するデータをゴミ箱に移動（挿入）するSQ文をバッチ追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param platformIDs
	 *            ．．．プラットフォームIDのリスト
	 * @param sampleIDs
	 *            ．．．サンプルIDのリスト
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchInsertSamplesToTrashCan(final Statement stmt,
											  final Object[] platformIDs,
											  final Object[] sampleIDs)
			throws SQLException {

		// One TrashCan row is inserted for each ImportSamplesWizard row matching the condition,
		// with the sample type, the row's own DateModified and the current local time.
		String sqlWhere = buildWhere("PlatformID", platformIDs,
				"SampleID", sampleIDs);

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO TrashCan ");
		sql.append("(PlatformID, ");
		sql.append(	   "SampleID, ");
		sql.append(	   "DateModified, ");
		sql.append(	   "DateRemoved, ");
		sql.append(	   "Type) ");
		sql.append("SELECT PlatformID, ");
		sql.append(		  "SampleID, ");
		sql.append(		  "DateModified, ");
		sql.append(		  "datetime('now', 'localtime'), ");
		sql.append(			TrashObject.Type.Sample.getTypeID()).append(" ");
		sql.append("FROM ImportSamplesWizard ");
		sql.append("WHERE ");
		sql.append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		stmt.addBatch(s);
	}

	/**
	 * サンプルIDに対応するデータをゴミ箱から削除するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param platformIDs
	 *            ．．．プラットフォームIDのリスト
	 * @param sampleIDs
	 *            ．．．サンプルIDのリスト
	 * @param forceDelete
	 *            ．．．強制的に削除 <br>
	 *            true:プラットフォームIDのに関するレコードが全て削除される <br>
	 *            false:指定されたオブジェクトのみ削除
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDeleteSamplesFromTrashCan(final Statement stmt,
												final Object[] platformIDs,
												final Object[] sampleIDs,
												final boolean forceDelete)
			throws SQLException {

		// forceDelete widens the match from the given samples to every sample-type trash entry of
		// the listed platforms; sampleIDs is then not read.
		String sqlWhere;
		if (forceDelete) {
			sqlWhere = buildWhere("PlatformID", platformIDs);
		} else {
			sqlWhere = buildWhere("PlatformID", platformIDs,
					"SampleID", sampleIDs);
		}

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM TrashCan ");
		sql.append(	   "WHERE Type = ");
		sql.append(			TrashObject.Type.Sample.getTypeID()).append(" ");
		sql.append("AND ").append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		stmt.addBatch(s);
	}

	/**
	 * サンプルのデータをEditSampleInformation, ImportSamplesWizardから順に削除します（テーブル毎にコミット）。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param platformIDs
	 *            ．．．プラットフォームIDのリスト
	 * @param sampleIDs
	 *            ．．．サンプルIDのリスト
	 * @param forceDelete
	 *            ．．．強制的に削除 <br>
	 *            true:プラットフォームIDのに関するレコードが全て削除される <br>
	 *            false:指定されたオブジェクトのみ削除
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void sequentialDeleteSamples(final Statement stmt,
										 final Object[] platformIDs,
										 final Object[] sampleIDs,
										 final boolean forceDelete)
			throws SQLException {

		// The same choice of condition as the trash helper, so forced and unforced calls remove
		// corresponding sets from the tables and from the trash.
		String sqlWhere;
		if (forceDelete) {
			sqlWhere = buildWhere("PlatformID", platformIDs);
		} else {
			sqlWhere = buildWhere("PlatformID",
								  platformIDs,
								  "SampleID",
								  sampleIDs);
		}

		String[] tables = { "EditSampleInformation", "ImportSamplesWizard" };
		for (String table : tables) {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(table).append(" ");
			sb.append(	   "WHERE ").append(sqlWhere);
			// Without force only deactivated rows go, so a listed sample that is still active is
			// kept.
			if (!forceDelete) {
				sb.append(" AND ActiveFlag = 0 ");
			}
			String sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);

			// Each DELETE runs at once and is committed right after it instead of being queued;
			// EditSampleInformation is committed before ImportSamplesWizard is touched, so a
			// failure on the second leaves the first deletion in place.
			stmt.executeUpdate(sql);
			commit(conn);

		}
	}

	/**
	 * platformIDとsampleIDに対応するデータを関連テーブルとゴミ箱から削除します。
	 * 
	 * @param platformID
	 *            プラットフォームID
	 * @param sampleID
	 *            サンプルID
	 * @throws SQLException
	 *             SQL例外
	 * @throws IllegalStateException
	 *             未接続
	 */
	@Override
	public void sequentialDeleteSample(final Object platformID,
									   final Object sampleID)
			throws SQLException, IllegalStateException {

		// Throws IllegalStateException when no connection is set; this method turns autocommit off
		// itself and does not use beginTransaction or endTransaction, so the isolation level is
		// not changed.
		if (conn == null) {
			throw new IllegalStateException();
		}

		// Autocommit mode disabled. Necessary for transactions to work.
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new SQLException();
		}

		String[] tables = { "EditSampleInformation",
							"ImportSamplesWizard", 
							"TrashCan" };

		// Both values are bound as parameters on each statement; String.valueOf turns each ID into
		// text, so numeric and string IDs are compared as text.
		String sqlWhere = "PlatformID = ? AND ";
		sqlWhere += "SampleID = ? ";

		PreparedStatement pstmt = null;
		try {
			// The three DELETEs share one transaction: they run in order and only the commit below
			// makes them permanent; TrashCan rows are matched on PlatformID and SampleID without a
			// Type test.
			for (String table : tables) {

				StringBuilder sb = new StringBuilder();
				sb.append("DELETE FROM ").append(table).append(" ");
				sb.append(	   "WHERE ").append(sqlWhere);

				String sql = sb.toString().replaceAll(" +", " ");
				LOGGER.fine("requesting " + sql);

				pstmt = DBUtils.createPreparedStatement(conn, sql);
				pstmt.setString(1, String.valueOf(platformID));
				pstmt.setString(2, String.valueOf(sampleID));
				pstmt.executeUpdate();
				// Each statement is closed as soon as it has run and the variable reset to null,
				// so the finally close only acts on a statement whose execution threw.
				close(pstmt);
				pstmt = null;
			}

		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE, "delete error.", ex);
			// A failure on any table rolls back the deletes already executed in this call and
			// rethrows the original exception to the caller.
			rollback(conn);
			throw ex;
		} finally {
			close(pstmt);
		}

		try {
			conn.commit();
		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE, "commit error.", ex);
			rollback(conn);
			throw ex;
		}
	}

	/**
	 * NewPlatform. Samplesを更新します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchUpdateNewPlatformSamples(final Statement stmt) throws SQLException {
		// The UPDATE has no WHERE clause, so Samples is recalculated for every NewPlatform row,
		// not only the platforms being changed. A platform with three active EditSampleInformation
		// rows at DispSeq '1' gets '3'; one with none gets '0' through IfNull, stored as text by
		// the CAST.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE NewPlatform ");
		sql.append("SET Samples = CAST(IfNull(");
		sql.append(				   "(SELECT Count(SampleID) ");
		sql.append(					   "FROM EditSampleInformation");
		sql.append(					   " WHERE NewPlatform.PlatformID = EditSampleInformation.PlatformID ");
		// ActiveFlag is matched as '1' or 1 to cover both storage forms, while DispSeq is compared
		// only with the text '1'.
		sql.append(					   "AND (ActiveFlag = '1' ");
		sql.append(					   "OR  ActiveFlag = 1) ");
		sql.append(					   "AND DispSeq = '1' ");
		sql.append(					   "GROUP BY PlatformID), 0) AS TEXT)");

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		stmt.addBatch(s);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<Object, Object> getExistingPlatforms(final Object[] names) {

		// Returns a map from PlatformID to PlatformName for active platforms whose name matches
		// the condition built from names; null means the query failed and an empty map means
		// nothing matched.
		String sqlWhere = buildWhere("PlatformName", names);

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT PlatformID, ");
		sql.append(	   "PlatformName ");
		sql.append("FROM NewPlatform ");
		sql.append("WHERE (ActiveFlag = '1' ");
		sql.append(	   "OR ActiveFlag = 1) ");
		sql.append("AND ");
		sql.append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		Map<Object, Object> map = new HashMap<Object, Object>();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = DBUtils.createStatement(conn);
			// The text executed is sql.toString(), before space collapsing; s is used only for the
			// log line.
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				// IDs are the HashMap keys, so a later row with the same PlatformID replaces an
				// earlier one, and iteration order is not the query order.
				map.put(rs.getObject(1), rs.getObject(2));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			return null;
		} finally {
			close(rs);
			close(stmt);
		}
		return map;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int selectRemovedSeriesCount(final Object platformID) {

		// Returns 0 both for no connection and for a query error, so a zero count does not by
		// itself mean the trash holds no series for this platform.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return 0;
		}

		StringBuilder sql = new StringBuilder();
		// COUNT(SeriesID) counts only rows whose SeriesID is not null, filtered to the series type
		// and one platform.
		sql.append("SELECT COUNT(SeriesID) AS RowCount ");
		sql.append(	"FROM TrashCan ");
		sql.append(	"WHERE Type = ? ");
		sql.append(	"AND PlatformID = ? ");

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		int rowCount = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setInt(1, TrashObject.Type.Series.getTypeID());
			pstmt.setString(2, platformID.toString());
			rs = pstmt.executeQuery();

			// create rowCount result by executing the sql statement
			rs.next();
			// An aggregate query without GROUP BY always returns exactly one row, so next() is
			// called once without checking its result before column 1 is read.
			rowCount = rs.getInt(1);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			return rowCount;
		} finally {
			close(rs);
			close(pstmt);
		}
		return rowCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UnEditableTableModel selectRemovedSeries(final Object organismID) {

		// Lists series that have a TrashCan row with a SeriesID, limited to platforms of the given
		// organism and ordered by series name then platform name; organismID is bound as its
		// toString text.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return null;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT Series.SeriesID 'SeriesID', ");
		sql.append(	   "Series.SeriesName 'Series Name', ");
		sql.append(	   "TrashCan.PlatformID 'Platform ID', ");
		sql.append(	   "TrashCan.PlatformName 'Platform Name', ");
		sql.append(	   "Series.DateModified 'Date Modified', ");
		sql.append(	   "TrashCan.DateRemoved 'Date Removed' ");
		sql.append("FROM Series ");
		// The inner join with NewPlatform both supplies the platform name and applies the organism
		// filter; TrashCan rows are filtered here by a non-null SeriesID rather than by Type.
		sql.append("INNER JOIN (SELECT TrashCan.SeriesID SeriesID, ");
		sql.append(					  "TrashCan.PlatformID PlatformID, ");
		sql.append(					  "NewPlatform.PlatformName PlatformName, ");
		sql.append(					  "TrashCan.DateRemoved DateRemoved ");
		sql.append(				   "FROM TrashCan ");
		sql.append(				   "INNER JOIN (SELECT PlatformID, ");
		sql.append(								  "PlatformName ");
		sql.append(								 "FROM NewPlatform ");
		sql.append(								 " WHERE NewPlatform.OrganismID = ? ");
		sql.append(							   ") AS NewPlatform ");
		sql.append(				   "ON TrashCan.PlatformID = NewPlatform.PlatformID ");
		sql.append(				   "WHERE TrashCan.SeriesID IS NOT NULL ");
		sql.append(			 ") AS TrashCan ");
		sql.append("ON Series.SeriesID = TrashCan.SeriesID ");
		// Series rows must match on both SeriesID and PlatformID, so a trash row only lists the
		// series under the platform it was removed from.
		sql.append("AND Series.PlatformID = TrashCan.PlatformID ");
		sql.append("ORDER BY Series.SeriesName, ");
		sql.append(		   "TrashCan.PlatformName ");

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		List<String> columnNames = new ArrayList<String>();
		List<String[]> list = new ArrayList<String[]>();
		int columnCount = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, organismID.toString());
			rs = pstmt.executeQuery();

			// create columns & data
			ResultSetMetaData metaData = rs.getMetaData();
			columnCount = metaData.getColumnCount();
			if (columnCount < 1) {
				LOGGER.warning("rs contains no columns");
				return null;
			}
			for (int i = 1, n = metaData.getColumnCount() + 1; i < n; i++) {
				columnNames.add(metaData.getColumnName(i));
			}
			while (rs.next()) {
				String[] record = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					record[i] = rs.getObject(columnNames.get(i)).toString();
				}
				list.add(record);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			return null;
		} finally {
			close(rs);
			close(pstmt);
		}

		return new UnEditableTableModel(list
				.toArray(new String[0][0]), columnNames.toArray());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeSeries(final Object[] seriesIDs) {

		// Same flow as removePlatforms: flag off in the five series tables, older series trash
		// rows deleted, then one new row inserted per matching Series row.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (seriesIDs == null || seriesIDs.length < 1) {
			LOGGER.warning("no seriesIDs are indicated.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}

		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// 削除(活性→非活性)
			batchUpdateSeriesActiveFlag(stmt, seriesIDs, this.FLAG_DEACTIVE);
			// TrashCanに重複データは登録しない
			batchDeleteSeriesFromTrashCan(stmt, seriesIDs);
			batchInsertSeriesToTrashCan(stmt, seriesIDs); // insert trash can.
			// Seven counts come back: five flag updates, one TrashCan delete and one insert.
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}

			commit(conn);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("removed successfully >" + Arrays.toString(seriesIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean recoverSeries(final Object[] seriesIDs) {

		// Sets ActiveFlag 1 in the same five tables and deletes the series trash rows, six
		// statements in one transaction.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (seriesIDs == null || seriesIDs.length < 1) {
			LOGGER.warning("no seriesIDs are indicated.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}

		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// 復元(非活性→活性)
			batchUpdateSeriesActiveFlag(stmt, seriesIDs, this.FLAG_ACTIVE);
			batchDeleteSeriesFromTrashCan(stmt, seriesIDs);
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("recovered successfully >" + Arrays.toString(seriesIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteSeriesCompletely(final Object[] seriesIDs) {

		// Deletes series and everything filed under them in one transaction, whatever their
		// ActiveFlag: the series tables and EditFlagColumns, then per series its measurement
		// lists, profiles, datasets and trees, each with the matching TrashCan rows.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}

		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);
			// An empty ID array together with forceDelete or completely set to true makes each
			// helper match on SeriesID alone, which covers every object of that series.
			Object[] dummy = new Object[0];

			// 系列テーブルとTrashCanからレコード削除
			batchDeleteSeries(stmt, seriesIDs, true);
			batchDeleteSeriesFromTrashCan(stmt, seriesIDs);

			LOGGER.finest("deleting series");
			// For each series the order is measurement lists, profiles, datasets, trees; each kind
			// queues its table deletes and then its trash delete before the next kind.
			for (int i = 0; i < seriesIDs.length; i++) {

				// 測定データテーブル
				LOGGER.finest("deleting >" + i + " " + seriesIDs[i]);
				// With forceDelete true no ActiveFlag test is added, so active measurement lists
				// of the series are deleted as well.
				batchDeleteMeasurementLists(stmt, seriesIDs[i], dummy, true);
				// With completely true the trash helper keeps only the SeriesID condition, so
				// every measurement list trash row of the series is removed.
				batchDeleteMeasurementListsFromTrashCan(stmt, seriesIDs[i],
						dummy, true);
				LOGGER.finest("deleting MeasurementList");

				// Profileテーブル
				batchDeleteProfiles(stmt, seriesIDs[i], dummy, true);
				batchDeleteProfilesFromTrashCan(stmt, seriesIDs[i], dummy, true);
				LOGGER.finest("deleting Profile");

				// データセットテーブル
				batchDeleteDataSets(stmt, seriesIDs[i], dummy, true);
				batchDeleteDataSetsFromTrashCan(stmt, seriesIDs[i], dummy, true);
				LOGGER.finest("deleting DataSet");

				// ツリーテーブル
				TreeDao dao = DaoFactory.createTreeDao();
				Object[] treeIDs;
				try {
					dao.open();
					treeIDs = dao.selectTreeUnderSeries(
							new Object[]{seriesIDs[i]}, false);
				} finally {
					dao.close();
				}
				// A series without trees gets no tree statements, so the batch length depends on
				// the data.
				if (treeIDs == null || treeIDs.length == 0) {
					LOGGER
							.fine("no tree was found at this series "
									+ seriesIDs[i] + ". skip");

				} else {
					LOGGER.finer("tree=" + Arrays.deepToString(treeIDs));

					// With forceDelete and completely both true, neither tree helper puts these
					// IDs into its condition; their being non-empty only decides that tree
					// statements are queued.
					batchDeleteTrees(stmt, seriesIDs[i], treeIDs, true);
					batchDeleteTreesFromTrashCan(stmt, seriesIDs[i],
							treeIDs, true);
					LOGGER.finest("deleting Tree");
				}
			}

			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.info("deleted successfully >" + Arrays.toString(seriesIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteSeries(final Object[] seriesIDs) {

		// Force-deletes the series rows, their EditFlagColumns rows, their series trash rows and
		// all their measurement list rows; profiles, datasets and trees are not touched here,
		// unlike deleteSeriesCompletely.
		if (seriesIDs == null || seriesIDs.length < 1) {
			LOGGER.warning("no seriesIDs are indicated.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}

		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);
			batchDeleteSeries(stmt, seriesIDs, true);
			batchDeleteSeriesFromTrashCan(stmt, seriesIDs);
			// 測定データも削除
			for (Object seriesID : seriesIDs) {
				// A null ID list with forceDelete true leaves only the SeriesID condition, so
				// every MeasurementList row of the series is deleted.
				batchDeleteMeasurementLists(stmt, seriesID, null, true);
			}
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.info("deleted successfully >" + Arrays.toString(seriesIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteSeries(final Object[] seriesIDs,
			final boolean forceDelete) {

		// The expiry routines call this with false, so only deactivated rows of the five series
		// tables are deleted; the EditFlagColumns delete and the trash delete carry no ActiveFlag
		// test and run either way.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (seriesIDs == null || seriesIDs.length < 1) {
			LOGGER.warning("no seriesIDs are indicated.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}

		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);

			batchDeleteSeries(stmt, seriesIDs, forceDelete);
			batchDeleteSeriesFromTrashCan(stmt, seriesIDs);
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.info("deleted successfully >" + Arrays.toString(seriesIDs));
		return true;
	}

	/**
	 * 系列IDに対応するデータの活性状態を更新します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesIDs
	 *            ．．．系列IDのリスト
	 * @param active
	 *            ．．．活性フラグ
	 * @throws SQLException
	 *             例外
	 */
	private void batchUpdateSeriesActiveFlag(final Statement stmt,
			final Object[] seriesIDs, final int active) throws SQLException {

		// Five tables keyed by SeriesID share one flag; EditFlagColumns, which batchDeleteSeries
		// also clears, is not in this list.
		String[] tables = { "Series", "NormalizeParameter",
							"AssociativeSampleSeries",
							"EditParameterColumnHeader",
							"EditParameterData" 
				};

		for (String table : tables) {
			String sqlWhere = buildWhere("SeriesID", seriesIDs);
			String sql = buildSqlUpdateActiveFlag(table, sqlWhere, active);
			LOGGER.fine("requesting " + sql);
			stmt.addBatch(sql);
		}
	}

	/**
	 * 指定されたデータのIDをゴミ箱（TrashCan）に移動（挿入）するSQ文をバッチ追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesIDs
	 *            ．．．系列IDのリスト
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchInsertSeriesToTrashCan(final Statement stmt,
			final Object[] seriesIDs) throws SQLException {

		// PlatformID is copied along with SeriesID from Series so the trash listing can join back
		// on both columns.
		String sqlWhere = buildWhere("SeriesID", seriesIDs);

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO TrashCan ");
		sql.append(	   "(PlatformID, ");
		sql.append(	   "SeriesID, ");
		sql.append(	   "DateModified, ");
		sql.append(	   "DateRemoved, ");
		sql.append(	   "Type) ");
		sql.append("SELECT PlatformID, ");
		sql.append(		  "SeriesID, ");
		sql.append(		  "DateModified, ");
		sql.append(		  "datetime('now', 'localtime'), ");
		sql.append(	TrashObject.Type.Series.getTypeID()).append(" ");
		sql.append("FROM Series ");
		sql.append("WHERE ");
		sql.append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		stmt.addBatch(s);
	}

	/**
	 * 指定された系列IDに対応するデータをゴミ箱から削除するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesIDs
	 *            ．．．系列IDのリスト
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDeleteSeriesFromTrashCan(final Statement stmt,
			final Object[] seriesIDs) throws SQLException {

		// Matches series-type rows only; measurement list, profile, dataset and tree trash rows of
		// the same series have their own Type and are not removed here.
		String sqlWhere = buildWhere("SeriesID", seriesIDs);

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM TrashCan ");
		sql.append(" WHERE Type = ");
		sql.append(TrashObject.Type.Series.getTypeID());
		sql.append(" AND ").append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		stmt.addBatch(s);
	}

	/**
	 * 指定された系列IDに対応するデータを削除するSQ文を追加します。
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesIDs
	 *            ．．．系列IDのリスト
	 * @param forceDelete
	 *            ．．．強制的に削除 <br>
	 *            true:系列IDのに関するレコードが全て削除される <br>
	 *            false:非活性のデータのみ削除
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDeleteSeries(final Statement stmt,
			final Object[] seriesIDs, final boolean forceDelete) throws SQLException {

		// 系列テーブル名
		String[] tables = { "Series", "NormalizeParameter",
							"AssociativeSampleSeries",
							"EditParameterColumnHeader",
							"EditParameterData" 
				};

		// One condition serves all five tables and EditFlagColumns.
		String sqlWhere = buildWhere("SeriesID", seriesIDs);
		for (String table : tables) {
			StringBuilder sql = new StringBuilder();
			sql.append("DELETE FROM ").append(table).append(" ");
			sql.append(	   "WHERE ").append(sqlWhere);
			// With forceDelete false only deactivated rows are deleted from the five tables.
			if (!forceDelete) {
				sql.append(" AND ActiveFlag = 0 ");
			}
			String s = sql.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + s);

			stmt.addBatch(s);
		}

		// EditFlagColumnsテーブル
		StringBuilder sb = new StringBuilder();
		// EditFlagColumns is cleared by SeriesID alone, without the ActiveFlag test, so its rows
		// go even in an unforced delete.
		sb.append("DELETE FROM EditFlagColumns ");
		sb.append(	"WHERE ").append(sqlWhere);
		String s = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);
		stmt.addBatch(s);
	}

	// ======= 測定データテーブル ====================
	/**
	 * {@inheritDoc}
	 */
	@Override
	public UnEditableTableModel selectRemovedMeasurementLists(
			final Object seriesID) {

		// Returns null on no connection, no columns or a query error. Rows are deactivated
		// measurement lists of one series that also have a trash row of the measurement list type
		// with the same SeriesID and an ObjectID equal to the MeasurementListID.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ML.SeriesID 'SeriesID', ");
		sb.append(	   "ML.SeriesName 'Series Name', ");
		sb.append(	   "ML.MeasurementListID 'MesurementListID', ");
		sb.append(	   "ML.MeasurementListName 'MesurementList Name', ");
		sb.append(	   "TrashCan.DateRemoved 'Date Removed', ");
		sb.append(	   "ML.DateModified 'Date Modified', ");
		// A constant column marks every row with its object type, giving seven columns in the same
		// layout as the profile, dataset and tree listings, so their models line up column by
		// column.
		sb.append(	   "'MeasurementList' 'Object Type' ");
		sb.append("FROM (SELECT Series.SeriesID SeriesID, ");
		sb.append(				"Series.SeriesName SeriesName, ");
		sb.append(				"MeasurementList.MeasurementListID MeasurementListID, ");
		sb.append(				"MeasurementList.MeasurementListName MeasurementListName, ");
		sb.append(				"MeasurementList.DateModified DateModified ");
		sb.append(		   "FROM MeasurementList ");
		sb.append(		   "INNER JOIN (SELECT SeriesID, ");
		sb.append(						   "SeriesName ");
		sb.append(						   "FROM Series ");
		sb.append(					") AS Series ");
		sb.append(					"ON MeasurementList.SeriesID = Series.SeriesID ");
		sb.append(					"WHERE (MeasurementList.ActiveFlag = '0' ");
		sb.append(					"OR  MeasurementList.ActiveFlag = 0) ");
		sb.append(					") AS ML ");
		sb.append("INNER JOIN (SELECT SeriesID, ");
		sb.append(					"ObjectID, ");
		sb.append(					"DateRemoved ");
		sb.append(			    "FROM TrashCan ");
		sb.append(			    "WHERE Type = ");
		// The type ID is written into the text, so the only placeholder is the SeriesID bound at
		// index 1.
		sb.append(					  TrashObject.Type.MeasurementList.getTypeID());
		sb.append(			  ") AS TrashCan ");
		sb.append("ON ML.SeriesID = TrashCan.SeriesID ");
		sb.append(  "AND ML.MeasurementListID = TrashCan.ObjectID ");
		sb.append("WHERE ML.SeriesID = ? ");
		sb.append("ORDER BY SeriesName, ");
		sb.append(		  "MeasurementListName, ");
		sb.append(		  "DateRemoved ");

		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);

		List<String> columnNames = new ArrayList<String>();
		List<String[]> list = new ArrayList<String[]>();
		int columnCount = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			// setObject binds seriesID with whatever Java type it has.
			pstmt.setObject(1, seriesID);

			rs = pstmt.executeQuery();

			// create columns & data
			ResultSetMetaData metaData = rs.getMetaData();
			columnCount = metaData.getColumnCount();
			if (columnCount < 1) {
				LOGGER.warning("rs contains no columns");
				return null;
			}
			for (int i = 1, n = metaData.getColumnCount() + 1; i < n; i++) {
				columnNames.add(metaData.getColumnName(i));
			}
			while (rs.next()) {
				String[] record = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					record[i] = rs.getObject(columnNames.get(i)).toString();
				}
				list.add(record);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			return null;
		} finally {
			close(rs);
			close(pstmt);
		}

		String[][] a = list.toArray(new String[0][0]);
		LOGGER.fine("columnNames=" + Arrays.toString(columnNames.toArray())
				+ "data=" + Arrays.deepToString(a));

		return new UnEditableTableModel(list
				.toArray(new String[0][0]), columnNames.toArray());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeMeasurementLists(final Object seriesID,
			final Object measurementListID) {

		// Writes only TrashCan here: an older entry for this measurement list is deleted and a
		// fresh one inserted, while MeasurementList.ActiveFlag is not changed by this method.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// TrashCanに重複データは登録しない
			batchDeleteMeasurementListsFromTrashCan(stmt,
													seriesID,
													new Object[]{measurementListID},
													false);
			// insert trash can.
			batchInsertMeasuementListsToTrashCan(stmt, seriesID, measurementListID);

			// Two counts come back: the trash delete, then the insert.
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("removed successfully >" + measurementListID);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean recoverMeasurementLists(final Object seriesID,
										   final Object[] measurementListIDs) {

		// Sets ActiveFlag 1 on the listed measurement lists of the series and deletes their trash
		// rows in one transaction.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// 復元(非活性→活性)
			batchUpdateMeasurementListActiveFlag(stmt, seriesID,
												 measurementListIDs,
												 this.FLAG_ACTIVE);
			batchDeleteMeasurementListsFromTrashCan(stmt, seriesID,
					measurementListIDs, false);

			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("recovered successfully >"
				+ Arrays.deepToString(measurementListIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteMeasurementLists(final Object seriesID,
			final Object[] measurementListIDs) {
		// Defaults to an unforced delete, which only removes listed rows whose ActiveFlag is 0.
		return deleteMeasurementLists(seriesID, measurementListIDs, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteMeasurementLists(final Object seriesID,
										  final Object[] measurementListIDs,
										  final boolean forceDelete) {

		// When seriesID is null, rows are matched by ID across every series.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// With forceDelete true both helpers leave the ID list out and match on SeriesID only,
			// so every measurement list of the series and every such trash row goes, not only the
			// listed ones.
			batchDeleteMeasurementLists(stmt, seriesID, measurementListIDs,
					forceDelete);

			// ゴミ箱からも削除
			batchDeleteMeasurementListsFromTrashCan(stmt, seriesID, measurementListIDs,
					forceDelete);

			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);

			// 測定データファイルの削除
			for (Object ID : measurementListIDs) {
				// The path is formatted from five arguments with %2$s reused as the separator:
				// absolute series folder, seriesID, measurement list folder and ID. For seriesID
				// S1 and ID M2 with a slash separator it ends in /S1/ followed by the folder name
				// and /M2.
				File file = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s",
						new File(IOUtils.FOLDER_SERIES).getAbsolutePath(),
						File.separator,
						seriesID,
						IOUtils.FOLDER_MEASUREMENTLIST,
						ID));
				// Files are deleted only after the commit, and a file that cannot be deleted does
				// not change the method's return value.
				file.delete();
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.info("deleted successfully >"
				+ Arrays.toString(measurementListIDs));
		return true;
	}

	/**
	 * 指定されたデータの活性状態を更新するSQ文をバッチ追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param measurementListIDs
	 *            ．．．測定データテーブルIDのリスト
	 * @param active
	 *            ．．．活性状態
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchUpdateMeasurementListActiveFlag(final Statement stmt,
													  final Object seriesID,
													  final Object[] measurementListIDs,
													  final int active)
			throws SQLException {

		String[] tables = { "MeasurementList" };

		// For seriesID S1 the condition starts SeriesID = 'S1' followed by AND and the
		// MeasurementListID condition; the double space this leaves is collapsed by
		// buildSqlUpdateActiveFlag.
		String sqlWhere = "SeriesID = " + toSqlLiteral(seriesID) + " ";
		sqlWhere += " AND " + buildWhere("MeasurementListID", measurementListIDs);

		for (String table : tables) {
			String sql = buildSqlUpdateActiveFlag(table, sqlWhere, active);
			LOGGER.fine("requesting " + sql);
			stmt.addBatch(sql);
		}
	}

	/**
	 * 指定されたデータのIDをゴミ箱に移動（挿入）するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param measurementListIDs
	 *            ．．．測定データID
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchInsertMeasuementListsToTrashCan(final Statement stmt,
													  final Object seriesID,
													  final Object measurementListIDs)
			throws SQLException {

		// measurementListIDs holds one ID here; toSqlLiteral quotes both values, so S1 and M1 give
		// SeriesID='S1' AND MeasurementListID='M1'.
		String sqlWhere = "SeriesID=" + toSqlLiteral(seriesID)
							+ " "
							+ "AND MeasurementListID="
							+ toSqlLiteral(measurementListIDs);

		StringBuilder sql = new StringBuilder();
		// TrashCan.ObjectID receives the MeasurementListID; the listing and expiry queries join
		// back on SeriesID and ObjectID.
		sql.append("INSERT INTO TrashCan ");
		sql.append(	   "(SeriesID, ");
		sql.append(	   "ObjectID, ");
		sql.append(	   "DateModified, ");
		sql.append(	   "DateRemoved, ");
		sql.append(	   "Type) ");
		sql.append("SELECT SeriesID, ");
		sql.append(		  "MeasurementListID, ");
		sql.append(		  "DateModified, ");
		sql.append(		  "datetime('now', 'localtime'), ");
		sql.append(			TrashObject.Type.MeasurementList.getTypeID()).append(" ");
		sql.append("FROM MeasurementList ");
		sql.append("WHERE ").append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		stmt.addBatch(s);
	}

	/**
	 * 指定された識別子(measurementListIDs)に関するデータをゴミ箱から削除するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param measurementListIDs
	 *            ．．．測定データID
	 * @param completely
	 *            ．．．true:系列IDに関するレコードが全て削除される <br>
	 *            false:指定されたオブジェクトのみ削除
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDeleteMeasurementListsFromTrashCan(final Statement stmt,
														 final Object seriesID,
														 final Object[] measurementListIDs,
														 final boolean completely)
			throws SQLException {

		// The condition has up to two parts: SeriesID when one is given, and the ID list unless
		// completely is true.
		String sqlWhere = "";
		if (seriesID != null) {
			sqlWhere = "SeriesID = " + toSqlLiteral(seriesID) + " ";
		}
		if (!completely) {
			// sqlWhere is still the "" literal when seriesID is null, so the reference comparison
			// tells whether a SeriesID part exists and an AND is needed. Series S1 with IDs {M1}
			// gives SeriesID = 'S1' AND plus the ObjectID condition; a null series gives the
			// ObjectID condition alone.
			sqlWhere += (sqlWhere != "" ? " AND " : "");
			sqlWhere += buildWhere("ObjectID", measurementListIDs);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM TrashCan ");
		sb.append(	"WHERE Type = ");
		sb.append( 		  TrashObject.Type.MeasurementList.getTypeID());
		sb.append( " AND ").append(sqlWhere);
		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);
		stmt.addBatch(sql);
	}

	/**
	 * 指定された識別子(measurementListIDs)に関するデータを削除するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param measurementListIDs
	 *            ．．．測定データID
	 * @param forceDelete
	 *            ．．．強制的に削除 <br>
	 *            true:系列IDに関するレコードが全て削除される <br>
	 *            false:指定されたオブジェクトのみ削除
	 * 
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDeleteMeasurementLists(final Statement stmt,
			final Object seriesID, final Object[] measurementListIDs,
			final boolean forceDelete) throws SQLException {

		// Builds the condition as the trash helper does and, with forceDelete false, also requires
		// ActiveFlag 0, so listed rows that are still active are kept.
		String sqlWhere = "";
		if (seriesID != null) {
			sqlWhere = "SeriesID = " + toSqlLiteral(seriesID) + " ";
		}
		if (!forceDelete) {
			sqlWhere += (sqlWhere != "" ? " AND " : "");
			sqlWhere += buildWhere("MeasurementListID", measurementListIDs);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append(			"MeasurementList ");
		sb.append("WHERE ").append(sqlWhere);
		if (!forceDelete) {
			// The leading spaces are collapsed below, leaving a single space before AND.
			sb.append("    AND ActiveFlag = 0 ");
		}
		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);
		stmt.addBatch(sql);
	}

	// ======= プロファイルテーブル ====================
	/**
	 * {@inheritDoc}
	 */
	@Override
	public UnEditableTableModel selectRemovedProfiles(final Object seriesID) {

		// Same shape as the measurement list listing, for deactivated Profile rows with a
		// profile-type trash row; here Type is bound too, so it takes index 1 and SeriesID index
		// 2.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT Profile.SeriesID 'SeriesID', ");
		sb.append(		  "Profile.SeriesName 'Series Name', ");
		sb.append(		  "Profile.ProfileID 'ProfileID', ");
		sb.append(		  "Profile.ProfileName 'Profile Name', ");
		sb.append(		  "TrashCan.DateRemoved 'Date Removed', ");
		sb.append(		  "Profile.DateModified 'Date Modified', ");
		sb.append(		  "'Profile' 'Object Type' ");
		sb.append("FROM (SELECT Series.SeriesID SeriesID, ");
		sb.append(			   "Series.SeriesName SeriesName, ");
		sb.append(			   "Profile.ProfileID ProfileID, ");
		sb.append(			   "Profile.ProfileName ProfileName, ");
		sb.append(			   "Profile.DateModified DateModified ");
		sb.append(		  "FROM Profile ");
		sb.append(		  "INNER JOIN (SELECT SeriesID, ");
		sb.append(					 	  "SeriesName ");
		sb.append(					 	 "FROM Series ");
		sb.append(				 ") AS Series ");
		sb.append(				 "ON Profile.SeriesID = Series.SeriesID ");
		sb.append(				 "WHERE (Profile.ActiveFlag = '0' ");
		sb.append(				 "OR  Profile.ActiveFlag = 0 )");
		sb.append(			 ") AS Profile ");
		sb.append("INNER JOIN (SELECT SeriesID, ");
		sb.append(					 "ObjectID, ");
		sb.append(					 "DateRemoved ");
		sb.append(			  	  "FROM TrashCan ");
		sb.append(			  	  "WHERE Type = ? ");
		sb.append(			  ") AS TrashCan ");
		sb.append("ON Profile.SeriesID = TrashCan.SeriesID ");
		sb.append(  "AND Profile.ProfileID = TrashCan.ObjectID ");
		sb.append("WHERE Profile.SeriesID = ? ");
		sb.append("ORDER BY SeriesName, ");
		sb.append(		  "ProfileName, ");
		sb.append(		  "DateRemoved ");

		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);

		List<String> columnNames = new ArrayList<String>();
		List<String[]> list = new ArrayList<String[]>();
		int columnCount = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setInt(1, TrashObject.Type.Profile.getTypeID());
			pstmt.setObject(2, seriesID);
			rs = pstmt.executeQuery();

			// create columns & data
			ResultSetMetaData metaData = rs.getMetaData();
			columnCount = metaData.getColumnCount();
			if (columnCount < 1) {
				LOGGER.warning("rs contains no columns");
				return null;
			}
			for (int i = 1, n = metaData.getColumnCount() + 1; i < n; i++) {
				columnNames.add(metaData.getColumnName(i));
			}
			while (rs.next()) {
				String[] record = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					record[i] = rs.getObject(columnNames.get(i)).toString();
				}
				list.add(record);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			return null;
		} finally {
			close(rs);
			close(pstmt);
		}

		String[][] a = list.toArray(new String[0][0]);
		LOGGER.fine("columnNames=" + Arrays.toString(columnNames.toArray())
				+ "data=" + Arrays.deepToString(a));

		return new UnEditableTableModel(list
				.toArray(new String[0][0]), columnNames.toArray());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeProfiles(final Object seriesID,
			final Object profileID) {

		// Like removeMeasurementLists, this replaces the trash row for one profile and leaves
		// Profile.ActiveFlag as it is.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// TrashCanに重複データは登録しない
			batchDeleteProfilesFromTrashCan(stmt,
											seriesID,
											new Object[]{profileID},
											false);
			// insert trash can.
			batchInsertProfilesToTrashCan(stmt, seriesID, profileID);

			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("removed successfully >" + profileID);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean recoverProfiles(final Object seriesID,
			final Object[] profileIDs) {

		// Sets ActiveFlag 1 on the listed profiles of the series and removes their trash rows in
		// one transaction.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// 復元(非活性→活性)
			batchUpdateProfileActiveFlag(stmt, seriesID, profileIDs,
					this.FLAG_ACTIVE);
			batchDeleteProfilesFromTrashCan(stmt, seriesID, profileIDs, false);

			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("recovered successfully >"
				+ Arrays.deepToString(profileIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteProfiles(final Object seriesID,
			final Object[] profileIDs) {
		// Unforced: only listed profiles whose ActiveFlag is 0 are deleted.
		return deleteProfiles(seriesID, profileIDs, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteProfiles(final Object seriesID,
			final Object[] profileIDs, final boolean forceDelete) {

		// A null seriesID drops the SeriesID part from both conditions, so profiles are matched by
		// ID across all series; String.format writes that null into the file path below as the
		// text null.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// With forceDelete true the SQL matches every profile of the series instead of the
			// listed IDs.
			batchDeleteProfiles(stmt, seriesID, profileIDs, forceDelete);
			// ゴミ箱からも削除
			batchDeleteProfilesFromTrashCan(stmt, seriesID, profileIDs,
					forceDelete);

			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);

			// プロファイルファイルの削除
			for (Object ID : profileIDs) {
				File file = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s",
						new File(IOUtils.FOLDER_SERIES).getAbsolutePath(),
						File.separator,
						seriesID,
						IOUtils.FOLDER_PROFILE,
						ID));
				file.delete();
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.info("deleted successfully >" + Arrays.toString(profileIDs));
		return true;
	}

	/**
	 * 指定されたデータの活性状態を更新するSQ文をバッチ追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param profileIDs
	 *            ．．．プロファイルテーブルIDのリスト
	 * @param active
	 *            ．．．活性状態
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchUpdateProfileActiveFlag(final Statement stmt,
			final Object seriesID, final Object[] profileIDs, final int active)
			throws SQLException {

		// プロファイルテーブル名
		String[] tables = { "Profile" };

		// A one-table loop that builds its condition inside the loop; seriesID is quoted directly
		// into SeriesID = '...', so this helper always filters by series.
		for (String table : tables) {

			String sqlWhere = "SeriesID = " + toSqlLiteral(seriesID) + " ";
			sqlWhere += " AND " + buildWhere("ProfileID", profileIDs);

			String sql = buildSqlUpdateActiveFlag(table, sqlWhere, active);
			LOGGER.fine("requesting " + sql);
			stmt.addBatch(sql);
		}
	}

	/**
	 * 指定されたデータのIDをゴミ箱に移動（挿入）するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param profileID
	 *            ．．．プロファイルID
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchInsertProfilesToTrashCan(final Statement stmt,
											   final Object seriesID,
											   final Object profileID)
			throws SQLException {

		// One profile per call; ObjectID gets the ProfileID and DateRemoved the local time at
		// which the batch runs.
		String sqlWhere = "SeriesID=" + toSqlLiteral(seriesID) + " "
							+ "AND ProfileID=" + toSqlLiteral(profileID);

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO TrashCan ");
		sql.append(	   "(SeriesID, ");
		sql.append(	   "ObjectID, ");
		sql.append(	   "DateModified, ");
		sql.append(	   "DateRemoved, ");
		sql.append(	   "Type) ");
		sql.append("SELECT SeriesID, ");
		sql.append(		  "ProfileID, ");
		sql.append(		  "DateModified, ");
		sql.append(		  "datetime('now', 'localtime'), ");
		sql.append(			TrashObject.Type.Profile.getTypeID()).append(" ");
		sql.append("FROM Profile ");
		sql.append("WHERE ").append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		stmt.addBatch(s);
	}

	/**
	 * 指定された識別子(profileIDs)に関するデータをゴミ箱から削除するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            seriesID．．．系列ID
	 * @param profileIDs
	 *            ．．．プロファイルIDのリスト
	 * @param completely
	 *            完全に削除する
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDeleteProfilesFromTrashCan(final Statement stmt,
			final Object seriesID, final Object[] profileIDs,
			final boolean completely) throws SQLException {

		// Same assembly as the measurement list trash helper, using ObjectID for the profile IDs
		// and the profile type.
		String sqlWhere = "";
		if (seriesID != null) {
			sqlWhere = "SeriesID = " + toSqlLiteral(seriesID) + " ";
		}
		if (!completely) {
			sqlWhere += (sqlWhere != "" ? " AND " : "");
			sqlWhere += buildWhere("ObjectID", profileIDs);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM TrashCan ");
		sb.append(	"WHERE Type = ");
		sb.append( 		  TrashObject.Type.Profile.getTypeID());
		sb.append( " AND ").append(sqlWhere);
		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);
		stmt.addBatch(sql);
	}

	/**
	 * 指定された識別子(profileIDs)に関するデータを削除するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param profileIDs
	 *            ．．．プロファイルIDのリスト
	 * @param forceDelete
	 *            ．．．強制的に削除 <br>
	 *            true:系列IDに関するレコードが全て削除される <br>
	 *            false:指定されたオブジェクトのみ削除
	 * 
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDeleteProfiles(final Statement stmt,
			final Object seriesID, final Object[] profileIDs,
			final boolean forceDelete) throws SQLException {

		// プロファイルテーブル名
		String[] tables = { "Profile" };

		// With forceDelete true and a seriesID, every Profile row of that series is deleted
		// regardless of profileIDs and ActiveFlag.
		String sqlWhere = "";
		if (seriesID != null) {
			sqlWhere = "SeriesID = " + toSqlLiteral(seriesID) + " ";
		}
		if (!forceDelete) {
			sqlWhere += (sqlWhere != "" ? " AND " : "");
			sqlWhere += buildWhere("ProfileID", profileIDs);
		}
		for (String table : tables) {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(table).append(" ");
			sb.append(	"WHERE ").append(sqlWhere);
			if (!forceDelete) {
				sb.append("    AND ActiveFlag = 0 ");
			}
			String sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			stmt.addBatch(sql);
		}
	}

	// ==================データセットテーブル=================
	/**
	 * {@inheritDoc}
	 */
	@Override
	public UnEditableTableModel selectRemovedDatasets(final Object seriesID) {

		// Lists deactivated DataSet rows of one series that have a dataset-type trash row, in the
		// seven-column layout shared with the other series object listings.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DataSet.SeriesID     'SeriesID', ");
		sb.append(	   "DataSet.SeriesName   'Series Name', ");
		sb.append(	   "DataSet.DataSetID    'DataSetID', ");
		sb.append(	   "DataSet.DataSetName  'DataSet Name', ");
		sb.append(	   "TrashCan.DateRemoved 'Date Removed', ");
		sb.append(	   "DataSet.DateModified 'Date Modified', ");
		sb.append(	   "'DataSet' 'Object Type' ");
		sb.append("FROM (SELECT Series.SeriesID      SeriesID, ");
		sb.append(			   "Series.SeriesName    SeriesName, ");
		sb.append(			   "DataSet.DataSetID    DataSetID, ");
		sb.append(			   "DataSet.DataSetName  DataSetName, ");
		sb.append(			   "DataSet.DateModified DateModified ");
		sb.append(		  "FROM DataSet ");
		sb.append(		  "INNER JOIN (SELECT SeriesID, ");
		sb.append(					     "SeriesName ");
		sb.append(							"FROM Series ");
		sb.append(					") AS Series ");
		sb.append( 				    "ON DataSet.SeriesID = Series.SeriesID ");
		sb.append(					"WHERE (DataSet.ActiveFlag = '0' ");
		sb.append(					"OR  DataSet.ActiveFlag = 0) ");
		sb.append(			 ") AS DataSet ");
		sb.append("INNER JOIN (SELECT SeriesID, ");
		sb.append(					 "ObjectID, ");
		sb.append(					 "DateRemoved ");
		sb.append(			  	  "FROM TrashCan ");
		sb.append( 				  "WHERE Type = ? ");
		sb.append( 			   ") AS TrashCan ");
		sb.append("ON DataSet.SeriesID = TrashCan.SeriesID ");
		sb.append(  "AND DataSet.DataSetID = TrashCan.ObjectID ");
		sb.append("WHERE DataSet.SeriesID = ? ");
		sb.append("ORDER BY SeriesName, ");
		sb.append(		  "DataSetName, ");
		sb.append(		  "DateRemoved ");

		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);

		List<String> columnNames = new ArrayList<String>();
		List<String[]> list = new ArrayList<String[]>();
		int columnCount = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			// Type takes index 1 and the SeriesID index 2, following their order in the text.
			pstmt.setInt(1, TrashObject.Type.DataSet.getTypeID());
			pstmt.setObject(2, seriesID);
			rs = pstmt.executeQuery();

			// create columns & data
			ResultSetMetaData metaData = rs.getMetaData();
			columnCount = metaData.getColumnCount();
			if (columnCount < 1) {
				LOGGER.warning("rs contains no columns");
				return null;
			}
			for (int i = 1, n = metaData.getColumnCount() + 1; i < n; i++) {
				columnNames.add(metaData.getColumnName(i));
			}
			while (rs.next()) {
				String[] record = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					record[i] = rs.getObject(columnNames.get(i)).toString();
				}
				list.add(record);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			return null;
		} finally {
			close(rs);
			close(pstmt);
		}

		String[][] a = list.toArray(new String[0][0]);
		LOGGER.fine("columnNames=" + Arrays.toString(columnNames.toArray())
				+ "data=" + Arrays.deepToString(a));

		return new UnEditableTableModel(list
				.toArray(new String[0][0]), columnNames.toArray());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeDatasets(final Object seriesID,
			final Object dataSetID) {

		// Replaces the trash row for one dataset; DataSet.ActiveFlag is not changed here.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// TrashCanに重複データは登録しない
			batchDeleteDataSetsFromTrashCan(stmt,
											seriesID,
											new Object[]{dataSetID},
											false);
			// insert trash can.
			batchInsertDataSetsToTrashCan(stmt, seriesID, dataSetID);

			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("removed successfully >" + dataSetID);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean recoverDatasets(final Object seriesID,
			final Object[] datasetIDs) {

		// The flag is restored in DataSet, DataSetParameter and DataSetParameterValue together,
		// then the dataset trash rows are removed, all in one commit.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// 復元(非活性→活性)
			batchUpdateDataSetActiveFlag(stmt, seriesID, datasetIDs,
					this.FLAG_ACTIVE);
			batchDeleteDataSetsFromTrashCan(stmt, seriesID, datasetIDs, false);

			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("recovered successfully >"
				+ Arrays.deepToString(datasetIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteDatasets(final Object seriesID,
			final Object[] datasetIDs) {
		return deleteDatasets(seriesID, datasetIDs, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteDatasets(final Object seriesID,
			final Object[] datasetIDs, final boolean forceDelete) {

		// The expiry routines call this with a null seriesID, so datasets are then matched by
		// DataSetID in every series; no files are removed for datasets.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// Five tables are cleared, two more than the flag update touches: SampleGroupToSample
			// and SampleGroupSeq; with forceDelete false their rows also need ActiveFlag 0.
			batchDeleteDataSets(stmt, seriesID, datasetIDs, forceDelete);
			// ゴミ箱からも削除
			batchDeleteDataSetsFromTrashCan(stmt, seriesID, datasetIDs, forceDelete);
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.info("deleted successfully >" + Arrays.toString(datasetIDs));
		return true;
	}

	/**
	 * 指定されたデータの活性状態を更新するSQ文をバッチ追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param dataSetIDs
	 *            ．．．データセットテーブルIDのリスト
	 * @param active
	 *            ．．．活性状態
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchUpdateDataSetActiveFlag(final Statement stmt,
			final Object seriesID, final Object[] dataSetIDs, final int active)
			throws SQLException {

		// データセットテーブル名
		String[] tables = { "DataSet", "DataSetParameter", "DataSetParameterValue" };

		// For seriesID S1 this gives SeriesID = 'S1' followed by AND and the DataSetID condition,
		// used unchanged for all three tables.
		String sqlWhere = "SeriesID = " + toSqlLiteral(seriesID) + " ";
		sqlWhere += " AND " + buildWhere("DataSetID", dataSetIDs);

		for (String table : tables) {
			String sql = buildSqlUpdateActiveFlag(table, sqlWhere, active);
			LOGGER.fine("requesting " + sql);
			stmt.addBatch(sql);
		}
	}

	/**
	 * 指定されたデータのIDをゴミ箱に移動（挿入）するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param dataSetID
	 *            ．．．データセットID
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchInsertDataSetsToTrashCan(final Statement stmt,
			final Object seriesID, final Object dataSetID) throws SQLException {

		String sqlWhere = "SeriesID=" + toSqlLiteral(seriesID) + " "
							+ "AND DataSetID=" + toSqlLiteral(dataSetID);

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO TrashCan ");
		sql.append(	   "(SeriesID, ");
		sql.append(	   "ObjectID, ");
		sql.append(	   "DateModified, ");
		sql.append(	   "DateRemoved, ");
		sql.append(	   "Type) ");
		sql.append("SELECT SeriesID, ");
		sql.append(		  "DataSetID, ");
		sql.append(		  "DateModified, ");
		sql.append(		  "datetime('now', 'localtime'), ");
		// The type ID is appended without a trailing space, so the next append starts with the
		// space before FROM.
		sql.append(		TrashObject.Type.DataSet.getTypeID());
		sql.append(" FROM DataSet ");
		sql.append("WHERE ").append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);
		stmt.addBatch(s);
	}

	/**
	 * 指定された識別子(dataSetIDs)に関するデータをゴミ箱から削除するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            seriesID．．．系列ID
	 * @param dataSetIDs
	 *            ．．．データセットIDのリスト
	 * @param completely
	 *            完全削除する
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDeleteDataSetsFromTrashCan(final Statement stmt,
			final Object seriesID, final Object[] dataSetIDs,
			final boolean completely) throws SQLException {

		// Same assembly as the other trash helpers, with ObjectID holding dataset IDs and the
		// dataset Type.
		String sqlWhere = "";
		if (seriesID != null) {
			sqlWhere = "SeriesID = " + toSqlLiteral(seriesID) + " ";
		}
		if (!completely) {
			sqlWhere += (sqlWhere != "" ? " AND " : "");
			sqlWhere += buildWhere("ObjectID", dataSetIDs);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM TrashCan ");
		sb.append(	"WHERE Type=");
		sb.append(		TrashObject.Type.DataSet.getTypeID());
		sb.append( " AND ").append(sqlWhere);
		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);
		stmt.addBatch(sql);
	}

	/**
	 * 指定された識別子(dataSetIDs)に関するデータを削除するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param dataSetIDs
	 *            ．．．データセットIDのリスト
	 * @param forceDelete
	 *            ．．．強制的に削除 <br>
	 *            true:系列IDに関するレコードが全て削除される <br>
	 *            false:指定されたオブジェクトのみ削除
	 * 
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDeleteDataSets(final Statement stmt, final Object seriesID,
			final Object[] dataSetIDs, final boolean forceDelete) throws SQLException {

		String[] tables = { "DataSet",
							"DataSetParameter",
							"DataSetParameterValue",
							"SampleGroupToSample",
							"SampleGroupSeq" 
				};

		// The condition is an optional SeriesID, then the DataSetID list unless forced; every
		// table in the list is queried with the same text, so each needs the columns named in it.
		String sqlWhere = "";
		if (seriesID != null) {
			sqlWhere = "SeriesID = " + toSqlLiteral(seriesID) + " ";
		}
		if (!forceDelete) {
			sqlWhere += (sqlWhere != "" ? " AND " : "");
			sqlWhere += buildWhere("DataSetID", dataSetIDs);
		}

		for (String table : tables) {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(table).append(" ");
			sb.append(	   "WHERE ").append(sqlWhere);
			if (!forceDelete) {
				sb.append(" AND ActiveFlag = 0 ");
			}
			String sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			stmt.addBatch(sql);
		}
	}

	// ==================ツリーテーブル=================

	@Override
	public Object[] selectTreeByDataset(final Object[] datasetIDs) {

		// Returns the TreeIDs of every Tree row matching the dataset IDs, active or not; null
		// means the query failed and an empty array means no match.
		String sqlWhere = buildWhere("DataSetID", datasetIDs);

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT TreeID ");
		sb.append(	"FROM Tree ");
		sb.append( 	"WHERE ").append(sqlWhere);

		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);

		List<Object> treeIDList = new ArrayList<Object>();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);

			// create treeID list
			while (rs.next()) {
				treeIDList.add(rs.getObject(1));
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			return null;
		} finally {
			close(rs);
			close(stmt);
		}

		return treeIDList.toArray();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UnEditableTableModel selectRemovedTrees(final Object seriesID,
			final Object datasetID) {

		// Needs both seriesID and datasetID, bound at indexes 2 and 3 after the tree type at 1;
		// only deactivated trees of that dataset with a tree-type trash row are listed.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT Tree.SeriesID 'SeriesID', ");
		sb.append(		  "Tree.SeriesName 'Series Name', ");
		sb.append(		  "Tree.TreeID 'TreeID', ");
		sb.append(		  "Tree.TreeName 'Tree Name', ");
		sb.append(		  "TrashCan.DateRemoved 'Date Removed', ");
		sb.append(		  "Tree.DateModified 'Date Modified', ");
		sb.append(		  "'Tree' 'Object Type' ");
		sb.append("FROM (SELECT Series.SeriesID SeriesID, ");
		sb.append(			   "Series.SeriesName SeriesName, ");
		sb.append(			   "Tree.DataSetID DataSetID, ");
		sb.append(			   "Tree.TreeID TreeID, ");
		sb.append(			   "Tree.TreeName TreeName, ");
		sb.append(			   "Tree.DateModified DateModified ");
		sb.append(			"FROM Tree ");
		sb.append(			"INNER JOIN (SELECT SeriesID, ");
		sb.append(							   "SeriesName ");
		sb.append(								 "FROM Series ");
		// These subqueries are aliased without AS, which SQL accepts in the same way.
		sb.append(					  ") Series ");
		sb.append(					  "ON Tree.SeriesID = Series.SeriesID ");
		sb.append(					  "WHERE (Tree.ActiveFlag = '0' ");
		sb.append(					  "OR  Tree.ActiveFlag = 0) ");
		sb.append(				   ") Tree ");
		sb.append("INNER JOIN (SELECT SeriesID, ");
		sb.append(					 "ObjectID, ");
		sb.append(					 "DateRemoved ");
		sb.append(				 "FROM TrashCan ");
		sb.append(				 "WHERE Type = ? ");
		sb.append(			 ") TrashCan ");
		sb.append("ON Tree.SeriesID = TrashCan.SeriesID ");
		sb.append(  "AND Tree.TreeID = TrashCan.ObjectID ");
		sb.append("WHERE Tree.SeriesID = ? ");
		sb.append("AND Tree.DataSetID = ? ");
		sb.append("ORDER BY SeriesName, ");
		sb.append(		  "TreeName, ");
		sb.append(		  "DateRemoved ");

		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);

		List<String> columnNames = new ArrayList<String>();
		List<String[]> list = new ArrayList<String[]>();
		int columnCount = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setInt(1, TrashObject.Type.Tree.getTypeID());
			pstmt.setObject(2, seriesID);
			pstmt.setObject(3, datasetID);
			rs = pstmt.executeQuery();

			// create columns & data
			ResultSetMetaData metaData = rs.getMetaData();
			columnCount = metaData.getColumnCount();
			if (columnCount < 1) {
				LOGGER.warning("rs contains no columns");
				return null;
			}
			for (int i = 1, n = metaData.getColumnCount() + 1; i < n; i++) {
				columnNames.add(metaData.getColumnName(i));
			}
			while (rs.next()) {
				String[] record = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					record[i] = rs.getObject(columnNames.get(i)).toString();
				}
				list.add(record);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			return null;
		} finally {
			close(rs);
			close(pstmt);
		}

		String[][] a = list.toArray(new String[0][0]);
		LOGGER.fine("columnNames=" + Arrays.toString(columnNames.toArray())
				+ "data=" + Arrays.deepToString(a));

		return new UnEditableTableModel(list
				.toArray(new String[0][0]), columnNames.toArray());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeTrees(final Object seriesID, final Object treeID) {

		// Replaces the trash row for one tree; Tree.ActiveFlag is not changed here.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// TrashCanに重複データは登録しない
			batchDeleteTreesFromTrashCan(stmt, seriesID, new Object[]{treeID}, false);
			// insert trash can.
			batchInsertTreesToTrashCan(stmt, seriesID, treeID);

			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("removed successfully >" + treeID);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean recoverTrees(final Object seriesID,
			final Object[] treeIDs) {

		// Sets ActiveFlag 1 on the listed trees of the series and removes their tree trash rows in
		// one transaction.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// 復元(非活性→活性)
			batchUpdateTreeActiveFlag(stmt, seriesID, treeIDs, this.FLAG_ACTIVE);
			batchDeleteTreesFromTrashCan(stmt, seriesID, treeIDs, false);

			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("recovered successfully >"
				+ Arrays.deepToString(treeIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteTrees(final Object seriesID, final Object[] treeIDs) {
		return deleteTrees(seriesID, treeIDs, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteTrees(final Object seriesID,
			final Object[] treeIDs, final boolean forceDelete) {

		// Tree files are deleted after the commit, using the same path pattern as measurement
		// lists and profiles with the tree folder in third place.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// When treeIDs is empty and seriesID is set, batchDeleteTrees looks up the series'
			// trees itself before building its condition.
			batchDeleteTrees(stmt, seriesID, treeIDs, forceDelete);
			// ゴミ箱からも削除
			batchDeleteTreesFromTrashCan(stmt, seriesID, treeIDs, forceDelete);
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);

			// ツリーファイルの削除
			for (Object ID : treeIDs) {
				// For seriesID S1 and ID T1 with a slash separator, the path ends in /S1/ followed
				// by the tree folder name and /T1.
				File file = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s",
						new File(IOUtils.FOLDER_SERIES).getAbsolutePath(),
						File.separator,
						seriesID,
						IOUtils.FOLDER_TREE,
						ID));
				file.delete();
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.info("deleted successfully >" + Arrays.toString(treeIDs));
		return true;
	}

	/**
	 * 指定されたデータの活性状態を更新するSQ文をバッチ追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param treeIDs
	 *            ．．．ツリーIDのリスト
	 * @param active
	 *            ．．．活性状態
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchUpdateTreeActiveFlag(final Statement stmt,
			final Object seriesID, final Object[] treeIDs, final int active)
			throws SQLException {

		// Here the ID list comes first and the series is appended after it, giving the TreeID
		// condition followed by AND SeriesID='S1'.
		String sqlWhere = buildWhere("TreeID", treeIDs);
		sqlWhere += " AND SeriesID=" + toSqlLiteral(seriesID) + " ";
		String sql = buildSqlUpdateActiveFlag("Tree", sqlWhere, active);
		LOGGER.fine("requesting " + sql);
		stmt.addBatch(sql);
	}

	/**
	 * 指定されたデータのIDをゴミ箱に移動（挿入）するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param treeID
	 *            ．．．ツリーID
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchInsertTreesToTrashCan(final Statement stmt,
			final Object seriesID, final Object treeID) throws SQLException {

		// One tree per call; ObjectID gets the TreeID, with the tree Type and the local time.
		String sqlWhere = "SeriesID=" + toSqlLiteral(seriesID) + " "
							+ "AND TreeID=" + toSqlLiteral(treeID);

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO TrashCan ");
		sql.append(	   "(SeriesID, ");
		sql.append(	   "ObjectID, ");
		sql.append(	   "DateModified, ");
		sql.append(	   "DateRemoved, ");
		sql.append(	   "Type) ");
		sql.append("SELECT SeriesID, ");
		sql.append(		  "TreeID, ");
		sql.append(		  "DateModified, ");
		sql.append(		  "datetime('now', 'localtime'), ");
		sql.append(			TrashObject.Type.Tree.getTypeID()).append(" ");
		sql.append("FROM Tree ");
		sql.append("WHERE ").append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		stmt.addBatch(s);
	}

	/**
	 * 指定された識別子(treeIDs)に関するデータをゴミ箱から削除するSQ文を追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param treeIDs
	 *            ．．．ツリーIDのリスト
	 * @param completely
	 *            完全削除する
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDeleteTreesFromTrashCan(final Statement stmt,
			final Object seriesID, final Object[] treeIDs,
			final boolean completely) throws SQLException {

		// Same assembly as the other trash helpers, with ObjectID holding tree IDs and the tree
		// Type.
		String sqlWhere = "";
		if (seriesID != null) {
			sqlWhere = "SeriesID = " + toSqlLiteral(seriesID) + " ";
		}
		if (!completely) {
			sqlWhere += (sqlWhere != "" ? " AND " : "");
			sqlWhere += buildWhere("ObjectID", treeIDs);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM TrashCan ");
		sb.append(	"WHERE Type=");
		sb.append(		TrashObject.Type.Tree.getTypeID());
		sb.append( " AND ").append(sqlWhere);
		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);
		stmt.addBatch(sql);
	}

	/**
	 * 指定された識別子(treeIDs)に関するデータを削除するSQ文を追加します。
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param seriesID
	 *            ．．．系列ID
	 * @param objectIDs
	 *            ．．．データIDのリスト
	 * @param forceDelete
	 *            ．．．強制的に削除 <br>
	 *            true:系列IDのに関するレコードが全て削除される <br>
	 *            false:指定されたオブジェクトのみ削除
	 * 
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchDeleteTrees(final Statement stmt,
			final Object seriesID, final Object[] objectIDs,
			final boolean forceDelete) throws SQLException {

		// treeID無しで系列IDがある場合は、系列に属するツリーIDを取得する
		Object[] treeIDs;
		// Three cases choose the IDs: given IDs are used as they are; no IDs with a series fetches
		// that series' trees through a TreeDao opened and closed here; no IDs and no series keeps
		// the empty or null input.
		if (objectIDs == null || objectIDs.length == 0) {
			if (seriesID != null) {
				TreeDao dao = DaoFactory.createTreeDao();
				try {
					dao.open();
					treeIDs = dao.selectTreeUnderSeries(
							new Object[]{seriesID}, true);
				} finally {
					dao.close();
				}
			} else {
				treeIDs = objectIDs;
			}
		} else {
			treeIDs = objectIDs;
		}

		String sqlWhere = "";
		if (seriesID != null) {
			sqlWhere = "SeriesID = " + toSqlLiteral(seriesID) + " ";
		}
		// The TreeID part is added only when unforced and there is at least one ID, so without IDs
		// the condition is SeriesID alone.
		if (!forceDelete && treeIDs != null && 0 < treeIDs.length) {
			sqlWhere += (sqlWhere != "" ? " AND " : "");
			sqlWhere += buildWhere("TreeID", treeIDs);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM Tree ");
		sb.append(	"WHERE ").append(sqlWhere);
		// The ActiveFlag test depends only on forceDelete, not on whether any IDs were found.
		if (!forceDelete) {
			sb.append("    AND ActiveFlag = 0 ");
		}
		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);
		stmt.addBatch(sql);
	}

	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
	// バイオテーブル 処理
	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝

	@Override
	public UnEditableTableModel selectRemovedBiologicalTables(
			final String organismID) {

		// Validate.notEmpty throws IllegalArgumentException for a null or empty organismID, before
		// the connection is even checked.
		Validate.notEmpty(organismID, "organismID is null or empty.");
		if (conn == null) {
			LOGGER.severe("connection is none");
			return null;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT TrashCan.BiologicalTableID 'BiologicalTableID', ");
		sql.append(	   "NewBiological.BiologicalTableName 'Genome Name', ");
		sql.append(	   "TrashCan.DateModified 'Date Modified', ");
		sql.append(	   "TrashCan.DateRemoved 'Date Removed'");

		sql.append("FROM NewBiological, Organism ");
		sql.append("INNER JOIN (SELECT BiologicalTableID, ");
		sql.append(					  "DateModified, ");
		sql.append(					  "DateRemoved ");
		sql.append(					"FROM TrashCan ");
		sql.append(					"WHERE BiologicalTableID IS NOT NULL ");
		sql.append(					"AND Type = ? ");
		sql.append(		   " ) AS TrashCan ");
		sql.append(	   "ON NewBiological.BiologicalTableID = TrashCan.BiologicalTableID ");
		sql.append(	   "WHERE (NewBiological.ActiveFlag = '0' ");
		sql.append(	   "OR NewBiological.ActiveFlag = 0) ");
		sql.append(	   "AND Organism.OrganismID = NewBiological.OrganismID ");
		sql.append(	   "AND Organism.OrganismID = ? ");
		sql.append(	   "ORDER BY NewBiological.BiologicalTableName, ");
		sql.append(			   "TrashCan.DateRemoved ");

		LOGGER.fine("requesting " + sql.toString());

		List<String> columnNames = new ArrayList<String>();
		List<String[]> list = new ArrayList<String[]>();
		int columnCount = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			// Type is bound at index 1 inside the subquery and the OrganismID at index 2.
			pstmt.setInt(1, TrashObject.Type.BiologicalTable.getTypeID());
			pstmt.setString(2, organismID);
			rs = pstmt.executeQuery();

			// create columns & data
			ResultSetMetaData metaData = rs.getMetaData();
			columnCount = metaData.getColumnCount();
			if (columnCount < 1) {
				LOGGER.warning("rs contains no columns");
				return null;
			}
			for (int i = 1, n = metaData.getColumnCount() + 1; i < n; i++) {
				columnNames.add(metaData.getColumnName(i));
			}
			while (rs.next()) {
				String[] record = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					record[i] = rs.getObject(columnNames.get(i)).toString();
				}
				list.add(record);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			return null;
		} finally {
			close(rs);
			close(pstmt);
		}

		String[][] a = list.toArray(new String[0][0]);
		LOGGER.fine("columnNames=" + Arrays.toString(columnNames.toArray())
				+ "data=" + Arrays.deepToString(a));

		return new UnEditableTableModel(
				list.toArray(new String[0][0]),
				columnNames.toArray());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeBiologicalTable(final String biologicalTableID) {

		// Takes one ID and wraps it in one-element arrays for the shared helpers: flag off in
		// NewBiological, older trash row deleted, fresh one inserted.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (biologicalTableID == null || biologicalTableID.isEmpty()) {
			LOGGER.warning("no biologicalTableID are indicated.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// 削除(活性→非活性)
			batchUpdateBiologicalTableActiveFlag(stmt, new String[]{biologicalTableID}, this.FLAG_DEACTIVE);
			// TrashCanに重複データは登録しない
			batchDeleteBiologicalTableFromTrashCan(stmt, new String[]{biologicalTableID});
			batchInsertBiologicalTableToTrashCan(stmt, biologicalTableID); // insert trash can.

			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}

			commit(conn);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("removed successfully >" + biologicalTableID);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean recoverBiologicalTables(final String[] biologicalTableIDs) {

		// Sets ActiveFlag 1 in NewBiological and deletes the biological-table trash rows for all
		// IDs in one transaction.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (biologicalTableIDs == null || biologicalTableIDs.length < 1) {
			LOGGER.warning("no biologicalTableIDs are indicated.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// 復元(非活性→活性)
			batchUpdateBiologicalTableActiveFlag(stmt, biologicalTableIDs, this.FLAG_ACTIVE);
			batchDeleteBiologicalTableFromTrashCan(stmt, biologicalTableIDs);
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("recovered successfully >" + Arrays.toString(biologicalTableIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteBiologicalTables(final String[] biologicalTableIDs) {

		// Deletes from the three biological tables and from the trash without any ActiveFlag test,
		// then removes each table's folder.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (biologicalTableIDs == null || biologicalTableIDs.length < 1) {
			LOGGER.warning("no biologicalTableIDs are indicated.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// バイオテーブルを削除
			batchDeleteBiologicalTables(stmt, biologicalTableIDs);
			// ゴミ箱からも削除
			batchDeleteBiologicalTableFromTrashCan(stmt, biologicalTableIDs);
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.info("deleted successfully >" + Arrays.toString(biologicalTableIDs));

		// バイオテーブルフォルダの削除
		for (String ID : biologicalTableIDs) {
			// The folder path is FOLDER_BIOLOGICALTABLE followed directly by the ID, with no
			// separator added; deleteQuietly removes a directory with its contents without
			// throwing, and this loop runs only once the transaction has finished and been
			// restored without error.
			final String dir = String.format("%1$s%2$s",
										     IOUtils.FOLDER_BIOLOGICALTABLE,
										     ID);
			FileUtils.deleteQuietly(new File(dir));
		}

		return true;
	}

	/**
	 * 指定されたデータの活性状態を更新するSQ文をバッチ追加します。<br>
	 * 
	 * @param stmt
	 *            ．．．SQL操作に使用するStatement
	 * @param biologicalTableIDs
	 *            バイオテーブルIDのリスト
	 * @param active
	 *            ．．．活性状態
	 * @throws SQLException
	 *             stmtが無効である場合これが返されます
	 */
	private void batchUpdateBiologicalTableActiveFlag(final Statement stmt,
													  final String[] biologicalTableIDs,
													  final int active)
			throws SQLException {

		// One UPDATE on NewBiological with the BiologicalTableID condition.
		String[] tables = { "NewBiological" };

		for (String table : tables) {
			String sqlWhere = buildWhere("BiologicalTableID", biologicalTableIDs);
			String sql = buildSqlUpdateActiveFlag(table, sqlWhere, active);
			LOGGER.fine("requesting " + sql);
			stmt.addBatch(sql);
		}
	}

	/**
	 * Queues an INSERT ... SELECT that writes one TrashCan row per NewBiological row with this ID,
	 * carrying its DateModified, the local time and the biological table Type.
	 */
	private void batchInsertBiologicalTableToTrashCan(final Statement stmt,
													  final String biologicalTableID)
			throws SQLException {

		String sqlWhere = buildWhere("BiologicalTableID", new String[]{biologicalTableID});

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO TrashCan ");
		sql.append(	   "(BiologicalTableID, ");
		sql.append(	   "DateModified, ");
		sql.append(	   "DateRemoved, ");
		sql.append(	   "Type) ");
		sql.append("SELECT BiologicalTableID, ");
		sql.append(		  "DateModified, ");
		sql.append(		  "datetime('now', 'localtime'), ");
		sql.append(			TrashObject.Type.BiologicalTable.getTypeID()).append(" ");
		sql.append("FROM NewBiological ");
		sql.append("WHERE ").append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);
		stmt.addBatch(s);
	}

	/**
	 * Queues the delete of the biological-table trash rows for these IDs; removal calls it before
	 * inserting, and recovery and deletion call it on its own.
	 */
	private void batchDeleteBiologicalTableFromTrashCan(final Statement stmt,
														final String[] biologicalTableIDs)
			throws SQLException {

		String sqlWhere = buildWhere("BiologicalTableID", biologicalTableIDs);

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM TrashCan ");
		sql.append(	   "WHERE Type = ");
		sql.append(			TrashObject.Type.BiologicalTable.getTypeID()).append(" ");
		sql.append("AND ").append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		stmt.addBatch(s);
	}

	/**
	 * Queues one DELETE per table by BiologicalTableID, in the order NewBiological, BTChromsomes,
	 * BiologicalTableColumn, with no ActiveFlag condition.
	 */
	private void batchDeleteBiologicalTables(final Statement stmt,
											 final String[] biologicalTableIDs)
			throws SQLException {

		String sqlWhere = buildWhere("BiologicalTableID", biologicalTableIDs);

		String[] tables = { "NewBiological", "BTChromsomes", "BiologicalTableColumn" };

		for (String table : tables) {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(table).append(" ");
			sb.append(	   "WHERE ").append(sqlWhere);
			String sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			stmt.addBatch(sql);
		}
	}

	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
	// 関連表データ（REGION） 処理
	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝

	@Override
	public UnEditableTableModel selectRemovedRegions(final String organismID) {

		// Region IDs are held in TrashCan.ObjectID, so the join is on ObjectID with the region
		// Type bound at index 1 and the OrganismID at index 2.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return null;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT TrashCan.ObjectID 'RegionID', ");
		sql.append(	   "Region.RegionName 'Region Name', ");
		sql.append(	   "TrashCan.DateModified 'Date Modified', ");
		sql.append(	   "TrashCan.DateRemoved 'Date Removed'");

		sql.append("FROM Region, Organism ");
		sql.append("INNER JOIN (SELECT ObjectID, ");
		sql.append(					  "DateModified, ");
		sql.append(					  "DateRemoved ");
		sql.append(				"FROM TrashCan ");
		sql.append(				"WHERE ObjectID IS NOT NULL ");
		sql.append(				"AND Type = ? ");
		sql.append(	") AS TrashCan ");
		sql.append(	"ON Region.RegionID = TrashCan.ObjectID ");
		sql.append(	"WHERE (Region.ActiveFlag = '0' ");
		sql.append(	"OR  Region.ActiveFlag = 0) ");
		sql.append(	"AND Organism.OrganismID = Region.OrganismID ");
		sql.append(	"AND Organism.OrganismID = ? ");
		sql.append(	"ORDER BY Region.RegionName, ");
		sql.append(			"TrashCan.DateRemoved ");

		LOGGER.fine("requesting " + sql);

		List<String> columnNames = new ArrayList<String>();
		List<String[]> list = new ArrayList<String[]>();
		int columnCount = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setInt(1, TrashObject.Type.REGION.getTypeID());
			pstmt.setString(2, organismID);
			rs = pstmt.executeQuery();

			// create columns & data
			ResultSetMetaData metaData = rs.getMetaData();
			columnCount = metaData.getColumnCount();
			if (columnCount < 1) {
				LOGGER.warning("rs contains no columns");
				return null;
			}
			for (int i = 1, n = metaData.getColumnCount() + 1; i < n; i++) {
				columnNames.add(metaData.getColumnName(i));
			}
			while (rs.next()) {
				String[] record = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					record[i] = rs.getObject(columnNames.get(i)).toString();
				}
				list.add(record);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			return null;
		} finally {
			close(rs);
			close(pstmt);
		}

		String[][] a = list.toArray(new String[0][0]);
		LOGGER.fine("columnNames=" + Arrays.toString(columnNames.toArray())
				+ "data=" + Arrays.deepToString(a));

		return new UnEditableTableModel(
				list.toArray(new String[0][0]),
				columnNames.toArray());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeRegion(final String regionID) {

		// Takes one region ID and wraps it in arrays for the shared helpers: flag off in Region,
		// older trash row deleted, fresh one inserted.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (regionID == null || regionID.isEmpty()) {
			LOGGER.warning("no regionID are indicated.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// 削除(活性→非活性)
			batchUpdateRegionActiveFlag(stmt, new String[]{regionID}, this.FLAG_DEACTIVE);
			// TrashCanに重複データは登録しない
			batchDeleteRegionFromTrashCan(stmt, new String[]{regionID});
			batchInsertRegionToTrashCan(stmt, regionID); // insert trash can.

			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}

			commit(conn);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("removed successfully >" + regionID);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean recoverRegions(final Object[] regionIDs) {

		// Sets ActiveFlag 1 on the listed regions and deletes their region trash rows in one
		// transaction.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (regionIDs == null || regionIDs.length < 1) {
			LOGGER.warning("no regionIDs are indicated.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// 復元(非活性→活性)
			batchUpdateRegionActiveFlag(stmt, regionIDs, this.FLAG_ACTIVE);
			batchDeleteRegionFromTrashCan(stmt, regionIDs);
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.finer("recovered successfully >" + Arrays.toString(regionIDs));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteRegions(final Object[] regionIDs) {

		// Deletes from Region and RegionColumn and from the trash without checking ActiveFlag; no
		// files are removed.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		if (regionIDs == null || regionIDs.length < 1) {
			LOGGER.warning("no regionIDs are indicated.");
			return false;
		}

		if (!beginTransaction()) {
			LOGGER.finer("failed to begin transaction");
			return false;
		}
		Statement stmt = null;
		try {

			stmt = DBUtils.createStatement(conn);

			// リージョンを削除
			batchDeleteRegions(stmt, regionIDs);
			// ゴミ箱からも削除
			batchDeleteRegionFromTrashCan(stmt, regionIDs);
			int[] result = stmt.executeBatch();
			for (int i = 0; i < result.length; i++) {
				LOGGER.fine(i + "th statement effects " + result[i]
						+ " record(s)");
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "error while transaction", e);
			rollback(conn);
			return false;
		} finally {

			if (!endTransaction()) {
				LOGGER.finer("failed to end transaction");
				return false;
			}

			close(stmt);
		}

		LOGGER.info("deleted successfully >" + Arrays.toString(regionIDs));
		return true;
	}

	/**
	 * Reads from REGION while the other region statements use Region; SQLite table names are
	 * case-insensitive, so both refer to the same table. ObjectID receives the RegionID.
	 */
	private void batchInsertRegionToTrashCan(final Statement stmt,
											 final String regionID)
			throws SQLException {

		String sqlWhere = buildWhere("RegionID", new String[]{regionID});

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO TrashCan ");
		sql.append(	   "(ObjectID, ");
		sql.append(	   "DateModified, ");
		sql.append(	   "DateRemoved, ");
		sql.append(	   "Type) ");
		sql.append("SELECT RegionID, ");
		sql.append(		  "DateModified, ");
		sql.append(		  "datetime('now', 'localtime'), ");
		sql.append(			TrashObject.Type.REGION.getTypeID()).append(" ");
		sql.append("FROM REGION ");
		sql.append("WHERE ").append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);
		stmt.addBatch(s);
	}

	/**
	 * One UPDATE on Region with the RegionID condition.
	 */
	private void batchUpdateRegionActiveFlag(final Statement stmt,
											 final Object[] regionIDs,
											 final int active)
			throws SQLException {

		String[] tables = { "Region" };

		for (String table : tables) {
			String sqlWhere = buildWhere("RegionID", regionIDs);
			String sql = buildSqlUpdateActiveFlag(table, sqlWhere, active);
			LOGGER.fine("requesting " + sql);
			stmt.addBatch(sql);
		}
	}

	/**
	 * Matches region trash rows by ObjectID and the region Type.
	 */
	private void batchDeleteRegionFromTrashCan(final Statement stmt,
											   final Object[] regionIDs)
			throws SQLException {

		String sqlWhere = buildWhere("ObjectID", regionIDs);

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM TrashCan ");
		sql.append(	   "WHERE Type = ");
		sql.append(			TrashObject.Type.REGION.getTypeID()).append(" ");
		sql.append("AND ").append(sqlWhere);

		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		stmt.addBatch(s);
	}

	/**
	 * Queues one DELETE each on Region and RegionColumn, by RegionID only.
	 */
	private void batchDeleteRegions(final Statement stmt,
									 final Object[] regionIDs)
			throws SQLException {

		String sqlWhere = buildWhere("RegionID", regionIDs);

		String[] tables = { "Region", "RegionColumn" };

		for (String table : tables) {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(table).append(" ");
			sb.append(	  "WHERE ").append(sqlWhere);
			String sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			stmt.addBatch(sql);
		}
	}

	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
	// 自動削除 処理
	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String>[] getExpiredSamples(final int interval)
			throws SQLException {

		// Returns two index-aligned lists, a[0] platform IDs and a[1] sample IDs, so entry i of
		// each names one sample; null only without a connection, and SQL errors propagate to the
		// caller.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT TrashCan.PlatformID PlatformID, ");
		sb.append(		  "ImportSamplesWizard.SampleID SampleID ");
		sb.append("FROM ImportSamplesWizard ");
		sb.append("INNER JOIN (SELECT SampleID, ");
		sb.append(					 "PlatformID ");
		sb.append(				  "FROM TrashCan ");
		sb.append(				  "WHERE Type = 3 ");
		sb.append(				  "AND Datetime(DateRemoved) < Datetime('now', '-");
		sb.append(			interval);
		sb.append(				" days')");
		sb.append(		   ") AS TrashCan ");
		sb.append("ON TrashCan.SampleID = ImportSamplesWizard.SampleID ");
		sb.append(  "AND TrashCan.PlatformID = ImportSamplesWizard.PlatformID ");
		// Only samples still deactivated in ImportSamplesWizard are returned, so a sample that was
		// recovered is skipped even if an old trash row remains. An interval of 30 puts
		// Datetime('now', '-30 days') into the subquery.
		sb.append("WHERE ActiveFlag = 0 ");
		sb.append("ORDER BY PlatformID, ");
		sb.append(		  "SampleID ");

		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);

		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);
			List<String> platformList = new ArrayList<String>();
			List<String> sampleList = new ArrayList<String>();
			while (rs.next()) {
				platformList.add(rs.getObject("PlatformID").toString());
				sampleList.add(rs.getObject("SampleID").toString());
			}

			// Java does not allow creating an array of List<String> directly, so a raw List[2] is
			// created and the unchecked warning suppressed.
			@SuppressWarnings("unchecked")
			List<String>[] a = new List[2];
			a[0] = platformList;
			a[1] = sampleList;

			return a;
		} finally {
			close(rs);
			close(stmt);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> getExpiredPlatforms(final int interval)
			throws SQLException {

		// Maps each expired, still deactivated platform ID to its name; the HashMap gives the
		// result no particular order, and SQL errors propagate.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT NewPlatform.PlatformID PlatformID, ");
		sb.append(		 "NewPlatform.PlatformName PlatformName ");
		sb.append("FROM NewPlatform ");
		sb.append("INNER JOIN (SELECT PlatformID ");
		sb.append(				  "FROM TrashCan ");
		sb.append(				 "WHERE Type = 2 ");
		sb.append(				 "AND Datetime(DateRemoved) < Datetime('now', '-");
		sb.append(			interval);
		sb.append(				" days')");
		sb.append(		   ") AS TrashCan ");
		sb.append("ON TrashCan.PlatformID = NewPlatform.PlatformID ");
		sb.append("WHERE ActiveFlag = 0 ");

		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);

		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);
			Map<String, String> map = new HashMap<String, String>();
			while (rs.next()) {
				String id = rs.getObject("PlatformID").toString();
				String name = rs.getObject("PlatformName").toString();
				map.put(id, name);
			}

			return map;
		} finally {
			close(rs);
			close(stmt);
		}
	}

	/**
	 * @deprecated 非推奨のメソッドです。
	 */
	@Override
	@Deprecated
	public boolean autoDeleteObjects(final int interval) {

		// Runs one expiry query per object kind on a single Statement and hands each result to the
		// matching public delete method; each of those opens and commits its own transaction, so
		// kinds handled earlier stay deleted if a later step fails, and their boolean results do
		// not affect this method's return value.
		if (conn == null) {
			LOGGER.severe("connection is none");
			return false;
		}

		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);
			List<Object> list = new ArrayList<Object>();
			List<Object> list2 = new ArrayList<Object>();

			// プラットフォーム
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT PlatformID ");
			sb.append(	"FROM TrashCan ");
			sb.append(	"WHERE Type = ").append(TrashObject.Type.Platform.getTypeID());
			sb.append(	" AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
			String sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			rs = stmt.executeQuery(sql);
			// The two lists are shared by every kind and cleared before each query is read.
			list.clear();
			while (rs.next()) {
				list.add(rs.getObject("PlatformID"));
			}
			// Platforms go through the unforced delete, so only rows already at ActiveFlag 0 are
			// removed.
			if (!list.isEmpty()) {
				deletePlatforms(list.toArray(), false);
			}
			// Each result set is closed before the Statement runs its next query; the finally
			// closes the last one once more.
			close(rs);

			// サンプル
			sb = new StringBuilder();
			sb.append("SELECT PlatformID, ");
			sb.append(	   "SampleID ");
			sb.append("FROM TrashCan ");
			sb.append(  "WHERE Type = ").append(TrashObject.Type.Sample.getTypeID());
			sb.append(  " AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			rs = stmt.executeQuery(sql);
			list.clear();
			list2.clear();
			while (rs.next()) {
				list.add(rs.getObject("PlatformID"));
				list2.add(rs.getObject("SampleID"));
			}
			if (!list.isEmpty() && !list2.isEmpty()) {
				// All expired samples go in one call with parallel ID arrays.
				deleteSamples(list.toArray(), list2.toArray(), false);
			}
			close(rs);

			// 系列
			sb = new StringBuilder();
			sb.append("SELECT SeriesID ");
			sb.append(	"FROM TrashCan ");
			sb.append(	"WHERE Type = ").append(TrashObject.Type.Series.getTypeID());
			sb.append(	" AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			rs = stmt.executeQuery(sql);
			list.clear();
			while (rs.next()) {
				list.add(rs.getObject("SeriesID"));
			}
			if (!list.isEmpty()) {
				// Series use the unforced delete, which also clears their EditFlagColumns and
				// series trash rows.
				deleteSeries(list.toArray(), false);
			}
			close(rs);

			// 測定データ
			sb = new StringBuilder();
			sb.append("SELECT SeriesID, ");
			sb.append(	   "ObjectID ");
			sb.append("FROM TrashCan ");
			sb.append(	"WHERE Type = ").append(TrashObject.Type.MeasurementList.getTypeID());
			sb.append(" AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			rs = stmt.executeQuery(sql);
			list.clear();
			list2.clear();
			while (rs.next()) {
				list.add(rs.getObject("SeriesID"));
				list2.add(rs.getObject("ObjectID"));
			}
			if (!list.isEmpty() && !list2.isEmpty()) {
				// Each entry is deleted under its own SeriesID, which also locates its file.
				for (int i = 0; i < list2.size(); i++) {
					deleteMeasurementLists(list.get(i), new Object[]{list2.get(i)});
				}
			}
			close(rs);

			// プロファイル
			sb = new StringBuilder();
			sb.append("SELECT SeriesID, ");
			sb.append(	   "ObjectID ");
			sb.append("FROM TrashCan ");
			sb.append(	"WHERE Type = ").append(TrashObject.Type.Profile.getTypeID());
			sb.append(" AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			rs = stmt.executeQuery(sql);
			list.clear();
			list2.clear();
			while (rs.next()) {
				list.add(rs.getObject("SeriesID"));
				list2.add(rs.getObject("ObjectID"));
			}
			if (!list.isEmpty() && !list2.isEmpty()) {
				for (int i = 0; i < list2.size(); i++) {
					deleteProfiles(list.get(i), new Object[]{list2.get(i)}, false);
				}
			}
			close(rs);

			// データセット
			sb = new StringBuilder();
			sb.append("SELECT SeriesID, ");
			sb.append(	   "ObjectID ");
			sb.append("FROM TrashCan ");
			sb.append(	"WHERE Type = ").append(TrashObject.Type.DataSet.getTypeID());
			sb.append(" AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			rs = stmt.executeQuery(sql);
			list.clear();
			list2.clear();
			while (rs.next()) {
				list.add(rs.getObject("SeriesID"));
				list2.add(rs.getObject("ObjectID"));
			}
			if (!list.isEmpty() && !list2.isEmpty()) {
				// Datasets are deleted in one call with a null seriesID, so each is matched by
				// DataSetID alone; the SeriesID list collected above is not passed.
				deleteDatasets(null, list2.toArray(), false);
			}
			close(rs);

			// ツリー
			sb = new StringBuilder();
			sb.append("SELECT SeriesID, ");
			sb.append(	   "ObjectID ");
			sb.append("FROM TrashCan ");
			sb.append(	"WHERE Type = ").append(TrashObject.Type.Tree.getTypeID());
			sb.append(" AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			rs = stmt.executeQuery(sql);
			list.clear();
			list2.clear();
			while (rs.next()) {
				list.add(rs.getObject("SeriesID"));
				list2.add(rs.getObject("ObjectID"));
			}
			if (!list.isEmpty() && !list2.isEmpty()) {
				for (int i = 0; i < list2.size(); i++) {
					deleteTrees(list.get(i), new Object[]{list2.get(i)}, false);
				}
			}
			close(rs);

		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE, "failed to delete objects", ex);
			return false;
		} finally {
			close(rs);
			close(stmt);
		}

		LOGGER.info("auto delete successfully.");
		return true;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean autoDeleteBiologicalTables(final int interval) throws SQLException {

		// Deletes every biological table whose trash row is older than interval days in one
		// deleteBiologicalTables call; it returns true whenever the query runs, whatever that call
		// returns, and SQL errors propagate.
		List<String> list  = new ArrayList<String>();

		// バイオテーブル
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT BiologicalTableID ");
		sb.append(  "FROM TrashCan ");
		sb.append(  "WHERE Type = ").append(TrashObject.Type.BiologicalTable.getTypeID());
		sb.append(   " AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);

		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);
			list.clear();
			while (rs.next()) {
				// IDs are read as strings to fill the String[] that deleteBiologicalTables takes.
				list.add(rs.getString("BiologicalTableID"));
			}
			if (!list.isEmpty()) {
				deleteBiologicalTables(list.toArray(new String[0]));
			}

		} finally {
			close(rs);
			close(stmt);
		}

		return true;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean autoDeleteLightWeightObjects(final int interval) throws SQLException {

		// Covers series and their child kinds only. Each delete call is its own transaction, and a
		// false from a delete call is ignored.
		List<Object> list  = new ArrayList<Object>();
		List<Object> list2 = new ArrayList<Object>();

		// 系列
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT SeriesID ");
		sb.append(  "FROM TrashCan ");
		sb.append(  "WHERE Type = ").append(TrashObject.Type.Series.getTypeID());
		sb.append(   " AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);

		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);
			list.clear();
			while (rs.next()) {
				list.add(rs.getObject("SeriesID"));
			}
			// The result set is closed before the delete calls run, so no cursor from this
			// Statement is open while they change the tables.
			close(rs);
			if (!list.isEmpty()) {
				deleteSeries(list.toArray(), false);
			}

			// 測定データ
			sb = new StringBuilder();
			sb.append("SELECT SeriesID, ");
			sb.append(     "ObjectID ");
			sb.append("FROM TrashCan ");
			sb.append( "WHERE Type = ").append(TrashObject.Type.MeasurementList.getTypeID());
			sb.append("   AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			rs = stmt.executeQuery(sql);
			list.clear();
			list2.clear();
			while (rs.next()) {
				list.add(rs.getObject("SeriesID"));
				list2.add(rs.getObject("ObjectID"));
			}
			close(rs);
			if (!list.isEmpty() && !list2.isEmpty()) {
				for (int i = 0; i < list2.size(); i++) {
					deleteMeasurementLists(list.get(i), new Object[]{list2.get(i)});
				}
			}

			// プロファイル
			sb = new StringBuilder();
			sb.append("SELECT SeriesID, ");
			sb.append(     "ObjectID ");
			sb.append("FROM TrashCan ");
			sb.append( "WHERE Type = ").append(TrashObject.Type.Profile.getTypeID());
			sb.append("   AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			rs = stmt.executeQuery(sql);
			list.clear();
			list2.clear();
			while (rs.next()) {
				list.add(rs.getObject("SeriesID"));
				list2.add(rs.getObject("ObjectID"));
			}
			close(rs);
			if (!list.isEmpty() && !list2.isEmpty()) {
				for (int i = 0; i < list2.size(); i++) {
					deleteProfiles(list.get(i), new Object[]{list2.get(i)}, false);
				}
			}

			// データセット
			sb = new StringBuilder();
			sb.append("SELECT SeriesID, ");
			sb.append(     "ObjectID ");
			sb.append("FROM TrashCan ");
			sb.append( "WHERE Type = ").append(TrashObject.Type.DataSet.getTypeID());
			sb.append("   AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			rs = stmt.executeQuery(sql);
			list.clear();
			list2.clear();
			while (rs.next()) {
				list.add(rs.getObject("SeriesID"));
				list2.add(rs.getObject("ObjectID"));
			}
			close(rs);
			if (!list.isEmpty() && !list2.isEmpty()) {
				// As in autoDeleteObjects, datasets are matched by DataSetID alone because the
				// series argument is null.
				deleteDatasets(null, list2.toArray(), false);
			}

			// ツリー
			sb = new StringBuilder();
			sb.append("SELECT SeriesID, ");
			sb.append(     "ObjectID ");
			sb.append("FROM TrashCan ");
			sb.append( "WHERE Type = ").append(TrashObject.Type.Tree.getTypeID());
			sb.append("   AND Datetime(DateRemoved) < Datetime('now', '-").append(interval).append(" days')");
			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);
			rs = stmt.executeQuery(sql);
			list.clear();
			list2.clear();
			while (rs.next()) {
				list.add(rs.getObject("SeriesID"));
				list2.add(rs.getObject("ObjectID"));
			}
			close(rs);
			if (!list.isEmpty() && !list2.isEmpty()) {
				for (int i = 0; i < list2.size(); i++) {
					deleteTrees(list.get(i), new Object[]{list2.get(i)}, false);
				}
			}

		} finally {
			close(rs);
			close(stmt);
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] loadSettings() {

		// Makes sure the settings table exists first, which seeds a default row on first use;
		// returns null if that fails.
		if (!createSettingTable()) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT Checked, ");
		sb.append(	   "Interval ");
		sb.append(	"FROM ").append(SETTING_TABLE_NAME);
		sb.append( " WHERE No = 1 ");

		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);

		// settings[0] is Checked and settings[1] is Interval of row No = 1; both stay null when
		// that row is absent, and the same array comes back on a query error. Right after the
		// default row is created the result is {0, 60}.
		Object[] settings = new Object[]{null,null};

		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				settings[0] = rs.getObject("Checked");
				settings[1] = rs.getObject("Interval");
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE, "failed to load settings", ex);
			return settings;
		} finally {
			close(rs);
			close(stmt);
		}

		return settings;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public boolean saveSettings(final boolean checked, final int interval) {

		if (!createSettingTable()) {
			return false;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(SETTING_TABLE_NAME);
		// For checked true and interval 30 the text is UPDATE TrashCanSettings SET Checked = 1,
		// interval = 30 WHERE No = 1; SQLite column names are case-insensitive, so interval
		// matches the Interval column.
		sb.append(" SET Checked = ").append(checked ? 1 : 0).append(", ");
		sb.append(	"interval = ").append(interval);
		sb.append(" WHERE No = 1");

		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);

		boolean succeeded = false;
		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);

			int v  = stmt.executeUpdate(sql);
			// An update count of exactly 1 means row No = 1 existed; any other count sends the
			// code to the insert below.
			succeeded = v==1 ? true : false;

		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE, "failed to save settings", ex);
			return false;
		} finally {
			close(stmt);
		}

		if (!succeeded) {
			//update実行されていないのでinsertを実行
			sb = new StringBuilder();
			// The INSERT supplies all three columns in table order, No, Checked and Interval, for
			// example VALUES(1, 1, 30).
			sb.append("INSERT INTO ").append(SETTING_TABLE_NAME);
			sb.append(" VALUES(1, ");
			sb.append(checked ? 1 : 0).append(", ");
			sb.append(interval);
			sb.append(")");

			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);

			Statement stmt2 = null;
			try {
				stmt2 = DBUtils.createStatement(conn);

				int v  = stmt2.executeUpdate(sql);
				succeeded = v==1 ? true : false;

			} catch (SQLException ex) {
				LOGGER.log(Level.SEVERE, "failed to save settings", ex);
				return false;
			} finally {
				close(stmt2);
			}
		}

		return succeeded;
	}

	/**
	 * Looks up TrashCanSettings in sqlite_master and returns true at once if it is there;
	 * otherwise it creates the table with three untyped columns and inserts the default row No 1,
	 * Checked 0, Interval 60, returning true only when that insert affects exactly one row.
	 */
	private boolean createSettingTable() {

		boolean succeeded = false;
		ResultSet rs = null;
		Statement stmt = null;
		// テーブル存在チェック
		try {
			stmt = DBUtils.createStatement(conn);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT tbl_name ");
			sb.append(	"FROM sqlite_master ");
			sb.append(	"WHERE tbl_name = '").append(SETTING_TABLE_NAME).append("' ");
			String sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);

			rs = stmt.executeQuery(sql);
			List<Object> list = new ArrayList<Object>();
			while (rs.next()) {
				Object o = rs.getObject(1);
				list.add(o);
			}
			// The result set is closed before the same Statement is reused for CREATE TABLE and
			// INSERT.
			close(rs);
			if (!list.isEmpty()) {
				LOGGER.info("table is exists");
				return true;
			}

			// テーブル存在しないのでテーブルを作成する
			sb = new StringBuilder();
			// The columns get no declared types, so SQLite keeps each value with the type it was
			// written with.
			sb.append("CREATE TABLE ").append(SETTING_TABLE_NAME);
			sb.append("( No, ");
			sb.append(	"Checked, ");
			sb.append(	"Interval ");
			sb.append(") ");
			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);

			int result = stmt.executeUpdate(sql);
			LOGGER.finer("result=" + result);

			sb = new StringBuilder();
			sb.append("INSERT INTO ").append(SETTING_TABLE_NAME);
			sb.append(" VALUES(1, 0, 60)");

			sql = sb.toString().replaceAll(" +", " ");
			LOGGER.fine("requesting " + sql);

			int v  = stmt.executeUpdate(sql);
			succeeded = v==1 ? true : false;

		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE, "failed to select", ex);
			return false;
		} finally {
			close(rs);
			close(stmt);
		}

		return succeeded;
	}

	/**
	 * トランザクション開始，
	 * 一部の設定を後で元に戻すので注意
	 * @return 実行結果
	 */
	private boolean beginTransaction() {

		// Saves the current isolation level in the transaction field so endTransaction can restore
		// it; there is one field, so begin and end must be paired and not nested, or the second
		// begin would save SERIALIZABLE as the level to restore.
		try {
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
			// With autocommit off, the queued batch and its commit or rollback form one unit on
			// this connection.
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "failed to setAutoCommit()");
			return false;
		}

		LOGGER.fine("transaction began");
		return true;
	}

	/**
	 * トランザクション終了，
	 * 一部の接続設定を戻す 
	 * @return 実行結果
	 */
	private boolean endTransaction() {

		// Turns autocommit back on before restoring the saved isolation level; if that first step
		// fails, the method returns at once and the isolation stays SERIALIZABLE.
		try {
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "failed to setAutoCommit()");
			return false;
		}
		try {
			conn.setTransactionIsolation(transaction);
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "failed to setTransactionIsolation()");
			return false;
		}

		LOGGER.fine("transaction ended");
		return true;
	}

	/**
	 * 指定されたテーブルのレコードの活性状態を更新するSQ文を生成します。<br>
	 * 
	 * @param tableName
	 *            ．．．テーブル名
	 * @param sqlWhere
	 *            ．．．WHERE句
	 * @param active
	 *            ．．．活性状態
	 * @return SQ文
	 */
	private static String toSqlLiteral(final Object value) {
		// Wraps any value in single quotes and doubles the quotes inside it: a'b becomes 'a''b'
		// and 42 becomes '42'; a null becomes the text 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Produces UPDATE, the table, SET ActiveFlag = active and the WHERE clause, with space runs
	 * collapsed; table Tree and active 0 give UPDATE Tree SET ActiveFlag = 0 WHERE followed by the
	 * condition. A null table gives null, and a null condition leaves out WHERE, so every row of
	 * the table is updated.
	 */
	private String buildSqlUpdateActiveFlag(final String tableName,
			final String sqlWhere, final int active) {

		if (tableName == null) {
			return null;
		}
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(tableName).append(" ");
		sql.append(	"SET ActiveFlag  = ").append(active);
		if (sqlWhere != null) {
			sql.append(" WHERE ").append(sqlWhere);
		}
		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);
		return s;
	}
}
