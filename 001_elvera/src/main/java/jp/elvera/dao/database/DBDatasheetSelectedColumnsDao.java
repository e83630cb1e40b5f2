/*
 * Keeps the ordered list of selected datasheet columns in the DatasheetSelectedColumns table.
 * setData replaces the whole list in one transaction, writing each entry's list position as Seq
 * and its type as an enum ordinal. getData reads the rows back sorted by Seq, so it returns the
 * list in the order it was last saved.
 */
package jp.elvera.dao.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DatasheetSelectedColumnsDao;
import jp.elvera.ui.analysis.datasheet.DatasheetSelectedColumn;

import org.apache.commons.lang.Validate;

public class DBDatasheetSelectedColumnsDao extends DBCoreDao implements
		DatasheetSelectedColumnsDao {

	private static final Logger LOGGER = Logger
			.getLogger(DBDatasheetSelectedColumnsDao.class.getName());

	@Override
	public List<DatasheetSelectedColumn> getData() {

		if (conn == null) {
			throw new IllegalStateException();
		}
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("Name, Type, Seq ");
		sql.append("FROM DatasheetSelectedColumns ");
		sql.append("ORDER BY Seq ");
		List<DatasheetSelectedColumn> columnList = new ArrayList<DatasheetSelectedColumn>();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				String name = rs.getString(1);
				// Type is the ordinal written by setData and is passed to the constructor as an
				// int, so reordering the type enum would change what stored rows mean.
				int type = rs.getInt(2);
				columnList.add(new DatasheetSelectedColumn(name, type));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(stmt);
		}
		return columnList;
	}

	@Override
	public void setData(List<DatasheetSelectedColumn> columnList) {
		Validate.notNull(columnList, "columnList is null");

		if (conn == null) {
			throw new IllegalStateException();
		}
		// If auto-commit cannot be turned off, the method throws before anything has been deleted.
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);
		}
		// Every row is deleted before the inserts. The delete and the inserts share one commit, so
		// a failed insert calls rollback and the previous list stays as it was.
		String deleteSql = "DELETE FROM DatasheetSelectedColumns";
		Statement stmt = null;
		try {
			LOGGER.fine("requesting " + deleteSql);
			stmt = DBUtils.createStatement(conn);
			stmt.executeUpdate(deleteSql);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "delete error..." + deleteSql, e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(stmt);
		}

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO DatasheetSelectedColumns ");
		sql.append("(Name, Type, Seq) ");
		sql.append("VALUES");
		sql.append("(?, ?, ?)");

		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			int n = columnList.size();
			for (int i = 0; i < n; i++) {
				pstmt.setString(1, columnList.get(i).getName());
				pstmt.setInt(2, columnList.get(i).getType().ordinal());
				// Seq is the list index, so the first entry gets 0; an empty list leaves the table
				// empty.
				pstmt.setInt(3, i);
				pstmt.executeUpdate();
			}
			conn.commit();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insert error.", e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}
}
