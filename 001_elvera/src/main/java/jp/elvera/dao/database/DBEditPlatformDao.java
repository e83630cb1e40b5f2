/*
 * Reads platform tables kept in separate attached databases. Each query attaches the database
 * named by the platform ID, selects from the table of the same name inside it, and detaches again
 * in a finally block. Rows come back as arrays of column values in text form, one array per row,
 * in result-set column order. Identifiers are always double-quoted, with embedded quotes doubled,
 * before going into the SQL text.
 */
package jp.elvera.dao.database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.EditPlatformDao;

import org.apache.commons.lang.Validate;

public class DBEditPlatformDao extends DBCoreDao implements EditPlatformDao {

	private static final Logger LOGGER = Logger.getLogger(DBEditPlatformDao.class.getName());

	@Override
	public Object[][] getPlatformByPL(String platformID) {

		Validate.notEmpty(platformID, "platformID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		List<String[]> list = new ArrayList<String[]>();
		StringBuilder sql = new StringBuilder();

		//-- select record
		sql.append("SELECT ");
		sql.append("* ");
		sql.append("FROM ");
		// Schema and table share the platform ID, so the query reads "ID"."ID" from the database
		// attached below.
		sql.append(quoteIdentifier(platformID));
		sql.append(".");
		sql.append(quoteIdentifier(platformID));

		List<String> columnNames = new ArrayList<String>();

		Statement stmt = null;
		ResultSet rs = null;
		try {

			// The attach must come before the query, since the schema exists only while attached;
			// the finally block detaches it even when the query fails.
			DBUtils.attachPlatformDB(conn, platformID);
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());

			ResultSetMetaData metaData = rs.getMetaData(); //-- for getting column names
			int columnCount = metaData.getColumnCount();

			String[] record = null;
			while (rs.next()) {
				record = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {

					String colName = metaData.getColumnName(i + 1);
					columnNames.add(colName);

					// getString returns the value in its text form, whatever the column type.
					record[i] = rs.getString(colName);
				}
				list.add(record);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(stmt);
			DBUtils.detachPlatformDB(conn, platformID);
		}
		// Returns String[][] typed as Object[][]; with no rows this is a zero-length array.
		return list.toArray(new String[0][0]);
	}

	@Override
	public Object[][] getRawData(String platformID, String[] columnIDs) {

		Validate.notEmpty(platformID, "platformID is null or empty");
		Validate.notEmpty(columnIDs, "columnIDs is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		List<String[]> list = new ArrayList<String[]>();
		StringBuilder sql = new StringBuilder();

		//-- select record
		sql.append("SELECT ");

		//-- select only the requested columns
		int n = columnIDs.length;
		for (int i=0; i<n; i++) {
			if (i!=0) {sql.append(", ");}
			// Columns come out in the order given, so record[i] below holds the value of
			// columnIDs[i].
			sql.append(quoteIdentifier(columnIDs[i]));
		}
		sql.append(" FROM ");
		sql.append(quoteIdentifier(platformID));
		sql.append(".");
		sql.append(quoteIdentifier(platformID));

		List<String> columnNames = new ArrayList<String>();
		Statement stmt = null;
		ResultSet rs = null;
		try {

			DBUtils.attachPlatformDB(conn, platformID);
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());

			ResultSetMetaData metaData = rs.getMetaData(); //-- for getiing column names
			int columnCount = metaData.getColumnCount();

			String[] record = null;
			while (rs.next()) {
				record = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {

					String colName = metaData.getColumnName(i + 1);
					columnNames.add(colName);
					// Values are read by index here, whereas getPlatformByPL reads them by column
					// name.
					record[i] = rs.getString(i+1);
				}
				list.add(record);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(stmt);
			DBUtils.detachPlatformDB(conn, platformID);
		}

		return list.toArray(new String[0][0]);
	}

	private static String quoteIdentifier(String identifier) {
		Validate.notEmpty(identifier, "identifier is null or empty");
		// Doubling embedded quotes keeps the name a single identifier: a"b becomes "a""b".
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
