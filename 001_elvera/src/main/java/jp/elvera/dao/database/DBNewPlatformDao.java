/*
 * Reads and writes rows of the SQLite NewPlatform table, and creates and reads per-platform
 * annotation tables, all through the connection conn inherited from DBCoreDao. Write methods
 * usually turn off auto-commit, then commit on success or roll back on SQLException and rethrow it
 * as a RuntimeException. Read methods only close their statements and result sets. Platform rows
 * can be exported to a tab-separated temporary file and read back under new IDs taken from a map,
 * with any name clash inside an organism resolved by a numbered suffix. Annotation tables are
 * named "X"."X", so the schema named X is attached before each statement and detached in finally.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.ActiveFlag;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dto.NewPlatformDTO;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.ui.datamanager.windows.NewPlatformColumnModel;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.Validate;

/**
 * NewPlatformテーブルのDao
 *
 */
public class DBNewPlatformDao extends DBCoreDao implements NewPlatformDao {

	private static final Logger LOGGER = Logger.getLogger(DBNewPlatformDao.class.getName());
	private static final String TABLE_NAME = "NewPlatform";
	/**
	 * exportDataToFile writes this file and the private importDataFromFile reads it back, so an
	 * import sees whatever the last export left there.
	 */
	private static final String EXPORT_FILE_PATH =
			Paths.get(IOUtils.FOLDER_TEMPORARY, TABLE_NAME + ".txt").toString();
	/**
	 * Zero-based column positions in the rows built by selectDisplayPlatformData: MeasurementIDs
	 * is 1, Samples is 2 and Series is 3; these three are turned into Integer when numeric.
	 */
	private static final int MEASUREMENT_COUNT = 1; //TODO 分かりにくい
	private static final int SAMPLE_COUNT = 2;
	private static final int SERIES_COUNT = 3;

