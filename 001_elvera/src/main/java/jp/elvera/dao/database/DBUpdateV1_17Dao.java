package jp.elvera.dao.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import jp.elvera.dao.UpdateV1_17Dao;

public class DBUpdateV1_17Dao extends DBCoreDao
	implements UpdateV1_17Dao {

	@Override
	public String[] getIDs() {

		this.checkConnection();
		String sql = "SELECT RegionID FROM Region";
		List<String> list = new ArrayList<String>();

		LOGGER.fine("requesting " + sql);
		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			throw new RuntimeException(e);
		} finally {
			this.close(rs);
			this.close(stmt);
		}

		return list.toArray(new String[0]);
	}

	/**
	 * Copies the region table into the attached region database under the same name, then drops it
	 * from the main database. The detach in finally runs even when the batch fails. A failure is
	 * rethrown, unless the table already exists in the region database (moved by an earlier run of
	 * the update, which runs again until every update step has passed) or is missing, with nothing
	 * to move. regionID is formatted into the SQL text, so it must be a valid table name.
	 */
	@Override
	public void separateDataTableFromCommonDB(String regionID) {

		this.checkConnection();

		String createSql, dropSql;
		Statement stmt = null;
		try {
			DBUtils.attachRegionDB(conn, regionID);
			stmt = DBUtils.createStatement(conn);
			createSql = String.format(
				"Create Table %1$s.%1$s As Select * from %1$s", regionID);
			LOGGER.finest(createSql);
			stmt.addBatch(createSql);
			dropSql = String.format("DROP TABLE IF EXISTS %s", regionID);
			LOGGER.finest(dropSql);
			stmt.addBatch(dropSql);
			stmt.executeBatch();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Error", e);
			if (!String.valueOf(e.getMessage()).contains("already exists")
				&& !String.valueOf(e.getMessage()).contains("no such table")) {
				throw new RuntimeException(e);
			}
		} finally {
			this.close(stmt);
			DBUtils.detachRegionDB(conn, regionID);
		}
	}

	@Override
	public void vacuum() {

		this.checkConnection();

		try {
			// The SQLException is wrapped unchecked, so callers see a RuntimeException.
			DBUtils.vacuum(conn);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
