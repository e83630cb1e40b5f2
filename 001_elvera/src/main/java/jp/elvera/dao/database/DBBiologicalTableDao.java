/*
 * Reads and updates biological tables that live in separate database files attached to one shared
 * connection. It also manages their per-table column settings in BiologicalTableColumn and their
 * name and organism in NewBiological. Callers must call open(id) first: it opens the connection
 * through the base class and attaches the table's file under the ID, and the table queries then
 * read from a table named by that same ID. close(id) detaches the file and then closes the
 * connection. Every SQLException is logged and rethrown wrapped in a RuntimeException, and column
 * updates and imports each run as one transaction. Export and import of column settings pass
 * through one tab-separated temporary file.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.BiologicalTableDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.model.BiologicalTableImpl;
import jp.elvera.model.PlatformInformationData;
import jp.elvera.model.PlatformInformationDataMap;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;

public class DBBiologicalTableDao extends DBCoreDao implements BiologicalTableDao {

	private static final Logger LOGGER = Logger.getLogger(DBBiologicalTableDao.class
			.getName());

	/**
	 * The single file that exportDataToFile writes BiologicalTableColumn rows to and
	 * importDataFromFile reads back, so the two only work as a pair through this path.
	 */
	private static final String EXPORT_BIOLOGICALTABLE_COLUMN_FILE_PATH = IOUtils.FOLDER_TEMPORARY
			+ "BiologicalTableColumn.txt";

	/**
	 * このdaoが使用するリソースを開く。
	 * 
	 * @param biologicalTableID 提供するBiologicalTableのID。
	 */
	@Override
	public final void open(String biologicalTableID) {
		// The base-class open must run first, because attaching uses conn.
		open();

		attachBiologicalTable(biologicalTableID);
	}

	/**
	 * このdaoが使用するリソースを閉じる。
	 * 
	 * @param biologicalTableID close するBiologicalTableのID。
	 */
	@Override
	public final void close(String biologicalTableID) {
		// Detach has to happen while the connection is still open, and the ID must match the one
		// given to open so the same alias is removed.
		detachBiologicalTable(biologicalTableID);

		close();
	}

	/**
	 * 保存されているBiologicalTableの対象成分を取得する。
	 * 
	 * @param biologicalID BiologicalTableのID。
	 * @param columnIDs 取得するカラムのID。
	 * @return カラムIDごとのデータ。
	 */
	@Override
	public ColumnDataMap getData(String biologicalID, String[] columnIDs) {
		Validate.notEmpty(biologicalID, "biologicalID is null or empty");
		Validate.notNull(columnIDs, "columnIDs is null");
		// A null connection means open was not called, so every query here would fail.
		if (conn == null) {
			throw new IllegalStateException();
		}

		int columnCount = columnIDs.length;

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ID, ");
		// Column 1 of the result is always ID, so requested columns start at position 2; columnIDs
		// {"A","B"} on table T1 gives SELECT ID, "A", "B" FROM "T1".
		for (int i = 0; i < columnCount; i++) {
			sql.append(quoteIdentifier(columnIDs[i]));
			if (i != (columnCount - 1)) {
				sql.append(", ");
			}
		}
		sql.append(" FROM ");
		sql.append(quoteIdentifier(biologicalID));

		// データ取得先を初期化
		List<ColumnData> columnData = new ArrayList<>();
		for (int i = 0; i < columnCount; i++) {
			// One holder per requested column, in columnIDs order, so list index i, result
			// position i+2 and columnIDs[i] all refer to the same column.
			columnData.add(new PlatformInformationData(columnIDs[i]));
		}

		// 値を取得
		Statement stmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				String id = rs.getString(1);

				for (int i = 0; i < columnCount; i++) {
					// Each value is stored under the row's ID, and the offset of 2 skips the ID
					// column.
					columnData.get(i).put(id, rs.getObject(i + 2));
				}
			}

		} catch (SQLException e) {
			// The error is logged and rethrown, so the caller never gets a partly filled map.
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(stmt);
		}

		// ColumnDataMapにまとめる
		ColumnDataMap columnDataMap = new PlatformInformationDataMap();
		int n = columnData.size();
		// Pairs each column ID with its holder; if the table has no rows, every holder in the map
		// is simply empty.
		for (int i = 0; i < n; i++) {
			columnDataMap.put(columnIDs[i], columnData.get(i));
		}

		return columnDataMap;
	}

	/**
	 * 指定されたIDのテーブルから選択可能な列を取得する。
	 * 
	 * @param biologicalTableID このテーブルのIDを指定する。
	 */
	@Override
	public SelectableColumnModel[] selectColumns(String biologicalTableID) {
		Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ColumnID, ColumnName, Checked ");
		sql.append("FROM BiologicalTableColumn ");
		sql.append("WHERE  ");
		sql.append("BiologicalTableID = ? ");
		// Ordering by DispSeq makes the array order the display order, which is the order
		// updateColumns writes back.
		sql.append("ORDER BY DispSeq");

		List<SelectableColumnModel> list = new ArrayList<>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, biologicalTableID);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				String columnID = rs.getString(1);
				String columnName = rs.getString(2);
				boolean checked = rs.getBoolean(3);
				list.add(new SelectableColumnModel(columnID, columnName, checked));
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(pstmt);
		}

		// No rows for the ID gives a zero-length array, not null.
		return list.toArray(new SelectableColumnModel[0]);
	}

	/**
	 * 指定された<code>biologicalTableID</code>のテーブルの列({@link ColumnModel})を更新する。
	 * 
	 * @param biologicalTableID このテーブルのIDを指定する。
	 * @param values 更新後のカラム。
	 */
	@Override
	public void updateColumns(String biologicalTableID, SelectableColumnModel[] values) {
		Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");
		Validate.notNull(values, "values is null");
		if (conn == null) {
			throw new IllegalStateException();
		}

		// データを更新
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE BiologicalTableColumn ");
		sql.append("SET ");
		sql.append("Checked = ?, ");
		sql.append("DispSeq = ?, ");
		sql.append("DateModified = datetime('now', 'localtime') ");
		sql.append("WHERE ");
		sql.append("BiologicalTableID = ? ");
		sql.append("AND ");
		sql.append("ColumnID = ?");

		PreparedStatement pstmt = null;
		try {
			// Autocommit is turned off so that all the per-column updates commit together or are
			// all rolled back in the catch below.
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			int n = values.length;
			for (int i = 0; i < n; i++) {
				pstmt.setBoolean(1, values[i].isSelected());
				// DispSeq is rewritten from array position, so values [C, A, B] store C=1, A=2,
				// B=3.
				pstmt.setInt(2, i + 1);
				pstmt.setString(3, biologicalTableID);
				pstmt.setString(4, values[i].getID());
				// A column ID with no matching row updates nothing and raises no error.
				pstmt.executeUpdate();
			}

			commit(conn);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);

		} finally {
			close(pstmt);
		}
	}

	/**
	 * 指定したテーブルを準備する。
	 * 
	 * @param biologicalTableID このテーブルのIDを指定する。
	 */
	private void attachBiologicalTable(String biologicalTableID) {
		Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");

		// Arguments 1, 2, 3 are folder, ID and separator, with the ID used twice: ID "T1" gives
		// the folder followed by "T1", the separator and "T1" again.
		String path = String.format("%1$s%2$s%3$s%2$s", IOUtils.FOLDER_BIOLOGICALTABLE,
				biologicalTableID, File.separator);

		StringBuilder sql = new StringBuilder();
		sql.append("ATTACH DATABASE '");
		// Single quotes are doubled so the path stays one SQL string literal.
		sql.append(path.replace("'", "''"));
		sql.append("' AS ");
		// The attached database is named by the quoted ID, which detachBiologicalTable must
		// reproduce exactly.
		sql.append(quoteIdentifier(biologicalTableID));

		Statement stmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			stmt.executeUpdate(sql.toString());

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(stmt);
		}
	}

	/**
	 * 指定したテーブルを切り離す。
	 * 
	 * @param biologicalTableID このテーブルのIDを指定する。
	 */
	private void detachBiologicalTable(String biologicalTableID) {
		Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");

		StringBuilder sql = new StringBuilder();
		sql.append("DETACH DATABASE ");
		// Uses the same quoting as attachBiologicalTable so the alias matches.
		sql.append(quoteIdentifier(biologicalTableID));

		Statement stmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			stmt.executeUpdate(sql.toString());

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(stmt);
		}
	}

	/**
	 * 指定したBiologicalTableVIEWの指定したカラムからデータを取得する。
	 * 
	 * @param ID バイオロジカルテーブルのID。
	 * @param columnIDs 取得するデータのカラムのID。
	 * @return 取得したデータ。
	 */
	@Override
	public String[][] getRawData(String ID, String[] columnIDs) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");

		int n = columnIDs.length;
		for (int i = 0; i < n; i++) {
			if (i != 0) {
				sql.append(", ");
			}
			// A separator is written before every column except the first, so columns {"A","B"}
			// become "A", "B".
			sql.append(quoteIdentifier(columnIDs[i]));
		}

		sql.append(" From ");
		sql.append(quoteIdentifier(ID));

		List<String[]> list = new ArrayList<>();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());

			ResultSetMetaData metaData = rs.getMetaData();

			int columnCount = metaData.getColumnCount();
			while (rs.next()) {
				String[] record = new String[columnCount];

				for (int i = 0; i < columnCount; i++) {
					// Each value is fetched by the column name the metadata reports for that
					// position.
					String colName = metaData.getColumnName(i + 1);
					Object object = rs.getObject(colName);
					if (object == null) {
						// SQL NULL becomes an empty string, so the returned rows never hold null.
						record[i] = "";
					} else {
						record[i] = object.toString();
					}
				}
				list.add(record);
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(stmt);
		}

		// No rows yields a zero-length array.
		return list.toArray(new String[0][0]);
	}

	/**
	 * 指定したBiologicalTableの選択されている列のデータを読み込み、biologicalTableに設定する。
	 * 
	 * @param biologicalTable データの設定先。
	 * @param biologicalTableID バイオロジカルテーブルのID。
	 */
	@Override
	public void setData(BiologicalTableImpl biologicalTable, String biologicalTableID) {
		Validate.notNull(biologicalTable, "biologicalTable is null");
		Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		// 選択している列を取得
		SelectableColumnModel[] columns = selectColumns(biologicalTableID);

		biologicalTable.setID(biologicalTableID);
		// ID and name are set before the row query, so if that query fails the table keeps them
		// but never receives entries.
		biologicalTable.setName(getNameByID(biologicalTableID));

		// 各行を取得
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("ID");
		int n = columns.length;
		for (int i = 0; i < n; i++) {
			sb.append(", ");
			sb.append(quoteIdentifier(columns[i].getID()));
		}
		sb.append(" FROM ");
		sb.append(quoteIdentifier(biologicalTableID));
		String sql = sb.toString();

		List<BiologicalEntry> entryList = new ArrayList<>();
		ResultSet rs = null;
		Statement stmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);

			ResultSetMetaData metaData = rs.getMetaData();

			int columnCount = metaData.getColumnCount();

			while (rs.next()) {
				// Defaults per row: -1 for a missing position, NaN score, UNKNOWN strand and no
				// blocks.
				String ID = "";
				String chrom = "";
				int start = -1;
				int end = -1;
				String name = "";
				float score = Float.NaN;
				IChrom.Strand strand = IChrom.Strand.UNKNOWN;
				String[] blockSizes = new String[] {};
				String[] blockStarts = new String[] {};

				for (int i = 0; i < columnCount; i++) {
					String columnName = metaData.getColumnName(i + 1);
					// Null values become "" and others are trimmed before parsing.
					String columnData = rs.getString(i + 1);
					if (columnData != null) {
						columnData = columnData.trim();
					} else {
						columnData = "";
					}
					// Only these exact column names are recognized; any other column is ignored.
					// ID is read again untrimmed and may be null.
					if (columnName.equals("ID")) {
						ID = rs.getString(i + 1);
					} else if (columnName.equals("CHROM")) {
						chrom = columnData;
					} else if (columnName.equals("CHROM_START")) {
						// isDigits accepts only unsigned digits, so "-5" or "1.0" leave -1; a
						// digit string too large for int, such as "99999999999", throws and is
						// reset to -1.
						if (NumberUtils.isDigits(columnData)) {
							try {
								start = Integer.parseInt(columnData);
							} catch (NumberFormatException e) {
								start = -1;
							}
						}
					} else if (columnName.equals("CHROM_END")) {
						if (NumberUtils.isDigits(columnData)) {
							try {
								end = Integer.parseInt(columnData);
							} catch (NumberFormatException e) {
								end = -1;
							}
						}
					} else if (columnName.equals("NAME")) {
						name = columnData;
					} else if (columnName.equals("SCORE")) {
						// Values NumberUtils does not accept as numbers leave the score as NaN.
						if (NumberUtils.isNumber(columnData)) {
							score = Float.parseFloat(columnData);
						}
					} else if (columnName.equals("STRAND")) {
						strand = IChrom.Strand.forName(columnData);
					} else if (columnName.equals("BLOCK_SIZES")) {
						if (columnData != null) {
							// Quotes are stripped before splitting, so "\"10,20\"" becomes
							// ["10","20"]; an empty value gives [""], which the block loop skips.
							blockSizes = columnData.replaceAll("\"", "").split(",");
						}
					} else if (columnName.equals("BLOCK_STARTS")) {
						if (columnData != null) {
							blockStarts = columnData.replaceAll("\"", "").split(",");
						}
					}
				}

				// ブロックを作成
				List<Block> blockList = new ArrayList<>();
				// Sizes and starts are paired by index up to the shorter list, and pairs that fail
				// to parse are skipped; sizes [10,20] with starts [0,50] give blocks 0–10 and
				// 50–70.
				for (int i = 0; i < blockSizes.length && i < blockStarts.length; i++) {
					if (!NumberUtils.isDigits(blockSizes[i])) {
						continue;
					}
					if (!NumberUtils.isDigits(blockStarts[i])) {
						continue;
					}
					try {
						int blockSize = Integer.parseInt(blockSizes[i]);
						int blockStart = Integer.parseInt(blockStarts[i]);
						// A block runs from its start to start plus size.
						blockList.add(new Block(blockStart, blockStart + blockSize));
					} catch (NumberFormatException e) {
						continue;
					}
				}

				// chrom start end がいずれか補完されることを期待
				if (start == -1) {
					start = end;
				} else if (end == -1) {
					end = start;
				}

				// バイオロジカルエントリを作成
				BiologicalEntry entry = new BiologicalEntry(ID, chrom, start, end, name,
						score,
						strand, blockList.toArray(new Block[0]));
				entryList.add(entry);
			}

			// Entries are set only after every row has been read.
			biologicalTable.setEntries(entryList.toArray(new IBiologicalEntry[] {}));

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(stmt);
		}
	}

	/**
	 * エクスポート用のデータを取得する。
	 * 
	 * @param ID バイオロジカルテーブルのID。
	 * @param columns 取得するカラム。
	 * @return 取得したデータ。
	 */
	@Override
	public String[][] getExportData(String ID, ColumnModel[] columns) {
		Validate.notEmpty(ID, "ID is null or empty");
		// notEmpty on the array rejects both null and a zero-length array.
		Validate.notEmpty(columns, "columns is null or empty");

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		int n = columns.length;
		for (int i = 0; i < n; i++) {
			if (i != 0) {
				sql.append(",");
			}
			sql.append(quoteIdentifier(columns[i].getID()));
		}
		sql.append(" FROM  ");
		sql.append(quoteIdentifier(ID));

		List<String[]> dataList = new ArrayList<>();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());

			ResultSetMetaData metaData = rs.getMetaData();

			int columnCount = metaData.getColumnCount();

			while (rs.next()) {

				String[] data = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					// getString leaves SQL NULL as null here, unlike getRawData, which substitutes
					// "".
					data[i] = rs.getString(i + 1);
				}
				dataList.add(data);
			}

			// Returning inside the try still runs the finally block, which closes the result set
			// and statement.
			return dataList.toArray(new String[0][0]);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(stmt);
		}
	}

	private static String quoteIdentifier(String name) {
		// Wraps the name in double quotes and doubles any inner ones, so ab"c becomes "ab""c"; a
		// null name becomes "null" in quotes.
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	private String getNameByID(String biologicalTableID) {
		Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("BiologicalTableName ");
		sql.append("FROM NewBiological ");
		sql.append("WHERE ");
		sql.append("BiologicalTableID = ?");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String name = "";
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			pstmt.setString(1, biologicalTableID);
			rs = pstmt.executeQuery();

			// If several rows match, the last one wins; with none the name stays "".
			while (rs.next()) {
				name = rs.getString(1);
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(pstmt);
		}

		return name;
	}

	/**
	 * 生物学的テーブルのOrganismIDを更新する。
	 * 
	 * @param biologicalTableID 更新する生物学的テーブルID。
	 * @param organismID 更新するオーガニズムID。
	 */
	@Override
	public void updateOrganism(String biologicalTableID, String organismID) {
		Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");
		Validate.notEmpty(organismID, "organismID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ");
		sb.append("NewBiological ");
		sb.append("SET ");
		sb.append("OrganismID = ? ");
		sb.append("WHERE ");
		sb.append("BiologicalTableID = ?");
		String sql = sb.toString();

		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);

			pstmt.setString(1, organismID);
			pstmt.setString(2, biologicalTableID);
			// Updates every row with this ID; an unknown ID changes nothing and raises no error.
			pstmt.executeUpdate();

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "update error...  sql = " + sql, e);
			throw new RuntimeException(e);

		} finally {
			close(pstmt);
		}
	}

	/**
	 * データベースの情報をファイルにエクスポートする。
	 * 
	 * @param biologicalTableIDs エクスポートする生物学的テーブルのID。
	 */
	@Override
	public void exportDataToFile(String... biologicalTableIDs) {
		// The exporter shares this connection, and buildWhere from the base class restricts the
		// exported rows to the given IDs.
		ExportDataToFile exporter = new ExportDataToFile(conn);

		// BiologicalTable側
		exporter.exportDataToFile("BiologicalTableColumn",
				EXPORT_BIOLOGICALTABLE_COLUMN_FILE_PATH,
				buildWhere("BiologicalTableID", biologicalTableIDs));
	}

	/**
	 * ファイルからデータベースに情報をインポートする。<br>
	 * BiologicalTableColumnのActiveFlagは1固定となる。
	 * 
	 * @param biologicalTableIDMap エクスポート時のIDからインポート先のIDへの対応。
	 */
	@Override
	public void importDataFromFile(Map<String, String> biologicalTableIDMap) {
		Validate.notEmpty(biologicalTableIDMap, "biologicalTableIDMap is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		// データを挿入
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append("BiologicalTableColumn ");
		sql.append("(BiologicalTableID, ");
		sql.append("ColumnID, ");
		sql.append("ColumnName, ");
		sql.append("DispSeq, ");
		sql.append("Checked, ");
		sql.append("ActiveFlag, ");
		sql.append("DateModified)");
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		// ActiveFlag is written as the literal 1, and DateModified is set to the current local
		// time.
		sql.append("1, ");
		sql.append("datetime('now', 'localtime') ");
		sql.append(")");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			// Reads the same file that exportDataToFile wrote.
			br = new BufferedReader(new FileReader(EXPORT_BIOLOGICALTABLE_COLUMN_FILE_PATH));

			String line;
			while ((line = br.readLine()) != null) {
				// Each line holds tab-separated fields: old table ID, ColumnID, ColumnName,
				// DispSeq, Checked. With the map T1→T9, "T1\tC3\tScore\t2\t1" inserts T9, C3,
				// Score, 2, 1.
				String[] data = line.split("\t");

				// An old ID missing from the map yields null, which is bound as the table ID.
				pstmt.setString(1, biologicalTableIDMap.get(data[0]));
				pstmt.setString(2, data[1]);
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
					// Failures while closing the reader are ignored, so they cannot hide the
					// outcome of the import.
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
