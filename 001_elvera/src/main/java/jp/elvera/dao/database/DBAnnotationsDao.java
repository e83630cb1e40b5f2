/*
 * Reads annotation columns from a platform's own attached database into per-column maps of
 * measurement ID to value, and adds new annotation columns to that database. Adding runs in a
 * fixed order. New column IDs come from the COLUMN sequence, and names that clash with registered
 * ones are renamed. The columns are then registered in EditPlatformColumn and PLAnnotationColumn,
 * and finally added to the platform table and filled with data. Every database method uses the
 * inherited connection `conn`, which must be open first. Each entry to the platform database is
 * wrapped in attach and detach calls.
 */
package jp.elvera.dao.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

import jp.elvera.dao.AnnotationsDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SequenceDao;
import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.model.PlatformInformationData;
import jp.elvera.model.PlatformInformationDataMap;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;

public class DBAnnotationsDao extends DBCoreDao implements AnnotationsDao {

	private static final Logger LOGGER = Logger.getLogger(DBAnnotationsDao.class.getName());

	public DBAnnotationsDao() {
		super();
	}

	/**
	 * Queries `platformTableName.platformTableName`, where the schema and the table share one
	 * name. It selects MEASUREMENT_ID followed by each requested column, which is appended to the
	 * SQL as given. The result is keyed by column ID, and each value maps a measurement ID to that
	 * row's value.
	 */
	@Override
	public ColumnDataMap getAnnotations(final String platformTableName, final String[] columnIDs) {
		Validate.notEmpty(platformTableName, "platformTableName is null or empty");
		Validate.notNull(columnIDs, "columnNames is null");
		// A null `conn` means the DAO was never opened, so no query can run.
		if (conn == null) {
			throw new IllegalStateException();
		}

		int columnCount = columnIDs.length;

		// アノテーションデータを取得
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("MEASUREMENT_ID");
		for (int i = 0; i < columnCount; i++) {
			sql.append(", ").append(columnIDs[i]);
		}
		sql.append(" FROM ");
		sql.append(platformTableName);
		sql.append(".");
		sql.append(platformTableName);

		// There is one holder per requested column, in the same order, so `columnData.get(i)`
		// lines up with `columnIDs[i]`. Result-set column `i + 2` is used because column 1 is
		// MEASUREMENT_ID.
		List<ColumnData> columnData = new ArrayList<>();
		for (int i = 0; i < columnCount; i++) {
			columnData.add(new PlatformInformationData(columnIDs[i]));
		}

		ResultSet rs = null;
		Statement stmt = null;
		try {
			// The schema named in the FROM clause exists only while attached. The `finally` block
			// detaches it even when the query fails.
			DBUtils.attachPlatformDB(conn, platformTableName);
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				String id = rs.getString(1);
				for (int i = 0; i < columnCount; i++) {
					Object data = rs.getObject(i + 2);

					// CHROM_START(CHROM_END)の場合、値が空白の場合エラーとなるため、
					// ありえないドメインの値を登録しておく
					if(columnIDs[i].equals("CHROM_START") || columnIDs[i].equals("CHROM_END")) {
						// This cast assumes the driver returns these two columns as strings.
						String d = (String) data;
						if(d != null) {
							d = d.trim();
							// Example: " 1200 " trims to "1200" and becomes Integer 1200. "12a",
							// null, "-5" and "9999999999" all become -1. "9999999999" passes
							// `isDigits` but overflows int, so `parseInt` throws and the catch
							// sets -1.
							if(NumberUtils.isDigits(d)) {
								try {
									data = Integer.parseInt(d);
								} catch (NumberFormatException e) {
									data = -1;
								}
							} else {
								data = -1;
							}
						} else {
							data = -1;
						}
					}

					columnData.get(i).put(id, data);
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(stmt);
			DBUtils.detachPlatformDB(conn, platformTableName);
		}

		ColumnDataMap columnDataMap = new PlatformInformationDataMap();

		// Copies the holders into a PlatformInformationDataMap keyed by the original column IDs.
		int n = columnData.size();
		for(int i = 0; i<n; i++) {
			columnDataMap.put(columnIDs[i], columnData.get(i));
		}

		return columnDataMap;
	}

	/**
	 * The keys of `columnDataMap` are the caller's column keys. `newColumnIDMap` links each key to
	 * a newly allocated column ID, and later steps look up that ID.
	 */
	@Override
	public void addAnnotations(final String platformID, final ColumnDataMap columnDataMap) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		Validate.notNull(columnDataMap, "columnNames is null");
		if (conn == null) {
			throw new IllegalStateException();
		}

		// 列IDと新規列IDのMapを取得
		Map<String, String> newColumnIDMap = new HashMap<>();
		final SequenceDao seqDao = DaoFactory.createSequenceDao();
		// The sequence DAO is opened and closed around each single allocation, so every key gets
		// its own ID.
		for(String columnID: columnDataMap.keySet()) {
			try {
				seqDao.open();
				newColumnIDMap.put(columnID, seqDao.getNextID(SequenceDao.Sequence.COLUMN));
			} finally {
				seqDao.close();
			}
		}

		try {
			// 列名の重複チェック
			changeDuplicatedNames(platformID, columnDataMap);
			insertColumnTable("EditPlatformColumn", platformID, columnDataMap, newColumnIDMap);
			insertColumnTable("PLAnnotationColumn", platformID, columnDataMap, newColumnIDMap);

			// 保有テーブルにアノテーションを追加
			DBUtils.attachPlatformDB(conn, platformID);
			// The ALTER and UPDATE steps run with autocommit off and are committed together. The
			// registration inserts above run before this switch. On SQLException the connection is
			// rolled back and the error is rethrown unchecked.
			conn.setAutoCommit(false);
			// 保有テーブルに列追加
			addColumns(platformID, newColumnIDMap.values().toArray(new String[0]));
			// 列データ登録
			addColumnData(platformID, columnDataMap, newColumnIDMap);

			conn.commit();

		} catch (SQLException e) {
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			DBUtils.detachPlatformDB(conn, platformID);
		}
	}

