/*
 * Stores edit-parameter values per series in one table, keyed by series, sample and column, and
 * reads, replaces, exports and re-imports them. Reads group rows into a nested map per sample.
 * insertData replaces a series by deleting its rows and then inserting one row per parameter and
 * sample, all in one transaction. Import reads the file at EXPORT_FILE_PATH, the same path export
 * is given, and remaps each row's IDs through caller-supplied maps before inserting. The select,
 * insert and import methods need the inherited connection conn to be set, and throw
 * IllegalStateException without it.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.EditParameterDataDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.SampleImpl;
import jp.elvera.model.SetupParameterImpl;

import org.apache.commons.lang.Validate;

public class DBEditParameterDataDao extends DBCoreDao implements EditParameterDataDao {

	private static final Logger LOGGER = Logger.getLogger(DBEditParameterDataDao.class.getName());
	private static final String TABLE_NAME = "EditParameterData";
	/**
	 * Shared by export and import, so an import reads the file at the path the last export was
	 * given.
	 */
	private static final String EXPORT_FILE_PATH = IOUtils.FOLDER_TEMPORARY + TABLE_NAME + ".txt";

	@Override
	public Map<String, Map<String, Object>> selectDataMap(String seriesID) {

		Validate.notEmpty(seriesID, "seriesID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sb = new StringBuilder();

		//-- Build SQL
		sb.append("SELECT ");
		sb.append("SampleID, ColumnID, Data ");
		sb.append("FROM ");
		sb.append(TABLE_NAME);
		sb.append(" WHERE ");
		sb.append("SeriesID = ?");
		String sql = sb.toString();

		// The outer key is SampleID and the inner key is ColumnID. A series with no rows yields an
		// empty map, and a repeated sample/column pair keeps the value of the later row.
		Map<String, Map<String, Object>> wholeParameterDataMap = new HashMap<String, Map<String, Object>>();

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, seriesID);

			rs = pstmt.executeQuery();

			while (rs.next()) {

				String sampleID = rs.getString(1);
				String columnID = rs.getString(2);
				Object data = rs.getObject(3);

				//-- check if sampleID exists at outter map
				if (wholeParameterDataMap.containsKey(sampleID)) {
					Map<String, Object> parameterDataMap = wholeParameterDataMap.get(sampleID);
					parameterDataMap.put(columnID, data);
				} else {
					Map<String, Object> parameterDataMap = new HashMap<String, Object>();
					parameterDataMap.put(columnID, data);
					wholeParameterDataMap.put(sampleID, parameterDataMap);
				}
			}
			return wholeParameterDataMap;
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error...." + sql, e);
			// SQL failures are rethrown unchecked; the finally block closes the result set and
			// statement on both paths.
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
	}

	@Override
	public void insertData(String seriesID, List<SampleImpl> sampleList, List<SetupParameterImpl> parameterList) {

		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notNull(sampleList, "sampleList is null");
		Validate.notNull(parameterList, "parameterList is null");
		if (conn == null) {
			throw new IllegalStateException();
		}
		try {
			// With auto-commit off, the delete and the inserts form one transaction, so a failure
			// in either rolls back and leaves the series' old rows in place.
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append(TABLE_NAME);
		// Every existing row of the series is removed first, so the inserts below replace the
		// series rather than merge into it.
		sb.append(" WHERE SeriesID = ?");
		String sql = sb.toString();

		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, seriesID);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "delete error...." + sql, e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}

		//-- insert for each sampleID, columnID
		sb.setLength(0);
		sb.append("INSERT INTO ");
		sb.append(TABLE_NAME);
		sb.append("(SeriesID, SampleID, ColumnID, DispSeq, Data, ");
		sb.append(" ActiveFlag, DateModified)");
		sb.append("VALUES");
		sb.append("(");
		sb.append("?, ?, ? ,?, ?, ");
		sb.append("1, ");
		sb.append("datetime('now', 'localtime')  ");
		sb.append(")");

		try {
			LOGGER.fine("requesting " + sb.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sb.toString());
			// SeriesID is bound once and stays set on the statement for every execution in the
			// loops.
			pstmt.setString(1, seriesID);

			for (SetupParameterImpl parameter : parameterList) {

				int m = sampleList.size();
				for (int j = 0; j < m; j++) {

					SampleImpl sample = sampleList.get(j);
					pstmt.setString(2, sample.getID());
					pstmt.setString(3, parameter.getID());
					// DispSeq is the sample's 1-based position in sampleList, repeated for each
					// parameter; with 3 samples and 2 parameters, 6 rows are written, with DispSeq
					// 1, 2, 3 for each parameter.
					pstmt.setInt(4, j+1);

					//-- getValue from model
					Object value = sample.getValue(parameter.getID());
					if (value != null) {
						pstmt.setObject(5, value);
					} else {
						// A sample with no value for this parameter is stored as an empty string
						// rather than NULL.
						pstmt.setString(5, "");
					}

					pstmt.executeUpdate();
				}
			}
			// Commit happens only after all rows are in; an SQLException partway rolls back every
			// insert and the earlier delete.
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insert error...." + sb.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	@Override
	public void exportDataToFile(String... seriesIDs) {
		ExportDataToFile exporter = new ExportDataToFile(conn);
		// Rows are limited to the given series by the WHERE clause that buildWhere builds on
		// SeriesID.
		exporter.exportDataToFile(TABLE_NAME, EXPORT_FILE_PATH, buildWhere("SeriesID", seriesIDs), false);
	}

	@Override
	public void importDataFromFile(Map<String, String> seriesIDMap, Map<String, String> sampleIDMap, Map<String, String> columnIDMap) {

		Validate.notEmpty(seriesIDMap, "seriesIDMap is null or empty");
		Validate.notNull(sampleIDMap, "sampaleIDMap is null");
		Validate.notNull(columnIDMap, "columnIDMap is null");
		if (conn == null) {
			throw new IllegalStateException();
		}

		//-- Build SQL
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		// No column list is given, so the values fill the table's columns in declared order and
		// the five placeholders must line up with its first five columns.
		sql.append(" VALUES( ");
		sql.append("?, "); //-- [1]
		sql.append("?, "); //-- [2]
		sql.append("?, "); //-- [3]
		sql.append("?, "); //-- [4]
		sql.append("?, "); //-- [5]
		sql.append("1, ");
		sql.append("datetime('now', 'localtime')  ");
		sql.append(")");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			br = new BufferedReader(new FileReader(EXPORT_FILE_PATH));
			String line;
			while ((line = br.readLine()) != null) { //-- for each line

				// Each line is tab-separated as SeriesID, SampleID, ColumnID, DispSeq, Data; the
				// first three are translated through their maps to the new IDs.
				String[] data = line.split("\t");
				pstmt.setString(1, seriesIDMap.get(data[0]));
				pstmt.setString(2, sampleIDMap.get(data[1]));
				pstmt.setString(3, columnIDMap.get(data[2]));
				// A non-numeric DispSeq throws NumberFormatException, which the catch below also
				// handles by rolling back.
				pstmt.setInt(4, Integer.parseInt(data[3]));

				// split drops trailing empty fields, so a line "s1\tp1\tc1\t2\t" gives four fields
				// and Data is stored as an empty string.
				if (data.length > 4 && data[4] != null) {
					pstmt.setString(5, data[4]);
				} else {
					pstmt.setString(5, "");
				}
				pstmt.executeUpdate();
			}
			commit(conn);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			if (br != null) {
				try {
					// A failure closing the reader is ignored so that the statement is still
					// closed.
					br.close();
				} catch (IOException e) {
				} finally {
					br = null;
				}
			}
			close(pstmt);
		}
	}
}
