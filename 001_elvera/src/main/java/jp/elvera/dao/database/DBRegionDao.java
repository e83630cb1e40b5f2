/*
 * Stores and loads genomic regions in a relational database. Each region has a header row in
 * Region, one RegionColumn row per display column, and an entry table named by its region ID. Each
 * organism has its tree XML in RegionTree. saveRegion deletes, inserts the header and columns,
 * creates the entry table and inserts entries in one transaction, and getRegion reads them back by
 * combining selectColumns, getRegionFromRegionTable and a query on the attached region table. Most
 * methods throw IllegalStateException when the inherited conn is null, and export and import share
 * three fixed temporary files, remapping old region IDs through a map on import.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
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

import jp.elvera.dao.ActiveFlag;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.RegionDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dto.RegionDTO;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.model.PlatformInformationData;
import jp.elvera.model.PlatformInformationDataMap;
import jp.elvera.model.RegionItemTreeSerializer;
import jp.elvera.model.RegionTreeImpl;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Regionが属すDBへのアクセスを担うDAO。
 *
 */
public class DBRegionDao extends DBCoreDao implements RegionDao {
	/**
	 * Table holding one header row per region; joined with "ID" it also gives the RegionID column
	 * name used in the export filters.
	 */
	private static final String TABLE_NAME = "Region";
	private static final Logger LOGGER = Logger.getLogger(DBRegionDao.class.getName());
	/**
	 * Temporary files written by exportDataToFile and read back by the import methods; both sides
	 * use these same paths, so an import reads whatever the last export left there.
	 */
	private static final String EXPORT_REGION_FILE_PATH
			= IOUtils.FOLDER_TEMPORARY + "Region" + ".txt";
	private static final String EXPORT_REGIONCOLUMN_FILE_PATH
			= IOUtils.FOLDER_TEMPORARY + "RegionColumn" + ".txt";
	private static final String EXPORT_REGIONTREE_FILE_PATH
			= IOUtils.FOLDER_TEMPORARY + "RegionTree" + ".txt";
	/**
	 * Number of columns in a per-region entry table: ID plus the eight data columns CHROM through
	 * BLOCK_STARTS, matching the column lists in createRegionIDTable and importRegionDataFromFile.
	 */
	private static final int REGION_COLUMN_COUNT = 9;

	/**
	 * Builds an IRegion holding every entry of one region: selectColumns supplies the column IDs,
	 * checked or not, getRegionFromRegionTable supplies ID and name, and the entries come from
	 * SELECT ID, columns FROM regionID.regionID while the region database is attached for the
	 * length of the call.
	 */
	public IRegion getRegion(final String regionID) {
		Validate.notEmpty(regionID, "regionID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//表示する列の取得
		final SelectableColumnModel[] Columns = selectColumns(regionID);

		//Regionの取得
		RegionImpl region = (RegionImpl) getRegionFromRegionTable(regionID);

		//クエリ構築
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT ");
		sb.append("ID");

		// Column IDs go into the SQL text as they are, so each must be a column name of the entry
		// table; with the eight default columns the query reads SELECT
		// ID,CHROM,CHROM_START,...,BLOCK_STARTS.
		final int n = Columns.length;

		for (int i = 0; i < n; i++) {
			sb.append(",");
			sb.append(Columns[i].getID());
		}

		sb.append(" FROM  ");
		sb.append(regionID);
		sb.append(".");
		sb.append(regionID);

		final String sql = sb.toString();

		//結果受け取り変数
		List<BiologicalEntry> entryList = new ArrayList<>();

		//結果取得用
		Statement stmt = null;
		ResultSet rs = null;

		try {
			LOGGER.fine("requesting " + sql);

			//他のRegionを参照できるようにする。
			DBUtils.attachRegionDB(conn, regionID);

			//実行
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);

			ResultSetMetaData metaData = rs.getMetaData();

			final int columnCount = metaData.getColumnCount();
			// Becomes true once any row has a numeric SCORE and then sets the region's valued flag
			// below, replacing the Valued value read from the Region table.
			boolean isScore = false;

			//すべての行を取得。
			while (rs.next()) {
				// Defaults for a column that is absent or unparsable: -1 marks a missing
				// coordinate, NaN a missing score, and the empty arrays give no blocks.
				String ID = "";
				String chrom = "";
				int start = -1;
				int end = -1;
				String name = "";
				float score = Float.NaN;
				IChrom.Strand strand = IChrom.Strand.UNKNOWN;
				String[] blockSizes = new String[0];
				String[] blockStarts = new String[0];

				//1行の全カラムを処理する。
				for (int i = 0; i < columnCount; i++) {
					// Columns are matched by the name the driver reports, so a column with any
					// other name is read but ignored.
					String columnName = metaData.getColumnName(i + 1);

					String columnData
							= rs.getString(i + 1);

					// Null values become empty strings so the parse checks below always get text;
					// only ID is taken again from the result set without trimming.
					if (columnData != null) {
						columnData = columnData.trim();
					} else {
						columnData = "";
					}

					if (columnName.equals("ID")) {
						ID = rs.getString(i + 1);
					} else if (columnName.equals("CHROM")) {
						chrom = columnData;
					} else if (columnName.equals("CHROM_START")) {
						// isDigits accepts any number of digits, so a value too large for int,
						// such as 3000000000, throws NumberFormatException and falls back to -1;
						// an empty value, which is how a NULL stored by insertRegionIDTable comes
						// back, keeps the -1 default.
						if (columnData != null && NumberUtils.isDigits(columnData)) {
							try {
								start = Integer.parseInt(columnData);
							} catch (NumberFormatException e) {
								start = -1;
							}
						}
					} else if (columnName.equals("CHROM_END")) {
						if (columnData != null && NumberUtils.isDigits(columnData)) {
							try {
								end = Integer.parseInt(columnData);
							} catch (NumberFormatException e) {
								end = -1;
							}
						}
					} else if (columnName.equals("NAME")) {
						name = columnData;
					} else if (columnName.equals("SCORE")) {
						// An empty value, which is how a NULL score comes back, leaves score as
						// NaN, undoing the NaN-to-NULL step in insertRegionIDTable.
						if (columnData != null && NumberUtils.isNumber(columnData)) {
							score = Float.parseFloat(columnData);
							isScore = true;
						}
					} else if (columnName.equals("STRAND")) {
						strand = IChrom.Strand.forName(columnData);
					} else if (columnName.equals("BLOCK_SIZES")) {
						if (columnData != null) {
							// Double quotes are stripped before splitting, so "10,20" in quotes
							// yields 10 and 20; String.split also drops a trailing empty field, so
							// 10,20, gives the same two items.
							blockSizes = columnData.replaceAll("\"", "").split(",");
						}
					} else if (columnName.equals("BLOCK_STARTS")) {
						if (columnData != null) {
							blockStarts = columnData.replaceAll("\"", "").split(",");
						}
					}
				}

				List<Block> blockList = new ArrayList<>();

				// Sizes and starts are paired by position up to the shorter list, and each block
				// runs from start to start plus size; sizes 10,20 with starts 0,50 give Block(0,
				// 10) and Block(50, 70). A pair with a non-digit or overflowing item is skipped,
				// and so is the single empty item from an empty column.
				for (int i = 0; i < blockSizes.length && i < blockStarts.length; i++) {
					if (!NumberUtils.isDigits(blockSizes[i]) || !NumberUtils.isDigits(blockStarts[i])) {
						continue;
					}

					try {
						int blockSize = Integer.parseInt(blockSizes[i]);
						int blockStart = Integer.parseInt(blockStarts[i]);

						blockList.add(new Block(blockStart, blockStart + blockSize));
					} catch (NumberFormatException e) {
						//blockを生成しない
					}
				}

				// A row with only one coordinate becomes a zero-length entry at that position:
				// start missing and end 500 gives 500 to 500. When both are missing, both stay -1.
				if (start == -1) {
					start = end;
				} else if (end == -1) {
					end = start;
				}

				final BiologicalEntry entry = new BiologicalEntry(ID, chrom, start, end, name, score, strand, blockList.toArray(new Block[0]));

				entryList.add(entry);
			}

			//getEntriesの結果が変わるため、クラスキャストをしている。
			region.setEntries(entryList.toArray(new IBiologicalEntry[0]));
			region.setValued(isScore);

			return region;
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			// The finally block runs on success and on failure, so the region database is detached
			// even when the query throws.
			close(rs);
			close(stmt);

			//他のRegionの参照ができないようにする。
			DBUtils.detachRegionDB(conn, regionID);
		}
	}