	/**
	 * Collects the column names already registered for the platform in PLAnnotationColumn.
	 * Doubling single quotes keeps the platform ID inside its SQL string literal.
	 */
	private Set<String> getColumnNameSet(String platformID) throws SQLException {
		Set<String> nameSet = new HashSet<>();

		String sql = String.format("SELECT ColumnName FROM PLAnnotationColumn where platformID = '%s'", platformID.replace("'", "''"));

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				nameSet.add(rs.getString(1));
			}
		} finally {
			close(rs);
			close(stmt);
		}

		return nameSet;
	}

	/**
	 * Example: the existing names are {"Gene"} and two incoming columns are both named "Gene". The
	 * first becomes "Gene_(1)". Because that name is added to the set, the second skips it and
	 * becomes "Gene_(2)". Each ColumnData object is renamed in place.
	 */
	private void changeDuplicatedNames(String platformID, ColumnDataMap columnDataMap) throws SQLException {
		Set<String> columnNameSet = getColumnNameSet(platformID);

		for(ColumnData columnData: columnDataMap.values()) {
			if(columnNameSet.contains(columnData.getName())) {
				for(int i = 1; ; i++) {
					String newName = String.format("%s_(%d)", columnData.getName(), i);
					if(!columnNameSet.contains(newName)) {
						// 新規名を見つければ名前を変更する
						columnData.setName(newName);
						columnNameSet.add(newName);
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds an insert with three parameters: ColumnID, ColumnName and DispSeq. The platform ID is
	 * inlined as an escaped literal. Checked and GeneNameFlag are fixed at 0, ActiveFlag at 1, and
	 * DateModified uses SQLite's local current time.
	 */
	private String getInsertSqlSentence(String tableName, String platformID) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(tableName).append(" ");
		sql.append("(");
		sql.append("PlatformID").append(", ");
		sql.append("ColumnID").append(", ");
		sql.append("ColumnName").append(", ");
		sql.append("DispSeq").append(", ");
		sql.append("Checked").append(", ");
		sql.append("GeneNameFlag").append(", ");
		sql.append("ActiveFlag").append(", ");
		sql.append("DateModified").append(") ");

		sql.append(" VALUES ");
		sql.append("(");
		sql.append("'").append(platformID.replace("'", "''")).append("'").append(", ");
		sql.append("?").append(", ");
		sql.append("?").append(", ");
		sql.append("?").append(", ");
		sql.append("0").append(", ");
		sql.append("0").append(", ");
		sql.append("1").append(", ");
		sql.append("datetime('now', 'localtime')").append(")");

		return sql.toString();
	}


	/**
	 * Reads the largest DispSeq stored for the platform in the given table. JDBC `getInt` returns
	 * 0 for SQL NULL.
	 */
	private int getMaxDispSeq(String tableName, String platformID) throws SQLException {
		String sql = String.format("SELECT max(dispseq) FROM %s where platformID = '%s'", tableName,	platformID.replace("'", "''"));

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());
			return rs.getInt(1);
		} catch(SQLException e) {
			LOGGER.log(Level.WARNING, sql + " error.", e);
			throw e;
		} finally {
			close(rs);
			close(stmt);
		}
	}


	private void insertColumnTable(String tableName, String platformID, ColumnDataMap columnDataMap,
			Map<String, String> newColumnIDMap) throws SQLException {

		// 表示順の取得
		int maxDispSeq = getMaxDispSeq(tableName, platformID);

		String sql = getInsertSqlSentence(tableName, platformID);
		PreparedStatement pstmt = null;

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			for(Map.Entry<String, ColumnData> entry: columnDataMap.entrySet()) {
				pstmt.setString(1, newColumnIDMap.get(entry.getKey()));
				pstmt.setString(2, entry.getValue().getName());
				pstmt.setInt(3, ++maxDispSeq);
				pstmt.executeUpdate();
			}
		} catch(SQLException e) {
			LOGGER.log(Level.WARNING, sql + " error.", e);
			throw e;
		} finally {
			close(pstmt);
		}
	}

	/**
	 * Issues one ALTER TABLE per new column ID, with no column type. The previous statement is
	 * closed before the next one is prepared. `sql` still holds the failing statement when the
	 * error is logged.
	 */
	private void addColumns(final String platformID, final String[] columnIDs) throws SQLException {
		PreparedStatement pstmt = null;
		String sql = null;

		try {
			for (int i = 0, n = columnIDs.length; i < n; i++) {
				sql = String.format("ALTER TABLE %s.%s ADD COLUMN %s", platformID, platformID, columnIDs[i]);
				close(pstmt);
				pstmt = DBUtils.createPreparedStatement(conn, sql);
				pstmt.executeUpdate();
			}
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, sql + " error.", e);
			throw e;
		} finally {
			close(pstmt);
		}
	}
	
	/**
	 * For each new column, prepares `UPDATE platform.platform SET newID = ? WHERE MEASUREMENT_ID =
	 * ?`, with `%1$s` filling both schema and table. It then executes the update once per data
	 * entry. A key with no matching row updates nothing.
	 */
	private void addColumnData(final String platformID, final ColumnDataMap columnDataMap, 
			Map<String, String> newColumnIDMap) throws SQLException {
		String columnID;
		String sql = null;
		PreparedStatement pstmt = null;

		String updateSqlFormat = "UPDATE %1$s.%1$s SET %2$s = ? WHERE MEASUREMENT_ID = ?";

		for(Map.Entry<String, ColumnData> entry: columnDataMap.entrySet()) {
			columnID = newColumnIDMap.get(entry.getKey());
			sql = String.format(updateSqlFormat, platformID, columnID);
			try {
				pstmt = DBUtils.createPreparedStatement(conn, sql);
				ColumnData columnData = entry.getValue();
				for (Map.Entry<String, Object> dataEntry : columnData.entrySet()) {
					pstmt.setObject(1, dataEntry.getValue());
					pstmt.setString(2, dataEntry.getKey());
					pstmt.executeUpdate();
				}
			} catch (SQLException e) {
				LOGGER.log(Level.WARNING, sql + " error.", e);
				throw e;
			} finally {
				close(pstmt);
			}
		}
	}
}
