/*
 * Keeps per-series flag column settings (name, numerical, selected, display position) in the
 * EditFlagColumns table. Reading returns them in display order, inserting assigns positions from
 * list order, and updating rewrites the two flags matched by series and column name. Export writes
 * the chosen series' rows to a temporary text file at a fixed path, and import reads that same
 * file back, swapping each stored series ID for a new one through a map. Every method except
 * export throws IllegalStateException when the inherited connection is null, and each of the three
 * writing methods runs as one transaction that is rolled back on failure.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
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

import jp.elvera.dao.EditFlagColumnDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.FlagColumn;

import org.apache.commons.lang.Validate;

/**
 * @see FlagColumn
 */
public class DBEditFlagColumnDao extends DBCoreDao implements EditFlagColumnDao{

	private static final Logger LOGGER = Logger.getLogger(DBEditFlagColumnDao.class.getName());
	private static final String TABLE_NAME = "EditFlagColumns";
	/**
	 * Shared by export and import, so import reads whatever the last export left at this path.
	 */
	private static final String EXPORT_FILE_PATH = IOUtils.FOLDER_TEMPORARY + "EditFlagColumns.txt";

	@Override
	public List<FlagColumn> getFlagColumnListBySE(String seriesID){
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		if(conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("ColumnName, Numerical, Selected, DispSeq ");
		sb.append("FROM ");
		sb.append(TABLE_NAME);
		sb.append(" WHERE ");
		sb.append("SeriesID = ? ");
		// Ordering by DispSeq gives the list in display order; a series with no rows yields an
		// empty list, not null.
		sb.append("ORDER BY DispSeq ");
		String sql = sb.toString();

		List<FlagColumn> list = new ArrayList<>();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, seriesID);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				String columnName = rs.getString(1);
				boolean numercal = rs.getBoolean(2);
				boolean checked = rs.getBoolean(3);
				int seq = rs.getInt(4);

				list.add(new FlagColumn(columnName, numercal, checked,seq));
				LOGGER.fine(columnName + ":" + numercal + ":" + checked);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql, e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		return list;
	}

	@Override
	public void updateDataSelected(String seriesID, List<FlagColumn> flagColumnList) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notNull(flagColumnList, "flagColumnList is null");
		if(conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(TABLE_NAME);
		sql.append(" SET Selected = ?, ");
		sql.append("Numerical = ?, ");
		sql.append("DateModified = datetime('now', 'localtime') ");
		sql.append("WHERE SeriesID = ? ");
		// Rows are matched on series and column name; a name with no row updates nothing and
		// raises no error.
		sql.append("AND ColumnName = ? ");

		PreparedStatement pstmt = null;

		try {
			LOGGER.fine("requesting " + sql.toString());
			conn.setAutoCommit(false);
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			// An empty list runs no updates but still commits.
			for (FlagColumn flagColumn : flagColumnList) {
				pstmt.setBoolean(1, flagColumn.isSelected());
				pstmt.setBoolean(2, flagColumn.isNumerical());
				pstmt.setString(3, seriesID);
				pstmt.setString(4, flagColumn.getName());
				pstmt.executeUpdate();
			}
			conn.commit();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "update error..." + sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	@Override
	public void insertData(String seriesID, List<FlagColumn> flagColumnList) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notNull(flagColumnList, "flagColumnList is null");
		if(conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ");
		sql.append(TABLE_NAME);
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("datetime('now', 'localtime')  ");
		// Values bind in this order: series ID, column name, numerical flag, selected flag,
		// display position, then the local insert time.
		sql.append(")");

		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, seriesID);

			int n = flagColumnList.size();
			for (int i = 0; i < n; i++) {
				pstmt.setString(2, flagColumnList.get(i).getName());
				pstmt.setBoolean(3, flagColumnList.get(i).isNumerical());
				pstmt.setBoolean(4, flagColumnList.get(i).isSelected());
				// Positions are 1-based in list order, so the third entry gets DispSeq 3, and
				// getFlagColumnListBySE returns the entries in that order.
				pstmt.setInt(5, i + 1);
				pstmt.executeUpdate();
			}
			conn.commit();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	@Override
	public void exportDataToFile(String... seriesIDs) {
		ExportDataToFile exporter = new ExportDataToFile(conn);
		// The WHERE clause is built from the given series IDs so that only their rows are
		// exported.
		exporter.exportDataToFile(TABLE_NAME, EXPORT_FILE_PATH, buildWhere("SeriesID", seriesIDs), false);
	}

	@Override
	public void importDataFromFile(Map<String, String> seriesIDMap) {
		Validate.notEmpty(seriesIDMap, "seriesIDMap is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("datetime('now', 'localtime') ");
		sql.append(")");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			// Reads the file written by exportDataToFile; each tab-separated line holds the old
			// series ID, the column name and three integers for numerical, selected and position.
			br = new BufferedReader(new FileReader(EXPORT_FILE_PATH));
			String line;
			while ((line = br.readLine()) != null) {
				String[] data = line.split("\t");
				// The old series ID is replaced with its mapped new one; an ID absent from the map
				// binds null.
				pstmt.setString(1, seriesIDMap.get(data[0]));
				pstmt.setString(2, data[1]);
				pstmt.setInt(3, Integer.parseInt(data[2]));
				pstmt.setInt(4, Integer.parseInt(data[3]));
				pstmt.setInt(5, Integer.parseInt(data[4]));

				pstmt.executeUpdate();
			}
			commit(conn);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			// A failure while closing the reader is ignored so that the statement is still closed.
			if (br != null){
				try {
					br.close();
					br = null;
				} catch (IOException e) {
					br = null;
				}
			}
			close(pstmt);
		}
	}
}
