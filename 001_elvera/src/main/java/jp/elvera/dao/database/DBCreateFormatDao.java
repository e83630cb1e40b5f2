/*
 * Stores, reads and copies rows of the CreateNewFormat table, where each row holds a platform's
 * format settings: header and data row numbers, plus column names for measurement ID, two
 * channels, chromosome, start, end and strand. Every public method except exportDataToFile first
 * checks that the inherited connection is set. Each method builds its SQL as text, binds
 * FormatModel fields by position, and wraps any SQLException in a RuntimeException. Multi-row
 * writes turn off auto-commit and commit once at the end, so a failure can be rolled back as a
 * whole. Export writes matching rows to a fixed temporary file, and import reads that file back,
 * giving each row mapped IDs and a non-clashing name.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.CreateFormatDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SequenceDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.FormatModel;

import org.apache.commons.lang.Validate;

public class DBCreateFormatDao extends DBCoreDao implements CreateFormatDao {

	private static final Logger LOGGER = Logger.getLogger(DBCreateFormatDao.class.getName());

	private final static String TABLE_NAME = "CreateNewFormat";
	
	/**
	 * Fixed path shared by exportDataToFile, which writes it, and importDataFromFile, which reads
	 * it; an import reads whatever the last export left here, so an export must come first.
	 */
	private final static String EXPORT_FILE_PATH =IOUtils.FOLDER_TEMPORARY + TABLE_NAME + ".txt";

	@Override
	public void insertData(FormatModel formatModel) {
		Validate.notNull(formatModel, "formatModel is null");

		if (conn == null) {
			throw new IllegalStateException();
		}

		// IDのシーケンスからIDを取得
		SequenceDao seq = DaoFactory.createSequenceDao();
		// The new ID is drawn from a separately opened sequence DAO, which is closed even if
		// getNextID throws. The ID is set on the model before the insert runs, so the model keeps
		// it even when the insert later fails.
		try {
			seq.open();
			String formatID = seq.getNextID(SequenceDao.Sequence.FORMAT);
			formatModel.setFormatID(formatID);
		} finally {
			seq.close();
		}

		// The fifteen placeholders are bound below in column order. ActiveFlag is fixed at 1 and
		// DateModified comes from the database's datetime function in local time, so neither is
		// taken from the model.
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		sql.append(" ( ");
		sql.append("PlatformID, ");
		sql.append("FormatID, ");
		sql.append("FormatName, ");
		sql.append("HeaderRow, ");
		sql.append("DataRow, ");
		sql.append("MeasurementIDColumn, ");
		sql.append("Ch1RawColumn, ");
		sql.append("Ch1ReservedColumn, ");
		sql.append("Ch2RawColumn, ");
		sql.append("Ch2ReservedColumn, ");
		sql.append("ChromColumn, ");
		sql.append("ChromStartColumn, ");
		sql.append("ChromEndColumn, ");
		sql.append("StrandColumn, ");
		sql.append("ZeroBase, ");
		sql.append("ActiveFlag,");
		sql.append("DateModified)");
		sql.append("VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1,");
		sql.append("datetime('now', 'localtime')  ");
		sql.append(")");

		PreparedStatement pstmt = null;
		// Auto-commit is turned off, so the insert only becomes permanent through the commit after
		// executeUpdate; the catch calls rollback instead.
		try {
			
			// コネクションからトランザクションを生成
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			// PlatformID
			pstmt.setString(1, formatModel.getPlatformID());

			// FormatID
			pstmt.setString(2, formatModel.getFormatID());

			// FormatName
			pstmt.setString(3, formatModel.getFormatName());

			// HeaderRow
			pstmt.setInt(4, formatModel.getHeaderRow());

			// DataRow
			pstmt.setInt(5, formatModel.getDataRow());

			// MeasurementIDColumn
			pstmt.setString(6, formatModel.getMeasurementID());

			// Ch1RawColumn
			pstmt.setString(7, formatModel.getCh1RawSignal());

			// Ch1ReservedColumn
			pstmt.setString(8, formatModel.getCh1Reserved());

			// Ch2RawColumn
			pstmt.setString(9, formatModel.getCh2RawSignal());

			// Ch2ReservedColumn
			pstmt.setString(10, formatModel.getCh2Reserved());

			// ChromColumn
			pstmt.setString(11, formatModel.getChrom());

			// ChromStartColumn
			pstmt.setString(12, formatModel.getChromStart());

			// ChromEndColumn
			pstmt.setString(13, formatModel.getChromEnd());

			// StrandColumn
			pstmt.setString(14, formatModel.getStrand());

			// ZeroBase
			pstmt.setBoolean(15, formatModel.isZeroBase());

			pstmt.executeUpdate();
			commit(conn);

		} catch (SQLException e) {
			// Failures are logged, rolled back and rethrown unchecked, so callers never see a
			// SQLException.
			LOGGER.log(Level.SEVERE, "insert error...", e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	@Override
	public void updateData(FormatModel formatModel) {
		Validate.notNull(formatModel, "updateData is null");

		if (conn == null) {
			throw new IllegalStateException();
		}

		// Rewrites the column settings of the row whose FormatID matches. PlatformID, FormatName,
		// ActiveFlag and DateModified are left unchanged, and a FormatID with no match updates
		// zero rows without error.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(TABLE_NAME);
		sql.append(" SET ");
		sql.append("HeaderRow = ?, ");
		sql.append("DataRow = ?, ");
		sql.append("MeasurementIDColumn = ?, ");
		sql.append("Ch1RawColumn = ?,");
		sql.append("Ch1ReservedColumn = ?, ");
		sql.append("Ch2RawColumn = ?,");
		sql.append("Ch2ReservedColumn = ?, ");
		sql.append("ChromColumn = ?, ");
		sql.append("ChromStartColumn = ?, ");
		sql.append("ChromEndColumn = ?, ");
		sql.append("StrandColumn = ?, ");
		sql.append("ZeroBase = ? ");
		sql.append("WHERE FormatID = ?");

		PreparedStatement pstmt = null;
		// Unlike insertData, this neither changes auto-commit nor calls commit, so whether the
		// change persists depends on the connection's current auto-commit state.
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			// HeaderRow
			pstmt.setInt(1, formatModel.getHeaderRow());

			// DataRow
			pstmt.setInt(2, formatModel.getDataRow());

			// MeasurementIDColumn
			pstmt.setString(3, formatModel.getMeasurementID());

			// Ch1RawColumn
			pstmt.setString(4, formatModel.getCh1RawSignal());

			// Ch1ReservedColumn
			pstmt.setString(5, formatModel.getCh1Reserved());

			// Ch2RawColumn
			pstmt.setString(6, formatModel.getCh2RawSignal());

			// Ch2ReservedColumn
			pstmt.setString(7, formatModel.getCh2Reserved());

			// ChromColumn
			pstmt.setString(8, formatModel.getChrom());

			// ChromStartColumn
			pstmt.setString(9, formatModel.getChromStart());

			// ChromEndColumn
			pstmt.setString(10, formatModel.getChromEnd());

			// StrandColumn
			pstmt.setString(11, formatModel.getStrand());

			// ZeroBase
			pstmt.setBoolean(12, formatModel.isZeroBase());

			// FormatID
			pstmt.setString(13, formatModel.getFormatID());

			pstmt.executeUpdate();

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "update error...", e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	@Override
	public String[] selectFormatIDsByPL(String... platformIDs) {
		// Validate.notEmpty rejects a null or zero-length array, so at least one platform is
		// always queried.
		Validate.notEmpty(platformIDs, "platformIDs is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("FormatID ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("PlatformID = ? ");
		sql.append("AND ");
		sql.append("ActiveFlag = 1");

		List<String> formatList = new ArrayList<String>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			// One prepared statement is rebound and rerun for each platform, and IDs are appended
			// in argument order. For example, ("P1", "P2") yields P1's active format IDs followed
			// by P2's, and a platform passed twice contributes its IDs twice.
			for (String platformID : platformIDs) {
				pstmt.setString(1, platformID);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					LOGGER.fine((String) rs.getObject(1));
					formatList.add((String) rs.getObject(1));
				}
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error...", e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		String[] formats = null;
		// No matches give a zero-length array, never null.
		formats = formatList.toArray(new String[0]);
		return formats;
	}

	@Override
	public void deleteInsert(List<FormatModel> formatList) {
		Validate.notNull(formatList, "formatList is null");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		// FormatIDがない場合に、シーケンスから、IDを取得
		for (FormatModel formatModel : formatList) {
			if (formatModel.getFormatID() == null) {
				SequenceDao seq = DaoFactory.createSequenceDao();
				try {
					seq.open();
					formatModel.setFormatID(seq.getNextID(SequenceDao.Sequence.FORMAT));
				} finally {
					seq.close();
				}
			}
		}
		
		StringBuilder sql = new StringBuilder();
		// The DELETE has no WHERE clause, so every row in the table is removed, not only rows for
		// platforms in the list.
		sql.append("DELETE ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);

		Statement stmt = null;
		// Auto-commit is off from here on, so the delete and all the following inserts form one
		// transaction that is committed only after the last insert; if an insert fails, the
		// rollback undoes the delete too.
		try {

			// コネクションからトランザクションを生成
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			stmt.executeUpdate(sql.toString());
		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE, "delete error...", ex);
			rollback(conn);
			// When the delete fails, this throws and inserts nothing.
			throw new RuntimeException(ex);
		} finally {
			close(stmt);
		}

		sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		sql.append(" ( ");
		sql.append("PlatformID, ");
		sql.append("FormatID, ");
		sql.append("FormatName, ");
		sql.append("HeaderRow, ");
		sql.append("DataRow, ");
		sql.append("MeasurementIDColumn, ");
		sql.append("Ch1RawColumn, ");
		sql.append("Ch1ReservedColumn, ");
		sql.append("Ch2RawColumn, ");
		sql.append("Ch2ReservedColumn, ");
		sql.append("ChromColumn, ");
		sql.append("ChromStartColumn, ");
		sql.append("ChromEndColumn, ");
		sql.append("StrandColumn, ");
		sql.append("ZeroBase , ");
		sql.append("ActiveFlag, ");
		sql.append("DateModified)");
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1,");
		sql.append("datetime('now', 'localtime')  ");
		sql.append(")");

		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			// All models reuse one statement. With an empty list, the commit leaves the table
			// empty.
			for (FormatModel formatModel : formatList) {

				// PlatformID
				pstmt.setString(1, formatModel.getPlatformID());

				// FormatID
				pstmt.setString(2, formatModel.getFormatID());

				// FormatName
				pstmt.setString(3, formatModel.getFormatName());

				// HeaderRow
				pstmt.setInt(4, formatModel.getHeaderRow());

				// DataRow
				pstmt.setInt(5, formatModel.getDataRow());

				// MeasurementIDColumn
				pstmt.setString(6, formatModel.getMeasurementID());

				// Ch1RawColumn
				pstmt.setString(7, formatModel.getCh1RawSignal());

				// Ch1ReservedColumn
				pstmt.setString(8, formatModel.getCh1Reserved());

				// Ch2RawColumn
				pstmt.setString(9, formatModel.getCh2RawSignal());

				// Ch2ReservedColumn
				pstmt.setString(10, formatModel.getCh2Reserved());

				// ChromColumn
				pstmt.setString(11, formatModel.getChrom());

				// ChromStartColumn
				pstmt.setString(12, formatModel.getChromStart());

				// ChromEndColumn
				pstmt.setString(13, formatModel.getChromEnd());

				// StrandColumn
				pstmt.setString(14, formatModel.getStrand());

				// ZeroBase
				pstmt.setBoolean(15, formatModel.isZeroBase());

				pstmt.executeUpdate();
			}
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "bulkInsert error...", e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	@Override
	public void exportDataToFile(String... formatIDs) {
		// The rows written are those whose FormatID matches formatIDs, using the filter that
		// buildWhere builds; the connection is passed on without the null check the other methods
		// make.
		ExportDataToFile exporter = new ExportDataToFile(conn);
		exporter.exportDataToFile(TABLE_NAME, EXPORT_FILE_PATH, buildWhere("FormatID", formatIDs));
	}
	
	@Override
	public void importDataFromFile(Map<String, String> platformIDMap, Map<String, String> formatIDMap) {
		// platformIDMap must hold at least one entry, while formatIDMap only has to be non-null.
		// Both maps translate IDs read from the file into the IDs stored here.
		Validate.notEmpty(platformIDMap, "platformIDMap is null or empty");
		Validate.notNull(formatIDMap, "formatIDMap is null");

		if (conn == null) {
			throw new IllegalStateException();
		}

		/*インポート時は上書きせず、全て新しいIDを付与する */

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		sql.append(" ( ");
		sql.append("PlatformID, ");
		sql.append("FormatID, ");
		sql.append("FormatName, ");
		sql.append("HeaderRow, ");
		sql.append("DataRow, ");
		sql.append("MeasurementIDColumn, ");
		sql.append("Ch1RawColumn, ");
		sql.append("Ch1ReservedColumn, ");
		sql.append("Ch2RawColumn, ");
		sql.append("Ch2ReservedColumn, ");
		sql.append("ChromColumn, ");
		sql.append("ChromStartColumn, ");
		sql.append("ChromEndColumn, ");
		sql.append("StrandColumn, ");
		sql.append("ZeroBase, ");
		sql.append("ActiveFlag,");
		sql.append("DateModified)");
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1,");
		sql.append("datetime('now', 'localtime')  ");
		sql.append(")");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {

			// コネクションからトランザクションを生成
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			// Reads the file that exportDataToFile wrote, one row per line with tab-separated
			// fields.
			br = new BufferedReader(new FileReader(EXPORT_FILE_PATH));

			String line;
			while (((line = br.readLine()) != null)) {
				// Fields 0 and 1 are translated through the maps, and an ID with no entry is bound
				// as null. Field 2 may be renamed to avoid a clash, fields 3 to 9 are bound as
				// text unchanged, and fields 10 and 11 are never read.
				String[] data = line.split("\t");
				// PlatformID
				pstmt.setString(1, platformIDMap.get(data[0]));

				// FormatID
				pstmt.setString(2, formatIDMap.get(data[1]));

				// FormatName　重複チェック
				pstmt.setString(3, getNewPlatformName(data[2]));

				// HeaderRow
				pstmt.setString(4, data[3]);

				// DataRow
				pstmt.setString(5, data[4]);

				// MeasurementIDColumn
				pstmt.setString(6, data[5]);

				// Ch1RawColumn
				pstmt.setString(7, data[6]);

				// Ch1ReservedColumn
				pstmt.setString(8, data[7]);

				// Ch2RawColumn
				pstmt.setString(9, data[8]);

				// Ch2ReservedColumn
				pstmt.setString(10, data[9]);

				// A line with more than 12 fields carries the chromosome settings in fields 12 to
				// 16, with ZeroBase parsed as an int. A 12-field line (indices 0 to 11) takes the
				// else branch and gets empty strings and ZeroBase 0.
				if (data.length > 12) {
					// ChromColumn
					pstmt.setString(11, data[12]);
					// ChromStartColumn
					pstmt.setString(12, data[13]);
					// ChromEndColumn
					pstmt.setString(13, data[14]);
					// StrandColumn
					pstmt.setString(14, data[15]);
					// ZeroBase
					pstmt.setInt(15, Integer.parseInt(data[16]));
				} else {
					// ChromColumn
					pstmt.setString(11, "");
					// ChromStartColumn
					pstmt.setString(12, "");
					// ChromEndColumn
					pstmt.setString(13, "");
					// StrandColumn
					pstmt.setString(14, "");
					// ZeroBase
					pstmt.setInt(15, 0);
				}
				pstmt.executeUpdate();
			}
			// One commit covers every line, so any exception rolls back the whole import. That
			// includes an unreadable file, an index past the end of a line, or an unparsable
			// ZeroBase.
			commit(conn);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			// A failure while closing the reader is swallowed, so it cannot replace the import's
			// own result or exception.
			if (br != null) {
				try {
					br.close();
				} catch (IOException ex) {
				}
			}
			close(pstmt);
		}
	}

	/**
	 * インポート時に新しいフォーマット名を付与する（重複チェックを行う）
	 * @param formatName
	 * @return 重複しないフォーマット名
	 */
	private String getNewPlatformName(String formatName) {
		// The name set is re-read on every call. Queries on this connection see its own
		// uncommitted inserts, so names added by earlier lines of the same import count as taken.
		Set<String> nameSet = getFormatNameSet();
		if (nameSet.contains(formatName)) {
			int i = 2;
			while (true) {
				// Suffixes count up from 2: if "Fmt" and "Fmt_(2)" both exist, this returns
				// "Fmt_(3)". A name not in the set is returned unchanged.
				String newName = String.format("%1$s_(%2$s)", formatName, i);
				if (!nameSet.contains(newName)) {
					return newName;
				}
				i++;
			}
		}
		return formatName;
	}

	/**
	 * インポートデータのフォーマット名の重複チェックのために、
	 * DBにあるフォーマット名を取得
	 * @return フォーマット名のセット
	 */
	private Set<String> getFormatNameSet() {
		
		// No ActiveFlag filter is applied, so names of inactive rows also count as taken.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("FormatName ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
			
		Set<String> set = new HashSet<String>();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			rs = pstmt.executeQuery();
			while (rs.next()) {
				set.add(rs.getString(1));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		return set;
	}

	@Override
	public List<FormatModel> selectFormatInformation(String platformID) {

		Validate.notEmpty(platformID, "platformID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("PlatformID, ");
		sql.append("FormatID, ");
		sql.append("FormatName, ");
		sql.append("HeaderRow, ");
		sql.append("DataRow, ");
		sql.append("MeasurementIDColumn, ");
		sql.append("Ch1RawColumn, ");
		sql.append("Ch1ReservedColumn, ");
		sql.append("Ch2RawColumn, ");
		sql.append("Ch2ReservedColumn, ");
		sql.append("ChromColumn, ");
		sql.append("ChromStartColumn, ");
		sql.append("ChromEndColumn, ");
		sql.append("StrandColumn, ");
		sql.append("ZeroBase, ");
		sql.append("ActiveFlag, ");
		sql.append("DateModified ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("PlatformID ");
		// 選択されたプラットフォームにより取得する内容を変える
		if (platformID.equals("NOPLATFORM")) {
			sql.append("= ");
		} else {
			sql.append("<> ");
		}
		sql.append("'");
		sql.append("NOPLATFORM");
		sql.append("'");
		sql.append("AND ");
		sql.append("ACTIVEFLAG = 1");
		
		List<FormatModel> list = new ArrayList<FormatModel>();

		Statement stmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());

			while (rs.next()) {
				FormatModel formatModel = new FormatModel();
				formatModel.setPlatformID(rs.getString(1));
				formatModel.setFormatID(rs.getString(2));
				formatModel.setFormatName(rs.getString(3));

				Object headerRowObject = rs.getObject(4);
				int headerRow = 0;
				// HeaderRow can come back as text, because importDataFromFile binds it with
				// setString while insertData uses setInt. Both forms are converted to an int here,
				// and DataRow below is handled the same way.
				if (headerRowObject instanceof String) {
					headerRow = Integer.parseInt((String)headerRowObject);
				} else {
					headerRow = (Integer) headerRowObject;
				}

				formatModel.setHeaderRow(headerRow);

				Object dataRowObject = rs.getObject(5);
				int dataRow = 0;
				if (dataRowObject instanceof String) {
					dataRow = Integer.parseInt((String)dataRowObject);
				} else {
					dataRow = (Integer) dataRowObject;
				}

				formatModel.setDataRow(dataRow);
				formatModel.setMeasurementID(rs.getString(6));
				formatModel.setCh1RawSignal(rs.getString(7));
				formatModel.setCh1Reserved(rs.getString(8));
				formatModel.setCh2RawSignal(rs.getString(9));
				formatModel.setCh2Reserved(rs.getString(10));
				formatModel.setChrom(rs.getString(11));
				formatModel.setChromStart(rs.getString(12));
				formatModel.setChromEnd(rs.getString(13));
				formatModel.setStrand(rs.getString(14));
				formatModel.setZeroBase(rs.getBoolean(15));
				list.add(formatModel);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error...", e);
			throw new RuntimeException(e);
		} finally {

			close(rs);
			close(stmt);
		}

		return list;
	}
}
