/*
 * Keeps profile records in the Profile table through the inherited connection `conn`, while each
 * profile's measurement coefficients live in a serialized file at <absolute series
 * folder>/<SeriesID>/<profile folder>/<ProfileID>. Saving a profile writes both the row and the
 * file, and loading one reads the row's series and name and then fills the coefficients from the
 * file. Write methods switch auto-commit off and either commit or roll back, so the rows a call
 * touches change together. Profiles are hidden or restored with ActiveFlag rather than deleted.
 * Export and import pass through fixed tab-separated files in the temporary folder, and
 * serializeData moves ProfileData rows into the per-profile file.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.ProfileDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.io.PersistentExternalizable;
import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.DefaultProfileCoefficient;
import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.IProfileCoefficient;

import org.apache.commons.lang.Validate;

/**
 * Every data method except the two export methods throws IllegalStateException when the inherited
 * conn is null, so a connection must exist first; main does this by calling open before
 * selectData.
 */
public class DBProfileDao extends DBCoreDao implements ProfileDao {

	private static final Logger LOGGER = Logger.getLogger(DBProfileDao.class.getName());

	/**
	 * Export hands these paths to ExportDataToFile, and import reads the same paths back, so an
	 * import picks up whatever the last export left at that path.
	 */
	private static final String EXPORT_PROFILE_FILE_PATH = IOUtils.FOLDER_TEMPORARY + "Profile.txt";
	private static final String EXPORT_PROFILEDATA_FILE_PATH = IOUtils.FOLDER_TEMPORARY + "ProfileData.txt";

	/**
	 * Used only by importProfileDataFromFile, which commits after each 100000 inserted rows;
	 * 250000 lines commit at 100000, at 200000, and once more at the end.
	 */
	private static final int COMMIT_INTERVAL = 100000;

	private static final String TABLE_NAME = "Profile";

	@Override
	public void insertData(String seriesID, List<IProfile> profileList) {

		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notNull(profileList, "profileList is null");

		if (conn == null) throw new IllegalStateException();

		// IDs are assigned before the transaction starts, opening and closing the sequence once
		// per profile without an ID; the cast means such a profile must be a DefaultProfile or a
		// ClassCastException is thrown.
		SequenceDao seq = DaoFactory.createSequenceDao();
		for (IProfile profile : profileList) {
			if (profile.getID() == null) {
				try {
					// IDシーケンスから次のIDを取得
					seq.open();
					((DefaultProfile) profile).setID(seq.getNextID(SequenceDao.Sequence.PROFILE));

				} finally {
					seq.close();
				}
			}
		}

		// Rows with the same IDs are deleted and then inserted again, so saving an existing
		// profile replaces its name and resets ActiveFlag to 1 and DateModified to now.
		try {
			conn.setAutoCommit(false);

			// プロファイル既存データの削除
			deleteProfile(profileList);

			// プロファイル本体の登録
			insertProfile(seriesID, profileList);

			for (IProfile profile : profileList) {
				// Builds <absolute series folder><sep><seriesID><sep><profile
				// folder><sep><profileID>; seriesID "S1" and ID "PF39" give .../series/S1/<profile
				// folder>/PF39. selectData, deleteData and serializeData build the same path.
				File file = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s", //
						new File(IOUtils.FOLDER_SERIES).getAbsolutePath(), //
						File.separator, //
						seriesID, //
						IOUtils.FOLDER_PROFILE, //
						profile.getID()));

				// Files are written before commit, so a serialization failure reaches the catch
				// and rolls back the delete and insert.
				PersistentExternalizable.serialize(profile, file);
			}

