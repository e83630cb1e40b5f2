/*
 * Reads and writes the EditSampleColumn table, which holds each platform's selectable columns with
 * a checked flag, display sequence and active flag. Every public method except the export first
 * needs the inherited conn to be open, otherwise it throws IllegalStateException. Each method
 * builds its SQL in a StringBuilder, binds values through DBUtils, and logs any SQLException
 * before rethrowing it as a RuntimeException. Writes turn auto-commit off and commit once after
 * all their statements, so a failure part way rolls back the earlier statements of that call.
 * Export and import share one temporary tab-separated file, and new column IDs come from the
 * sequence DAO.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditSampleColumnDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SelectableColumnModel;

import org.apache.commons.lang.Validate;

public class DBEditSampleColumnDao extends DBCoreDao implements EditSampleColumnDao {
	private static final Logger LOGGER = Logger.getLogger(DBEditSampleColumnDao.class.getName());
	
	private static final String TABLE_NAME = "EditSampleColumn";
	/**
	 * Written by exportDataToFile and read back by importDataFromFile, so both sides always use
	 * this one path.
	 */
	private static final String EXPORT_FILE_PATH = IOUtils.FOLDER_TEMPORARY + "EditSampleColumn.txt";
	
	@Override
	public void insertInitialData(Object[] insertData) {
		Validate.notNull(insertData, "insertData is null");
		if (conn == null) {
			throw new IllegalStateException();
		}
		if (dataCheck(insertData)) {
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
			sql.append("1, ");
			sql.append("datetime('now', 'localtime') ");
			sql.append(")");
			
			PreparedStatement pstmt = null;
			try {
				// Auto-commit is switched off before the statement runs, so the commit or rollback
				// below decides whether the row is kept.
				conn.setAutoCommit(false);
				
				LOGGER.fine("requesting " + sql.toString());
				pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
				
				pstmt.setString(1, insertData[0].toString());
				pstmt.setString(2, insertData[1].toString());
				pstmt.setString(3, insertData[2].toString());
				pstmt.setInt(4, (int)insertData[3]);
				pstmt.setString(5, insertData[4].toString());
				pstmt.executeUpdate();
				
				commit(conn);
				
			} catch (SQLException e) {
				LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
				rollback(conn);
				throw new RuntimeException(e);
			} finally {
				close(pstmt);
			}
		}
	}
	
	// すでにあるデータのカラムIDを取得
	@Override
	public String[] selectColumnIDsByPL(String platformID) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ColumnID ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("PlatformID = ?");

		List<String> columnList = new ArrayList<>();
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				columnList.add((String)rs.getObject(1));
			}
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		
		return columnList.toArray(new String[0]);
	}
	
	/**
	 * Returns true for any input, so both insert methods always go on to the insert.
	 */
	private boolean dataCheck(Object[] checkData) {
		return true;
	}

	@Override
	public SelectableColumnModel[] getEditSampleColumnsByPL(String platformID) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ColumnID, ColumnName, Checked ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("PlatformID = ? ");
		sql.append("AND ");
		sql.append("ActiveFlag = 1 ");
		sql.append("ORDER BY DispSeq");
		
		
		List<SelectableColumnModel> list = new ArrayList<>();
		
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
				list.add(new SelectableColumnModel(columnID, columnName, checked));
			}
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		
		return list.toArray(new SelectableColumnModel[0]);
	}

	@Override
	public void updateEditSampleColumns(String platformID, SelectableColumnModel[] values) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		Validate.notNull(values, "values is null");
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(TABLE_NAME);
		sql.append(" SET ");
		sql.append("Checked = ?, ");
		sql.append("DispSeq = ?, ");
		sql.append("DateModified = datetime('now', 'localtime') ");		
		sql.append("WHERE ");
		sql.append("PlatformID = ? ");
		sql.append("AND ColumnID = ?");
		
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			conn.setAutoCommit(false);

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			
			int n = values.length;
			// Each update runs inside the one transaction, so a failure on any element rolls back
			// the earlier elements too.
			for (int i = 0; i < n; i++) {
				pstmt.setBoolean(1, values[i].isSelected());
				pstmt.setInt(2, i + 1);
				pstmt.setString(3, platformID);
				pstmt.setString(4, values[i].getID());
				
				pstmt.executeUpdate();
			}

			commit(conn);
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "update error..." + sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	@Override
	public Map<String, String> getColumnNameIDMap(String platformID) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ColumnName, ColumnID ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("PlatformID = ?");

		Map<String, String> columnNameIDMap = new HashMap<>();
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String columnName = rs.getString(1);
				String columnID = rs.getString(2);
				columnNameIDMap.put(columnName, columnID);
			}
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		
		return columnNameIDMap;
	}

	@Override
	public void insertData(Object[] insertData) {
		Validate.notNull(insertData, "insertData is null");
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		if (dataCheck(insertData)) {
			// The sequence DAO is opened and closed only around getNextID, before the insert
			// transaction begins. An ID it hands out is not returned to it if the insert later
			// fails.
			SequenceDao seq = DaoFactory.createSequenceDao();
			String columnID = null;
			try {
				seq.open();
				columnID = seq.getNextID(SequenceDao.Sequence.COLUMN);
			} finally {
				seq.close();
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
			sql.append("1, ");
			sql.append("datetime('now', 'localtime') ");
			sql.append(")");
			
			PreparedStatement pstmt = null;
			try {
				conn.setAutoCommit(false);
				
				LOGGER.fine("requesting " + sql.toString());
				pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
				
				pstmt.setString(1, insertData[0].toString());
				pstmt.setString(2, columnID);
				pstmt.setString(3, insertData[1].toString());
				pstmt.setInt(4, (int)insertData[2]);
				pstmt.setString(5, insertData[3].toString());
				pstmt.executeUpdate();
				
				commit(conn);
				
			} catch (SQLException e) {
				LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
				rollback(conn);
				throw new RuntimeException(e);
			} finally {
				close(pstmt);
			}
		}
	}
	
	@Override
	public Object[][] getColumnsInPL(String platformID) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		List<Object[]> list = new ArrayList<>();
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("* ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("PlatformID = ?");
		int rowCount = 0;
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			rs = pstmt.executeQuery();
			
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount(); 
			
			while (rs.next()) {
				// The record is sized by the metadata's column count, but positions 1 to 7 are
				// copied by hand, so this expects the table to have seven columns.
				Object[] record = new Object[columnCount];
				
				record[0] = rs.getObject(1);
				record[1] = rs.getObject(2);
				record[2] = rs.getObject(3);
				record[3] = rs.getObject(4);
				record[4] = rs.getObject(5);
				record[5] = rs.getObject(6);
				record[6] = rs.getObject(7);
				list.add(record);
				rowCount++;
			}
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		
		return list.toArray(new Object[list.size()][]);
	}

	@Override
	public void exportDataToFile(String... platformIDs) {
		ExportDataToFile exporter = new ExportDataToFile(conn);
		exporter.exportDataToFile(TABLE_NAME, EXPORT_FILE_PATH, buildWhere("PlatformID", platformIDs));

	}

	@Override
	public void importDataFromFile(Map<String, String> platformIDMap, Map<String, String> columnIDMap) {
		Validate.notEmpty(platformIDMap, "platformIDMap is null or empty");
		Validate.notNull(columnIDMap, "columnIDMap is null");
		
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
			while ((line = br.readLine()) != null) {
				String[] data = line.split("\t");
				String columnID = columnIDMap.get(data[1]);
				if (columnID == null) {
					columnID = data[1];
				}
				// A platform ID missing from the map binds null here.
				pstmt.setString(1, platformIDMap.get(data[0]));
				pstmt.setString(2, columnID);
				pstmt.setString(3, data[2]);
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
			if (br != null) {
				try {
					// Errors while closing the reader are ignored, so the statement below is still
					// closed.
					br.close();
				} catch (IOException ignore) {
				} finally {
					br = null;
				}
			}
			close(pstmt);
		}
	}

	@Override
	public void updateActiveFlagByColumnID(String platformID, String[] columnNames, Integer active) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		Validate.notNull(columnNames, "columnNames is null");
		Validate.notNull(active, "active is null");
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(TABLE_NAME);
		sql.append(" SET ");
		sql.append("ActiveFlag = ? ");		
		sql.append("WHERE ");
		sql.append("PlatformID = ? ");
		sql.append("AND ColumnName = ? ");
		// 管理必須の列以外のデータのみ更新
		sql.append("AND ColumnID NOT IN (");
		sql.append("'");
		sql.append("DATE_CREATED");
		sql.append("','");
		sql.append("DATE_MODIFIED");
		sql.append("','");
		sql.append("FILENAME");
		sql.append("','");
		sql.append("FILES");
		sql.append("','");
		sql.append("IMAGE");
		sql.append("')");
		
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			conn.setAutoCommit(false);

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			
			// JDBC keeps bound parameters across executions, so the flag and platform are bound
			// once and only parameter 3 changes in the loop. A name that matches nothing updates
			// zero rows.
			pstmt.setInt(1, active);
			pstmt.setString(2, platformID);

			int n = columnNames.length;
			for (int i = 0; i < n; i++) {
				pstmt.setString(3, columnNames[i]);
				pstmt.executeUpdate();
			}

			commit(conn);
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "update error..." + sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}
}
