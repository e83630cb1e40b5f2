/*
 * Manages the per-series parameter column headers in EditParameterColumnHeader and combines them
 * with values from EditParameterData. insertData replaces a series' headers and gives each
 * parameter without an ID one from the COLUMN sequence. The selects return a series' column IDs,
 * its ordered parameter list, or the headers plus sample values for every active series on the
 * same platform as a given series. Export and import move a series' header rows through a fixed
 * temporary file, remapping series and column IDs on the way back in. Methods other than export
 * throw IllegalStateException when the inherited connection is null.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditParameterColumnHeaderDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.SetupParameterImpl;
import jp.elvera.ui.analysis.setup.EditedParameter;

import org.apache.commons.lang.Validate;

public class DBEditParameterColumnHeaderDao extends DBCoreDao implements EditParameterColumnHeaderDao{

	private static final Logger LOGGER = Logger.getLogger(DBEditParameterColumnHeaderDao.class.getName());
	private static final String TABLE_NAME = "EditParameterColumnHeader";
	private static final String EXPORT_FILE_PATH = IOUtils.FOLDER_TEMPORARY + "EditParameterColumnHeader.txt";

	@Override
	public void insertData(String seriesID, List<SetupParameterImpl> parameterList) {

		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notNull(parameterList, "parameterList is null");

		if(conn == null) {
			throw new IllegalStateException();
		}

		SequenceDao seq = DaoFactory.createSequenceDao();
		for (SetupParameterImpl parameter : parameterList) {
			// An empty ID also counts as missing, and the new ID is written back into the caller's
			// parameter object.
			if(parameter.getID() == null || parameter.getID().isEmpty()){
				try {
					seq.open();
					parameter.setID(seq.getNextID(SequenceDao.Sequence.COLUMN));
				} finally {
					seq.close();
				}
			}
		}

		// Auto-commit is switched off before the delete so that the delete and the inserts form
		// one transaction: if an insert fails, the rollback also undoes the delete.
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);
		}

		//まず同一データセットが既にないか確認し、あればそれを消す。
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append(TABLE_NAME);
		sb.append(" WHERE SeriesID = ?");
		String sql = sb.toString();

		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1,seriesID);
			pstmt.executeUpdate();

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "delete error..." + sql,e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}

		//データ挿入
		StringBuilder sql1 = new StringBuilder();
		sql1.append("INSERT INTO ");
		sql1.append(TABLE_NAME);
		sql1.append("(SeriesID, ColumnID, ColumnName, ");
		sql1.append("Numeric, Unit, DispSeq) ");
		sql1.append("VALUES");
		// Columns not named here take the table's defaults.
		sql1.append("(?, ?, ?, ?, ?, ?)");
		PreparedStatement pstmt1 = null;
		try {
			LOGGER.fine("requesting " + sql1.toString());
			pstmt1 = DBUtils.createPreparedStatement(conn, sql1.toString());
			pstmt1.setString(1, seriesID);
			int i = 1;
			for (SetupParameterImpl parameter : parameterList) {

				pstmt1.setString(2, parameter.getID());
				pstmt1.setString(3, parameter.getName());
				pstmt1.setBoolean(4, parameter.isNumerical());
				pstmt1.setString(5, parameter.getUnit());
				// DispSeq follows list order starting at 1, so selectParameterList returns the
				// parameters in the order they were inserted.
				pstmt1.setInt(6,i);
				pstmt1.executeUpdate();
				i++;
			}
			commit(conn);
		} catch(SQLException e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql1.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt1);
		}
	}

	@Override
	public String[] selectColumnIDsBySeries(String seriesID) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("ColumnID ");
		sb.append("FROM ");
		sb.append(TABLE_NAME);
		sb.append(" WHERE ");
		sb.append("SeriesID = ?");
		String sql = sb.toString();

		List<String> columnList = new ArrayList<>();

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, seriesID);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// IDs come back in whatever order the query yields them, since it has no ORDER BY.
				columnList.add((String) rs.getObject(1));
			}
			return columnList.toArray(new String[0]);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sb.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

	}

	@Override
	public Map<String, Map<String, EditedParameter>> selectEditParameterDataPerSeries(String thisSeriesID) {
		Validate.notEmpty(thisSeriesID, "thisSeriesID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT SeriesID, ColumnID, ColumnName, Numeric, Unit ");
		sb.append("FROM EditParameterColumnHeader ");
		// Selects the headers of every series with ActiveFlag 1 that shares a platform with the
		// given series, sorted so that each series' columns arrive in display order.
		sb.append("WHERE SeriesID IN (SELECT SeriesID FROM Series ");
		sb.append("WHERE PlatformID = ");
		sb.append("(SELECT platformID FROM Series WHERE SeriesID = ?");
		sb.append(") AND ActiveFlag = 1) ");
		sb.append("ORDER BY SeriesID, DispSeq ");
		String sql = sb.toString();

		Map<String, Map<String, EditedParameter>> editParameterMap = new HashMap<>();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1,thisSeriesID);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				String seriesID = rs.getString(1);
				String columnID = rs.getString(2);
				String columnName = rs.getString(3);
				boolean numerical = rs.getBoolean(4);
				String unit = rs.getString(5);

				// Groups rows by series: each series gets a LinkedHashMap keyed by column ID that
				// keeps DispSeq order, while the outer HashMap keeps no series order. Example:
				// rows (S1,C1), (S1,C2), (S2,C1) give {S1: {C1, C2}, S2: {C1}}.
				Map<String, EditedParameter> parameterMap = editParameterMap.get(seriesID);
				if(parameterMap == null) {
					parameterMap = new LinkedHashMap<>();
					editParameterMap.put(seriesID, parameterMap);
				}
				parameterMap.put(columnID, new EditedParameter(columnID, columnName, numerical, unit));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql, e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		sb.setLength(0);
		sb.append("SELECT ");
		sb.append("SeriesID, ColumnID, SampleID, Data ");
		// This query reads the whole EditParameterData table without a filter; the checks below
		// keep only values whose series and column were loaded above.
		sb.append("FROM EditParameterData");
		sql = sb.toString();

		try {
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				String seriesID = rs.getString(1);
				String columnID = rs.getString(2);
				String sampleID = rs.getString(3);
				Object data = rs.getObject(4);

				Map<String, EditedParameter> parameterMap = editParameterMap.get(seriesID);
				// Data rows for a series or column missing from the header map are dropped; the
				// rest are stored under their sample ID in that parameter's data map.
				if (parameterMap != null) {
					EditedParameter editedParameter = parameterMap.get(columnID);
					if (editedParameter != null) {
						editedParameter.getDataMap().put(sampleID, data);
					}
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql, e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		return editParameterMap;

	}

	@Override
	public List<SetupParameterImpl> selectParameterList(String seriesID) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("ColumnID, ColumnName, Numeric, Unit ");
		sb.append("FROM EditParameterColumnHeader ");
		sb.append("WHERE SeriesID = ? ");
		// Sorted by DispSeq, so the list matches the order given to insertData.
		sb.append("ORDER BY DispSeq");
		String sql = sb.toString();

		List<SetupParameterImpl> list = new ArrayList<>();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, seriesID);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				String columnID = rs.getString(1);
				String columnName = rs.getString(2);
				boolean numerical = rs.getBoolean(3);
				String unit = rs.getString(4);

				// Only ID, name, numerical flag and unit are read back from the row.
				SetupParameterImpl parameter = new SetupParameterImpl(columnID,columnName);
				parameter.setNumerical(numerical);
				parameter.setUnit(unit);
				list.add(parameter);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql, e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		return list;
	}

	@Override
	public void exportDataToFile(String... seriesIDs) {
		ExportDataToFile exporter = new ExportDataToFile(conn);
		// Writes the rows for the given series IDs to the same temporary file that
		// importDataFromFile reads.
		exporter.exportDataToFile(TABLE_NAME, EXPORT_FILE_PATH, buildWhere("SeriesID", seriesIDs), false);
	}

	@Override
	public void importDataFromFile(Map<String, String> seriesIDMap,Map<String, String> columnIDMap) {
		Validate.notEmpty(seriesIDMap, "seriesIDMap is null or empty");
		Validate.notNull(columnIDMap, "columnIDMap is null");
		if (conn == null) {
			throw new IllegalStateException();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT ");
		sb.append("INTO ");
		sb.append(TABLE_NAME);
		sb.append(" VALUES( ");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("1, ");
		// Eight values per row: the six from the file line, a fixed 1 and the local insert time.
		sb.append("datetime('now', 'localtime')  ");
		sb.append(")");
		String sql = sb.toString();

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			br = new BufferedReader(new FileReader(EXPORT_FILE_PATH));
			String line;
			while ((line = br.readLine()) != null) {
				// Each tab-separated line carries the old series ID, the old column ID, the name,
				// the numeric flag as an integer, the unit and the display position.
				String[] data = line.split("\t");
				pstmt.setString(1, seriesIDMap.get(data[0]));
				// Both IDs are remapped; an ID missing from its map binds null, and an empty
				// column map passes validation and maps every column to null.
				pstmt.setString(2, columnIDMap.get(data[1]));
				pstmt.setString(3, data[2]);
				pstmt.setInt(4, Integer.parseInt(data[3]));
				pstmt.setString(5, data[4]);
				pstmt.setInt(6, Integer.parseInt(data[5]));

				pstmt.executeUpdate();
			}
			commit(conn);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql, e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			// Errors while closing the reader are swallowed so that the statement still gets
			// closed.
			if (br != null){
				try {
					br.close();
					br = null;
				} catch (IOException e) {
					br = null;
				}
			}
			close(pstmt);
		}
	}
}
