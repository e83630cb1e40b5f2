/*
 * Upgrades a platform by adding columns to its table in the attached platform database and to the
 * column definitions in EditPlatformColumn and PLAnnotationColumn. addReservedColumnsToPlatform
 * adds NAME, SCORE, BLOCK_SIZES and BLOCK_STARTS, and updatePlatform adds CHROM, CHROM_START,
 * CHROM_END and STRAND. Each first runs the ALTERs, then turns auto-commit off, rewrites the
 * definitions and commits. A rewrite reads the platform's definitions in DispSeq order, appends
 * the ones missing by ID, deletes the platform's rows and reinserts them all numbered 1..n.
 * getPlatformIDList supplies the platform IDs from NewPlatform.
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

import jp.elvera.dao.UpdateV1_7Dao;
import jp.elvera.framework.model.SelectableColumnModel;

import org.apache.commons.lang.Validate;

public class DBUpdateV1_7Dao extends DBCoreDao implements UpdateV1_7Dao {

	private static final Logger LOGGER =
			Logger.getLogger(DBUpdateV1_6Dao.class.getName());

	@Override
	public void addReservedColumnsToPlatform(String platformID) {

		// ALTER errors in this call are logged and not rethrown, so the definition update still
		// runs. Its detach turns auto-commit on, so auto-commit is turned off after it.
		this.addReservedColumnsToPlatformTable(platformID);

		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		try {
			this.addReservedColumnsToPlatformColumnTables(platformID);
		}
		catch (SQLException e) {
			// The exception skips the commit below, so the definition rewrite is not committed by
			// this call.
			throw new RuntimeException(e);
		}
		commit(conn);
	}

	/**
	 * Each ALTER targets the table named platformID inside the database attached under the same
	 * name. The columns are added without a type, and the first failure (e.g. a column that
	 * already exists) ends the loop for the remaining names.
	 */
	private void addReservedColumnsToPlatformTable(String platformID) {

		String[] columns = { "NAME", "SCORE", "BLOCK_SIZES", "BLOCK_STARTS" };

		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);
		} catch (SQLException e) {
			this.close(stmt);
			throw new RuntimeException(e);
		}

		try {
			DBUtils.attachPlatformDB(conn, platformID);
			for (String column : columns) {
				String sql = String.format("ALTER TABLE %1$s.%1$s ADD Column %2$s",
						platformID, column);
				LOGGER.fine("requesting " + sql);
				stmt.executeUpdate(sql);
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.INFO, "Alter Table error.", ex);
		} finally {
			this.close(stmt);
			// The platform database is detached after success or failure.
			DBUtils.detachPlatformDB(conn, platformID);
		}
	}

	/**
	 * Platformカラムの定義にRESERVEDカラムを追加します。
	 *
	 * @throws SQLException
	 */
	private void addReservedColumnsToPlatformColumnTables(String platformID)
			throws SQLException {

		String[] tableNames = {"EditPlatformColumn", "PLAnnotationColumn"};

		for (String tableName: tableNames) {

			List<SelectableColumnModel> list =
					this.getPlatformColumnList(tableName, platformID);
			List<SelectableColumnModel> reservedList =
					new ArrayList<SelectableColumnModel>();

			// RESERVEDのカラムの定義を追加する
			SelectableColumnModel[] columns = {
				new SelectableColumnModel("NAME", "name", false),
				new SelectableColumnModel("SCORE", "score", false),
				new SelectableColumnModel("BLOCK_SIZES", "blockSizes", false),
				new SelectableColumnModel("BLOCK_STARTS", "blockStarts", false)
			};

			// Membership is by column ID only; e.g. if NAME and SCORE are already defined, only
			// BLOCK_SIZES and BLOCK_STARTS are appended.
			for (SelectableColumnModel chromColumn : columns) {
				boolean addColumn = true;
				for (SelectableColumnModel column : list) {
					if (chromColumn.getID().equals(column.getID())) {
						addColumn = false;
						break;
					}
				}
				if (addColumn) {
					reservedList.add(chromColumn);
				}
			}

			// When all four are already defined, this table is left untouched and no delete or
			// reinsert happens.
			if (reservedList.size() == 0) {
				continue;
			}

			// Appending after the existing definitions gives the new columns the highest DispSeq
			// values.
			list.addAll(reservedList);
			this.updatePlatformColumns(tableName, platformID, list);
		}
	}

	@Override
	public List<String> getPlatformIDList() {
		// Reads every row of NewPlatform with no filter, so the list holds one ID per row in the
		// order the query returns them.
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT ");
		sb.append("PlatformID ");
		sb.append("FROM ");
		sb.append("NewPlatform ");

		String sql = sb.toString();
		List<String> list = new ArrayList<String>();

		LOGGER.fine("requesting " + sql);
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);

			// 次のデータがあれば、
			while (rs.next()) {
				// プラットフォームIDを取得する
				String sampleID = rs.getString(1);
				list.add(sampleID);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "sql=" + sql, e);
			// Wrapped unchecked, so callers see a RuntimeException rather than an SQLException.
			throw new RuntimeException(e);
		} finally {
			this.close(rs);
			this.close(stmt);
		}

		return list;
	}

	/**
	 * As in addReservedColumnsToPlatform, auto-commit is turned off after the platform table step,
	 * and the definition rewrites for both tables are committed together at the end.
	 */
	@Override
	public void updatePlatform(String platformID) {
		this.addChromColumnsToPlatformTable(platformID);
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		try {
			this.addChromColumnsToPlatformColumnTables(platformID);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		commit(conn);
	}

	/**
	 * Same steps as addReservedColumnsToPlatformTable, but the table name has no schema prefix, so
	 * SQLite looks for it first in main and then in the attached databases.
	 */
	private void addChromColumnsToPlatformTable(String platformID) {

		String[] columns = new String[]{"CHROM", "CHROM_START", "CHROM_END", "STRAND"};

		Statement stmt = null;
		try {
			stmt = DBUtils.createStatement(conn);
		} catch (SQLException e) {
			this.close(stmt);
			throw new RuntimeException(e);
		}

		try {
			DBUtils.attachPlatformDB(conn, platformID);
			for (String column : columns) {
				String sql = String.format("ALTER TABLE %1$s ADD Column %2$s",
						platformID, column);
				LOGGER.fine("requesting " + sql);
				stmt.executeUpdate(sql);
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.INFO, "Alter Table error.", ex);
		} finally {
			this.close(stmt);
			DBUtils.detachPlatformDB(conn, platformID);
		}
	}

	private void addChromColumnsToPlatformColumnTables(String platformID)
			throws SQLException {

		String[] tableNames = new String[]{"EditPlatformColumn", "PLAnnotationColumn"};
		for (String tableName : tableNames) {
			List<SelectableColumnModel> list =
					this.getPlatformColumnList(tableName, platformID);
			List<SelectableColumnModel> chromList =
					new ArrayList<SelectableColumnModel>();

			// CHROMのカラムの定義を追加する
			SelectableColumnModel[] columns = new SelectableColumnModel[]{
				new SelectableColumnModel("CHROM", "chrom", false),
				new SelectableColumnModel("CHROM_START", "chromStart", false),
				new SelectableColumnModel("CHROM_END", "chromEnd", false),
				new SelectableColumnModel("STRAND", "strand", false)};

			// Same ID-only membership test as for the reserved columns.
			for (SelectableColumnModel chromColumn : columns) {
				boolean addColumn = true;
				for (SelectableColumnModel column : list) {
					if (chromColumn.getID().equals(column.getID())) {
						addColumn = false;
						break;
					}
				}
				if (addColumn) {
					chromList.add(chromColumn);
				}
			}

			if (chromList.size() == 0) {
				continue;
			}

			list.addAll(chromList);
			this.updatePlatformColumns(tableName, platformID, list);
		}
	}

	/**
	 * DBからカラムの定義を取得する
	 */
	private List<SelectableColumnModel> getPlatformColumnList(
			String tableName, String platformID) throws SQLException {

		// Validate.notEmpty throws IllegalArgumentException for a null or empty ID.
		Validate.notEmpty(platformID, "platformID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ColumnID, ColumnName, Checked ");
		sql.append("FROM ");
		// The table name is concatenated into the SQL because it cannot be bound; callers pass
		// only the two fixed names.
		sql.append(tableName);
		sql.append(" WHERE ");
		sql.append("PlatformID = ? ");
		// Ordering by DispSeq keeps display order, which updatePlatformColumns turns into the
		// sequence 1..n.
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
			// Rethrown as SQLException, and the public callers wrap it in RuntimeException.
			throw e;
		} finally {
			this.close(rs);
			this.close(pstmt);
		}

		return list;
	}

	/**
	 * カラムの定義を更新する
	 */
	private void updatePlatformColumns(String tableName, String platformID,
			List<SelectableColumnModel> columnList) throws SQLException {

		Validate.notEmpty(platformID, "platformID is null or empty");
		Validate.notNull(columnList, "values is null");
		if (conn == null) {
			throw new IllegalStateException();
		}

		// Read before the delete, because when tableName is EditPlatformColumn the delete removes
		// the flagged row this query needs.
		String geneSymbolColumnID = this.getGeneSymbolColumnID(platformID);

		// PlatformIDでテーブルを探して、削除する
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ");
		sql.append(tableName);
		sql.append(" WHERE PlatformID = ?");
		LOGGER.fine("requesting " + sql.toString());

		PreparedStatement pstmt = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			// Clears all of the platform's definitions so the loop below can write the full list
			// again, inside the transaction the caller opened.
			pstmt.execute();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw e;
		} finally {
			this.close(pstmt);
		}

		// カラムの定義を追加する
		StringBuilder sql1 = new StringBuilder();
		sql1.append("INSERT INTO ");
		sql1.append(tableName);
		sql1.append(" VALUES( ");
		sql1.append("?, ");
		sql1.append("?, ");
		sql1.append("?, ");
		sql1.append("?, ");
		sql1.append("?, ");
		sql1.append("?, ");
		// Values are positional: the six parameters, then a literal 1 and the current local time.
		sql1.append("1, ");
		sql1.append("datetime('now', 'localtime')  ");
		sql1.append(") ");

		PreparedStatement pstmt1 = null;
		try {
			LOGGER.fine("requesting " + sql1.toString());
			pstmt1 = DBUtils.createPreparedStatement(conn, sql1.toString());
			// Set once, because JDBC keeps parameter values across executions until they are
			// changed.
			pstmt1.setString(1, platformID);
			int n = columnList.size();
			for (int i = 0; i < n; i++) {
				String columnID = columnList.get(i).getID();
				pstmt1.setString(2, columnID);
				pstmt1.setString(3, columnList.get(i).getName());
				// DispSeq follows list position; e.g. 6 existing definitions plus 4 appended are
				// numbered 1 to 10.
				pstmt1.setInt(4, i + 1);
				pstmt1.setBoolean(5, columnList.get(i).isSelected());
				// The flag is true only for the column whose ID matches the one flagged as the
				// gene name in EditPlatformColumn.
				if (geneSymbolColumnID.equals(columnID)) {
					pstmt1.setBoolean(6, true);
				}
				else {
					pstmt1.setBoolean(6, false);
				}
				pstmt1.executeUpdate();
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql1.toString(), e);
			throw e;
		} finally {
			this.close(pstmt1);
		}
	}

	/**
	 * GeneSymbolColumnIDを取得する
	 */
	private String getGeneSymbolColumnID(String platformID) throws
			SQLException {

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ColumnID FROM EditPlatformColumn ");
		sql.append(" WHERE ");
		sql.append("PlatformID = ? AND GeneNameFlag = 1");

		String columnID = "";

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			rs = pstmt.executeQuery();
			// If several rows are flagged, the last one read wins.
			while (rs.next()) {
				columnID = rs.getString(1);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error.", e);
			LOGGER.severe(sql.toString());
			throw e;
		} finally {
			this.close(rs);
			this.close(pstmt);
		}

		return columnID;
	}
}