	@Override
	public void insertData(String platformID, Object[] insertData) {
		// The array must hold the seven values for PlatformName through OrganismID in the column
		// order below; platformID is then bound twice after them.
		Validate.notNull(insertData, "insertData is null");
		if(conn == null) throw new IllegalStateException();

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		sql.append("(PlatformName,");
		sql.append("HeaderRow, MeasurementIDColumn,MeasurementIDs,");
		sql.append("Samples,FilePath,OrganismID,");
		sql.append("PlatformID, PlatformTableName,");
		sql.append("ActiveFlag,DateModified)");
		sql.append(" VALUES( ");
		sql.append("?, "); //name
		sql.append("?, "); //headerRow
		sql.append("?, "); //measurementIDColumn
		sql.append("?, "); //measurementIDCount
		sql.append("?, "); //samples
		sql.append("?, "); //filepath
		sql.append("?, "); //organismID
		sql.append("?, "); //platformID
		sql.append("?, "); //TableNameはPlatformIDと同じ名前を使用
		sql.append("1, ");  //activeFlag
		sql.append("datetime('now', 'localtime')  "); //dateModified
		sql.append(")");

		PreparedStatement pstmt = null;
		try{
			LOGGER.fine("requesting " + sql.toString());
			// Auto-commit is switched off so that commit and rollback below decide the outcome of
			// this insert.
			conn.setAutoCommit(false);
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			// Each element binds to the placeholder at its index plus one, and a null element
			// becomes SQL NULL. Example: for seven elements, positions 1 to 7 are filled here and
			// platformID goes to 8 and 9.
			for(int i = 0; i < insertData.length; i++){
				if(insertData[i] != null){
					pstmt.setString(i+1, insertData[i].toString());
					LOGGER.fine(String.valueOf(i+1) + " = " + insertData[i].toString());
				} else {
					pstmt.setString(i+1, null);
				}
			}
			pstmt.setString(insertData.length + 1, platformID);
			// The same ID is stored as PlatformTableName, so a platform's annotation table shares
			// its ID.
			pstmt.setString(insertData.length + 2, platformID);
			pstmt.executeUpdate();
			commit(conn);
		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, "insert error...", e);
			rollback(conn);
			throw new RuntimeException(e);
		}finally{
			close(pstmt);
		}
	}

	@Override
	public void updateData(Object[] updateData, Object[] whereClause) {
		// The elements are raw SQL fragments such as "Samples = 3" and go into the statement as
		// text. No placeholders are bound.
		Validate.notNull(updateData, "updateData is null");
		Validate.notNull(whereClause, "whereClause is null");
		if(conn == null) throw new IllegalStateException();

		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(TABLE_NAME);
		sql.append(" SET ");
		// Assignments are joined with commas and DateModified is always appended. Example:
		// {"Samples = 3", "FilePath = 'a'"} with {"PlatformID = 'p1'"} gives SET Samples = 3,
		// FilePath = 'a', DateModified = ... WHERE PlatformID = 'p1'.
		if(0 < updateData.length){
			for(int ui = 0; ui < updateData.length; ui++){
				if(ui == updateData.length-1){
					sql.append(updateData[ui]);
				}else{
					sql.append(updateData[ui] + ", ");
				}
			}
			//DateModifiedを更新
			sql.append(", DateModified = datetime('now', 'localtime')  ");
		}

		// Conditions are joined with AND. An empty whereClause adds no WHERE, so the update
		// applies to every row of the table.
		if(0 < whereClause.length){
			sql.append(" WHERE ");
			for(int wi = 0; wi < whereClause.length; wi++){
				if(wi == 0){
					sql.append(whereClause[wi]);
				}else{
					sql.append(" AND " + whereClause[wi]);
				}
			}
		}

		PreparedStatement pstmt = null;
		try{
			LOGGER.fine("requesting " + sql.toString());
			conn.setAutoCommit(false);
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.executeUpdate();
			commit(conn);

		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
		}finally{
			close(pstmt);
		}
	}

	@Override
	public boolean updateDateModified(String platformID){
		Validate.notEmpty(platformID, "platformID is null or empty");
		if(conn == null) throw new IllegalStateException();


		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ");
		sb.append(TABLE_NAME);
		sb.append(" SET DateModified = datetime('now', 'localtime') ");
		sb.append("WHERE PlatformID = ?");
		// Runs of spaces are collapsed to one so the logged SQL is compact; the query's meaning is
		// unchanged.
		String sql = sb.toString().replaceAll(" +", " ");

		LOGGER.fine("requesting " + sql);

		PreparedStatement pstmt = null;
		try{
			conn.setAutoCommit(false);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, platformID);
			int effected = pstmt.executeUpdate();
			LOGGER.fine("update query effects " + effected + " line");

			commit(conn);

		}catch(SQLException e){
			// Unlike the other writers, this one reports failure by returning false after the
			// rollback rather than by throwing.
			LOGGER.log(Level.SEVERE, "update error...", e);
			rollback(conn);
			return false;

		}finally{
			close(pstmt);
		}
		return true;
	}


	@Override
	@SuppressWarnings("fallthrough")
	public Object[][] selectDisplayPlatformData(String selectedOrganismID){
		Validate.notEmpty(selectedOrganismID, "selectedOrganismID is null or empty");
		if(conn == null) throw new IllegalStateException();

		// The result columns are PlatformName, MeasurementIDs, Samples, Series and DateModified. B
		// counts the active Series rows for each platform and C counts the active
		// ImportSamplesWizard rows. The LEFT JOINs keep platforms that have no such rows, giving
		// NULL counts for them.
		String sql = String.join(" ",
				"SELECT",
				"  A.PlatformName,",
				"  A.MeasurementIDs,",
				"  C.Samples,",
				"  B.Series,",
				"  A.DateModified",
				"FROM",
				"  NewPlatform A",
				"LEFT JOIN (",
				"  SELECT",
				"    PlatformID,",
				"    COUNT(PlatformID) Series",
				"  FROM",
				"    Series",
				"  WHERE",
				"    ActiveFlag = 1",
				"  GROUP BY",
				"    PlatformID",
				") B",
				"ON",
				"  A.PlatformID = B.PlatformID",
				"LEFT JOIN (",
				"  SELECT",
				"    PlatformID,",
				"    COUNT(PlatformID) Samples",
				"  FROM",
				"    ImportSamplesWizard",
				"  WHERE",
				"    ActiveFlag = 1",
				"  GROUP BY",
				"    PlatformID",
				") C",
				"ON",
				"  A.PlatformID = C.PlatformID",
				"WHERE",
				"  A.OrganismID = ?",
				"AND",
				"  A.ActiveFlag = 1"
				).replaceAll(" +", " ");

		LOGGER.fine("requesting " + sql);

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, selectedOrganismID);
			rs = pstmt.executeQuery();

			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();

			List<Object[]> list = new ArrayList<>();
			while(rs.next()){
				Object[] record = new Object[columnCount];
				for(int i = 0; i < columnCount; i++){
					// Every NULL, including a LEFT JOIN count with no match, becomes 0. Example: a
					// platform with no active series gets Series 0 rather than null.
					Object value = ObjectUtils.defaultIfNull(
							rs.getObject(metaData.getColumnName(i+1)), 0);
					// The stacked case labels fall through into one branch, which is why
					// fall-through warnings are suppressed on this method.
					switch(i){
					case MEASUREMENT_COUNT:
					case SAMPLE_COUNT:
					case SERIES_COUNT:
						String s = value.toString();
						if(isNumeric(s)){
							// Numeric values become Integer, while others stay String. All
							// remaining columns, including DateModified, are stored as String.
							record[i] = Integer.parseInt(s);
						}else{
							record[i] = s;
						}
						break;
					default:
						record[i] = value.toString();
						break;
					}
					LOGGER.fine(record[i].toString());
				}
				list.add(record);
			}
			return list.toArray(new Object[list.size()][]);

		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, sql, e);
			throw new RuntimeException(e);
		}finally{
			close(rs);
			close(pstmt);
		}
	}

	@Override
	public String[] getPlatformIDsByName(String[] platformNames, String organismID){
		// The result array is parallel to platformNames: element i holds the ID found for name i,
		// or null if none matched.
		Validate.notEmpty(platformNames, "platformNames is null or empty");
		if(conn == null) throw new IllegalStateException();


		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("DISTINCT(PlatformID) ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("OrganismID = ? ");
		sql.append("AND ");
		sql.append("PlatformName = ? ");
		sql.append("AND ");
		sql.append("ActiveFlag = 1");

		String[] platformID = new String[platformNames.length];

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try{
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			// OrganismID is bound once and stays bound while parameter 2 is rebound for each name,
			// so one prepared statement serves every lookup.
			pstmt.setString(1, organismID);
			//TODO executeQueryは分散させる
			int n = platformNames.length;
			for(int i = 0; i < n; i++){
				pstmt.setString(2, platformNames[i]);
				rs = pstmt.executeQuery();
				// If a name has several distinct active IDs in the organism, the last row read
				// overwrites the earlier ones.
				while(rs.next()){
					platformID[i] = rs.getString(1);
				}
				// Each result set is closed before the next query. The finally block closes only
				// the last one again.
				close(rs);
			}

		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);

		}finally{
			close(rs);
			close(pstmt);
		}
		return platformID;
	}

	@Override
	public String[] getPlatformNamesByID(String[] platformIDs){
		Validate.notEmpty(platformIDs, "platformIDs is null or empty");
		if(conn == null) throw new IllegalStateException();

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("PlatformName ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("PlatformID = ? ");
		sql.append("AND ");
		sql.append("ActiveFlag = 1");

		// The result array is parallel to platformIDs; an ID with no active row leaves null at its
		// position.
		String[] platformName = new String[platformIDs.length];

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try{
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			//TODO executeQueryは分散させる
			int n = platformIDs.length;
			for(int i = 0; i < n; i++){
				pstmt.setString(1, platformIDs[i]);
				rs = pstmt.executeQuery();
				// Only the first matching row is used.
				if(rs.next()){
					platformName[i] = rs.getString(1);
				}
				close(rs);
			}

		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);

		}finally{
			close(rs);
			close(pstmt);
		}
		return platformName;
	}


	@Override
	public boolean platformNameExists(String platformName, String organismID){
		Validate.notEmpty(platformName, "platformName is null or empty");
		Validate.notEmpty(organismID, "organismID is null or empty");
		if(conn == null) throw new IllegalStateException();

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("COUNT(PlatformID) ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("OrganismID = ? ");
		sql.append("AND ");
		sql.append("PlatformName = ? ");
		sql.append("AND ");
		sql.append("ActiveFlag = 1");

		boolean result = false;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try{
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, organismID);
			pstmt.setString(2, platformName);
			rs = pstmt.executeQuery();
			int recordCount = rs.getInt(1);

			// True when at least one active row in the organism already uses this name.
			result = 0 < recordCount;

		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, "select error.", e);
			throw new RuntimeException(e);
		}finally{
			close(rs);
			close(pstmt);
		}
		return result;
	}



	@Override
	public void generateAnnotationTable(String platformTableName, List<NewPlatformColumnModel> columnList) {
		Validate.notEmpty(platformTableName, "platformTableName is null or empty");
		Validate.notNull(columnList, "columnData is null");
		if(conn == null) throw new IllegalStateException();


		// Builds a CREATE TABLE for "name"."name", with every column ID quoted and no column
		// types. Example: table P1 with IDs MEASUREMENT_ID and GENE gives CREATE TABLE
		// "P1"."P1"("MEASUREMENT_ID", "GENE", PRIMARY KEY(MEASUREMENT_ID)).
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ");
		sql.append(quoteIdentifier(platformTableName));
		sql.append(".");
		sql.append(quoteIdentifier(platformTableName));
		sql.append("(");

		boolean containsMeasurementIDColumn = false;
		for(int i = 0; i < columnList.size(); i++){
			if(i != 0) sql.append(", ");
			String ID = columnList.get(i).getID();
			sql.append(quoteIdentifier(ID));
			// Only an exact, case-sensitive match on MEASUREMENT_ID makes that column the primary
			// key.
			if("MEASUREMENT_ID".equals(ID)) containsMeasurementIDColumn = true;
		}

		if(containsMeasurementIDColumn){
			sql.append(", PRIMARY KEY(");
			sql.append("MEASUREMENT_ID");
			sql.append(")");
		}
		sql.append(")");

		Statement stmt = null;
		try{
			// Attaching must happen before the CREATE so that the schema-qualified name resolves;
			// detaching in finally ends the attachment even when the CREATE fails.
			DBUtils.attachPlatformDB(conn, platformTableName);

			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			stmt.executeUpdate(sql.toString());

		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);
		}finally{
			close(stmt);
			DBUtils.detachPlatformDB(conn, platformTableName);

		}
	}

	@Override
	public void exportDataToFile(String... platformIDs) {
		// The rows matching the given IDs are written to EXPORT_FILE_PATH, with the filter built
		// by the inherited buildWhere.
		ExportDataToFile exporter = new ExportDataToFile(conn);
		exporter.exportDataToFile(
						  TABLE_NAME,
						  EXPORT_FILE_PATH,
						  buildWhere("PlatformID", platformIDs)
					  );
	}

	@Override
	public void importDataFromFile(Map<String, String> platformIDMap, int sampleCount, final String organismID) {
		// Every imported row gets sampleCount as its Samples value in place of the value in the
		// file.
		importDataFromFile(platformIDMap, sampleCount, organismID, true);
	}

	@Override
	public void importDataFromFile(Map<String, String> platformIDMap, final String organismID) {
		// The Samples value from each exported line is kept.
		importDataFromFile(platformIDMap, 0, organismID, false);
	}

	private void importDataFromFile(Map<String, String> platformIDMap,
			int sampleCount, final String organismID, boolean useSampleCount) {
		// platformIDMap maps old IDs in the file to new ones. An ID missing from the map is looked
		// up as null and stored as NULL.
		Validate.notEmpty(platformIDMap, "platformIDMap is null or empty");
		if(conn == null) throw new IllegalStateException();

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		sql.append("(PlatformID, PlatformName, PlatformTableName, ");
		sql.append("HeaderRow, MeasurementIDColumn, MeasurementIDs, ");
		sql.append("Samples, FilePath, OrganismID,");
		sql.append("ActiveFlag, DateModified) ");
		sql.append("VALUES( ");
		sql.append("?, "); //PlatformID
		sql.append("?, "); //PlatformName
		sql.append("?, "); //PlatformTableName
		sql.append("?, "); //HeaderRow
		sql.append("?, "); //MeasurementIDColumn
		sql.append("?, "); //MeasurementIDs
		sql.append("?, "); //Samples
		sql.append("?, "); //FilePath
		sql.append("?, "); //OrganismID
		sql.append("1, ");  //ActiveFlag
		sql.append("datetime('now', 'localtime')  ");
		sql.append(")");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try{
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			// Every line is inserted within one transaction. Any failure, including an I/O error
			// or a line with fewer than eight tab-separated fields, is caught as Exception and
			// rolls back all lines.
			br = new BufferedReader(new FileReader(EXPORT_FILE_PATH));
			String line;
			while((line = br.readLine()) != null){
				// Fields are read by position: 0 old PlatformID, 1 name, 2 old table name, 3
				// HeaderRow, 4 MeasurementIDColumn, 5 MeasurementIDs, 6 Samples, 7 FilePath.
				// OrganismID always comes from the argument, not from the file.
				String[] data = line.split("\t");
				// The name check queries on the same connection inside the open transaction, so
				// rows inserted for earlier lines count too. Two lines with the same name
				// therefore get different suffixes.
				String platformName = getNewPlatformName(new String(data[1]), organismID);

				pstmt.setString(1, platformIDMap.get(data[0]));
				pstmt.setString(2, platformName);
				// The table name goes through the same ID map as the platform ID, keeping the
				// pairing that insertData sets up between them.
				pstmt.setString(3, platformIDMap.get(data[2]));
				pstmt.setString(4, new String(data[3]));
				pstmt.setString(5, new String(data[4]));
				pstmt.setString(6, new String(data[5]));
				if(useSampleCount){
					pstmt.setString(7, String.valueOf(sampleCount));
				}else{
					pstmt.setString(7, new String(data[6]));
				}
				pstmt.setString(8, new String(data[7]));
				pstmt.setString(9, organismID);
				pstmt.executeUpdate();
			}

			commit(conn);
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "insert error", e);
			rollback(conn);
			throw new RuntimeException(e);
		}finally{
			IOUtils.close(br);
			close(pstmt);
		}
	}

	private String getNewPlatformName(final String platformName, final String organismID) {
		// The name set includes inactive rows, so an inactive platform's name also counts as
		// taken.
		Set<String> nameSet = getPlatformNameSet(organismID);

		if(nameSet.contains(platformName)){
			// Suffixes start at 2 and rise until a free name is found. Example: if GPL1 and
			// GPL1_(2) exist, the result is GPL1_(3).
			int i = 2;
			String newName;
			while(true){
				newName = String.format("%1$s_(%2$s)", platformName, i);
				if(! nameSet.contains(newName)) break;
				i++;
			}
			return newName;
		}
		return platformName;
	}

	private Set<String> getPlatformNameSet(final String organismID) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("PlatformName ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		// There is no ActiveFlag filter, so inactive rows are included.
		sql.append(" WHERE OrganismID = ?");

		Set<String> set = new HashSet<>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, organismID);
			rs = pstmt.executeQuery();
			while(rs.next()){
				set.add(rs.getString(1));
			}
		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);
		}finally{
			close(rs);
			close(pstmt);
		}

		return set;
	}

	@Override
	public Set<String> getMeasurementIDSetByID(String platformID) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		if(conn == null) throw new IllegalStateException();

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("MEASUREMENT_ID ");
		sql.append("FROM ");
		// Reads the annotation table named after platformID in the schema of the same name, which
		// is attached below and detached in finally.
		sql.append(quoteIdentifier(platformID));
		sql.append(".");
		sql.append(quoteIdentifier(platformID));

		Set<String> set = new HashSet<>();
		ResultSet rs = null;
		Statement stmt = null;
		try{
			DBUtils.attachPlatformDB(conn, platformID);
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());
			while(rs.next()){
				// Duplicate measurement IDs collapse in the set; a null value is added once as
				// null.
				set.add(rs.getString(1));
			}
		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);
		}finally{
			close(rs);
			close(stmt);
			DBUtils.detachPlatformDB(conn, platformID);
		}
		return set;
	}


	@Override
	public String getDateModified(String platformID) {
		// Only null is rejected here, so an empty ID simply finds no row.
		Validate.notNull(platformID, "platformID is null");

		// Unlike the other methods, a missing connection is logged and yields null rather than an
		// exception.
		if(conn == null){
			LOGGER.severe("connection is none");
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DateModified ");
		sb.append("FROM ").append(TABLE_NAME);
		sb.append(" WHERE PlatformID = ?");
		String sql = sb.toString().replaceAll(" +", " ");

		LOGGER.fine("requesting " + sql);
		String dateModified = null;

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, platformID);
			rs = pstmt.executeQuery();

			// With no ActiveFlag filter, inactive rows count too. If several rows match, the last
			// one's value is returned; if none match, the result is null.
			while(rs.next()){
				dateModified = rs.getString(1);
			}
		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, sql, e);
			throw new RuntimeException(e);
		}finally{
			close(rs);
			close(pstmt);
		}
		return dateModified;
	}

	@Override
	public boolean samePlatformNameExists(String platformID){
		Validate.notEmpty(platformID, "platformID is null or empty");
		if(conn == null) throw new IllegalStateException();

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("COUNT(A.PlatformName) ");
		// B holds the organism and name of the row with this ID. The count covers active rows
		// sharing both, and it includes that row itself when it is active. Example: a lone active
		// row named X counts itself, giving 1 and true.
		sql.append("FROM ").append(TABLE_NAME).append(" A, ");
		sql.append("(SELECT OrganismID, PlatformName FROM ").append(TABLE_NAME).append(" ");
		sql.append("WHERE PlatformID = ?");
		sql.append(") B ");
		sql.append("WHERE ");
		sql.append("A.OrganismID = B.OrganismID ");
		sql.append("AND ");
		sql.append("A.PlatformName = B.PlatformName ");
		sql.append("AND ");
		sql.append("A.ActiveFlag = 1");

		boolean result = false;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			rs = pstmt.executeQuery();
			int recordCount = rs.getInt(1);
			result = 0 < recordCount;

		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, "select error.", e);
			throw new RuntimeException(e);
		}finally{
			close(rs);
			close(pstmt);
		}
		return result;
	}

	@Override
	public void updateOrganism(final String platformID, String platformName, String organismID) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		Validate.notEmpty(platformID, "platformName is null or empty");
		Validate.notEmpty(organismID, "organismID is null or empty");
		// Moves the platform to another organism and renames it in one statement.
		if(conn == null) throw new IllegalStateException();

		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ");
		sb.append(TABLE_NAME);
		sb.append(" SET ");
		sb.append("OrganismID = ?, ");
		sb.append("PlatformName = ? ");
		sb.append("WHERE ");
		sb.append("PlatformID = ? ");
		String sql = sb.toString();

		LOGGER.fine("requesting " + sql);

		PreparedStatement pstmt = null;
		try{
			// No commit or rollback is done here, so whether the change persists depends on the
			// connection's current auto-commit setting or on the caller.
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, organismID);
			pstmt.setString(2, platformName);
			pstmt.setString(3, platformID);
			pstmt.executeUpdate();

		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, "update error...  sql = " + sql, e);
			throw new RuntimeException(e);
		}finally{
			close(pstmt);
		}
	}

	@Override
	public List<NewPlatformDTO> findAll(String organismID) {
		// ActiveFlag.ALL leaves out the ActiveFlag condition entirely.
		return findByOrganismID(organismID, ActiveFlag.ALL);
	}

	@Override
	public List<NewPlatformDTO> findActive(String organismID) {
		return findByOrganismID(organismID, ActiveFlag.ACTIVE);
	}

	private List<NewPlatformDTO> findByOrganismID(String organismID, ActiveFlag activeFlag) {
		Validate.notEmpty(organismID, "organismID is null or empty");
		if(conn == null) throw new IllegalStateException();

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("PlatformID, ");
		sql.append("PlatformName, ");
		sql.append("PlatformTableName, ");
		sql.append("HeaderRow, ");
		sql.append("MeasurementIDColumn, ");
		sql.append("MeasurementIDs, ");
		sql.append("Samples, ");
		sql.append("FilePath, ");
		sql.append("ActiveFlag, ");
		sql.append("DateModified, ");
		sql.append("OrganismID ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("OrganismID = ? ");
		// The second placeholder exists only when filtering by flag. ACTIVE binds 1 and any other
		// non-ALL flag binds 0.
		if(activeFlag != ActiveFlag.ALL){
			sql.append("AND ActiveFlag = ?");
		}

		List<NewPlatformDTO> list = new ArrayList<>();
		LOGGER.fine("requesting " + sql.toString());

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, organismID);
			if(activeFlag != ActiveFlag.ALL){
				if(activeFlag == ActiveFlag.ACTIVE){
					pstmt.setInt(2, 1);
				}else{
					pstmt.setInt(2, 0);
				}
			}
			rs = pstmt.executeQuery();

			while(rs.next()){
				NewPlatformDTO newPlatform = new NewPlatformDTO();
				newPlatform.setPlatformID(rs.getString(1));
				newPlatform.setPlatformName(rs.getString(2));
				newPlatform.setPlatformTableName(rs.getString(3));
				// The count and index columns pass through getIntegerValue, so a NULL or
				// non-numeric value is stored as 0 rather than failing.
				newPlatform.setHeaderRow(getIntegerValue(rs.getObject(4)));
				newPlatform.setMeasurementIDColumn(getIntegerValue(rs.getObject(5)));
				newPlatform.setMeasurementIDs(getIntegerValue(rs.getObject(6)));
				newPlatform.setSamples(getIntegerValue(rs.getObject(7)));
				newPlatform.setFilePath(rs.getString(8));
				newPlatform.setActiveFlag(rs.getBoolean(9));
				newPlatform.setDateModified(rs.getString(10));
				newPlatform.setOrganismID(rs.getString(11));
				list.add(newPlatform);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);
		}finally{
			close(rs);
			close(pstmt);
		}

		return list;
	}

	/**
	 * DB値を整数に変換する。nullまたは数値でない場合は0。
	 * @param obj DB値
	 * @return DTO設定用の整数値
	 */
	private static String quoteIdentifier(String name){
		// Wraps the name in double quotes and doubles any embedded quote. Example: a"b becomes
		// "a""b". A null name becomes "null" through String.valueOf.
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Parses the value's string form, so an Integer and a numeric string give the same result.
	 * isNumeric decides which strings are parsed.
	 */
	private int getIntegerValue(Object obj){
		if(obj == null) return 0;
		int value = 0;
		String s = obj.toString();
		if(isNumeric(s)){
			value = Integer.parseInt(s);
		}
		return value;
	}
}
