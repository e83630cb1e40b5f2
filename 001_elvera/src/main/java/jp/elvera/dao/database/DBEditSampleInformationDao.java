/*
 * Reads and writes per-sample, per-column values in the EditSampleInformation table, and the
 * column definitions in EditSampleColumn, over the inherited JDBC connection conn, using the
 * database's datetime function for timestamps. Most public methods throw IllegalStateException
 * when conn is null. The insert, import and update methods turn auto-commit off, then commit or
 * roll back themselves and rethrow SQLException unchecked. Reads build a map from column ID to a
 * map from sample ID to a value whose type depends on the column: a file list for FILES and IMAGE,
 * parsed models for FORMAT_INFORMATION and SAMPLE_IMPORT_INFORMATION, and strings otherwise.
 * updateSampleInformation takes that same map back and turns each type into text. Export and
 * import move rows through one tab-separated file in the temporary folder, remapping platform,
 * sample and column IDs on the way back in.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditSampleInformationDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dto.EditSampleInformationDTO;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.model.FormatModel;
import jp.elvera.model.SampleImportInformation;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * A DAO for the EditSampleInformation table.
 */
public class DBEditSampleInformationDao extends DBCoreDao implements EditSampleInformationDao {

	private static final Logger LOGGER = Logger.getLogger(DBEditSampleInformationDao.class.getName());
	private static final String TABLE_NAME = "EditSampleInformation";
	/**
	 * Export is handed this fixed path and import reads from the same path, which pairs the two
	 * operations through one file.
	 */
	private static final String EXPORT_FILE_PATH = IOUtils.FOLDER_TEMPORARY + TABLE_NAME + ".txt";

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // insert methods...
    //////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * insert data for EditSampleInformation Table
	 *
	 *	@param	insertData	insert data array
	 */
	@Override
	public void insertData(Object[][] insertData) {

		// Each row holds PlatformID, SampleID, ColumnID, an Integer DispSeq and a String or null
		// ColumnData, in that order. The SQL itself supplies the last two columns.
		Validate.notNull(insertData, "insertData is null");
		if (conn == null) {
			throw new IllegalStateException();
		}

		if (!dataCheck(insertData)) {
			return;
		}

		// SQL cearte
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
		// The sixth column is the constant 1, the ActiveFlag value that the selects here match on,
		// so inserted rows are visible to them at once.
		sql.append("1, ");
		// The timestamp is computed by the database from its local clock, not taken from a Java
		// value.
		sql.append("datetime('now', 'localtime') ");
		sql.append(")");

        PreparedStatement pstmt = null;
		try {
			// transaction...
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			// All rows share one transaction. Commit runs only after the last row, and an
			// SQLException on any row rolls back the rows already executed in this call.
			for (Object[] anInsertData : insertData) {
				pstmt.setString(1, anInsertData[0].toString());
				pstmt.setString(2, anInsertData[1].toString());
				pstmt.setString(3, anInsertData[2].toString());
				// DispSeq must be an Integer; the cast fails for any other type.
				pstmt.setInt(4, (Integer) anInsertData[3]);
				if (anInsertData[4] == null) {
					pstmt.setNull(5, Types.NULL);
				} else {
					String str = (String) anInsertData[4];
					// Double quotes are stripped from plain values, so a"b is stored as ab. The
					// two information columns keep them because their text is getXmlString output
					// that the FormatModel and SampleImportInformation constructors read back.
					if (!"FORMAT_INFORMATION".equals(anInsertData[2]) && !"SAMPLE_IMPORT_INFORMATION".equals(anInsertData[2])) {
						str = StringUtils.replace(str, "\"", "");
					}
					pstmt.setString(5, str);
				}
				LOGGER.finest("PlatformID=" + anInsertData[0].toString() + ",SampleID="
						+ anInsertData[1].toString() + ",ColumnID=" + anInsertData[2].toString());
				pstmt.executeUpdate();
			}
			commit(conn);

		} catch (SQLException e) {
			rollback(conn);
			LOGGER.log(Level.SEVERE, Arrays.asList(insertData).toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(pstmt);
		}
	}

    /**
     * insert a row whose column data is the current local date time
     *
     * @param insertData	PlatformID, SampleID, ColumnID, DispSeq
     */
    @Override
	public void insertDateData(Object[] insertData) {

		// Takes the same first four values as insertData but no ColumnData.
		Validate.notNull(insertData, "insertData is null");
		if (conn == null) {
			throw new IllegalStateException();
		}

		if (!dataCheck(insertData)) {
			return;
		}

		// SQL cearte
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		// ColumnData receives the database's current local time as text, in SQLite's YYYY-MM-DD
		// HH:MM:SS form, the same expression that fills the last column.
		sql.append("datetime('now', 'localtime'), ");
		sql.append("1, ");
		sql.append("datetime('now', 'localtime') ");
		sql.append(") ");

        PreparedStatement pstmt = null;
		try {
			// transaction...
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			pstmt.setString(1, insertData[0].toString());
			pstmt.setString(2, insertData[1].toString());
			pstmt.setString(3, insertData[2].toString());
			pstmt.setInt(4, (Integer) insertData[3]);

			pstmt.executeUpdate();
			commit(conn);

		} catch (SQLException e) {
			rollback(conn);
			LOGGER.log(Level.SEVERE, Arrays.asList(insertData).toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(pstmt);
		}
	}

    private boolean dataCheck(Object[] checkData) {
    	// add data (Validate)
    	return true;
    }

	/**
	 * search EditSampleInformation information
	 *
	 * @param platformID
	 * @return Map<String, Map<String, Object>>:sampleInformationMap
	 * 				[String]ColumnID, [String]SampleID, [Object]Data
	 */
	@Override
	public Map<String,Map<String,Object>> selectSampleInformation(String platformID) {

		Validate.notEmpty(platformID, "platformID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		// SQL create
		StringBuilder sql = new StringBuilder();
		// The inner join with ImportSamplesWizard supplies SampleName, so information rows whose
		// SampleID has no ImportSamplesWizard row are left out of the result. Only active rows of
		// the given platform are read.
		sql.append("SELECT ");
		sql.append("A.SampleName, B.ColumnID, B.SampleID, B.ColumnData ");
		sql.append("FROM ");
		sql.append("ImportSamplesWizard A, ");
		sql.append(TABLE_NAME);
		sql.append(" B ");
		sql.append("WHERE ");
		sql.append("B.PlatformID = ? ");
		sql.append("AND ");
		sql.append("A.SampleID = B.SampleID ");
		sql.append("AND ");
		sql.append("B.ActiveFlag = 1 ");

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			LOGGER.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			rs = pstmt.executeQuery();

			// The outer key is ColumnID and the inner key is SampleID. For example, rows (X, S1,
			// a) and (X, S2, b) give {X: {S1: a, S2: b}}.
			Map<String, Map<String, Object>> sampleInformationMap = new HashMap<String, Map<String, Object>>();
			while (rs.next()) {
				String sampleName = rs.getString(1);
				String columnID = rs.getString(2);
				String sampleID = rs.getString(3);
				String columnData = rs.getString(4);
				Map<String, Object> sampleMap = sampleInformationMap.get(columnID);
				if (sampleMap == null) {
					sampleMap = new HashMap<String, Object>();
					sampleInformationMap.put(columnID, sampleMap);
				}
				// For FILES and IMAGE the stored text only decides between empty and non-empty.
				// The list itself is rebuilt from the files now on disk in the sample's Files or
				// Images folder.
				if ("FILES".equals(columnID) || "IMAGE".equals(columnID)) {
					DefaultListModel<File> defaultListModel = new DefaultListModel<File>();
					// The text "NULL" counts the same as SQL NULL and yields an empty list.
					if (columnData == null || "NULL".equals(columnData)) {
						// do nothing...
					} else {
						if ("FILES".equals(columnID)) {
							// add data
							for (File file : getAttachedFiles(sampleID)) {
								defaultListModel.addElement(file);
							}
						} else if ("IMAGE".equals(columnID)) {
							// add data
							for (File file : getAttachedImages(sampleID)) {
								defaultListModel.addElement(file);
							}
						}
					}
					// The list is stored even when empty, so each returned FILES or IMAGE row has
					// an entry.
					sampleMap.put(sampleID, defaultListModel);
				} else if ("FORMAT_INFORMATION".equals(columnID)) {
					// Format and import information are parsed from their stored text into model
					// objects. updateColumnData writes them back through getXmlString.
					sampleMap.put(sampleID, new FormatModel(columnData));

				} else if ("SAMPLE_IMPORT_INFORMATION".equals(columnID)) {
					sampleMap.put(sampleID, new SampleImportInformation(columnData));

				} else if ("FILENAME".equals(columnID)) {
					// FILENAME ignores ColumnData and returns the joined SampleName, with null or
					// "NULL" returned as an empty string.
					if (sampleName == null || "NULL".equals(sampleName)) {
						sampleName = "";
					}
					sampleMap.put(sampleID, sampleName);

				} else {
					// Any other column is returned as text, and both null and the literal "NULL"
					// become "".
					if (columnData == null || "NULL".equals(columnData)) {
						columnData = "";
					}
					sampleMap.put(sampleID, columnData);
				}
			}
			return sampleInformationMap;

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(pstmt);
		}
	}

	/**
	 * get ColumnID information from statement
	 *
	 * @param platformID
	 * @param columnName
	 * @return String:columnID
	 */
	private String getColumnIDByColumnNameWhereNonActive(String platformID, String columnName) throws SQLException {

		// Finds a column of this platform with this name whose ActiveFlag is 0, so a re-added name
		// gets back its old ID together with the data rows still stored under it. With several
		// matches the last row read wins; with none the result is null. SQLException is left to
		// the caller.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ColumnID ");
		sql.append("FROM ");
		sql.append("EditSampleColumn ");
		sql.append("WHERE ");
		sql.append("PlatformID = ? ");
		sql.append("AND ");
		sql.append("ColumnName = ? ");
		sql.append("AND ");
		sql.append("ActiveFlag = 0");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String columnID = null;

		LOGGER.fine("requesting " + sql.toString());
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			//PlatformID
			pstmt.setString(1, platformID);
			//Column Name
			pstmt.setString(2, columnName);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				columnID = rs.getString(1);
			}

		} finally {
			close(rs);
			close(pstmt);
		}
		return columnID;
	}