	/**
	 * Returns every RegionColumn row of the region in DispSeq order, checked or not, as
	 * SelectableColumnModel objects whose ID is a column name of the entry table; an unknown
	 * region yields an empty array.
	 */
	public SelectableColumnModel[] selectColumns(final String regionID) {
		Validate.notEmpty(regionID, "regionID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//SQL作成
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT ");
		sb.append("ColumnID, ColumnName, Checked ");
		sb.append("FROM RegionColumn ");
		sb.append("WHERE  ");
		sb.append("RegionID = ? ");
		sb.append("ORDER BY DispSeq");

		final String sql = sb.toString();

		List<SelectableColumnModel> list = new ArrayList<>();

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			LOGGER.fine("requesting " + sql);

			//ステートメント作成
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, regionID);

			//実行
			rs = pstmt.executeQuery();

			while (rs.next()) {
				final String columnID = rs.getString(1);
				final String columnName = rs.getString(2);
				final boolean checked = rs.getBoolean(3);

				list.add(new SelectableColumnModel(columnID, columnName, checked));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		return list.toArray(new SelectableColumnModel[0]);
	}

	/**
	 * Loads the active tree XML of an organism and deserializes it into a RegionTreeImpl whose ID
	 * is the organism ID; only the first matching row is used, and null is returned when there is
	 * none.
	 */
	public IRegionTree getRegionTree(final String organismID) {
		Validate.notEmpty(organismID, "organismID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//SQL作成
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT ");
		sb.append("TreeXML ");
		sb.append("FROM ");
		sb.append("RegionTree ");
		sb.append("WHERE ");
		sb.append("OrganismID = ? ");
		sb.append("AND ");
		sb.append("ActiveFlag" + " = 1");

		final String sql = sb.toString();

		LOGGER.fine("requesting " + sql);

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			//ステートメント作成
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, organismID);

			//実行
			rs = pstmt.executeQuery();

			//取得
			RegionTreeImpl regionTreeModel = new RegionTreeImpl();
			regionTreeModel.setID(organismID);

			boolean found = false;
			String treeXMLString = null;

			if (rs.next()) {
				found = true;
				treeXMLString = rs.getString(1);
			}

			if (!found) {
				return null;
			}

			regionTreeModel.setTreeNode(RegionItemTreeSerializer.deserialize(treeXMLString));

			return regionTreeModel;
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql, e);
			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
	}

