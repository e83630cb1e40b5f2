/*
 * Saves each measurement list as one row in the MeasurementList table plus a file of its values
 * under the series folder, and reads a list back by looking up the row and deserializing that
 * file. serializeData moves values still held as rows in MeasurementListData into such a file and
 * then deletes those rows. The other methods soft-delete a list through ActiveFlag, rename it,
 * list IDs, and copy rows to and from fixed tab-separated files. Every method works on the
 * inherited connection `conn`, and all but the two export methods throw IllegalStateException when
 * it is null. Writing methods turn auto-commit off and end with commit, or with rollback on
 * failure.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.MeasurementListDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.io.PersistentExternalizable;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;

import org.apache.commons.lang.Validate;

/**
 * {@link MeasurementListDao}のデータベースを使った実装クラスです。
 * 
 */
public class DBMeasurementListDao extends DBCoreDao implements MeasurementListDao
{
	/**
	 * Each SQL statement is logged at FINE before it runs, and failures are logged at SEVERE
	 * before being rethrown as RuntimeException.
	 */
	private static final Logger LOGGER =
			Logger.getLogger(DBMeasurementListDao.class.getName());

	/**
	 * The import methods read the same fixed paths that the export methods write, so an export
	 * followed by an import on another database moves rows through these two files.
	 */
	private static final String EXPORT_MEASUREMENTLIST_FILE_PATH= IOUtils.FOLDER_TEMPORARY + "MeasurementList.txt";
	private static final String EXPORT_MEASUREMENTLISTDATA_FILE_PATH = IOUtils.FOLDER_TEMPORARY + "MeasurementListData.txt";
	/**
	 * Row count between intermediate commits during a data import. For example, 250,000 lines
	 * commit after rows 100,000 and 200,000, and the final commit covers the last 50,000.
	 */
	private static final int COMMIT_INTERVAL = 100000;


	/**
	 * Replaces any stored row for the list's ID with a new one, writes the values to the list's
	 * file, and commits only after both succeed. A failure after auto-commit is turned off rolls
	 * back the delete and the insert together.
	 */
	@Override
	public void insertData(String seriesID, IMeasurementList measurementList)
	{
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notNull(measurementList, "measurementList is null");

		if (this.conn == null) {

			throw new IllegalStateException();
		}


		// A list without an ID gets the next value of the MEASUREMENT_LIST sequence. The cast
		// means this path works only for a DefaultMeasurementList; any other implementation throws
		// ClassCastException here.
		if (measurementList.getID() == null) {

			//ID未設定の場合は、IDを採番します。
			SequenceDao seq = DaoFactory.createSequenceDao();
			// The sequence DAO is closed in the finally block, so it is released even when
			// getNextID throws.
			try {
				seq.open();
				((DefaultMeasurementList)measurementList).setID(seq.getNextID(SequenceDao.Sequence.MEASUREMENT_LIST));
			}
			finally {
				seq.close();
			}
		}


		// オートコミットOFF
		try {

			// Auto-commit is turned off so the delete and the insert below commit together. If
			// this call fails, the method logs and throws, writing nothing.
			this.conn.setAutoCommit(false);
		}
		catch (SQLException e) {

			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);
		}


		//
		// 既存データの削除
		//
		String deleteListSql = "DELETE FROM MeasurementList Where MeasurementListID = ?";
		PreparedStatement stmt = null;
		try {

			stmt = DBUtils.createPreparedStatement(this.conn, deleteListSql);
			stmt.setString(1, measurementList.getID());
			LOGGER.fine("requesting " + deleteListSql);
			stmt.executeUpdate();
		}
		catch (SQLException e) {

			//例外発生時、ロールバックします。
			LOGGER.log(Level.SEVERE, "delete error.", e);
			// The delete failed, so nothing has been written yet; the rollback just ends the open
			// transaction before the exception is rethrown.
			rollback(this.conn);
			throw new RuntimeException(e);
		}
		finally {

			close(stmt);
		}