	/**
	 * update EditSampleInformation and EditSampleColumn
	 *
	 * @param columnList
	 * @param sampleInformationMap
	 */
	@Override
	public void updateSampleInformation(
			String platformID,
			List<SelectableColumnModel> deleteColumnList,
			List<SelectableColumnModel> columnList,
			Map<String,Map<String,Object>> sampleInformationMap) {

		// columnList and sampleInformationMap must be non-empty, while deleteColumnList may be
		// empty. Any column ID containing "ADD" is treated as a new column, and its key in
		// sampleInformationMap is that same temporary ID.
		if (platformID == null || platformID.isEmpty()
				|| deleteColumnList == null
				|| columnList == null
				|| sampleInformationMap == null
				|| columnList.size() == 0
				|| sampleInformationMap.size() == 0) {

			throw new IllegalArgumentException();
		}
		if (conn == null) {
			throw new IllegalStateException();
		}

		Map<String, String> newColumnIDMap = new HashMap<String, String>();

		try {
			SequenceDao seq = DaoFactory.createSequenceDao();
			// This runs before auto-commit is switched off. Each temporary ADD ID is swapped for a
			// real ID, either reused from an inactive column of the same name or drawn from the
			// COLUMN sequence. The temporary-to-real mapping is kept for the inserts below, and
			// the model's ID is overwritten in place, so the caller's list holds real IDs
			// afterwards.
			for (SelectableColumnModel columnModel : columnList) {
				if (columnModel.getID().contains("ADD")) {
					// get columnID
					String columnID = getColumnIDByColumnNameWhereNonActive(platformID, columnModel.getName());
					if (columnID == null) {
						try {
							// The sequence DAO is opened and closed around each single ID request,
							// and it is closed even when getNextID fails.
							seq.open();
							columnID = seq.getNextID(SequenceDao.Sequence.COLUMN);
						} finally {
							seq.close();
						}
					}
					newColumnIDMap.put(columnModel.getID(), columnID);
					// update column id
					columnModel.setID(columnID);
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "getColumnIDByColumnName error.", e);
			throw new RuntimeException(e);
		}

		// transaction
		try {
			// From here every step runs in one transaction. A failure in any step rolls back all
			// earlier steps and rethrows unchecked.
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);
		}

		try {
			// Data rows of deleted columns are removed first, for the samples in the map only.
			// getUsedColumn then finds just the deleted columns that still have rows for other
			// samples of the platform.
			deleteColumnData(platformID, sampleInformationMap, deleteColumnList);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			rollback(conn);
			throw new RuntimeException(e);
		}

		List<SelectableColumnModel> usedList;
		try {
			usedList = getUsedColumn(platformID, deleteColumnList);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "getUsedColumn error.", e);
			rollback(conn);
			throw new RuntimeException(e);
		}
		// Such still-used columns are appended after the edited columns and marked unselected, so
		// the column-table rewrite below keeps them.
		columnList.addAll(usedList);