	/**
	 * RegionIDを指定してデータを取得する。
	 * @param regionID RegionID
	 * @return 取得したデータ
	 */
	private IRegion getRegionFromRegionTable(final String regionID) {
		Validate.notEmpty(regionID, "regionID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//SQL作成
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT ");
		sb.append("RegionName, Valued ");
		sb.append(" FROM ").append(TABLE_NAME);
		sb.append(" WHERE ");
		sb.append("RegionID = ? ");
		sb.append("AND ");
		sb.append("ActiveFlag" + " = 1");

		final String sql = sb.toString();

		LOGGER.fine("requesting " + sql);

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			//ステートメント作成
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, regionID);

			//実行
			rs = pstmt.executeQuery();

			//取得
			String name = "";
			boolean valued = false;

			// When no active row matches, the region still comes back with an empty name and
			// valued false rather than null, so getRegion always has an object to fill.
			if (rs.next()) {
				name = rs.getString(1);
				valued = rs.getBoolean(2);
			}

			return new RegionImpl(regionID, name, valued);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql, e);
			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
	}

	/**
	 * Saves a region with all its entries, replacing earlier data stored under the same ID. A
	 * region without an ID first gets one from the REGION sequence, and that ID is written back
	 * into the object, which must then be a RegionImpl.
	 */
	public void saveRegion(final String organismID, final IRegion region) {
		Validate.notEmpty(organismID, "organismID is null or empty");
		Validate.notNull(region, "region is null");

		if (conn == null) {
			throw new IllegalStateException("conn is null");
		}

		//まだIDが生成されていないなら、生成する。
		String regionID = region.getID();

		// The sequence DAO is opened and closed here by itself, outside this DAO's connection and
		// transaction.
		if (regionID == null || regionID.isEmpty()) {
			SequenceDao seq = DaoFactory.createSequenceDao();

			try {
				seq.open();
				regionID = seq.getNextID(SequenceDao.Sequence.REGION);
			} finally {
				seq.close();
			}

			((RegionImpl) region).setID(regionID);
		}

		// The steps share one connection with auto-commit off, so the delete and all inserts
		// commit or roll back together. deleteRegion runs first, so saving an existing region
		// again replaces its Region and RegionColumn rows instead of duplicating them.
		try {
			//参照可能にする
			DBUtils.attachRegionDB(conn, region.getID());

			//トランザクション開始。
			conn.setAutoCommit(false);

			//Regionを削除
			deleteRegion(region.getID());

			//Regionに必要なテーブルにデータを挿入する。
			insertRegionTable(organismID, region);
			insertRegionColumn(region);

			//RegionIDテーブル作成
			createRegionIDTable(region);
			insertRegionIDTable(region);

			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insert error...", e);

			//ロールバック
			rollback(conn);

			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			// Auto-commit is restored and the region database detached whether the save succeeded
			// or not; errors here are swallowed so they cannot replace the exception already
			// thrown.
			try {
				conn.setAutoCommit(true);

				//参照不可にする
				DBUtils.detachRegionDB(conn, region.getID());
			} catch (SQLException e) {
				//何もしない。
			}
		}
	}

	/**
	 * Regionに属すデータを削除する。
	 * @param regionID Region ID
	 * @throws SQLException SQLエラー
	 */
	private void deleteRegion(final String regionID) throws SQLException {
		// Region and RegionColumn rows are deleted first, and a failure there reaches the caller's
		// rollback; the DROP of the entry table that follows ignores errors, so a region saved for
		// the first time, with no table yet, still proceeds.
		final String[] tables = {TABLE_NAME, "RegionColumn"};

		StringBuilder sb = new StringBuilder();

		for (String table : tables) {
			sb.setLength(0);

			sb.append("DELETE FROM ").append(table).append(" ");
			sb.append(" WHERE RegionID = ? ");

			// Runs of spaces are collapsed to one, so the logged SQL reads DELETE FROM Region
			// WHERE RegionID = ? with single spaces.
			String sql = sb.toString().replaceAll(" +", " ");

			LOGGER.fine("requesting " + sql);

			//ステートメント作成
			PreparedStatement pstmt = null;

			try {
				pstmt = DBUtils.createPreparedStatement(conn, sql);
				pstmt.setString(1, regionID);

				pstmt.executeUpdate();
			} catch (SQLException e) {
				LOGGER.log(Level.SEVERE, "delete error..." + sql, e);

				//解放の必要あり。
				throw e;
			} finally {
				close(pstmt);
			}
		}

		//テーブル削除クエリ
		sb.setLength(0);

		sb.append("Drop Table ");
		sb.append(regionID);

		String sql = sb.toString().replaceAll(" +", " ");

		LOGGER.fine("requesting " + sql);

		Statement stmt = null;

		try {
			stmt = DBUtils.createStatement(conn);
			stmt.executeUpdate(sql);
		} catch (SQLException e) {
			//例外は無視する。
		} finally {
			close(stmt);
		}
	}

	/**
	 * Regionテーブルにデータを挿入する。
	 * @param organismID Organism ID
	 * @param region 挿入するデータ
	 * @throws SQLException SQLエラー
	 */
	private void insertRegionTable(final String organismID, final IRegion region)
			throws SQLException {
		// Inserts the region's header row as active and stamped with the current local time; ID,
		// name and the hasValue flag come from the region object and the organism from the caller.
		StringBuilder sb = new StringBuilder();

		//INSERTクエリ作成
		sb.append("INSERT INTO ").append(TABLE_NAME);
		sb.append("( RegionID, ");
		sb.append("OrganismID, ");
		sb.append("RegionName, ");
		sb.append("Valued, ");
		sb.append("DateModified, ");
		sb.append("ActiveFlag)");
		sb.append("VALUES (");
		sb.append("?, ?, ?, ?,");
		sb.append("datetime('now', 'localtime'), 1)");

		final String sql = sb.toString();

		LOGGER.fine("requesting " + sql);

		//ステートメント作成
		PreparedStatement pstmt = null;

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, region.getID());
			pstmt.setString(2, organismID);
			pstmt.setString(3, region.getName());
			pstmt.setBoolean(4, region.hasValue());

			//実行
			pstmt.executeUpdate();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql, e);

			//解放の必要あり。
			throw e;
		} finally {
			close(pstmt);
		}
	}

	/**
	 * RegionColumnに行を登録する。
	 * @param region Regionオブジェクト
	 * @throws SQLException SQLエラー
	 */
	private void insertRegionColumn(final IRegion region)
			throws SQLException {
		// Every saved region gets these same eight columns, each with the entry-table column name
		// first and the display name second; ID is not listed because getRegion always selects it.
		List<ColumnModel> list = new ArrayList<ColumnModel>();

		//固定長の列を作成
		list.add(new ColumnModel("CHROM", "chrom"));
		list.add(new ColumnModel("CHROM_START", "chromStart"));
		list.add(new ColumnModel("CHROM_END", "chromEnd"));
		list.add(new ColumnModel("NAME", "name"));
		list.add(new ColumnModel("SCORE", "score"));
		list.add(new ColumnModel("STRAND", "strand"));
		list.add(new ColumnModel("BLOCK_SIZES", "blockSizes"));
		list.add(new ColumnModel("BLOCK_STARTS", "blockStarts"));

		StringBuilder sb = new StringBuilder();

		//INSERTクエリ作成
		sb.append("INSERT INTO ");
		sb.append("RegionColumn ");
		sb.append("( RegionID, ");
		sb.append("ColumnID, ");
		sb.append("ColumnName, ");
		sb.append("DispSeq, ");
		sb.append("Checked, ");
		sb.append("ActiveFlag, ");
		sb.append("DateModified)");
		sb.append("VALUES (");
		sb.append("?, ?, ?, ?,");
		sb.append("1, 1, datetime('now', 'localtime'))");

		final String sql = sb.toString();

		LOGGER.fine("requesting " + sql);

		//ステートメント作成
		PreparedStatement pstmt = null;

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);

			final int n = list.size();

			// DispSeq is the 1-based list position, so CHROM is 1 and BLOCK_STARTS is 8, and every
			// column starts checked; updateColumns rewrites both later.
			for (int i = 0; i < n; i++) {
				pstmt.setString(1, region.getID());
				pstmt.setString(2, list.get(i).getID());
				pstmt.setString(3, list.get(i).getName());
				pstmt.setInt(4, i + 1);

				//実行
				pstmt.executeUpdate();
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql, e);

			//解放の必要あり。
			throw e;
		} finally {
			close(pstmt);
		}
	}

	/**
	 * RegionIDのデータを格納するテーブルを作成する。
	 * @param region 作成対象のRegion
	 * @throws SQLException SQLエラー
	 */
	private void createRegionIDTable(final IRegion region)
			throws SQLException {
		// Creates the entry table inside the database named by the region ID, e.g. R5.R5 for ID
		// R5. The columns have no declared types, and ID is the primary key, so entry IDs must be
		// unique within a region.
		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE ");
		sb.append(region.getID());
		sb.append(".");
		sb.append(region.getID());
		sb.append("(");
		sb.append("ID");
		sb.append(",");
		sb.append("CHROM");
		sb.append(",");
		sb.append("CHROM_START");
		sb.append(",");
		sb.append("CHROM_END");
		sb.append(",");
		sb.append("NAME");
		sb.append(",");
		sb.append("SCORE");
		sb.append(",");
		sb.append("STRAND");
		sb.append(",");
		sb.append("BLOCK_SIZES");
		sb.append(",");
		sb.append("BLOCK_STARTS");
		sb.append(",");
		sb.append("PRIMARY KEY(");
		sb.append("ID");
		sb.append(")");
		sb.append(")");

		final String sql = sb.toString();

		LOGGER.fine("requesting " + sql);

		//ステートメント作成
		Statement stmt = null;

		try {
			stmt = DBUtils.createStatement(conn);
			stmt.executeUpdate(sql);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "create error..." + sql, e);

			//解放の必要あり。
			throw e;
		} finally {
			close(stmt);
		}
	}

	/**
	 * RegionIDテーブルにデータを格納する。
	 * @param region 格納データ
	 * @throws SQLException SQLエラー
	 */
	private void insertRegionIDTable(final IRegion region) throws SQLException {
		// Writes every entry under a fresh ID, then replaces the region's entries with these
		// renumbered copies, so after saveRegion the object in memory matches the table; the cast
		// means region must be a RegionImpl.
		StringBuilder sb = new StringBuilder();

		//INSERTクエリ作成
		sb.append("INSERT INTO ");
		sb.append(region.getID());
		sb.append("(");
		sb.append("ID");
		sb.append(",");
		sb.append("CHROM");
		sb.append(",");
		sb.append("CHROM_START");
		sb.append(",");
		sb.append("CHROM_END");
		sb.append(",");
		sb.append("NAME");
		sb.append(",");
		sb.append("SCORE");
		sb.append(",");
		sb.append("STRAND");
		sb.append(",");
		sb.append("BLOCK_SIZES");
		sb.append(",");
		sb.append("BLOCK_STARTS");
		sb.append(") VALUES (");
		sb.append("?,");
		sb.append("?,");
		sb.append("?,");
		sb.append("?,");
		sb.append("?,");
		sb.append("?,");
		sb.append("?,");
		sb.append("?,");
		sb.append("?)");

		final String sql = sb.toString();

		LOGGER.fine("requesting " + sql);

		//ステートメント作成
		PreparedStatement pstmt = null;

		//挿入数
		int idCount = 0;

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);

			List<IBiologicalEntry> entryList = new ArrayList<>();

			for (IBiologicalEntry original : region.getEntries()) {
				int index = 0;

				//Region自動ID生成
				idCount++;
				// IDs are the region ID plus a 1-based counter: region R5 with three entries gives
				// R5_1, R5_2 and R5_3. Any IDs the entries had before are discarded, and
				// importRegionDataFromFile later swaps only the prefix.
				String newID = String.format("%1$s_%2$d", region.getID(), idCount);

				//新しいIDのBiologicalEntryを用意する。
				BiologicalEntry entry = new BiologicalEntry(
						newID, original.getChrom(), original.getStart(), original.getEnd(),
						original.getName(), original.getScore(), original.getStrand(), original.getBlocks());

				entryList.add(entry);

				entry.setID(newID);

				index++;
				pstmt.setString(index, newID);

				index++;
				pstmt.setString(index, entry.getChrom());

				// A -1 coordinate and a NaN score are stored as NULL, and numbers as their string
				// form; getRegion turns the resulting empty value back into -1 or NaN, so missing
				// values survive a save and load.
				int start = entry.getStart();

				if (start != -1) {
					index++;
					pstmt.setString(index, String.valueOf(start));
				} else {
					index++;
					pstmt.setObject(index, null);
				}

				int end = entry.getEnd();

				if (end != -1) {
					index++;
					pstmt.setString(index, String.valueOf(end));
				} else {
					index++;
					pstmt.setObject(index, null);
				}

				index++;
				pstmt.setString(index, entry.getName());

				float score = entry.getScore();

				if (!Float.isNaN(score)) {
					index++;
					pstmt.setString(index, String.valueOf(score));
				} else {
					index++;
					pstmt.setObject(index, null);
				}

				index++;
				// The strand is stored as its String.valueOf text and parsed back in getRegion
				// through IChrom.Strand.forName.
				pstmt.setString(index, String.valueOf(entry.getStrand()));

				IBiologicalEntry.IBlock[] blocks = entry.getBlocks();

				StringBuilder sizeSb = new StringBuilder();
				StringBuilder startSb = new StringBuilder();

				if (blocks != null) {
					// Blocks are stored as two comma lists, starts and sizes, with size equal to
					// end minus start; blocks (0,10) and (50,70) give starts 0,50 and sizes 10,20.
					for (IBiologicalEntry.IBlock block : blocks) {
						final int blockStart = block.getStart();
						final int blockEnd = block.getEnd();

						startSb.append(blockStart);
						startSb.append(",");

						sizeSb.append(blockEnd - blockStart);
						sizeSb.append(",");
					}

					// The trailing comma is cut only when the text is longer than two characters,
					// so a single one-digit value such as 5, keeps it; the split in getRegion
					// drops that trailing empty field, so the block reads back the same.
					if (startSb.length() > 2) {
						startSb.deleteCharAt(startSb.lastIndexOf(","));
					}

					if (sizeSb.length() > 2) {
						sizeSb.deleteCharAt(sizeSb.lastIndexOf(","));
					}
				}

				index++;
				pstmt.setString(index, sizeSb.toString());

				index++;
				pstmt.setString(index, startSb.toString());

				//実行
				pstmt.executeUpdate();
			}

			((RegionImpl) region).setEntries(entryList.toArray(new IBiologicalEntry[0]));
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql, e);

			//解放の必要あり。
			throw e;
		} finally {
			close(pstmt);
		}
	}

	/**
	 * Inserts a new active RegionTree row with the given XML without changing auto-commit;
	 * changing a stored tree goes through updateTreeXML.
	 */
	public void insertTreeXML(final String organismID, final String treeXML) {
		Validate.notEmpty(organismID, "organismID is null or empty");
		Validate.notEmpty(treeXML, "treeXML is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sb = new StringBuilder();

		sb.append("INSERT INTO ");
		sb.append(" RegionTree ");
		sb.append(" ( OrganismID, ");
		sb.append("TreeXML, ");
		sb.append("ActiveFlag, ");
		sb.append("DateModified ");
		sb.append(" ) VALUES (?, ?, ");
		sb.append(" 1, ");
		sb.append("datetime('now', 'localtime')");
		sb.append(")");

		final String sql = sb.toString();

		PreparedStatement pstmt = null;

		LOGGER.fine("requesting " + sql);

		try {
			//ステートメント作成
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, organismID);
			pstmt.setString(2, treeXML);

			//実行
			pstmt.executeUpdate();

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sb.toString(), e);

			//ロールバック
			rollback(conn);

			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	/**
	 * Replaces the tree XML of every RegionTree row of the organism, active or not, in its own
	 * transaction; it returns true whenever it returns normally, because every failure throws
	 * after the rollback.
	 */
	public boolean updateTreeXML(final String organismID, final String treeXML) {
		Validate.notEmpty(organismID, "organismID is null or empty");
		Validate.notEmpty(treeXML, "treeXML is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//SQL作成
		StringBuilder sb = new StringBuilder();

		sb.append("UPDATE ");
		sb.append("RegionTree ");
		sb.append("SET ");
		sb.append("TreeXML = ?, ");
		sb.append("DateModified = datetime('now', 'localtime') ");
		sb.append("WHERE ");
		sb.append("OrganismID = ? ");

		boolean result = false;

		PreparedStatement pstmt = null;

		try {
			//トランザクション開始。
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sb.toString());

			//ステートメント作成
			pstmt = DBUtils.createPreparedStatement(conn, sb.toString());
			pstmt.setString(1, treeXML);
			pstmt.setString(2, organismID);

			//実行
			pstmt.executeUpdate();

			//コミット
			commit(conn);

			result = true;
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sb.toString(), e);

			//ロールバック
			rollback(conn);

			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public void remove(final String regionID) {
		// Removal only clears ActiveFlag: the Region row, its RegionColumn rows and its entry
		// table remain, findAll still lists the region, and findActive and
		// getRegionFromRegionTable skip it.
		updateActiveFlag(regionID, 0);
	}

	/**
	 * レコードのActiveFlag列を設定する。
	 * @param regionID RegionID
	 * @param flag 変更するフラグ、0:無効、1:有効
	 */
	private void updateActiveFlag(final String regionID, final int flag) {
		// Only 0 and 1 pass this check; the flag is then appended into the SQL text, while the
		// region ID is bound as a parameter.
		Validate.notEmpty(regionID);

		if (flag != 0 && flag != 1) {
			throw new IllegalArgumentException();
		}

		if (conn == null) {
			throw new IllegalStateException();
		}

		//トランザクション開始。
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);
		}

		//SQL作成
		StringBuilder sb = new StringBuilder();

		sb.append("UPDATE ").append(TABLE_NAME).append(" SET ActiveFlag = ").append(flag);
		sb.append(" WHERE ").append("RegionID").append(" = ? ");

		final String updateSql = sb.toString();

		PreparedStatement pstmt = null;

		try {
			LOGGER.fine("requesting " + updateSql);

			//ステートメント作成
			pstmt = DBUtils.createPreparedStatement(conn, updateSql);
			pstmt.setString(1, regionID);

			//実行
			pstmt.executeUpdate();

			//コミット
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "update error." + updateSql, e);

			//ロールバック
			rollback(conn);

			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean sameRegionNameExists(final String regionID) {
		// Counts active Region rows of the same organism and name as the given region, found
		// through a subquery on that region's own row. That row counts too when it is active: an
		// active R5 named genes, with no other genes region, gives 1 and thus true. An unknown ID
		// gives 0 and false.
		Validate.notEmpty(regionID, "regionID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ");
		sql.append("Count(A.RegionName) ");
		sql.append("FROM Region A, ");
		sql.append("(SELECT OrganismID , RegionName FROM Region ");
		sql.append("WHERE RegionID = ? ");
		sql.append(") B  ");
		sql.append(" WHERE ");
		sql.append("A.OrganismID = B.OrganismID ");
		sql.append("AND ");
		sql.append("A.RegionName = B.RegionName ");
		sql.append("AND ");
		sql.append("A.ActiveFlag = 1");

		boolean result = false;

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			LOGGER.fine("requesting " + sql.toString());

			//ステートメント作成
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, regionID);

			//実行
			rs = pstmt.executeQuery();

			//取得
			int recordCount = 0;

			// A COUNT query returns exactly one row, so this loop reads the count once.
			while (rs.next()) {
				recordCount = rs.getInt(1);
			}

			result = 0 < recordCount;

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error.", e);

			throw new RuntimeException(e);
		} finally {
			//解放の必要あり。
			close(rs);
			close(pstmt);
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateName(final String regionID, final String newName) {
		// Renames the region and stamps DateModified in its own transaction; an unknown ID updates
		// zero rows, which is only logged, not treated as an error.
		Validate.notEmpty(regionID, "regionID is null or empty");
		Validate.notEmpty(newName, "newName is null or empty");

		if (conn == null) {
			throw new IllegalStateException("conn is null");
		}

		//トランザクション開始。
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);
		}

		StringBuilder sb = new StringBuilder();

		//UPDATEクエリ作成
		sb.append("UPDATE ");
		sb.append("Region ");
		sb.append("SET ");
		sb.append("RegionName = ?, ");
		sb.append("DateModified = datetime('now', 'localtime') ");
		sb.append("WHERE ");
		sb.append("RegionID = ?");

		final String sql = sb.toString();

		LOGGER.fine("requesting " + sql);

		//ステートメント作成
		PreparedStatement pstmt = null;

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, newName);
			pstmt.setString(2, regionID);

			//実行
			int updateCount = pstmt.executeUpdate();

			//ログ出力
			LOGGER.fine(String.format("%1$d records are updated.", updateCount));

			//コミット
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "update error..." + sql, e);

			//ロールバック
			rollback(conn);

			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateColumns(final String regionID, final SelectableColumnModel[] Columns) {
		// Array order becomes display order: element i gets DispSeq i + 1 and its selection state,
		// matched by region and column ID, so reordering the array reorders what selectColumns
		// returns. Columns missing from the array keep their old values.
		Validate.notNull(Columns, "columns is null");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//クエリ作成
		StringBuilder sql = new StringBuilder();

		sql.append("UPDATE RegionColumn ");
		sql.append("SET ");
		sql.append("Checked = ?, ");
		sql.append("DispSeq = ?, ");
		sql.append("DateModified = datetime('now', 'localtime') ");
		sql.append("WHERE ");
		sql.append("RegionID = ? ");
		sql.append("AND  ");
		sql.append("ColumnID = ?");

		PreparedStatement pstmt = null;

		try {
			LOGGER.fine("requesting " + sql.toString());

			//トランザクション開始。
			conn.setAutoCommit(false);

			//ステートメント作成
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			final int n = Columns.length;

			for (int i = 0; i < n; i++) {
				pstmt.setBoolean(1, Columns[i].isSelected());
				pstmt.setInt(2, i + 1);
				pstmt.setString(3, regionID);
				pstmt.setString(4, Columns[i].getID());

				//実行
				pstmt.executeUpdate();
			}

			//コミット
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);

			//ロールバック
			rollback(conn);

			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ColumnDataMap getData(final String regionID, final String[] columnIDs) {
		// Reads the chosen columns of every entry as strings and returns one
		// PlatformInformationData per column, keyed by column ID, each mapping entry ID to value.
		// The region ID is used as an unqualified table name, and the column IDs go into the SQL
		// as they are.
		Validate.notEmpty(regionID, "regionID is null or empty");
		Validate.notNull(columnIDs, "columnIDs is null");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//クエリ作成
		final int columnCount = columnIDs.length;

		final StringBuilder sql = new StringBuilder();

		sql.append("SELECT ");
		sql.append("ID, ");

		for (int i = 0; i < columnCount; i++) {
			sql.append(columnIDs[i]);

			if (i != columnCount - 1) {
				sql.append(",");
			}
		}

		sql.append(" FROM ");
		sql.append(regionID);

		List<ColumnData> columnData = new ArrayList<>();

		LOGGER.fine("requesting " + sql.toString());

		// One holder is created per requested column before the query, in the order of columnIDs,
		// so columnData.get(i) always belongs to columnIDs[i].
		for (int i = 0; i < columnCount; i++) {
			columnData.add(new PlatformInformationData(columnIDs[i]));
		}

		//結果取得用
		Statement stmt = null;
		ResultSet rs = null;

		try {
			//実行
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());

			//すべての行を取得。
			while (rs.next()) {
				//1番目はID、二番目以降がValue列。
				String id = rs.getString(1);

				// Result column 1 is ID, so requested column i sits at index i + 2: for columns
				// CHROM and NAME, CHROM is index 2 and NAME is index 3.
				for (int i = 0; i < columnCount; i++) {
					//Regionはすべて文字列なので、getStringで取得する。
					Object data = rs.getString(i + 2);

					columnData.get(i).put(id, data);
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(stmt);
		}

		ColumnDataMap columnDataMap = new PlatformInformationDataMap();

		final int n = columnData.size();

		for (int i = 0; i < n; i++) {
			columnDataMap.put(columnIDs[i], columnData.get(i));
		}

		return columnDataMap;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<RegionDTO> findAll(final String organismID) {
		return findByOrganismID(organismID, ActiveFlag.ALL);
	}

	/**
	 * {@inheritDoc}
	 */
	public List<RegionDTO> findActive(final String organismID) {
		return findByOrganismID(organismID, ActiveFlag.ACTIVE);
	}

	/**
	 * 生物種IDと有効フラグを指定し、Regionのデータを取得する。
	 * @param organismID 生物種ID
	 * @param activeFlag 取得するレコードの有効フラグ
	 * @return 取得したレコードのList
	 */
	private List<RegionDTO> findByOrganismID(final String organismID, final ActiveFlag activeFlag) {
		// Maps each Region row of the organism to a RegionDTO field by field; DateModified is kept
		// as the stored text.
		Validate.notEmpty(organismID, "organismID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("RegionID, ");
		sql.append("OrganismID, ");
		sql.append("RegionName, ");
		sql.append("Valued, ");
		sql.append("ActiveFlag, ");
		sql.append("DateModified ");
		sql.append(" FROM ").append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("OrganismID = ? ");

		// ALL adds no ActiveFlag condition, so removed regions are returned too; ACTIVE and
		// INACTIVE filter on 1 and 0.
		if (activeFlag == ActiveFlag.ACTIVE) {
			sql.append("AND ActiveFlag" + " = 1");
		} else if (activeFlag == ActiveFlag.INACTIVE) {
			sql.append("AND ActiveFlag" + " = 0");
		}

		List<RegionDTO> list = new ArrayList<RegionDTO>();

		LOGGER.fine("requesting " + sql.toString());

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, organismID);

			rs = pstmt.executeQuery();

			while (rs.next()) {
				RegionDTO regionDto = new RegionDTO();

				regionDto.setRegionID(rs.getString(1));
				regionDto.setOrganismID(rs.getString(2));
				regionDto.setRegionName(rs.getString(3));
				regionDto.setValued(rs.getBoolean(4));
				regionDto.setActiveFlag(rs.getBoolean(5));
				regionDto.setDateModified(rs.getString(6));

				list.add(regionDto);
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);

			throw new RuntimeException(e);
		} finally {
			//解放の必要あり。
			close(rs);
			close(pstmt);
		}

		return list;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public void exportDataToFile(final String organismID, final String... regionIDs) {
		//テーブルデータのエクスポート
		ExportDataToFile exporter = new ExportDataToFile(conn);
		// Region and RegionColumn rows are written only for the given region IDs, filtered on the
		// RegionID column, while the tree rows cover the whole organism; importDataFromFile reads
		// the same three files in this order.
		exporter.exportDataToFile(TABLE_NAME, EXPORT_REGION_FILE_PATH,
			buildWhere(TABLE_NAME + "ID", regionIDs));
		exporter.exportDataToFile("RegionColumn", EXPORT_REGIONCOLUMN_FILE_PATH,
			buildWhere(TABLE_NAME + "ID", regionIDs), false);

		//RegionTreeテーブルデータのエクスポート
		exportRegionDataToFile(organismID);
	}

	/**
	 * RegionTree情報をファイルにエクスポートする。
	 * @param organismID 生物種情報
	 */
	private void exportRegionDataToFile(final String organismID) {
		// Writes every RegionTree row of the organism, active or not, one line per row with
		// tab-separated fields; a NULL field is written as an empty string.
		Validate.notEmpty(organismID, "organismID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//クエリ構築
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("OrganismID, ");
		sql.append("TreeXML, ");
		sql.append("ActiveFlag , ");
		sql.append("DateModified ");
		sql.append("FROM ");
		sql.append("RegionTree ");
		sql.append("WHERE OrganismID = ?");

		BufferedWriter writer = null;

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			LOGGER.fine("requesting " + sql.toString());

			// FileWriter replaces any earlier file at this path, so only the latest export is
			// kept.
			writer = new BufferedWriter(new FileWriter(EXPORT_REGIONTREE_FILE_PATH));

			//実行
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, organismID);

			rs = pstmt.executeQuery();

			ResultSetMetaData metaData = rs.getMetaData();

			final int columnCount = metaData.getColumnCount();

			while (rs.next()) {
				for (int j = 0; j < columnCount; j++) {
					// escapeJava turns newlines and tabs inside the XML into backslash sequences,
					// so each row stays on one line and tabs appear only as field separators;
					// importRegionTreeDataFromFile undoes the two escapes in reverse order.
					String str = rs.getString(j + 1);

					if (str == null) {
						str = "";
					}

					//CSVとJava形式にエスケープする。
					writer.write(StringEscapeUtils.escapeCsv(StringEscapeUtils.escapeJava(str)));

					if (j != columnCount - 1) {
						writer.write("\t");
					}
				}

				writer.newLine();
			}
			writer.close();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException("select error");
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException("select error");
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					//何もしない;
				} finally {
					writer = null;
				}
			}
			// 開放の必要あり。
			close(rs);
			close(pstmt);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public void importDataFromFile(final String organismID, final Map<String, String> regionIDMap) {
		// Each step commits its own transaction, so a failure in a later step leaves the earlier
		// tables already imported. Keys of regionIDMap are region IDs as exported and values are
		// the IDs to store.
		importRegionTableDataFromFile(organismID, regionIDMap);
		importRegionColumnDataFromFile(regionIDMap);

		importRegionTreeDataFromFile(organismID, regionIDMap);

	}

	/**
	 * Regionテーブルデータをファイルから取り込む。
	 * @param organismID Organism ID
	 * @param regionIDMap 旧RegionIDをKeyに、それに対応するRegionIDをValueとしたMap
	 */
	private void importRegionTableDataFromFile(final String organismID, final Map<String, String> regionIDMap) {
		// Each line is split on tabs and read by position: field 0 is the exported region ID,
		// mapped to its new ID, field 2 the name and field 3 the Valued value. Field 1, the
		// exported organism, is replaced by organismID, and every imported row is active with a
		// new DateModified.
		Validate.notEmpty(organismID, "organismID is null or empty");
		Validate.notEmpty(regionIDMap, "regionIDMap is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//クエリ構築
		StringBuilder sql = new StringBuilder();

		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME + "  ");
		sql.append("(RegionID, ");
		sql.append("OrganismID, ");
		sql.append("RegionName, ");
		sql.append("Valued, ");
		sql.append("ActiveFlag, ");
		sql.append("DateModified)");
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1, ");
		sql.append("datetime('now', 'localtime') ");
		sql.append(")");

		BufferedReader br = null;
		PreparedStatement pstmt = null;

		try {
			//トランザクション開始。
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());

			//実行
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			br = new BufferedReader(new FileReader(EXPORT_REGION_FILE_PATH));

			String line;

			while ((line = br.readLine()) != null) {
				String[] data = line.split("\t");

				// An exported ID that is not a key in the map makes get return null, which is then
				// bound as the RegionID.
				pstmt.setString(1, regionIDMap.get(data[0]));
				pstmt.setString(2, organismID);
				pstmt.setString(3, data[2]);
				pstmt.setObject(4, data[3]);

				pstmt.executeUpdate();
			}

			commit(conn);
		} catch (Exception e) { // NOPMD
			LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
			//ロールバック
			rollback(conn);

			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			// 開放の必要あり。
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					//何もしない;
				} finally {
					br = null;
				}
			}
			close(pstmt);
		}
	}

	/**
	 * RegionColumnテーブルデータをファイルから取り込む。
	 * @param regionIDMap 旧RegionIDをKeyに、それに対応するRegionIDをValueとしたMap
	 */
	private void importRegionColumnDataFromFile(final Map<String, String> regionIDMap) {
		// Reads fields 0 to 4 as region ID, column ID, column name, DispSeq and Checked, remapping
		// only the region ID; every line of the file is inserted in one transaction.
		Validate.notEmpty(regionIDMap, "regionIDMap is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//クエリ構築
		StringBuilder sql = new StringBuilder();

		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append("RegionColumn ");
		sql.append("(RegionID, ");
		sql.append("ColumnID, ");
		sql.append("ColumnName, ");
		sql.append("DispSeq , ");
		sql.append("Checked , ");
		sql.append("ActiveFlag, ");
		sql.append("DateModified)");
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1, ");
		sql.append("datetime('now', 'localtime') ");
		sql.append(")");

		BufferedReader br = null;
		PreparedStatement pstmt = null;

		try {
			//トランザクション開始。
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());

			//実行
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			br = new BufferedReader(new FileReader(EXPORT_REGIONCOLUMN_FILE_PATH));

			String line;

			while ((line = br.readLine()) != null) {
				String[] data = line.split("\t");

				pstmt.setString(1, regionIDMap.get(data[0]));
				pstmt.setString(2, data[1]);
				pstmt.setString(3, data[2]);
				pstmt.setObject(4, data[3]);
				pstmt.setObject(5, data[4]);

				pstmt.executeUpdate();
			}

			commit(conn);
		} catch (Exception e) { // NOPMD
			LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
			//ロールバック
			rollback(conn);

			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			// 開放の必要あり。
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					//何もしない;
				} finally {
					br = null;
				}
			}
			close(pstmt);
		}
	}


	/**
	 * Regionツリーデータをファイルから取り込み、ユニークIDをDB内のIDに変更する。
	 * @param organismID Organism ID
	 * @param regionIDMap 旧RegionIDをKeyに、それに対応するRegionIDをValueとしたMap
	 */
	private void importRegionTreeDataFromFile(final String organismID, final Map<String, String> regionIDMap) {
		// Only field 1, the escaped TreeXML, is used. It is unescaped in reverse order of the
		// export, CSV first and then Java, and its region IDs are remapped before it is inserted
		// as a new active row for organismID.
		Validate.notEmpty(organismID, "organismID is null or empty");
		Validate.notEmpty(regionIDMap, "regionIDMap is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//クエリ構築
		StringBuilder sql = new StringBuilder();

		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append("RegionTree  ");
		sql.append("(OrganismID, ");
		sql.append("TreeXML, ");
		sql.append("ActiveFlag, ");
		sql.append("DateModified)");
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1, ");
		sql.append("datetime('now', 'localtime') ");
		sql.append(")");

		BufferedReader br = null;
		PreparedStatement pstmt = null;

		try {
			//トランザクション開始。
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());

			//実行
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			br = new BufferedReader(new FileReader(EXPORT_REGIONTREE_FILE_PATH));

			String line;

			while ((line = br.readLine()) != null) {
				String[] data = line.split("\t");

				pstmt.setString(1, organismID);
				pstmt.setString(2,
					changeXMLIDs(StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeCsv(data[1])), regionIDMap));

				pstmt.executeUpdate();
			}

			commit(conn);
		} catch (Exception e) { // NOPMD
			LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
			//ロールバック
			rollback(conn);

			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			// 開放の必要あり。
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					//何もしない;
				} finally {
					br = null;
				}
			}
			close(pstmt);
		}
	}

	/**
	 * XML文字列内のRegionIDを変更する。
	 * @param xml xml文字列
	 * @param regionIDMap 旧RegionIDをKeyに、それに対応するRegionIDをValueとしたMap
	 * @return 変更後のXML文字列
	 */
	private String changeXMLIDs(final String xml, final Map<String, String> regionIDMap) {
		// Parses the XML as UTF-8 and rewrites the id attribute of every region-item and
		// valued-region-item element at any depth, then serializes the document back to a string;
		// with map R5 to R9, id R5 becomes id R9.
		Document doc = RegionItemTreeSerializer.stringToDocument(xml, "UTF-8");

		Element element = doc.getDocumentElement();
		element.getChildNodes();

		NodeList list = element.getElementsByTagName("region-item");

		final int m = list.getLength();

		for (int j = 0; j < m; j++) {
			Element region = (Element) list.item(j);

			String id = region.getAttribute("id");
			region.setAttribute("id", regionIDMap.get(id));
		}

		list = element.getElementsByTagName("valued-region-item");

		final int m1 = list.getLength();

		for (int j = 0; j < m1; j++) {
			Element region = (Element) list.item(j);

			String id = region.getAttribute("id");
			region.setAttribute("id", regionIDMap.get(id));
		}

		return RegionItemTreeSerializer.documentToString(doc);

	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public void importRegionDataFromFile(final Map<String, String> regionIDMap) {
		// For each pair of old and new IDs, attaches the new region's database, creates its entry
		// table and fills it from FOLDER_TEMPORARY plus the old ID plus .txt. Each region commits
		// on its own, so regions already done stay imported if a later one fails.
		Validate.notEmpty(regionIDMap, "regionIDMap is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//テーブルデータのインポート
		for (Map.Entry<String, String> entry : regionIDMap.entrySet()) {
			final String oldRegionID = entry.getKey();
			final String newRegionID = entry.getValue();

			try {
				// Auto-commit is on while attaching and off again before the table is created, so
				// the CREATE and the row inserts share the commit at the end of the file loop.
				conn.setAutoCommit(true);

				//参照可能にする
				DBUtils.attachRegionDB(conn, newRegionID);

				conn.setAutoCommit(false);

				//RegionIDテーブル作成
				createRegionIDTable(new RegionImpl(newRegionID, "dummy"));
			} catch (SQLException e) {
				LOGGER.log(Level.SEVERE, "select error...", e);

				try {
					conn.setAutoCommit(true);

					//参照不可にする
					DBUtils.detachRegionDB(conn, newRegionID);
				} catch (SQLException e1) {
					//そのまま新しいExceptionをスローする。
				}
				//解放の必要あり。
				throw new RuntimeException(e);
			}

			//INSERTクエリ作成
			StringBuilder sql = new StringBuilder();

			sql.append("INSERT ");
			sql.append("INTO ");
			sql.append(newRegionID);
			sql.append(".");
			sql.append(newRegionID);
			sql.append("(");
			sql.append("ID");
			sql.append(",");
			sql.append("CHROM");
			sql.append(",");
			sql.append("CHROM_START");
			sql.append(",");
			sql.append("CHROM_END");
			sql.append(",");
			sql.append("NAME");
			sql.append(",");
			sql.append("SCORE");
			sql.append(",");
			sql.append("STRAND");
			sql.append(",");
			sql.append("BLOCK_SIZES");
			sql.append(",");
			sql.append("BLOCK_STARTS");
			sql.append(") VALUES (");

			// Nine placeholders, one per entry column, separated by commas.
			for (int i = 0; i < REGION_COLUMN_COUNT; i++) {
				sql.append("? ");

				if (i != REGION_COLUMN_COUNT - 1) {
					sql.append(", ");
				}
			}

			sql.append(")      ");

			BufferedReader br = null;
			PreparedStatement pstmt = null;

			try {
				LOGGER.fine("requesting " + sql.toString());

				pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
				br = new BufferedReader(
						new FileReader(IOUtils.FOLDER_TEMPORARY + oldRegionID + ".txt"));

				String line;

				while ((line = br.readLine()) != null) {
					// String.split drops trailing empty fields, so a line whose last columns are
					// empty yields fewer than nine items; the missing ones are bound as empty
					// strings, which getRegion reads as missing values.
					String[] data = line.split("\t");

					// Only the old ID text inside the entry ID is replaced, so R5_3 becomes R9_3
					// for map R5 to R9 and the counters from insertRegionIDTable are kept.
					for (int i = 0; i < REGION_COLUMN_COUNT; i++) {
						if (i == 0) {
							//最初の列は「文字列形式でのID」なので、IDに合わせて変換する。
							pstmt.setString(i + 1,
									StringUtils.replace(data[i], oldRegionID, newRegionID));
						} else  if (i < data.length) {
							pstmt.setString(i + 1, data[i]);
						} else {
							//空文字で埋める。
							pstmt.setString(i + 1, "");
						}
					}

					pstmt.executeUpdate();
				}

				commit(conn);
			} catch (SQLException e) {
				LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
				//ロールバック
				rollback(conn);

				//解放の必要あり。
				throw new RuntimeException(e);
			} catch (FileNotFoundException e) {
				LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
				//ロールバック
				rollback(conn);

				//解放の必要あり。
				throw new RuntimeException(e);
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
				//ロールバック
				rollback(conn);

				//解放の必要あり。
				throw new RuntimeException(e);
			} finally {
				// 開放の必要あり。
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						//何もしない;
					} finally {
						br = null;
					}
				}

				// Auto-commit is restored and the region database detached after each region,
				// whether or not its import succeeded.
				try {
					conn.setAutoCommit(true);

					//参照不可にする
					DBUtils.detachRegionDB(conn, newRegionID);
				} catch (SQLException e) {
					//何もしない。
				}
				close(pstmt);
			}
		}
	}

	/**
	 * 生物種に属すRegionのColumnIDを取得する。
	 *
	 * @param organismID organism ID
	 * @return ColumnIDの配列
	 */
	public String[] selectColumnIDsByOR(final String organismID) {
		// Returns the ColumnID values of RegionColumn rows whose RegionID equals the subquery over
		// the organism's Region rows, inactive regions included.
		Validate.notEmpty(organismID, "organismID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//クエリ作成
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ColumnID ");
		sql.append("FROM RegionColumn ");
		sql.append("WHERE ");
		sql.append("RegionID = ");
		sql.append("(SELECT RegionID FROM Region ");
		sql.append("WHERE ");
		sql.append("OrganismID = ?)");

		List<String> columnIDList = new ArrayList<String>();

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			LOGGER.fine("requesting " + sql.toString());
			//ステートメント作成
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, organismID);

			//実行
			rs = pstmt.executeQuery();

			while (rs.next()) {
				columnIDList.add(rs.getString(1));
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			//解放の必要あり。
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		return columnIDList.toArray(new String[0]);
	}

	/**
	 * {@inheritDoc}
	 */
	public void renamaTable(final String oldTableName, final String newTableName) {
		Validate.notEmpty(oldTableName, "oldTableName is null or empty");
		Validate.notEmpty(newTableName, "newTableName is null or empty");

		// The connection check goes through the inherited checkConnection, and any SQLException
		// from renameTable is logged and rethrown as a RuntimeException.
		checkConnection();

		try {
			renameTable(oldTableName, newTableName);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "renameTable falied.", e);
			//解放の必要あり。
			throw new RuntimeException(e);
		}
	}

	/**
	 * 個別DBを開く。
	 *
	 * @param regionID Region ID
	 */
	public final void open(final String regionID) {
		// Passes IOUtils.FOLDER_REGION and regionID to the inherited openIndividualDB.
		openIndividualDB(IOUtils.FOLDER_REGION, regionID);
	}
}
