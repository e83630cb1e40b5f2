/*
 * Adds a FORMAT_INFORMATION entry to the edit tables and rebuilds the Pathway tables.
 * insertFormatInformationFromFile reads every SampleID from ImportSamplesWizard and loads each
 * sample's format model from its file. It stores the model's XML as a new EditSampleInformation
 * row for that sample, then adds one matching EditSampleColumn definition per platform, reporting
 * percentage progress to the listener after each step. createPathwayTables drops and recreates
 * Pathway, its indexes and Pathway_SEQ on the inherited connection, with auto-commit off so one
 * commit or rollback covers them all.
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

import jp.elvera.dao.DataAccessException;
import jp.elvera.dao.UpdateV1_10Dao;
import jp.elvera.io.importsamples.SubioFormatFile;
import jp.elvera.model.FormatModel;

public class DBUpdateV1_10Dao extends DBCoreDao implements UpdateV1_10Dao {

	private static final Logger LOGGER =
		Logger.getLogger(DBUpdateV1_10Dao.class.getName());

	@Override
	public void insertFormatInformationFromFile(ProgressListener listener) {
		List<String> list = this.getAllSampleIDList();
		// One extra task counts the final EditSampleColumn insert; e.g. 3 samples give taskCount 4
		// and progress 25, 50, 75, then 100 (integer division).
		int taskCount = list.size() + 1;
		int finishedCount = 0;
		for (String sampleID: list) {
			FormatModel formatModel =
				SubioFormatFile.getFormatModelFromFile(sampleID);
			formatModel.getXmlString();
			this.insertFormatInformationIntoEditSampleInformation(
				sampleID, formatModel);
			finishedCount++;
			listener.progressChanged(100 * finishedCount / taskCount);
		}
		this.insertFormatInformationIntoEditSampleColumn();
		finishedCount++;
		listener.progressChanged(100 * finishedCount / taskCount);
	}

	/**
	 * 全てのサンプルのリストを取得する
	 */
	private List<String> getAllSampleIDList() {
		// Fails before any SQL is built when no connection is set.
		if (conn == null) {
			throw new IllegalStateException();
		}
		List<String> list = new ArrayList<String>();
		String sql = "Select SampleID From ImportSamplesWizard";
		LOGGER.fine("sql=" + sql);
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			// The wrapped exception ends insertFormatInformationFromFile before any sample is
			// processed.
			throw new RuntimeException(e);
		} finally {
			this.close(rs);
			this.close(stmt);
		}
		return list;
	}

	/**
	 * Insert-select that adds one row per distinct PlatformID already in EditSampleColumn, with
	 * DispSeq one above that platform's maximum so the new column sorts last; platforms with no
	 * rows get nothing. Values are positional, so they must follow the table's column order.
	 */
	private void insertFormatInformationIntoEditSampleColumn() {
		StringBuilder sb = new StringBuilder();
		sb.append("Insert Into EditSampleColumn ");
		sb.append("Select ");
		sb.append("PlatformID, ");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("Max(DispSeq)+1, ");
		sb.append("0, ");
		sb.append("1, ");
		sb.append("datetime('now', 'localtime') ");
		sb.append("From EditSampleColumn ");
		sb.append("Group By PlatformID");
		String sql = sb.toString();
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, "FORMAT_INFORMATION");
			pstmt.setString(2, "Format Info");
			pstmt.executeUpdate();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql, e);
			throw new RuntimeException(e);
		} finally {
			this.close(pstmt);
		}
	}

	/**
	 * Single-platform form: the scalar subquery yields that platform's Max(DispSeq)+1, and it is
	 * NULL when the platform has no rows yet.
	 */
	@Override
	public void insertFormatInformationIntoEditSampleColumn(String platformID) {
		StringBuilder sb = new StringBuilder();
		sb.append("Insert Into EditSampleColumn ");
		sb.append("Values( ");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("(Select Max(DispSeq)+1 From EditSampleColumn " +
					"Where PlatformID = ? Group by PlatformID), ");
		sb.append("0, ");
		sb.append("1, ");
		sb.append("datetime('now', 'localtime') ");
		sb.append(") ");
		String sql = sb.toString();
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, platformID);
			pstmt.setString(2, "FORMAT_INFORMATION");
			pstmt.setString(3, "Format Info");
			// The fourth parameter repeats platformID for the subquery's WHERE.
			pstmt.setString(4, platformID);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql, e);
			throw new RuntimeException(e);
		} finally {
			this.close(pstmt);
		}
	}

	/*
	EditSampleInformationに項目追加．
	　ただしPlatformID, SampleIDごとに1行ずつ追加．
	　列はFORMAT_INFORMATION, DispSeqはMax(DispSeq)+1, 値はフォーマットのXML
	　*/
	@Override
	public void insertFormatInformationIntoEditSampleInformation(
		String sampleID, FormatModel formatModel) {
		// Adds one row per (PlatformID, SampleID) group the sample already has, placed after its
		// highest DispSeq; a sample with no rows gets no insert.
		StringBuilder sb = new StringBuilder();
		sb.append("Insert Into EditSampleInformation ");
		sb.append("Select ");
		sb.append("PlatformID, ");
		sb.append("SampleID, ");
		sb.append("?, ");
		sb.append("Max(DispSeq)+1, ");
		sb.append("?, ");
		sb.append("1, ");
		sb.append("datetime('now', 'localtime') ");
		sb.append("From EditSampleInformation ");
		sb.append("Where SampleID = ? ");
		sb.append("Group By PlatformID, SampleID");
		String sql = sb.toString();
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, "FORMAT_INFORMATION");
			pstmt.setString(2, formatModel.getXmlString());
			pstmt.setString(3, sampleID);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			// Logged at INFO and not rethrown, so insertFormatInformationFromFile goes on to the
			// next sample.
			LOGGER.log(Level.INFO, "insert error..." + sql, e);
		} finally {
			this.close(pstmt);
		}
	}

	@Override
	public void createPathwayTables() {

		this.checkConnection();

		try {
			// With auto-commit off, the drops and creates below are committed together, and a
			// failure rolls back the ones already run.
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			String message = "Failed to set auto commit mode off.";
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		}

		String[] sqls = {
			"DROP TABLE IF EXISTS Pathway",
			this.createCreatePathwayTableSQL(),
			"CREATE INDEX IDX_Pathway_SeriesID ON Pathway(SeriesID)",
			"CREATE INDEX IDX_Pathway_Name ON Pathway(Name)",
			"CREATE INDEX IDX_Pathway_ActiveFlag ON Pathway(ActiveFlag)",
			"DROP TABLE IF EXISTS Pathway_SEQ",
			this.createCreatePathwaySequenceTableSQL()
		};
		String sql = null;
		Statement stmt = null;
		try {
			LOGGER.fine("requesting: " + sql);
			stmt = DBUtils.createStatement(conn);
			for (String s : sqls) {
				// sql holds the statement being run, so the error message names the one that
				// failed.
				sql = s;
				stmt.execute(sql);
			}
			commit(conn);
		} catch (SQLException e) {
			rollback(conn);
			String message = "Failed to execute SQL: " + sql;
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			this.close(stmt);
			try {
				// Auto-commit is restored after both success and failure; a failure here is only
				// logged as a warning.
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				String message = "Failed to set auto commit mode on.";
				LOGGER.log(Level.WARNING, message, e);
			}
		}
	}

	/**
	 * ID is the primary key, ActiveFlag defaults to 1 and DateRemoved alone may be NULL; the other
	 * columns carry no declared type.
	 */
	private String createCreatePathwayTableSQL() {

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE Pathway (")
			.append("ID NOT NULL,")
			.append("SeriesID NOT NULL,")
			.append("Name NOT NULL,")
			.append("ActiveFlag NOT NULL DEFAULT 1,")
			.append("DateModified NOT NULL,")
			.append("DateRemoved NULL,")
			.append("PRIMARY KEY(ID)")
			.append(")");

		return sqlBuilder.toString();
	}

	/**
	 * One row per sequence id, keyed by the integer id.
	 */
	private String createCreatePathwaySequenceTableSQL() {

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE Pathway_SEQ (")
			.append("id Integer NOT NULL,")
			.append("DateModified NOT NULL,")
			.append("PRIMARY KEY(id)")
			.append(")");

		return sqlBuilder.toString();
	}
}