			conn.commit();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error.", e);
			rollback(conn);
			// Any failure is logged, rolled back and rethrown unchecked, so callers never see
			// checked exceptions.
			throw new RuntimeException(e);
		}
	}

	/**
	 * プロファイルの一覧を削除します.
	 * 
	 * @param profileList - 対象のプロファイル一覧
	 * @throws SQLException
	 */
	private void deleteProfile(List<IProfile> profileList) throws SQLException {

		// One prepared statement is reused for every profile; an ID with no row deletes nothing
		// and raises no error.
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(TABLE_NAME);
		sql.append(" WHERE ").append("ProfileID");
		sql.append(" = ").append("?");

		LOGGER.fine("requesting " + sql.toString());

		PreparedStatement pstmt = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			for (IProfile profile : profileList) {
				pstmt.setString(1, profile.getID());
				pstmt.executeUpdate();
			}

		} finally {
			close(pstmt);
		}
	}

	/**
	 * プロファイルの一覧を登録します.
	 * 
	 * @param seriesID - プロファイルが紐づくSeriesID
	 * @param profileList - 対象のプロファイル一覧
	 * @throws SQLException
	 */
	private void insertProfile(String seriesID, List<IProfile> profileList) throws SQLException {

		// ActiveFlag is always inserted as 1 and DateModified from SQLite's datetime('now',
		// 'localtime'), so only SeriesID, ProfileID and ProfileName are bound.
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(TABLE_NAME);
		sql.append("(").append("SeriesID").append(", ").append("ProfileID").append(", ").append("ProfileName").append(",");
		sql.append("ActiveFlag").append(", ").append("DateModified");
		sql.append(")");
		sql.append("VALUES");
		sql.append("(");
		sql.append("?").append(",");
		sql.append("?").append(",?,");
		sql.append("1").append(", ");
		sql.append("datetime('now', 'localtime')");
		sql.append(")");

		LOGGER.fine("requesting " + sql.toString());

		PreparedStatement pstmt = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			for (IProfile profile : profileList) {
				pstmt.setString(1, seriesID);
				pstmt.setString(2, profile.getID());
				pstmt.setString(3, profile.getName());
				pstmt.executeUpdate();
			}

		} finally {
			close(pstmt);
		}
	}

	@Override
	public IProfile selectData(String profileID) {

		Validate.notEmpty(profileID, "profileID is null or empty");

		if (conn == null) throw new IllegalStateException();

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ").append("SeriesID").append(", ").append("ProfileName");
		sb.append(" FROM ").append(TABLE_NAME).append(" ");
		sb.append("WHERE ").append("ProfileID").append(" = ?");
		String sql = sb.toString();

		LOGGER.fine("requesting " + sql);

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// Empty defaults stay when no row matches, so the file path is then built with an empty
		// series segment; when several rows match, the last one read wins.
		String seriesID = "";
		String profileName = "";
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, profileID);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				seriesID = rs.getString(1);
				profileName = rs.getString(2);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		File file = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s", //
				new File(IOUtils.FOLDER_SERIES).getAbsolutePath(), //
				File.separator, //
				seriesID, //
				IOUtils.FOLDER_PROFILE, //
				profileID));

		// ID and name are set after deserialize so the table's values take precedence over
		// anything stored in the file.
		DefaultProfile profile = new DefaultProfile();
		PersistentExternalizable.deserialize(profile, file);
		profile.setID(profileID);
		profile.setName(profileName);

		return profile;
	}

	/**
	 * Reads one profile by a fixed ID and prints its name and every measurement entry, treating
	 * the profile as a map from measurement ID to coefficient and formula.
	 */
	public static void main(String[] args) {
		DBProfileDao dao = new DBProfileDao();

		// データ取得
		dao.open();
		IProfile profile = dao.selectData("PF39");
		dao.close();
		System.out.println("ProfieID=" + profile.getID());
		System.out.println("ProfieName=" + profile.getName());

		for (String id : profile.keySet()) {
			IProfileCoefficient pc = profile.get(id);
			System.out.println("MeasurementID=" + id);
			System.out.println("Coefficient=" + pc.getCoefficient());
			System.out.println("Formula=" + pc.getFormula());
		}
	}

	@Override
	public void deleteData(String seriesID, String profileID) {

		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notEmpty(profileID, "profileID is null or empty");

		if (conn == null) throw new IllegalStateException();

		// Auto-commit is off so the row delete and the file delete are committed as one step.
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);
		}

		String deleteSql = "DELETE FROM " + TABLE_NAME + " WHERE " + "ProfileID" + " = ?";

		PreparedStatement pstmt = null;
		try {

			LOGGER.fine("requesting " + deleteSql);
			pstmt = DBUtils.createPreparedStatement(conn, deleteSql);
			pstmt.setString(1, profileID);
			pstmt.executeUpdate();

			File file = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s", //
					new File(IOUtils.FOLDER_SERIES).getAbsolutePath(), //
					File.separator, //
					seriesID, //
					IOUtils.FOLDER_PROFILE, //
					profileID));
			// The boolean result is ignored, so a missing file does not stop the commit.
			file.delete();

			commit(conn);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "delete error.", e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	/**
	 * Restoring sets ActiveFlag back to 1, which makes the profile visible again to
	 * selectProfileIDsBySeries.
	 */
	@Override
	public void recoverData(String profileID) {
		// アクティブフラグを立てる
		updateActiveFlag(profileID, 1);
	}

	/**
	 * Removal only sets ActiveFlag to 0; the row and its file stay, so recoverData can undo it.
	 */
	@Override
	public void removeData(String profileID) {
		// アクティブフラグを落とす
		updateActiveFlag(profileID, 0);
	}

	/**
	 * アクティブフラグを更新します.
	 * 
	 * @param profileID - ProfileID
	 * @param flag - アクティブフラグ
	 */
	private void updateActiveFlag(String profileID, int flag) {

		Validate.notEmpty(profileID, "profileID is null or empty");

		// Only 0 and 1 are accepted, matching the values the queries test ActiveFlag against.
		if (flag != 0 && flag != 1) {
			throw new IllegalArgumentException();
		}

		if (conn == null) throw new IllegalStateException();

		// Unlike the other writers, a failure to turn auto-commit off is only logged and the
		// method returns without updating.
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(TABLE_NAME);
		sb.append(" SET ").append("ActiveFlag").append(" = ? ");
		sb.append(" WHERE ").append("ProfileID").append(" = ? ");

		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sb.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sb.toString());
			pstmt.setInt(1, flag);
			pstmt.setString(2, profileID);
			pstmt.executeUpdate();

			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sb.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	@Override
	public void updateName(String profileID, String newName) {

		Validate.notEmpty(profileID, "profileID is null or empty");
		Validate.notEmpty(newName, "newName is null or empty");

		if (conn == null) throw new IllegalStateException("conn is null");

		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);
		}

		// Renaming also refreshes DateModified to the current local time.
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(TABLE_NAME);
		sb.append(" SET ");
		sb.append("ProfileName" + " = ?, ");
		sb.append("DateModified" + " = datetime('now', 'localtime')");
		sb.append(" WHERE ");
		sb.append("ProfileID" + " = ?");
		String sql = sb.toString();

		LOGGER.fine("requesting " + sql);

		PreparedStatement pstmt = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, newName);
			pstmt.setString(2, profileID);
			// An unknown ID updates 0 rows, which is only logged; no exception follows.
			int updateCount = pstmt.executeUpdate();
			LOGGER.fine(String.format("%1$d records are updated.", updateCount));

			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	@Override
	public String[] selectProfileIDsBySeries(String seriesID) {

		Validate.notEmpty(seriesID, "seriesID is null or empty");

		if (conn == null) throw new IllegalStateException();

		// Returns only active profiles (ActiveFlag 1) of the series, in the order the database
		// returns them; the result is an empty array when none match.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ProfileID").append(" ");
		sql.append("FROM ").append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("SeriesID").append(" = ? ");
		sql.append("AND ");
		sql.append("ActiveFlag").append(" = 1 ");

		List<String> list = new ArrayList<String>();

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, seriesID);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		return list.toArray(new String[0]);
	}

	@Override
	public Object[] selectProfilesUnderSeries(Object[] seriesIDs) {
		Validate.notEmpty(seriesIDs, "seriesIDs is null or empty");

		if (conn == null) throw new IllegalStateException();

		// The inherited buildWhere turns the column name and values into a condition that is
		// embedded in the SQL text, which is why a plain Statement runs it below.
		String sqlWhere = buildWhere("SeriesID", seriesIDs);

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DISTINCT ").append("ProfileID").append(" ");
		sb.append(" FROM ").append(TABLE_NAME);
		// Selects removed profiles (ActiveFlag 0); DISTINCT keeps an ID once even if several
		// series match it.
		sb.append(" WHERE ").append("ActiveFlag").append(" = 0 ");
		sb.append("   AND ").append(sqlWhere);

		// The regex " + " matches two or more spaces, so "= 0    AND" becomes "= 0 AND" while
		// single spaces stay.
		String sql = sb.toString().replaceAll(" + ", " ");
		LOGGER.fine("requesting " + sql.toString());

		Statement stmt = null;
		ResultSet rs = null;
		List<String> profileIDList = new ArrayList<String>();
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				profileIDList.add(rs.getString(1));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(stmt);
		}
		return profileIDList.toArray(new String[0]);
	}

	/**
	 * 既存データと同じプロファイル名があれば、プロファイルIDをキー、プロファイル名称を値とするMapを返却します.<br>
	 * Mapが空の場合は、重複するプロファイル名はありません.
	 * 
	 * @param seriesID - SeriesID
	 * @param profileNames - 検索対象のプロファイル名称
	 * @return - Key：プロファイルID<br>
	 * Value：マッチしたプロファイル名称
	 */
	@Override
	public Map<Object, Object> selectProfilesByName(Object seriesID, Object[] profileNames) {

		Validate.notNull(seriesID, "seriesID is null");
		Validate.notEmpty(profileNames, "profileNames is null or empty");

		if (conn == null) throw new IllegalStateException();

		// SeriesID is the only bound parameter; the name condition comes from buildWhere as text.
		String sqlWhere = buildWhere("ProfileName", profileNames);

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ").append("ProfileID").append(", ");
		sb.append("ProfileName").append(" ");
		sb.append("FROM ").append(TABLE_NAME);
		sb.append(" WHERE ").append("ActiveFlag").append(" = 1 ");
		sb.append("AND ").append("SeriesID").append(" = ? ");
		sb.append("AND ").append(sqlWhere);

		String sql = sb.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + sql);

		// Keys are ProfileIDs, so several active profiles with a matching name each get an entry;
		// an empty map means no clash.
		Map<Object, Object> map = new HashMap<Object, Object>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, seriesID.toString());
			rs = pstmt.executeQuery();
			while (rs.next()) {
				map.put(rs.getObject(1), rs.getObject(2));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			// On a database error the method returns null instead of throwing, so callers must
			// tell null apart from an empty map.
			map = null;
		} finally {
			close(rs);
			close(pstmt);
		}
		return map;
	}

	@Override
	public void exportProfileToFile(String... profileIDs) {
		// No null check on conn here; the table name, the fixed output path and a ProfileID
		// condition are all passed to the exporter.
		ExportDataToFile exporter = new ExportDataToFile(conn);
		exporter.exportDataToFile("Profile", EXPORT_PROFILE_FILE_PATH, buildWhere("ProfileID", profileIDs));
	}

	@Override
	public void importProfileFromFile(Map<String, String> seriesIDMap, Map<String, String> profileIDMap) {

		Validate.notEmpty(seriesIDMap, "seriesIDMap is null or empty");
		Validate.notNull(profileIDMap, "profileIDMap is null");

		if (conn == null) throw new IllegalStateException();

		// No column list is given, so the values must follow the table's column order: SeriesID,
		// ProfileID, ProfileName, ActiveFlag, DateModified.
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ").append(TABLE_NAME);
		sql.append(" VALUES( ");
		sql.append("?, "); // FK
		sql.append("?, "); // PK
		sql.append("?, "); // Name
		sql.append("1, "); // ActiveFlag
		sql.append("datetime('now', 'localtime')  "); // Datetime
		sql.append(") ");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			br = new BufferedReader(new FileReader(EXPORT_PROFILE_FILE_PATH));
			String line;

			// Each line is split on tabs and old IDs are mapped to new ones; "S1\tPF3\tAlpha" with
			// S1→S9 and PF3→PF40 inserts (S9, PF40, Alpha). An ID missing from a map is bound as
			// null, and a line with fewer than three fields throws and rolls everything back.
			while ((line = br.readLine()) != null) {
				String[] data = line.split("\t");
				pstmt.setString(1, seriesIDMap.get(data[0]));
				pstmt.setString(2, profileIDMap.get(data[1]));
				pstmt.setString(3, data[2]);
				pstmt.executeUpdate();
			}

			// The whole file is committed once, so a failure on any line leaves no rows from it.
			commit(conn);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error", e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			// Closing errors are ignored so the statement below is still closed.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e1) {} finally {
					br = null;
				}
			}
			close(pstmt);
		}
	}

	@Override
	public void exportProfileDataToFile(String... profileIDs) {
		ExportDataToFile exporter = new ExportDataToFile(conn);
		exporter.exportDataToFile("ProfileData", EXPORT_PROFILEDATA_FILE_PATH, buildWhere("ProfileID", profileIDs));
	}

	@Override
	public void importProfileDataFromFile(Map<String, String> seriesIDMap, Map<String, String> profileIDMap) {

		Validate.notEmpty(seriesIDMap, "seriesIDMap is null or empty");

		if (conn == null) throw new IllegalStateException();

		// Seven columns: the two mapped IDs, three text fields copied as read, then ActiveFlag 1
		// and the current time.
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ").append("ProfileData");
		sql.append(" VALUES( ");
		sql.append("?, "); // FK-1
		sql.append("?, "); // FK-2
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1, "); // ActiveFlag
		sql.append("datetime('now', 'localtime')  "); // Datetime
		sql.append(") ");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			br = new BufferedReader(new FileReader(EXPORT_PROFILEDATA_FILE_PATH));
			String line;

			int commitCounter = 0;
			while ((line = br.readLine()) != null) {

				String[] data = line.split("\t");
				pstmt.setString(1, seriesIDMap.get(data[0]));
				pstmt.setString(2, profileIDMap.get(data[1]));
				pstmt.setString(3, data[2]);
				pstmt.setString(4, data[3]);
				pstmt.setString(5, data[4]);
				pstmt.executeUpdate();

				// Periodic commits make earlier batches permanent, so a failure later rolls back
				// only the rows inserted since the last commit.
				if (++commitCounter >= COMMIT_INTERVAL) {
					commit(conn);
					commitCounter = 0;
				}
			}

			commit(conn);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error", e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e1) {} finally {
					br = null;
				}
			}
			close(pstmt);
		}
	}

	@Override
	public List<String> getAllProfileIDList() {

		if (conn == null) throw new IllegalStateException();

		// Returns every ProfileID, whether ActiveFlag is 0 or 1; the list is empty when the table
		// has none.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ProfileID").append(" ");
		sql.append("FROM ").append(TABLE_NAME);

		List<String> list = new ArrayList<String>();

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			rs = pstmt.executeQuery();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		return list;
	}

	@Override
	public void serializeData(String profileID) {

		Validate.notEmpty(profileID, "profileID is null or empty");

		if (conn == null) throw new IllegalStateException();

		// series IDとprofile nameを取得
		String seriesID = null;
		String profileName = null;

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append("SeriesID").append(", ").append("ProfileName");
		sql.append(" FROM ").append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("ProfileID").append(" = ?");
		LOGGER.fine("requesting " + sql.toString());

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, profileID);
			rs = pstmt.executeQuery();
			// If no Profile row matches, seriesID and profileName stay null and the profile is
			// built with a null name.
			while (rs.next()) {
				seriesID = rs.getString(1);
				profileName = rs.getString(2);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error. ProfileID=" + profileID, e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		// profileIDに紐づくProfileCoefficientを取得
		DefaultProfile profile = new DefaultProfile(profileID, profileName);

		// Each ProfileData row becomes one entry keyed by MeasurementID, with Coefficient read as
		// a float; a repeated MeasurementID keeps the last row read.
		StringBuilder sql1 = new StringBuilder();
		sql1.append("SELECT ");
		sql1.append("MeasurementID").append(", ");
		sql1.append("Coefficient").append(", ");
		sql1.append("Formula").append(" ");
		sql1.append("FROM ").append("ProfileData").append(" ");
		sql1.append("WHERE ");
		sql1.append("ProfileID").append(" = ?");

		ResultSet rs1 = null;
		PreparedStatement pstmt1 = null;
		try {
			LOGGER.fine("requesting " + sql1.toString());
			pstmt1 = DBUtils.createPreparedStatement(conn, sql1.toString());
			pstmt1.setString(1, profileID);
			rs1 = pstmt1.executeQuery();
			while (rs1.next()) {
				String measurementID = rs1.getString(1);
				float coefficient = rs1.getFloat(2);
				String formula = rs1.getString(3);
				DefaultProfileCoefficient profileCoefficient = new DefaultProfileCoefficient(coefficient, formula);

				profile.put(measurementID, profileCoefficient);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql1.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs1);
			close(pstmt1);
		}

		// プロファイルをseries/SeriesID/profile配下のファイルへシリアライズ
		if (profile.size() > 0) {
			// Only runs when at least one ProfileData row was found, so a profile with none leaves
			// any existing file untouched.
			File file = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s", //
					new File(IOUtils.FOLDER_SERIES).getAbsolutePath(), //
					File.separator, //
					seriesID, //
					IOUtils.FOLDER_PROFILE, //
					profileID));
			// The file is written before the ProfileData rows are deleted, so if serializing
			// throws, the rows are kept.
			PersistentExternalizable.serialize(profile, file);

			// profileDataの該当レコードを削除
			String sql2 = "DELETE FROM " + "ProfileData" + " Where " + "ProfileID" + " = ?";

			PreparedStatement pstmt2 = null;
			try {
				// The delete runs in its own transaction; the two SELECTs above do not take part
				// in it.
				conn.setAutoCommit(false);

				LOGGER.fine("requesting " + sql2);

				pstmt2 = DBUtils.createPreparedStatement(conn, sql2);
				pstmt2.setString(1, profileID);
				pstmt2.executeUpdate();

				commit(conn);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "delete error", e);
				rollback(conn);
				throw new RuntimeException(e);
			} finally {
				close(pstmt2);
			}
		}
	}
}
