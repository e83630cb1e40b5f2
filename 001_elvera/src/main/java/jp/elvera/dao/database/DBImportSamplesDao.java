/*
 * Reads and writes the ImportSamplesWizard table, which links samples to platforms, through the
 * connection conn inherited from DBCoreDao; the table-backed methods throw IllegalStateException,
 * or return null in the list query, when conn is null. New rows take a SampleID from the SAMPLE
 * sequence of a separately opened SequenceDao and are stored with ActiveFlag 1 and a local
 * timestamp. Each write turns auto-commit off, then commits, or on failure rolls back and rethrows
 * as RuntimeException. exportDataToFile writes selected rows to a fixed temporary file, and
 * importDataFromFile later reads that file back while remapping platform and sample IDs.
 * bulkInsertRawData does not touch the database and only serializes per-measurement channel
 * signals for one sample.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dto.ImportSamplesWizardDTO;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.io.filesystem.PersistentChannelSignals;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * テーブル：ImportSamplesWizardに対するDB層のハンドラクラス<br>
 * 
 * <p>
 * ImportSamplesWizardテーブル：プラットフォームに対するサンプルを管理するテーブル<br>
 * </p>
 * 
 * <p>
 * カラム：PlatformID, SampleID, SampleName, FormatID, FilePath, ActiveFlag, TimeStamp
 * </p>
 * 
 */
public class DBImportSamplesDao extends DBCoreDao implements ImportSamplesDao {

	private static final Logger LOGGER = Logger.getLogger(DBImportSamplesDao.class.getName());
	private static final String TABLE_NAME = "ImportSamplesWizard";
	/**
	 * Shared by exportDataToFile and importDataFromFile, so an import reads the file produced by
	 * the most recent export.
	 */
	private static final String EXPORT_FILE_PATH = IOUtils.FOLDER_TEMPORARY + "ImportSamplesWizard.txt";