		//
		// 新規データの登録
		//
		try {

			//Measurementのコレクションを新規作成して、データをコピーします。
			List<IMeasurement> newList = new ArrayList<IMeasurement>();
			// Every element is copied into a new DefaultMeasurement, and the caller's list is then
			// cleared and refilled. The object passed in is changed in place and afterwards holds
			// only DefaultMeasurement copies.
			for (IMeasurement original : measurementList) {

				newList.add(new DefaultMeasurement(original));
			}

			//コピーしたデータで置き換えます。
			measurementList.clear();
			measurementList.addAll(newList);

			//MeasurementListにデータを挿入します。
			insertMeasurementList(seriesID, measurementList);


			// Builds seriesFolder/seriesID/measurementListFolder/listID from the absolute series
			// path. For example, "/app/series", "S1" and ID "42" give
			// "/app/series/S1/<FOLDER_MEASUREMENTLIST>/42". selectMeasurementList and
			// serializeData build the same path, so the format must stay identical in all three
			// places.
			File f = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s",
					new File(IOUtils.FOLDER_SERIES).getAbsolutePath(),
					File.separator,
					seriesID,
					IOUtils.FOLDER_MEASUREMENTLIST,
					measurementList.getID()));

			//MeasurementListの実データをファイルに保存します。
			PersistentExternalizable.serialize(measurementList, f);


			// The commit comes after serialization, so if writing the file throws, the inserted
			// row is rolled back.
			commit(this.conn);
		}
		catch (Exception e) {

			//例外発生時、ロールバックします。
			LOGGER.log(Level.SEVERE, "insert MeasurementList error.", e);
			// The catch takes any Exception, so failures from the list copy or the file write also
			// roll back the table changes.
			rollback(this.conn);
			throw new RuntimeException(e);
		}
	}


	/**
	 * MeasurementListテーブルに新しいIDのレコードをインサートします。
	 * この処理ではテーブルに計測値は保存しません。
	 *
	 * @param seriesID
	 * @param measurementList
	 * @throws SQLException
	 */
	private void insertMeasurementList(String seriesID, IMeasurementList measurementList)
			throws SQLException
	{

		// Only the series ID, list ID and name are stored. ActiveFlag starts at 1 (active), and
		// DateModified is set from SQLite's local current time.
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ");
		sql.append("MeasurementList");
		sql.append("(SeriesID, MeasurementListID, MeasurementListName, ");
		sql.append("ActiveFlag, DateModified) ");
		sql.append("VALUES");
		sql.append("(?, ?, ?, ");
		sql.append(" 1, datetime('now', 'localtime'))");

		LOGGER.fine("requesting " + sql.toString());

		// This method neither commits nor rolls back. A thrown SQLException reaches insertData,
		// which rolls the transaction back.
		PreparedStatement pstmt = null;
		try {

			pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
			pstmt.setString(1, seriesID);
			pstmt.setString(2, measurementList.getID());
			pstmt.setString(3, measurementList.getName());
			pstmt.executeUpdate();
		}
		finally {

			//リソースの解放
			close(pstmt);
		}
	}


	/**
	 * Returns null when the list's file does not exist. The returned list takes its ID from the
	 * argument and its name from the table, not from the file.
	 */
	@Override
	public IMeasurementList selectMeasurementList(String measurementListID)
	{
		if (measurementListID == null ||
				measurementListID.isEmpty()) {

			throw new IllegalArgumentException();
		}


		if (this.conn == null) {

			throw new IllegalStateException();
		}


		// SQL文の作成(MeasurementListテーブルから検索します。)
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT SeriesID, MeasurementListName FROM ");
		sb.append("MeasurementList ");
		sb.append("WHERE ");
		sb.append("MeasurementListID = ?");


		//SQL文
		String sql = sb.toString();
		LOGGER.fine("requesting " + sql);


		// SQL実行
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// If no row matches, these stay empty strings, and the file path below is built with an
		// empty series segment.
		String seriesID = "";
		String measurementListName = "";
		try {

			pstmt = DBUtils.createPreparedStatement(this.conn, sql);
			pstmt.setString(1, measurementListID);
			rs = pstmt.executeQuery();


			//データを読み込みます。
			while (rs.next()) {

				// If several rows share the ID, the values from the last row read win.
				seriesID = rs.getString(1);
				measurementListName = rs.getString(2);
			}
		}
		catch (SQLException e) {

			throw new RuntimeException(e);
		}
		finally {
			//リソースの解放
			close(rs);
			close(pstmt);
		}

		File f = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s",
				new File(IOUtils.FOLDER_SERIES).getAbsolutePath(),
				File.separator,
				seriesID,
				IOUtils.FOLDER_MEASUREMENTLIST,
				measurementListID));
		if (f.exists()) {

			DefaultMeasurementList measurementList = new DefaultMeasurementList();
			PersistentExternalizable.deserialize(measurementList, f);
			// The ID and name are set after deserializing, so they override whatever the file
			// held.
			measurementList.setID(measurementListID);
			measurementList.setName(measurementListName);
			return measurementList;
		}
		else {

			return null;
		}
	}


	/**
	 * Turns the MeasurementListData rows of one list into a file of values, then deletes those
	 * rows. If no row exists in MeasurementList, the method logs the problem and returns without
	 * writing anything.
	 */
	@Override
	public void serializeData(String measurementListID)
	{
		if (measurementListID == null ||
				measurementListID.isEmpty()) {

			throw new IllegalArgumentException();
		}


		if (this.conn == null) {

			throw new IllegalStateException();
		}


		String seriesID = null;
		String measurementListName = null;


		// MeasurementListデータを取り出すSQL文の作成(MeasurementListテーブルから検索します。)
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT SeriesID, MeasurementListName ");
		sql.append("FROM MeasurementList ");
		sql.append("WHERE ");
		sql.append("MeasurementListID = ?");


		//SQL文
		LOGGER.fine("requesting " + sql.toString());


		// SQL実行
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
			pstmt.setString(1, measurementListID);
			rs = pstmt.executeQuery();


			//データを読み込みます。
			while (rs.next()) {

				seriesID = rs.getString(1);
				measurementListName = rs.getString(2);
			}
		}
		catch (SQLException e) {

			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		}
		finally {

			//リソースの解放
			close(rs);
			close(pstmt);
		}


		// A row whose name column is NULL is treated the same as a missing row.
		if (seriesID == null ||
				measurementListName == null) {

			//データが見つかりません。
			LOGGER.severe("MeasurementList has no data where measurementListID = " + measurementListID);
			return;
		}

		// MeasurementListData取り出すSQL文の作成(MeasurementListDataテーブルから検索します。)
		sql.setLength(0);

		sql.append("SELECT ");
		sql.append("MeasurementID, ValueName, Value ");
		sql.append("FROM ");
		sql.append("MeasurementListData ");
		sql.append("WHERE ");
		sql.append("MeasurementListID = ? ");
		// Sorting by MeasurementID puts all rows of one measurement next to each other. The loop
		// below relies on this, because it starts a new measurement each time the ID changes.
		sql.append("ORDER BY MeasurementID");


		//SQL文
		LOGGER.fine("requesting " + sql.toString());

		DefaultMeasurementList measurementList = new DefaultMeasurementList(measurementListID, measurementListName);
		pstmt = null;
		rs = null;
		try {

			pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
			pstmt.setString(1, measurementListID);
			rs = pstmt.executeQuery();


			//データを読み込みます。
			String preMeasurementID = null;
			DefaultMeasurement measurement = null;
			while (rs.next()) {

				String measurementID = rs.getString(1);
				if (preMeasurementID == null ||
						!preMeasurementID.equals(measurementID)) {

					if (measurement != null) {

						//MeasurementをMeasurementListに追加します。
						measurementList.add(measurement);
					}

					//新しいMeasurementを作成します。
					measurement = new DefaultMeasurement(measurementID);
				}


				//Measurementに値を設定します。
				String valueName = rs.getString(2);
				Object value = rs.getObject(3);
				// A row with a null or empty ValueName still starts its measurement but adds no
				// value. A NULL Value is stored as NaN; any other value is parsed from its text,
				// and a non-numeric text throws NumberFormatException, which is not caught by the
				// SQLException handler.
				if (valueName != null &&
						!valueName.isEmpty()) {

					if (value == null) {

						measurement.put(valueName, Float.NaN);
					}
					else {

						measurement.put(valueName, Float.parseFloat(value.toString()));
					}
				}

				//MeasurementIDをひとつ前のID(すなわちこれからMeasurementを作成する最中のID)として保存します。
				preMeasurementID = measurementID;
			}


			if (measurement != null) {

				//MeasurementをMeasurementListに追加します。
				measurementList.add(measurement);
			}


		}
		catch (SQLException e) {

			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		}
		finally {

			//リソースの解放
			close(rs);
			close(pstmt);
		}


		//
		//DB上にデータが登録されていた場合、ファイルに実データを保存します。
		//
		if(measurementList.size() > 0) {

			File f = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s",
					new File(IOUtils.FOLDER_SERIES).getAbsolutePath(),
					File.separator,
					seriesID,
					IOUtils.FOLDER_MEASUREMENTLIST,
					measurementListID));

			//MeasurementListの実データをファイルに保存します。
			PersistentExternalizable.serialize(measurementList, f);


			// MeasurementListDataの削除キュエリを実行します。
			sql.setLength(0);
			sql.append("DELETE FROM MeasurementListData ");
			sql.append("WHERE MeasurementListID = ? ");

			pstmt = null;
			try {

				LOGGER.fine("requesting " + sql.toString());

				pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
				pstmt.setString(1, measurementListID);
				// This method does not set auto-commit or call commit, so when the delete takes
				// effect depends on the connection's current auto-commit state.
				pstmt.executeUpdate();
			}
			catch(Exception e) {

				//例外発生時
				LOGGER.log(Level.SEVERE, "delete error", e);

				rollback(this.conn);
				throw new RuntimeException(e);
			}
			finally {

				close(pstmt);
			}
		}
	}


	/**
	 * Removal is a soft delete: the row and the file stay. selectMeasurementListIDsBySeries then
	 * skips the list, while selectMeasurementList and getAllMeasurementListIDList still return it.
	 */
	@Override
	public void removeData(String measurementListID)
	{
		this.updateActiveFlag(measurementListID, 0);
	}


	/**
	 * 指定のIDの計測点リストのActiveFlagを指定の値に変更します。
	 *
	 * @param measurementListID 計測点リストID
	 * @param flag フラグ(無効の場合...0、有効の場合...1)
	 */
	private void updateActiveFlag(String measurementListID, int flag)
	{
		if (measurementListID == null ||
				measurementListID.isEmpty()) {

			throw new IllegalArgumentException();
		}

		// Only 0 (inactive) and 1 (active) are accepted.
		if (!(flag == 0 || flag == 1)) {

			throw new IllegalArgumentException();
		}


		if (this.conn == null) {

			throw new IllegalStateException();
		}


		// AutoCommitオフ
		try {

			this.conn.setAutoCommit(false);
		}
		catch (SQLException e) {

			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);
		}


		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE MeasurementList ");
		sb.append("SET ");
		sb.append("ActiveFlag = ? ");
		sb.append("WHERE ");
		sb.append("MeasurementListID = ? ");

		String updateSql = sb.toString();
    	PreparedStatement pstmt = null;
    	try {

    		LOGGER.fine("requesting " + updateSql);
    		pstmt = DBUtils.createPreparedStatement(this.conn, updateSql);
    		pstmt.setInt(1, flag);
    		pstmt.setString(2, measurementListID);
    		pstmt.executeUpdate();

    		// Commits the single UPDATE. An unknown ID updates no rows and still commits without
    		// error.
    		commit(this.conn);
    	}
    	catch (SQLException e) {

    		LOGGER.log(Level.SEVERE, "update error." + updateSql, e);
    		rollback(this.conn);
    		throw new RuntimeException(e);
    	}
    	finally {

			close(pstmt);
    	}
	}


	/**
	 * Besides the name, DateModified is refreshed. An unknown ID gives an update count of 0 and
	 * still commits.
	 */
	@Override
	public void updateName(String measurementListID, String newName)
	{
		Validate.notEmpty(measurementListID, "measurementListID is null or empty");
		Validate.notEmpty(newName, "newName is null or empty");

		if (this.conn == null) {

			throw new IllegalStateException("conn is null");
		}


		// AutoCommitオフ
		try {

			this.conn.setAutoCommit(false);
		}
		catch (SQLException e) {

			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);
		}


		// スクリプトの生成
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ");
		sb.append("MeasurementList ");
		sb.append("SET ");
		sb.append("MeasurementListName = ?, ");
		sb.append("DateModified = datetime('now', 'localtime') ");
		sb.append("WHERE ");
		sb.append("MeasurementListID = ?");

		String sql = sb.toString();
		LOGGER.fine("requesting " + sql);

		PreparedStatement pstmt = null;
		try {

			pstmt = DBUtils.createPreparedStatement(this.conn, sql);
			pstmt.setString(1, newName);
			pstmt.setString(2, measurementListID);
			int updateCount = pstmt.executeUpdate();
			LOGGER.fine(String.format("%1$d records are updated.", updateCount));

			commit(this.conn);
		}
		catch (SQLException e) {

			LOGGER.log(Level.SEVERE, "update error..." + sql, e);
			rollback(this.conn);
			throw new RuntimeException(e);
		}
		finally {

			close(pstmt);
		}
	}


	/**
	 * Returns only active lists (ActiveFlag = 1) of the series, as an empty array when there are
	 * none.
	 */
	@Override
	public String[] selectMeasurementListIDsBySeries(String seriesID)
	{
		Validate.notEmpty(seriesID, "seriesID is null or empty");

		if (this.conn == null) {

			throw new IllegalStateException();
		}


		// 【SQL文】
		// SELECT MeasurementListID FROM MeasurementList WHERE SeriesID = ? AND ActiveFlag = 1
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("MeasurementListID ");
		sql.append("FROM ");
		sql.append("MeasurementList ");
		sql.append("WHERE ");
		sql.append("SeriesID = ?");
		sql.append("AND ");
		sql.append("ActiveFlag = 1 ");

		List<String> list = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
			pstmt.setString(1, seriesID);
			rs = pstmt.executeQuery();

			while (rs.next()) {

				list.add(rs.getString(1));
			}
		}
		catch (SQLException e) {

			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		}
		finally {

			//リソースの解放
			close(rs);
			close(pstmt);
		}

		// Passing new String[0] makes toArray return a String[] sized to the list.
		return list.toArray(new String[0]);
	}


	/**
	 * Writes the MeasurementList rows selected by the given IDs to the fixed temporary file, using
	 * a filter built by buildWhere. The file is overwritten by each export only if
	 * ExportDataToFile does so.
	 */
	@Override
	public void exportMeasurementListToFile(String... measurementListIDs)
	{
		ExportDataToFile exporter = new ExportDataToFile(this.conn);
		exporter.exportDataToFile(
				"MeasurementList",
				EXPORT_MEASUREMENTLIST_FILE_PATH,
				buildWhere("MeasurementListID", measurementListIDs));
	}


	/**
	 * Each tab-separated line becomes one row. Columns 0 and 1 are mapped to new series and list
	 * IDs, columns 2 to 5 are copied as text, and ActiveFlag is set to 1 with a fresh
	 * DateModified. The INSERT has no column list, so it depends on the table's column order and
	 * count.
	 */
	@Override
	public void importMeasurementListFromFile(
			Map<String, String> seriesIDMap,
			Map<String, String> measurementListIDMap)
	{
		Validate.notEmpty(seriesIDMap,"seriesIDMap is null or empty");

		if (this.conn == null) {

			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append("MeasurementList");
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1, ");
		sql.append("datetime('now', 'localtime')  ");
		sql.append(")");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {

			this.conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());

			br = new BufferedReader(new FileReader(EXPORT_MEASUREMENTLIST_FILE_PATH));
			String line;
			while((line = br.readLine()) != null) {

				// String.split drops trailing empty fields, so a line ending in empty columns has
				// fewer elements and throws ArrayIndexOutOfBoundsException. The whole import is
				// then rolled back.
				String[] data = line.split("\t");

				// An old ID missing from the map binds null.
				pstmt.setString(1, seriesIDMap.get(data[0]));		//SeriesID

				//新しい計測点リストIDをパラメータに設定します。
				pstmt.setString(2, measurementListIDMap.get(data[1]));

				pstmt.setString(3, data[2]);						//MeasurementListName
				pstmt.setString(4, data[3]);
				pstmt.setString(5, data[4]);
				pstmt.setString(6, data[5]);

				pstmt.executeUpdate();
			}

			// One commit covers the whole file, so any failure leaves none of its rows inserted.
			commit(this.conn);
		}
		catch (Exception e) {

			//例外発生時はロールバックします。
			LOGGER.log(Level.SEVERE, "insert error", e);
			rollback(this.conn);
			throw new RuntimeException(e);
		}
		finally {

			// The reader is closed even after a failure, and an IOException on close is ignored so
			// it cannot hide the original exception.
			if (br != null) {

				try {

					br.close();
				}
				catch (IOException e) {

				}
				finally {

					br = null;
				}
			}
			close(pstmt);
		}
	}


	/**
	 * Same as exportMeasurementListToFile, but for the MeasurementListData rows, which go to their
	 * own fixed file.
	 */
	@Override
	public void exportMeasurementListDataToFile(String... measurementListIDs)
	{
		ExportDataToFile exporter = new ExportDataToFile(this.conn);
		exporter.exportDataToFile(
				"MeasurementListData",
				EXPORT_MEASUREMENTLISTDATA_FILE_PATH,
				buildWhere("MeasurementListID", measurementListIDs));
	}


	/**
	 * Inserts one MeasurementListData row per tab-separated line, mapping the series and list IDs
	 * the same way as the list import.
	 */
	@Override
	public void importMeasurementListDataFromFile(
			Map<String, String> seriesIDMap,
			Map<String, String> measurementListIDMap)
	{
		Validate.notEmpty(seriesIDMap,"seriesID is null or empty");
		Validate.notNull(measurementListIDMap, "measurementListIDMap is null");

		if (this.conn == null) {

			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append("MeasurementListData");
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1, ");
		sql.append("datetime('now', 'localtime')  ");
		sql.append(")");


		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {

			this.conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());

			int commitCounter = 0;
			br = new BufferedReader(new FileReader(EXPORT_MEASUREMENTLISTDATA_FILE_PATH));
			String line;
			while((line = br.readLine()) != null) {

				String[] data = line.split("\t");

				pstmt.setString(1, seriesIDMap.get(data[0]));		//SeriesID

				//新しい計測点リストIDをパラメータに設定します。
				pstmt.setString(2, measurementListIDMap.get(data[1]));

				pstmt.setString(3, data[2]);					//MeasurementID
				pstmt.setString(4, data[3]);					//ValueName
				// The Value column is bound through setObject with the result of parseFloat, so
				// the parsed object's type decides the stored type.
				pstmt.setObject(5, parseFloat(data[4]));		//Value

				pstmt.executeUpdate();

				commitCounter++;
				// Intermediate commits keep each transaction to at most COMMIT_INTERVAL rows. A
				// later failure rolls back only the rows inserted since the last commit, and
				// earlier batches stay in the table.
				if (commitCounter >= COMMIT_INTERVAL){

					commit(this.conn);
					commitCounter = 0;
				}
			}

			commit(this.conn);
		}
		catch (Exception e) {

			//例外発生時はロールバックします。
			LOGGER.log(Level.SEVERE, "insert error", e);
			rollback(this.conn);
			throw new RuntimeException(e);
		}
		finally {

			if (br != null) {

				try {

					br.close();
				}
				catch (IOException e) {

				}
				finally {

					br = null;
				}
			}
			close(pstmt);
		}
	}


	/**
	 * Returns the IDs of all lists, inactive ones included. There is no ORDER BY, so the order is
	 * whatever the database returns.
	 */
	@Override
	public List<String> getAllMeasurementListIDList()
	{
		if (this.conn == null) {

			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("MeasurementListID ");
		sql.append("FROM MeasurementList");

		List<String> list = new ArrayList<String>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
			rs = pstmt.executeQuery();

			while (rs.next()) {

				list.add(rs.getString(1));
			}
		}
		catch (SQLException e) {

			LOGGER.log(Level.SEVERE, "select error." + sql.toString(), e);
			throw new RuntimeException(e);
		}
		finally {

			close(rs);
			close(pstmt);
		}

		return list;
	}
}