		try {
			// updateSampleColumn rewrites the platform's whole column table, so the final order
			// and selection come from columnList as extended above.
			updateSampleColumn(platformID, columnList);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "updateSampleColumn error.", e);
			rollback(conn);
			throw new RuntimeException(e);
		}

		try {
			// New columns are inserted before updateColumnData runs. updateColumnData skips the
			// ADD keys, so each new column's values are written once, by this call.
			insertAddedColumnData(platformID, sampleInformationMap, newColumnIDMap);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insertAddedColumnData error.", e);
			rollback(conn);
			throw new RuntimeException(e);
		}

		try {
			// This is the method's single commit, reached only after every step has succeeded.
			updateColumnData(platformID, sampleInformationMap, newColumnIDMap);

			conn.commit();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "updateColumnData error.", e);
			rollback(conn);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void removeUnusedColumns(String platformID, List<SelectableColumnModel> columnList) {

		if (conn == null) {
			throw new IllegalStateException();
		}

		// Selects the columns of columnList that have no active data rows for the platform;
		// built-in columns are never selected. Unlike the other writers, this method neither
		// switches auto-commit nor commits, so the change follows the connection's current mode.
		List<SelectableColumnModel> unUsedList;
		try {
			unUsedList = getUnusedColumnList(platformID, columnList);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "getUsedColumn error.", e);
			throw new RuntimeException(e);
		}

		try {
			// Columns are deactivated rather than deleted. They stay in EditSampleColumn with
			// ActiveFlag 0, which is what getColumnIDByColumnNameWhereNonActive looks for when the
			// same name is added again.
			updateEditSampleColumnActiveFlag(platformID, unUsedList, 0);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "updateSampleColumn error.", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * get Used column list from statement
	 *
	 * @param platformID
	 * @param deleteColumnList
	 * @return List<SelectableColumnModel>
	 */
	private List<SelectableColumnModel> getUsedColumn(String platformID, List<SelectableColumnModel> deleteColumnList)  throws SQLException {

		// Counts data rows for the platform and column whatever their ActiveFlag.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(SampleID)  ");
		sql.append("FROM ");
		sql.append(TABLE_NAME + " ");
		sql.append("WHERE ");
		sql.append("PlatformID = ? ");
		sql.append("AND ");
		sql.append("ColumnID =  ? ");

		List<SelectableColumnModel> list = new ArrayList<SelectableColumnModel>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		// get columnList([SELECT COUNT(SampleID)]) from statement
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			// One statement serves every column, with only parameter 2 changing, and each result
			// set is closed before the next query. A column with a count above zero has its model
			// marked unselected in place and is returned.
			for (SelectableColumnModel value : deleteColumnList) {
				pstmt.setString(2, value.getID());
				rs = pstmt.executeQuery();
				int count = rs.getInt(1);
				if (count > 0) {
					value.setSelected(false);
					list.add(value);
				}
				close(rs);
			}
		} finally {
			close(rs);
			close(pstmt);
		}
		return list;
	}

	/**
	 * get Unused column list form statement
	 *
	 * @param platformID
	 * @param columnList
	 * @return List<SelectableColumnModel>
	 */
	private List<SelectableColumnModel> getUnusedColumnList(String platformID, List<SelectableColumnModel> columnList)  throws SQLException {

		// These built-in column IDs are never returned as unused, whatever their row count.
		Set<String> defaultSet = new HashSet<String>();
		defaultSet.add("DATE_CREATED");
		defaultSet.add("DATE_MODIFIED");
		defaultSet.add("FILENAME");
		defaultSet.add("FILES");
		defaultSet.add("IMAGE");
		defaultSet.add("FORMAT_INFORMATION");
		defaultSet.add("SAMPLE_IMPORT_INFORMATION");

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(SampleID)  ");
		sql.append("FROM ");
		sql.append(TABLE_NAME + " ");
		sql.append("WHERE ");
		sql.append("PlatformID = ? ");
		sql.append("AND ");
		sql.append("ColumnID = ? ");
		sql.append("AND ");
		// Only active data rows count here, unlike getUsedColumn, which counts all rows.
		sql.append("ActiveFlag = 1 ");

		List<SelectableColumnModel> list = new ArrayList<SelectableColumnModel>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		// get columnList([SELECT COUNT(SampleID)]) from statement
		LOGGER.fine("requesting " + sql.toString());
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			for (SelectableColumnModel value : columnList) {
				String columnID = value.getID();
				pstmt.setString(2, columnID);
				rs = pstmt.executeQuery();
				int count = rs.getInt(1);
				// For example, a user column with no active rows is returned, while DATE_CREATED
				// with no rows is not.
				if (count == 0 && !defaultSet.contains(columnID)) {
					list.add(value);
				}
				close(rs);
			}
		} finally {
			close(rs);
			close(pstmt);
		}
		return list;
	}

	private void updateEditSampleColumnActiveFlag(String platformID, List<SelectableColumnModel> columnList, int activeFlag) throws SQLException {

		if (columnList.size() == 0) {
			return;
		}
		List<String> columnIDList = columnList.stream().map(ColumnModel::getID).collect(Collectors.toList());

		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE EditSampleColumn  ");
		sql.append("SET ActiveFlag =  ");
		// activeFlag is an int written as literal text, so only the platform and column IDs are
		// bound as parameters.
		sql.append(activeFlag);
		sql.append(" WHERE PlatformID = ? ");
		sql.append("AND ColumnID IN (");

		// one placeholder per column ID
		int n = columnIDList.size();
		// For n = 3 this gives IN (?,?,?); the comma is left off after the last placeholder.
		for (int i = 0; i < n; i++) {
			sql.append("?");
			if (i != n - 1) {
				sql.append(",");
			}
		}
		sql.append(")");

		LOGGER.fine("requesting " + sql.toString());

		PreparedStatement pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

		try {
			pstmt.setString(1, platformID);
			// Parameter 1 is PlatformID, so column IDs fill positions 2 to n + 1, for example 2, 3
			// and 4 when n = 3.
			for (int i = 0; i < n; i++) {
				pstmt.setString(i + 2, columnIDList.get(i));
			}
			pstmt.executeUpdate();
		} finally {
			close(pstmt);
		}
	}

	/**
	 * delete Column data from EditSampleInformation
	 *
	 * @param platformID
	 * @param sampleInformationMap
	 * @param deleteColumnList
	 */
	private void deleteColumnData(
			String platformID,
			Map<String,Map<String,Object>> sampleInformationMap,
			List<SelectableColumnModel> deleteColumnList) throws SQLException {

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ");
		sql.append(TABLE_NAME + " ");
		sql.append("WHERE PlatformID = ? ");
		sql.append("AND SampleID = ? ");
		sql.append("AND ColumnID = ? ");

		LOGGER.fine("requesting " + sql.toString());

		PreparedStatement pstmt = null;

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			// Sample IDs come from whichever column the HashMap iteration returns first. This
			// expects every column in the map to hold the same set of samples.
			String firstColumnID = sampleInformationMap.keySet().iterator().next();
			Map<String, Object> sampleMap = sampleInformationMap.get(firstColumnID);
			for (String sampleID : sampleMap.keySet()) {
				// Each pair of sample and deleted column is one DELETE. Rows go whatever their
				// ActiveFlag, and a pair with no row simply affects nothing.
				for (SelectableColumnModel value : deleteColumnList) {
					pstmt.setString(2, sampleID);
					pstmt.setString(3, value.getID());
					pstmt.executeUpdate();
				}
			}
		} finally {
			close(pstmt);
		}
	}

	/**
	 * update ColumnData in EditSampleInformation
	 *
	 * @param sampleInformationMap
	 * @param newColumnIDMap
	 */
	private void updateColumnData(
			String platformID,
			Map<String,Map<String,Object>> sampleInformationMap,
			Map<String, String> newColumnIDMap) throws SQLException {

		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE EditSampleInformation ");
		sql.append("SET ColumnData = ? ");
		sql.append("WHERE PlatformID = ? ");
		sql.append("AND SampleID = ? ");
		sql.append("AND ColumnID = ? ");

		LOGGER.fine("requesting " + sql.toString());

		PreparedStatement pstmt = null;

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			// Walks every column of the map except keys that are temporary ADD IDs present in
			// newColumnIDMap; those columns were already inserted under their real IDs.
			for (Map.Entry<String, Map<String, Object>> entry : sampleInformationMap.entrySet()) {
				String columnID = entry.getKey();
				Map<String, Object> sampleMap = entry.getValue();
				if (newColumnIDMap.get(columnID) != null) {
					// new added column..
					continue;
				}
				for (Map.Entry<String, Object> sampleEntrySet : sampleMap.entrySet()) {
					String sampleID = sampleEntrySet.getKey();
					Object column = sampleEntrySet.getValue();
					String columnData;
					// File lists are stored as each element's text joined by //. For example,
					// paths p1 and p2 give p1//p2, and an empty list gives "".
					if ("FILES".equals(columnID) || "IMAGE".equals(columnID)) {
						DefaultListModel defaultListModel = (DefaultListModel) column;

						StringBuilder data = new StringBuilder();

						int n = defaultListModel.size();
						for (int i = 0; i < n; i++) {
							if (i == 0) {
								// do nothing...
							} else {
								data.append("//");
							}
							data.append(defaultListModel.get(i));
						}
						columnData = data.toString();
					} else if ("DATE_MODIFIED".equals(columnID)) {
						Date date = new Date();
						DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
					    columnData = df.format(date);
					    columnData = columnData.replace("/", "-");

					} else if ("FORMAT_INFORMATION".equals(columnID)) {
						columnData = ((FormatModel) column).getXmlString();

					} else if ("SAMPLE_IMPORT_INFORMATION".equals(columnID)) {
						columnData = ((SampleImportInformation) column).getXmlString();

					} else {
						// Other values must be Strings. replaceChars with an empty replacement
						// deletes every CR and LF, so a CR LF b becomes ab.
						columnData = (String) column;
						columnData = StringUtils.replaceChars(columnData, "\r\n", "");
					}

					if (columnData == null) {
						pstmt.setNull(1, Types.NULL);
					} else {
						pstmt.setString(1, columnData);
					}
					pstmt.setString(2, platformID);
					pstmt.setString(3, sampleID);
					pstmt.setString(4, columnID);
					int updatedRows = pstmt.executeUpdate();
					// When no row exists yet for this sample and column, the value is inserted
					// instead, which makes the loop an update-or-insert.
					if (updatedRows == 0) {
						insertAddedColumnData(platformID, sampleID, columnID, columnData);
					}
				}
			}
		} finally {
			close(pstmt);
		}
	}

	private void insertAddedColumnData(String platformID, String sampleID, String columnID, String columnData) throws SQLException {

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

		LOGGER.fine("requesting " + sql.toString());

		PreparedStatement pstmt = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			pstmt.setString(2, sampleID);
			pstmt.setString(3, columnID);
			// Rows created here get DispSeq 0, like the inserts for new columns.
			pstmt.setInt(4, 0);
			if (columnData == null) {
				pstmt.setNull(5, Types.NULL);
			} else {
				// Line breaks are stripped here as well, so XML from the information columns also
				// loses its CR and LF when it takes this path.
				columnData = StringUtils.replaceChars(columnData, "\r\n", "");
				pstmt.setString(5, columnData);
			}
			pstmt.executeUpdate();
		} finally {
			close(pstmt);
		}
	}

	/**
	 * update EditSampleColumn
	 *
	 * @param platformID
	 * @param columnList
	 */
	private void updateSampleColumn(String platformID, List<SelectableColumnModel> columnList) throws SQLException {

		PreparedStatement pstmt = null;

		StringBuilder sql = new StringBuilder();
		// Every EditSampleColumn row of the platform is deleted, active or not, and then
		// columnList is written back. A column missing from columnList, including an inactive one,
		// is gone afterwards.
		sql.append("DELETE FROM EditSampleColumn ");
		sql.append("WHERE PlatformID = ?");

        try {
    		LOGGER.fine("requesting " + sql.toString());
        	pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
    		pstmt.setString(1, platformID);
    		pstmt.executeUpdate();
        } finally {
        	close(pstmt);
        }

		sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO EditSampleColumn ");
		sql.append("VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1, ");
		sql.append("datetime('now', 'localtime') ");
		sql.append(") ");

        LOGGER.fine("requesting " + sql.toString());

        try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			// DispSeq is the 1-based position in columnList, so the third column gets 3. The fifth
			// value stores isSelected, and the constant 1 in the SQL fills the sixth column of
			// every written row.
			int i = 0;
			for (SelectableColumnModel value : columnList) {
				i++;
				pstmt.setString(2, value.getID());
				pstmt.setString(3, value.getName());
				pstmt.setInt(4, i);
				pstmt.setBoolean(5, value.isSelected());
				pstmt.executeUpdate();
			}
        } finally {
        	close(pstmt);
        }
	}

	/**
	 * insert added column data into EditSampleInformation
	 * example newColumnIDMap => (ADD10012016235903, CID10021503590307), (ADD10012016235908, CID10021503590308)
	 *
	 * @param sampleInformationMap
	 * @param newColumnIDMap
	 */
	private void insertAddedColumnData(String platformID, Map<String, Map<String,Object>> sampleInformationMap,  Map<String, String> newColumnIDMap) throws SQLException {

		StringBuilder sql = new StringBuilder();
		sql.append("Insert Into EditSampleInformation ");
		sql.append("VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1, ");
		sql.append("datetime('now', 'localtime') ");
		sql.append(")");

		LOGGER.fine("requesting " + sql.toString());

		PreparedStatement pstmt = null;

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			for (Map.Entry<String, String> newColumnEntry : newColumnIDMap.entrySet())  {
				String columnID = newColumnEntry.getKey();
				String newColumnID = newColumnEntry.getValue();
				// The map is keyed by the temporary ADD ID, while rows are written under the real
				// ID. Every key in newColumnIDMap needs an entry in the map.
				Map<String, Object> sampleMap = sampleInformationMap.get(columnID);
				for (Map.Entry<String, Object> entry : sampleMap.entrySet()) {
					String sampleID = entry.getKey();
					Object column = entry.getValue();
					String columnData;
					// Values are joined with // when the real ID is FILES or IMAGE; otherwise they
					// are read as Strings with CR and LF removed.
					if ("FILES".equals(newColumnID) || "IMAGE".equals(newColumnID)) {
						DefaultListModel defaultListModel = (DefaultListModel) column;
						StringBuilder data = new StringBuilder();

						int n = defaultListModel.size();
						for (int i = 0; i < n; i++) {
							if (i == 0) {
								// do nothing...
							} else {
								data.append("//");
							}
							data.append(defaultListModel.get(i));
						}
						columnData = data.toString();
					} else {
						columnData = (String) column;
						columnData = StringUtils.replaceChars(columnData, "\r\n", "");
					}
					pstmt.setString(2, sampleID);
					pstmt.setString(3, newColumnID);
					// Every new row gets DispSeq 0.
					pstmt.setInt(4, 0);
					pstmt.setString(5, columnData);
					pstmt.executeUpdate();
				}
			}
		} finally {
			close(pstmt);
		}
	}

	@Override
	public Map<String, Object> getColumnDataByColumnID(String columnID) {

		Validate.notEmpty(columnID, "columnID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		// SQL cearte
		StringBuilder sql = new StringBuilder();
		// There is no PlatformID filter. Active rows of this column are read from every platform,
		// and when one SampleID appears under several platforms, the last row read wins in the
		// map.
		sql.append("SELECT ");
		sql.append("SampleID, ColumnData ");
		sql.append("FROM ");
		sql.append(TABLE_NAME + " ");
		sql.append("WHERE ");
		sql.append("ColumnID = ? ");
		sql.append("AND ");
		sql.append("ActiveFlag = 1");

		Map<String, Object> map = new HashMap<String, Object>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, columnID);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// Only the text "NULL" becomes ""; an SQL NULL stays null in the map.
				String columnData = (String) rs.getObject(2);
				if ("NULL".equals(columnData)) {
					columnData = "";
				}
				map.put(rs.getString(1), columnData);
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
	public void exportDataToFile(String... sampleIDs) {
		// buildWhere on SampleID with the given IDs decides which rows leave, and ExportDataToFile
		// writes them to EXPORT_FILE_PATH.
		final ExportDataToFile exporter = new ExportDataToFile(conn);
		exporter.exportDataToFile(TABLE_NAME, EXPORT_FILE_PATH, buildWhere("SampleID", sampleIDs));
	}

	@Override
	public void importDataFromFile(Map<String, String> platformIDMap, Map<String, String> sampleIDMap, Map<String, String> columnIDMap) {

		// platformIDMap must be non-empty, while the other two maps may be empty. Each map takes
		// an ID found in the file to the ID to write.
		Validate.notEmpty(platformIDMap, "platformIDMap is null or empty");
		Validate.notNull(sampleIDMap, "sampleIDMap is null");
		Validate.notNull(columnIDMap, "columnIDMap is null");

		if (conn == null) {
			throw new IllegalStateException();
		}

		// SQL cearte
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

		BufferedReader br = null;
        PreparedStatement pstmt = null;
		try {
			// transaction...
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			InputStreamReader objIsr = new InputStreamReader(new FileInputStream(EXPORT_FILE_PATH), "UTF-8");
			br = new BufferedReader(objIsr);
			String line;
			while ((line = br.readLine()) != null) {
				// Each line holds tab-separated PlatformID, SampleID, ColumnID, DispSeq and
				// ColumnData. The limit -1 keeps a trailing empty field, so an empty last field
				// is read as "". A failure on any line rolls back the whole
				// import.
				final String[] data = line.split("\t", -1);
				// A platform or sample ID missing from its map is written as null. A column ID
				// missing from columnIDMap keeps its value from the file, so built-in IDs such as
				// FILES pass through unchanged.
				pstmt.setString(1, platformIDMap.get(data[0]));
				pstmt.setString(2, sampleIDMap.get(data[1]));
				String columnID = columnIDMap.get(data[2]);
				if (columnID == null) {
					columnID = data[2];
				}
				pstmt.setString(3, columnID);
				pstmt.setInt(4, Integer.parseInt(data[3]));
				String columnData = data[4];
				// Stored file paths contain the old sample ID. In each //-separated path, only its
				// first occurrence is replaced with the new ID, so with S1 mapped to S9 the path
				// x/S1/a becomes x/S9/a.
				if ("FILES".equals(columnID) || "IMAGE".equals(columnID)) {
					final String[] fileNames = columnData.split("//");
					final StringBuilder builder = new StringBuilder();
					for (int i = 0; i < fileNames.length; i++) {
						builder.append(StringUtils.replace(fileNames[i], data[1], sampleIDMap.get(data[1]), 1));
						if (i != fileNames.length - 1) {
							builder.append("//");
						}
					}
					pstmt.setString(5, builder.toString());
				} else {
					pstmt.setString(5, columnData);
				}
				pstmt.executeUpdate();
			}
			commit(conn);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error", e);
			rollback(conn);

			throw new RuntimeException(e);

		} finally {
			// readerクローズ
			try {
				// Errors while closing the reader are ignored, so they neither hide the original
				// failure nor stop the statement from being closed.
				if (br != null) {
					br.close();
					br = null;
				}
			} catch (IOException e) {

			} finally {
				br = null;
			}
			close(pstmt);
		}
	}

	private File[] getAttachedFiles(String sampleID) {

		Validate.notEmpty(sampleID, "sampleID is null or empty");

		// Paths.get joins the parts and drops the doubled separator, giving the Files subfolder of
		// the sample's folder under IOUtils.FOLDER_SAMPLE.
		File fileDirectory = java.nio.file.Paths.get(IOUtils.FOLDER_SAMPLE, sampleID, "//Files").toFile();
		if (!fileDirectory.exists()) {
			// A sample without this folder gets an empty array rather than null.
			return new File[0];
		}
		return fileDirectory.listFiles();
	}

	private File[] getAttachedImages(String sampleID) {

		Validate.notEmpty(sampleID, "sampleID is null or empty");

		// The same lookup as getAttachedFiles, using the Images subfolder.
		File imageDirectory = java.nio.file.Paths.get(IOUtils.FOLDER_SAMPLE, sampleID, "//Images").toFile();
		if (!imageDirectory.exists()) {
			return new File[0];
		}
		return imageDirectory.listFiles();
	}

	@Override
	public void insertData(List<EditSampleInformationDTO> dtoList) {

		// Follows the same rules as the array version, except that a ColumnData that is neither
		// null nor a String is bound with setObject, and a failure is not logged here.
		Validate.notNull(dtoList, "dtoList is null");
		if (conn == null) {
			throw new IllegalStateException();
		}

		// SQL cearte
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
			// transaction...
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			for (EditSampleInformationDTO dto : dtoList) {
				pstmt.setString(1, dto.getPlatformID());
				pstmt.setString(2, dto.getSampleID());
				pstmt.setString(3, dto.getColumnID());
				pstmt.setInt(4, dto.getDispSeq());
				Object columnData = dto.getColumnData();
				if (columnData == null) {
					pstmt.setNull(5, Types.NULL);
				} else if (columnData instanceof String) {
					String str = (String) columnData;
					if (!"FORMAT_INFORMATION".equals(dto.getColumnID()) && !"SAMPLE_IMPORT_INFORMATION".equals(dto.getColumnID())) {
						str = StringUtils.replace(str, "\"", "");
					}
					pstmt.setString(5, str);
				} else {
					pstmt.setObject(5, columnData);
				}
				pstmt.executeUpdate();
			}
			commit(conn);

		} catch (SQLException e) {
			rollback(conn);
			throw new RuntimeException(e);

		} finally {
			close(pstmt);
		}
	}

	@Override
	public FormatModel getFormat(String sampleID) {

		Validate.notEmpty(sampleID, "sampleID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		// Looks up FORMAT_INFORMATION for one sample regardless of platform or ActiveFlag. Only
		// the first row read is used, and null is returned when there is none.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ColumnData ");
		sql.append("FROM ");
		sql.append(TABLE_NAME + "  ");
		sql.append("WHERE ");
		sql.append("SampleID = ? ");
		sql.append("AND ");
		sql.append("ColumnID = ? ");

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			LOGGER.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, sampleID);
			pstmt.setString(2, "FORMAT_INFORMATION");
			rs = pstmt.executeQuery();

			FormatModel formatModel = null;
			if (rs.next()) {
				final String columnData = rs.getString(1);
				formatModel = new FormatModel(columnData);
			}
			return formatModel;

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(pstmt);
		}
	}
}