	/**
	 * Inserts one active row whose SampleID is drawn from the sequence. The elements of insertData
	 * fill the three placeholders by position: PlatformID, SampleName, FormatID. Each element is
	 * bound through toString, so the array must have exactly three non-null entries.
	 */
	@Override
	public void insertData(Object[] insertData) {
		Validate.notNull(insertData, "insertData is null");

		if (conn == null) {
			throw new IllegalStateException();
		}

		// The sequence DAO has its own open/close cycle, and the finally block closes it even when
		// getNextID throws; the ID is obtained before the insert transaction begins.
		SequenceDao seq = DaoFactory.createSequenceDao();
		String sampleID = null;

		try {
			seq.open();
			sampleID = seq.getNextID(SequenceDao.Sequence.SAMPLE);

		} finally {
			seq.close();
		}

		//SQL文生成
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		sql.append(" VALUES( ");
		sql.append("?, ");
		//SampleID
		sql.append("'").append(sampleID).append("',");
		sql.append("?, ");
		//FormatID
		sql.append("?, ");
		//FilePath
		sql.append("'");
		sql.append(IOUtils.FOLDER_SAMPLE);
		sql.append(sampleID);
		sql.append("//");
		sql.append(sampleID);
		sql.append(".zip");
		sql.append("', ");
		//ActiveFlag
		sql.append("1, ");
		//TimeStamp  
		sql.append("datetime('now', 'localtime')  ");
		sql.append(") ");

		PreparedStatement pstmt = null;
		try {
			//トランザクション開始
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			for (int i = 0; i < insertData.length; i++) {
				pstmt.setString(i + 1, insertData[i].toString());
				LOGGER.fine(String.valueOf(i + 1) + "," + insertData[i].toString());
			}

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

	/**
	 * Record layout: [0] measurement ID, [1] CH1 raw, [2] CH1 reserved, [3] CH2 raw, [4] CH2
	 * reserved. Every record with a non-null ID must therefore have at least five elements.
	 * Records whose ID is null are skipped and not counted. The return value counts the remaining
	 * records, so a repeated ID is counted each time it appears.
	 */
	@Override
	public int bulkInsertRawData(String sampleID, String sampleName, Object[][] data) {
		Validate.notEmpty(sampleID, "sampleID is null or empty");
		Validate.notEmpty(sampleName, "sampleName is null or empty");
		Validate.notNull(data, "data is null");

		int measurementCount = 0;

		PersistentChannelSignals ch1RawSignals = new PersistentChannelSignals();
		PersistentChannelSignals ch1Reserveds = new PersistentChannelSignals();
		PersistentChannelSignals ch2RawSignals = new PersistentChannelSignals();
		PersistentChannelSignals ch2Reserveds = new PersistentChannelSignals();
		for (Object[] record : data) {
			String measurementID = record[0] == null ? null : record[0].toString();
			if (measurementID == null) {
				continue;
			}

			measurementCount++;
			// A missing or unparsable value becomes NaN instead of failing the record; for
			// example, null and "abc" both yield NaN, while "1.5" yields 1.5.
			double ch1RawSignal = Double.NaN;
			if (record[1] != null) {
				try {
					ch1RawSignal = Double.parseDouble(record[1].toString());
				} catch (NumberFormatException e) {
					// DO NOTHING
				}
			}
			ch1RawSignals.put(measurementID, ch1RawSignal);
			double ch1Reserved = Double.NaN;
			if (record[2] != null) {
				try {
					ch1Reserved = Double.parseDouble(record[2].toString());
				} catch (NumberFormatException e) {
					// DO NOTHING
				}
			}
			ch1Reserveds.put(measurementID, ch1Reserved);
			double ch2RawSignal = Double.NaN;
			if (record[3] != null) {
				try {
					ch2RawSignal = Double.parseDouble(record[3].toString());
				} catch (NumberFormatException e) {
					// DO NOTHING
				}
			}
			ch2RawSignals.put(measurementID, ch2RawSignal);
			double ch2Reserved = Double.NaN;
			if (record[4] != null) {
				try {
					ch2Reserved = Double.parseDouble(record[4].toString());
				} catch (NumberFormatException e) {
					// DO NOTHING
				}
			}
			ch2Reserveds.put(measurementID, ch2Reserved);
		}

		// Serialization starts only after the whole array has been parsed, and it writes four
		// signal kinds under sampleID in this order.
		ch1RawSignals.serialize(sampleID, SignalKind.CH1_RAW_SIGNAL);
		ch1Reserveds.serialize(sampleID, SignalKind.CH1_RESERVED);
		ch2RawSignals.serialize(sampleID, SignalKind.CH2_RAW_SIGNAL);
		ch2Reserveds.serialize(sampleID, SignalKind.CH2_RESERVED);

		return measurementCount;
	}

	/**
	 * Updates the NewPlatform table, not ImportSamplesWizard. Each updateData element is a
	 * complete assignment and each whereClause element is a complete condition, and both are
	 * placed into the SQL as written, with nothing bound. For example, {"A=1","B=2"} with
	 * {"ID='p'"} gives UPDATE NewPlatform SET A=1, B=2 WHERE ID='p'. An empty whereClause omits
	 * WHERE, so every row is updated.
	 */
	@Override
	public void updatePlatformData(Object[] updateData, Object[] whereClause) {
		Validate.notNull(updateData, "updateData is null");
		Validate.notNull(whereClause, "whereClause is null");

		if (conn == null) {
			throw new IllegalStateException();
		}
		//SQL文生成
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append("NewPlatform ");
		sql.append("SET ");
		if (updateData.length > 0) {
			for (int i = 0; i < updateData.length; i++) {
				if (i == updateData.length - 1) {
					sql.append(updateData[i]);
				} else {
					sql.append(updateData[i] + ", ");
				}
			}
		}
		if (whereClause.length > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < whereClause.length; i++) {
				if (i == 0) {
					sql.append(whereClause[i]);
				} else {
					sql.append(" AND " + whereClause[i]);
				}
			}
		}

		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			//トランザクション開始
			conn.setAutoCommit(false);
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.executeUpdate();

			commit(conn);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "UPDATE error..." + sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);

		} finally {
			close(pstmt);
		}
	}

	/**
	 * Returns true when the COUNT of active rows matching both the platform and the sample name is
	 * at least one; inactive rows are ignored.
	 */
	@Override
	public boolean sampleExists(String platformID, String sampleName) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		Validate.notEmpty(sampleName, "sampleName is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//SQL文生成
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("COUNT(SampleID) ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("PlatformID=? ");
		sql.append("AND ");
		sql.append("SampleName=? ");
		sql.append("AND ");
		sql.append("ActiveFlag=1 ");

		//Return用
		boolean result = false;

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		LOGGER.fine("requesting " + sql.toString());

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			pstmt.setString(2, sampleName);
			rs = pstmt.executeQuery();
			LOGGER.fine(sql.toString() + "/platformID:" + platformID + "/SampleName:" + sampleName);

			int recordCount = rs.getInt(1);
			result = 0 < recordCount;

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(pstmt);
		}

		return result;
	}

	/**
	 * Runs the same count as sampleExists without the name filter, so it reports whether the
	 * platform has any active sample at all.
	 */
	@Override
	public boolean sampleExistsInPL(String platformID) {
		Validate.notEmpty(platformID, "platformID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//SQL文生成
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("COUNT(SampleID) ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("PlatformID = ? ");
		sql.append("AND ");
		sql.append("ActiveFlag = 1");

		//Return用
		boolean result = false;

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		LOGGER.fine("requesting " + sql.toString());

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			rs = pstmt.executeQuery();

			int recordCount = rs.getInt(1);
			result = 0 < recordCount;

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(pstmt);
		}

		return result;

	}

	/**
	 * Returns an array parallel to sampleNames: index i holds the ID found for sampleNames[i], or
	 * null when no active row matches. A single prepared statement is reused, and both parameters
	 * are rebound for each name.
	 */
	@Override
	public String[] getSampleIDsByName(String platformID, String[] sampleNames) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		Validate.notNull(sampleNames, "sampleNames is null");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//SQL文生成
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("DISTINCT(SampleID) ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("PlatformID = ? ");
		sql.append("AND ");
		sql.append("SampleName = ? ");
		sql.append("AND ");
		sql.append("ActiveFlag = 1");

		String[] sampleID = new String[sampleNames.length];

		LOGGER.fine("requesting " + sql.toString());

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			int n = sampleNames.length;

			for (int i = 0; i < n; i++) {
				pstmt.setString(1, platformID);
				pstmt.setString(2, sampleNames[i]);
				LOGGER.fine("platformID:" + platformID + "/sampleName:" + sampleNames[i]);

				rs = pstmt.executeQuery();

				// Each row overwrites the slot, so when one name maps to several distinct IDs, the
				// last row read wins.
				while (rs.next()) {
					sampleID[i] = rs.getString(1);
				}
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		return sampleID;
	}

	/**
	 * Maps sample name to SampleID for the active rows of the platform. LinkedHashMap keeps result
	 * order, and a name that appears twice keeps the ID of the later row.
	 */
	@Override
	public Map<String, String> getSampleNameIDMap(String platformID) {
		Validate.notEmpty(platformID, "platformID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("SampleName, SampleID ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("PlatformID = ? ");
		sql.append("AND ");
		sql.append("ActiveFlag = 1");

		Map<String, String> map = new LinkedHashMap<String, String>();

		LOGGER.fine("requesting " + sql.toString());

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String sampleName = rs.getString(1);
				// A null name is stored under the empty-string key, so every row still appears in
				// the map.
				if (sampleName == null) {
					sampleName = "";
				}
				map.put(sampleName, rs.getString(2));
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		return map;
	}

	@Override
	public String[] selectSamplesUnderPlatform(Object... platformIDs) {
		return selectSamplesUnderPlatform(false, platformIDs);
	}

	@Override
	public String[] selectActiveSamplesUnderPlatform(Object... platformIDs) {
		return selectSamplesUnderPlatform(true, platformIDs);
	}

	/**
	 * Collects distinct SampleIDs filtered by the PlatformID condition that buildWhere builds from
	 * platformIDs; onlyActive adds ActiveFlag = 1. Unlike the other queries, a missing connection
	 * is logged and gives null rather than an exception.
	 */
	private String[] selectSamplesUnderPlatform(boolean onlyActive, Object... platformIDs) {
		if (conn == null) {
			LOGGER.severe("connection is none");
			return null;
		}

		String sqlWhere = buildWhere("PlatformID", platformIDs);

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("DISTINCT SampleID ");
		sb.append("FROM ");
		sb.append(TABLE_NAME);
		sb.append(" WHERE ").append(sqlWhere);
		if (onlyActive) {
			sb.append(" AND ActiveFlag = 1");
		}

		// Collapses runs of spaces into one before the SQL is logged and executed.
		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);
		List<String> list = new ArrayList<String>();

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = DBUtils.createStatement(conn);

			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error.", e);
			LOGGER.severe(sb.toString());
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(stmt);
		}

		// When nothing matches, the result is an empty array, not null.
		return list.toArray(new String[0]);
	}

	/**
	 * Delegates to ExportDataToFile, which writes the rows matching the SampleID condition built
	 * by buildWhere to EXPORT_FILE_PATH; importDataFromFile reads that file back.
	 */
	@Override
	public void exportDataToFile(String... sampleIDs) {
		ExportDataToFile exporter = new ExportDataToFile(conn);
		exporter.exportDataToFile(TABLE_NAME, EXPORT_FILE_PATH, buildWhere("SampleID", sampleIDs));
	}

	/**
	 * Reads the exported file one tab-separated line at a time, taking fields in table column
	 * order: [0] PlatformID, [1] SampleID, [2] SampleName, [4] FilePath. The old IDs are
	 * translated through platformIDMap and sampleIDMap, and an ID missing from a map is bound as
	 * null. FormatID is set to null, ActiveFlag to 1, and TimeStamp to now. All lines share one
	 * transaction.
	 */
	@Override
	public void importDataFromFile(Map<String, String> platformIDMap, Map<String, String> sampleIDMap) {
		Validate.notEmpty(platformIDMap, "platformIDMap is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		//SQL文生成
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
			//トランザクション開始
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			br = new BufferedReader(new FileReader(EXPORT_FILE_PATH));

			String line;
			// Each line must have at least five tab-separated fields; a shorter line throws, and
			// the catch below rolls back every line inserted so far.
			while ((line = br.readLine()) != null) {
				String[] data = line.split("\t");

				pstmt.setString(1, platformIDMap.get(data[0]));
				String data1 = new String(data[1]);
				String data2 = new String(data[2]);
				String data4 = new String(data[4]);
				pstmt.setString(2, sampleIDMap.get(data1));
				pstmt.setString(3, data2);
				pstmt.setObject(4, null);
				// Replaces every occurrence of the old sample ID in the stored path with the new
				// one; for example, with S1 mapped to S9, "…/S1//S1.zip" becomes "…/S9//S9.zip".
				String filePath = StringUtils.replace(data4, data1, sampleIDMap.get(data1));
				pstmt.setString(5, filePath);
				pstmt.executeUpdate();

			}

			commit(conn);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error", e);
			rollback(conn);
			throw new RuntimeException(e);

		} finally {
			// The reader is closed in finally whatever the outcome, and a failure while closing it
			// is ignored.
			if (br != null) {
				try {
					br.close();
				} catch (IOException ignored) {
				} finally {
					br = null;
				}
			}
			close(pstmt);
		}
	}

	/**
	 * Works like the array version of insertData, but the new SampleID and a FilePath under
	 * FOLDER_SAMPLE are written back into dto before the insert, so the caller can read them
	 * afterwards. All five values are bound as parameters.
	 */
	@Override
	public void insertData(ImportSamplesWizardDTO dto) {
		Validate.notNull(dto, "dto is null");

		if (conn == null) {
			throw new IllegalStateException();
		}

		SequenceDao seq = DaoFactory.createSequenceDao();

		try {
			seq.open();

			dto.setSampleID(seq.getNextID(SequenceDao.Sequence.SAMPLE));
			dto.setFilePath(IOUtils.FOLDER_SAMPLE + dto.getSampleID()
				+ "//" + dto.getSampleID() + ".zip");

		} finally {
			seq.close();
		}

		//SQL文生成
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		sql.append(" VALUES( ");
		//PlatformID
		sql.append("?, ");
		//SampleID
		sql.append("?, ");
		//SampleName
		sql.append("?, ");
		//FormatID
		sql.append("?, ");
		//FilePath
		sql.append("?, ");

		//ActiveFlag
		sql.append("1, ");
		//TimeStamp  
		sql.append("datetime('now', 'localtime')  ");
		sql.append(") ");

		PreparedStatement pstmt = null;
		try {
			//トランザクション開始
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			pstmt.setString(1, dto.getPlatformID());
			pstmt.setString(2, dto.getSampleID());

			pstmt.setString(3, dto.getSampleName());
			pstmt.setString(4, dto.getFormatID());
			// The value stored in the FilePath column is relative, "X//X.zip" for ID X, whereas
			// dto.getFilePath() carries the FOLDER_SAMPLE prefix.
			String filePath = dto.getSampleID() + "//" + dto.getSampleID() + ".zip";
			pstmt.setString(5, filePath);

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
