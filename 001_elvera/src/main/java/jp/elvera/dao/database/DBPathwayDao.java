/*
 * Persists pathways in two places: a Pathway table row holding ID, series ID, name, active flag
 * and timestamps, and a serialized file for each pathway whose path is built from its series ID
 * and pathway ID. Each write turns auto-commit off on the connection inherited from DBCoreDao,
 * runs its existence checks, changes the row, writes or deletes the file, then commits, rolling
 * back on failure and switching auto-commit back on in a finally block. New pathway IDs come from
 * a separate sequence DAO opened per ID. Removal either flips the active flag, which restore can
 * undo, or deletes the row and its file, and lists of pathways move in and out as tab-separated
 * text lines.
 */
package jp.elvera.dao.database;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.DataAccessException;
import jp.elvera.dao.IPathwayDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dto.PathwayDTO;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.io.PersistentExternalizable;
import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.ISeries;
import jp.elvera.io.DataFormat;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class DBPathwayDao extends DBCoreDao implements IPathwayDao {

	/**
	 * Every SQL string built below is logged at fine level before it runs, so enabling that level
	 * traces each query this DAO issues.
	 */
	private static final Logger LOGGER = Logger.getLogger(DBPathwayDao.class.getName());

	/**
	 * The pattern matches the text written by the datetime('now', 'localtime') calls in the SQL
	 * below, so parsing a stored date and formatting a parsed one both use this single instance.
	 */
	private static final DateFormat DATE_FIELD_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Returns the active pathway with this ID, or null when no row has that ID with ActiveFlag 1,
	 * so a soft-deleted pathway is not found here. The row supplies only the series ID and the
	 * name; the pathway's content is read back from the file whose path is built from that series
	 * ID and the given ID.
	 */
	@Override
	public IPathway findById(String id) throws DataAccessException {
		Validate.notEmpty(id, "id is null or empty");

		checkConnection();

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ");
		sqlBuilder.append("SeriesID, ");
		sqlBuilder.append("Name ");
		sqlBuilder.append("FROM ");
		sqlBuilder.append("Pathway ");
		sqlBuilder.append("WHERE ");
		sqlBuilder.append("ID = ? ");
		sqlBuilder.append("AND ");
		sqlBuilder.append("ActiveFlag = 1");
		String sql = sqlBuilder.toString();
		LOGGER.fine("Requesting: " + sql);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, id);
			rs = pstmt.executeQuery();
			// Only the first matching row is used; with no row, control passes through the finally
			// block to the null return below.
			if (rs.next()) {
				// 系列IDを取得する
				String seriesID = rs.getString(1);
				// 経路名を取得する
				String name = rs.getString(2);

				// 単一Pathwayを生成する
				DefaultPathway pathway = new DefaultPathway();
				// 経路を読み込む
				PersistentExternalizable.deserialize(pathway, getPathwayFile(seriesID, id));
				// IDをセットする (永続化には不要)
				pathway.setID(id);
				// 経路名をセットする (永続化には不要)
				pathway.setName(name);

				return pathway;
			}
		} catch (SQLException e) {
			String message = "Failed to execute SQL: " + sql;
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			// Result set and statement are released on every path, including the return from
			// inside the row branch.
			close(rs);
			close(pstmt);
		}

		// Reached both for an unknown ID and for an ID whose row is soft-deleted.
		LOGGER.info("There is no Pathway whose ID is \"" + id + "\".");
		return null;
	}

	/**
	 * Picks the path by ID: a pathway without an ID is inserted and receives a new ID, while one
	 * with an ID must already exist and is overwritten. The same object is returned either way.
	 */
	@Override
	public IPathway save(IPathway entity) throws DataAccessException {
		Validate.notNull(entity, "e is null");

		if (entity.getID() == null) {
			return store(entity);
		} else {
			return overwrite(entity);
		}
	}

	/**
	 * Inserts a new row and writes the pathway file in one transaction. The ID is drawn from the
	 * sequence before the transaction starts, so a later failure still consumes that ID. The new
	 * ID is set through a cast to DefaultPathway; any other entity type fails inside the inner try
	 * and is reported as a file save failure after rollback.
	 */
	private IPathway store(IPathway entity) throws DataAccessException {
		Validate.isTrue(entity.getID() == null, "e already has id.", entity);
		Validate.notEmpty(entity.getName(), "e.name is null or empty");
		ISeries series = entity.getSeries();
		Validate.notNull(series, "e.series is null");

		checkConnection();

		// 経路IDを取得する
		String pathwayID = createNewPathwayID();

		// The series check runs inside this try; when it fails, Validate throws
		// IllegalArgumentException, which none of the catches below take, yet the finally block
		// still restores auto-commit.
		try {
			// 自動コミットをオフにする
			conn.setAutoCommit(false);

			// 該当する系列が存在するか調査する
			Validate.isTrue(seriesExists(series),
					"Invalid series is specified. It does not exist or not be active. ", series);

			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("INSERT INTO ");
			sqlBuilder.append("Pathway ");
			sqlBuilder.append("(");
			sqlBuilder.append("ID, ");
			sqlBuilder.append("SeriesID, ");
			sqlBuilder.append("Name, ");
			sqlBuilder.append("ActiveFlag, ");
			sqlBuilder.append("DateModified");
			sqlBuilder.append(") ");
			sqlBuilder.append("VALUES(");
			sqlBuilder.append("?, ");
			sqlBuilder.append("?, ");
			sqlBuilder.append("?, ");
			// ActiveFlag is fixed at 1 and DateModified comes from the database clock, so only ID,
			// SeriesID and Name are bound.
			sqlBuilder.append("1, ");
			sqlBuilder.append("datetime('now', 'localtime')");
			sqlBuilder.append(")");
			String sql = sqlBuilder.toString();
			LOGGER.fine("Requesting: " + sql);

			PreparedStatement pstmt = null;

			// The series ID is read once here because both the insert and the file path need it.
			String seriesID = series.getID();
			try {
				pstmt = DBUtils.createPreparedStatement(conn, sql);
				pstmt.setString(1, pathwayID);
				pstmt.setString(2, seriesID);
				pstmt.setString(3, entity.getName());
				// A zero count is only logged; the ID is still assigned and the file still
				// written.
				int modifiedRecordCount = pstmt.executeUpdate();
				if (0 < modifiedRecordCount) {
					LOGGER.fine("New record is inserted by sql");
				} else {
					LOGGER.fine("No record is inserted by sql");
				}

				// 経路IDをセットする
				((DefaultPathway) entity).setID(pathwayID);

				// 経路を保存する
				PersistentExternalizable.serialize(entity, getPathwayFile(seriesID, pathwayID));

				// The commit comes after the file write, so a failed write rolls back the inserted
				// row instead of leaving a row with no file.
				commit(conn);

				return entity;

			} catch (SQLException ex) {
				rollback(conn);
				String message = "Failed to execute SQL: " + sql;
				LOGGER.log(Level.SEVERE, message, ex);
				throw new DataAccessException(message, ex);
			} catch (Exception ex) {
				rollback(conn);
				String message = "Failed to save file";
				LOGGER.log(Level.SEVERE, message, ex);
				throw new DataAccessException(message, ex);
			} finally {
				close(pstmt);
			}

		} catch (SQLException ex) {
			String message = "Failed to set auto commit mode off.";
			LOGGER.log(Level.SEVERE, message, ex);
			throw new DataAccessException(message, ex);
		} finally {
			// 自動コミットもどす
			try {
				// Runs on success and failure alike so the shared connection leaves each write
				// method in auto-commit mode; an exception thrown here replaces any exception
				// already propagating.
				conn.setAutoCommit(true);
			} catch (SQLException ex) {
				String message = "Failed to set auto commit mode on.";
				LOGGER.log(Level.WARNING, message, ex);
				throw new DataAccessException(message, ex);
			}
		}
	}

	/**
	 * Renames an existing active pathway and rewrites its file. Three checks run first: the series
	 * is active, the ID is active in Pathway, and the pathway is stored under that same series
	 * with an active Series row. Each failing check throws IllegalArgumentException from Validate.
	 */
	private IPathway overwrite(IPathway entity) throws DataAccessException {
		String pathwayID = entity.getID();
		Validate.notNull(pathwayID, "e.getID() is null");
		String pathwayName = entity.getName();
		Validate.notEmpty(pathwayName, "e.getName() is null or empty");
		ISeries series = entity.getSeries();
		Validate.notNull(series, "e.getSeries() is null");
		// Unlike store, an empty series ID is rejected here before any query runs.
		String seriesID = series.getID();
		Validate.notEmpty(seriesID, "e.getSeries().getID() is null or empty");

		checkConnection();

		try {
			// 自動コミットをオフにする
			conn.setAutoCommit(false);

			// 該当する系列が存在するか調査する
			Validate.isTrue(seriesExists(series), "e.getSeries() does not exist", series);

			// 全Pathway中に指定したe が存在するか調査する
			Validate.isTrue(existsById(entity.getID(), false), "e does not exist in DB. ", entity);
			// 系列中に指定したe が存在するか調査する
			Validate.isTrue(pathwayExists(entity), "Invalid e. e belongs other series. ", entity);

			// The UPDATE matches both ID and SeriesID, so the row is only touched when it still
			// belongs to the entity's series.
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("UPDATE ");
			sqlBuilder.append("Pathway ");
			sqlBuilder.append("SET ");
			sqlBuilder.append("Name = ?, ");
			sqlBuilder.append("DateModified = datetime('now', 'localtime') ");
			sqlBuilder.append("WHERE ");
			sqlBuilder.append("ID = ? ");
			sqlBuilder.append("AND ");
			sqlBuilder.append("SeriesID = ? ");
			sqlBuilder.append("AND ");
			sqlBuilder.append("ActiveFlag = 1 ");
			// 変更時のみ更新
			sqlBuilder.append("AND ");
			// With this condition, saving a pathway named A under the name A updates zero rows and
			// leaves DateModified unchanged, while the file is still rewritten below.
			sqlBuilder.append("Name <> ?");
			String sql = sqlBuilder.toString();
			LOGGER.fine("Requesting: " + sql);

			PreparedStatement pstmt = null;
			try {
				pstmt = DBUtils.createPreparedStatement(conn, sql);
				pstmt.setString(1, pathwayName);
				pstmt.setString(2, pathwayID);
				pstmt.setString(3, seriesID);
				pstmt.setString(4, pathwayName);
				int modifiedRecordCount = pstmt.executeUpdate();
				if (0 < modifiedRecordCount) {
					LOGGER.fine("A record is updated by sql");
				} else {
					LOGGER.fine("No record is inserted by sql");
				}

				// 経路を上書き保存する
				PersistentExternalizable.serialize(entity, getPathwayFile(seriesID, pathwayID));

				// As in store, the commit waits for the file write so a write failure also undoes
				// the name change.
				commit(conn);

				return entity;

			} catch (SQLException ex) {
				rollback(conn);
				String message = "Failed to execute SQL: " + sql;
				LOGGER.log(Level.SEVERE, message, ex);
				throw new DataAccessException(message, ex);
			} catch (Exception ex) {
				rollback(conn);
				String message = "Failed to save file";
				LOGGER.log(Level.SEVERE, message, ex);
				throw new DataAccessException(message, ex);
			} finally {
				close(pstmt);
			}

		} catch (SQLException ex) {
			String message = "Failed to set auto commit mode off.";
			LOGGER.log(Level.SEVERE, message, ex);
			throw new DataAccessException(message, ex);
		} finally {
			// 自動コミットもどす
			try {
				conn.setAutoCommit(true);
			} catch (SQLException ex) {
				String message = "Failed to set auto commit mode on.";
				LOGGER.log(Level.WARNING, message, ex);
				throw new DataAccessException(message, ex);
			}
		}
	}

	@Override
	public void delete(String id) throws DataAccessException {
		// デフォルトは論理削除 (復旧可能)
		delete(id, false);
	}

	/**
	 * permanently chooses between removing the row and its file, and only flagging the row so that
	 * restore can bring it back.
	 */
	@Override
	public void delete(String id, boolean permanently) throws DataAccessException {
		if (permanently) {
			deleteHardly(id);
		} else {
			deleteSoftly(id);
		}
	}

	/**
	 * Marks an active pathway inactive and stamps DateRemoved; the pathway file stays in place, so
	 * restore only has to flip the flag back. An ID that is absent or already inactive returns
	 * early with no change, and the finally block still re-enables auto-commit on that return.
	 */
	private void deleteSoftly(String id) {
		Validate.notEmpty(id, "id is null or empty");

		checkConnection();

		try {
			// 自動コミットをオフにする
			conn.setAutoCommit(false);

			if (!existsById(id, false)) {
				LOGGER.info("id not found on DB: " + id);
				return;
			}

			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("UPDATE ");
			sqlBuilder.append("Pathway ");
			sqlBuilder.append("SET ");
			sqlBuilder.append("ActiveFlag = 0, ");
			sqlBuilder.append("DateRemoved = datetime('now', 'localtime') ");
			sqlBuilder.append("WHERE ");
			sqlBuilder.append("ID = ? ");
			sqlBuilder.append("AND ");
			// The ActiveFlag = 1 condition means a row that is already inactive never gets a new
			// DateRemoved.
			sqlBuilder.append("ActiveFlag = 1");
			String sql = sqlBuilder.toString();
			LOGGER.fine("Requesting: " + sql);

			PreparedStatement pstmt = null;
			try {
				pstmt = DBUtils.createPreparedStatement(conn, sql);
				pstmt.setString(1, id);
				int modifiedRecordCount = pstmt.executeUpdate();
				if (0 < modifiedRecordCount) {
					LOGGER.fine("A record is updated by sql");
				} else {
					LOGGER.fine("No record is updated by sql");
				}

				// Committed even when zero rows changed, which closes the transaction opened
				// above.
				commit(conn);
			} catch (SQLException e) {
				rollback(conn);
				String message = "Failed to execute SQL: " + sql;
				LOGGER.log(Level.SEVERE, message, e);
				throw new DataAccessException(message, e);
			} finally {
				close(pstmt);
			}

		} catch (SQLException e) {
			String message = "Failed to set auto commit mode off.";
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			// 自動コミットもどす
			try {
				conn.setAutoCommit(true);
			} catch (SQLException ex) {
				String message = "Failed to set auto commit mode on.";
				LOGGER.log(Level.WARNING, message, ex);
				throw new DataAccessException(message, ex);
			}
		}
	}

	/**
	 * Deletes the row and its file for an ID whether the row is active or soft-deleted, since the
	 * existence check includes inactive rows. The series ID is read first because the file path
	 * depends on it and cannot be rebuilt once the row is gone.
	 */
	private void deleteHardly(String id) {
		Validate.notEmpty(id, "id is null or empty");

		checkConnection();

		try {
			// 自動コミットをオフにする
			conn.setAutoCommit(false);

			if (!existsById(id, true)) {
				LOGGER.info("id not found on DB: " + id);
				return;
			}

			StringBuilder selectSqlBuilder = new StringBuilder();
			selectSqlBuilder.append("SELECT ");
			selectSqlBuilder.append("SeriesID ");
			selectSqlBuilder.append("FROM ");
			selectSqlBuilder.append("Pathway ");
			selectSqlBuilder.append("WHERE ");
			selectSqlBuilder.append("ID = ?");
			String selectSql = selectSqlBuilder.toString();
			LOGGER.fine("Requesting: " + selectSql);

			PreparedStatement selectPstmt = null;
			ResultSet rs = null;
			try {
				selectPstmt = DBUtils.createPreparedStatement(conn, selectSql);
				selectPstmt.setString(1, id);
				rs = selectPstmt.executeQuery();
				// Each row read here leads to a DELETE by ID, a file removal under that row's
				// series ID, and its own commit.
				while (rs.next()) {
					String seriesID = rs.getString(1);

					StringBuilder deleteSqlBuilder = new StringBuilder();
					deleteSqlBuilder.append("DELETE FROM ");
					deleteSqlBuilder.append("Pathway ");
					deleteSqlBuilder.append("WHERE ");
					deleteSqlBuilder.append("ID = ?");
					String deleteSql = deleteSqlBuilder.toString();
					LOGGER.fine("Requesting: " + deleteSql);

					PreparedStatement deletePstmt = null;
					try {
						deletePstmt = DBUtils.createPreparedStatement(conn, deleteSql);
						deletePstmt.setString(1, id);
						int modifiedRecordCount = deletePstmt.executeUpdate();
						if (0 < modifiedRecordCount) {
							LOGGER.fine("A record is deleted by sql");
						} else {
							LOGGER.fine("No record is deleted by sql");
						}

						// ファイルを削除する
						getPathwayFile(seriesID, id).delete();

						// Committed only after the file removal call, which follows the DELETE; an
						// exception from either step rolls back the row delete.
						commit(conn);
					} catch (SQLException e) {
						rollback(conn);
						String message = "Failed to execute SQL: " + deleteSql;
						LOGGER.log(Level.SEVERE, message, e);
						throw new DataAccessException(message, e);
					} catch (Exception e) {
						rollback(conn);
						String message = "Failed to delete file";
						LOGGER.log(Level.SEVERE, message, e);
						throw new DataAccessException(message, e);
					} finally {
						close(deletePstmt);
					}
				}
			} finally {
				close(selectPstmt);
				close(rs);
			}

		} catch (SQLException e) {
			String message = "Failed to set auto commit mode off.";
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			// 自動コミットもどす
			try {
				conn.setAutoCommit(true);
			} catch (SQLException ex) {
				String message = "Failed to set auto commit mode on.";
				LOGGER.log(Level.WARNING, message, ex);
				throw new DataAccessException(message, ex);
			}
		}
	}

	/**
	 * Reactivates a soft-deleted pathway by setting ActiveFlag back to 1 and clearing DateRemoved;
	 * the file was never removed, so findById can load it again. The existence check counts
	 * inactive rows and the UPDATE matches only ActiveFlag = 0, so restoring an active pathway
	 * updates zero rows and still commits.
	 */
	@Override
	public void restore(String id) throws DataAccessException {
		Validate.notEmpty(id, "id is null or empty");

		checkConnection();

		try {
			// 自動コミットをオフにする
			conn.setAutoCommit(false);

			if (!existsById(id, true)) {
				LOGGER.info("id does not exist in DB: " + id);
				return;
			}

			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("UPDATE ");
			sqlBuilder.append("Pathway ");
			sqlBuilder.append("SET ");
			sqlBuilder.append("ActiveFlag = 1, ");
			sqlBuilder.append("DateRemoved = NULL ");
			sqlBuilder.append("WHERE ");
			sqlBuilder.append("ID = ? ");
			sqlBuilder.append("AND ");
			sqlBuilder.append("ActiveFlag = 0");
			String sql = sqlBuilder.toString();
			LOGGER.fine("Requesting: " + sql);

			PreparedStatement pstmt = null;
			try {
				pstmt = DBUtils.createPreparedStatement(conn, sql);
				pstmt.setString(1, id);
				int modifiedRecordCount = pstmt.executeUpdate();
				if (0 < modifiedRecordCount) {
					LOGGER.fine("A record is updated by sql");
				} else {
					LOGGER.fine("No record is updated by sql");
				}

				commit(conn);
			} catch (SQLException e) {
				rollback(conn);
				String message = "Failed to execute SQL: " + sql;
				LOGGER.log(Level.SEVERE, message, e);
				throw new DataAccessException(message, e);
			} finally {
				close(pstmt);
			}

		} catch (SQLException e) {
			String message = "Failed to set auto commit mode off.";
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			// 自動コミットもどす
			try {
				conn.setAutoCommit(true);
			} catch (SQLException ex) {
				String message = "Failed to set auto commit mode on.";
				LOGGER.log(Level.WARNING, message, ex);
				throw new DataAccessException(message, ex);
			}
		}
	}

	/**
	 * Counts rows with the ID and reports true when the count is above zero. With includeInactive
	 * false only active rows count, so a soft-deleted pathway is treated as absent; with true it
	 * is found, which is what restore and hard delete need.
	 */
	private boolean existsById(String id, boolean includeInactive) {
		Validate.notEmpty(id, "id is null or empty");

		checkConnection();

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ");
		sqlBuilder.append("COUNT(*) ");
		sqlBuilder.append("FROM ");
		sqlBuilder.append("Pathway ");
		sqlBuilder.append("WHERE ");
		sqlBuilder.append("ID = ? ");
		if (!includeInactive) {
			sqlBuilder.append("AND ");
			sqlBuilder.append("ActiveFlag = 1");
		}
		String sql = sqlBuilder.toString();
		LOGGER.fine("Requesting: " + sql);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, id);
			rs = pstmt.executeQuery();
			return 0 < rs.getInt(1);
		} catch (SQLException e) {
			String message = "Failed to execute SQL: " + sql;
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			close(rs);
			close(pstmt);
		}
	}

	/**
	 * True when the pathway's ID is active and stored under the entity's series ID, and that
	 * series row is active too. A pathway whose stored SeriesID differs from the entity's series
	 * yields false, which overwrite reports as belonging to another series.
	 */
	private boolean pathwayExists(IPathway pathway) {
		Validate.notNull(pathway, "pathway is null");
		String pathwayID = pathway.getID();
		Validate.notEmpty(pathwayID, "Invalid pathway. pathway.getID() is null or empty");
		ISeries series = pathway.getSeries();
		Validate.notNull(series, "series is null");
		String seriesID = series.getID();
		Validate.notEmpty(seriesID, "Invalid series. series.getID() is null or empty");

		checkConnection();

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ");
		sqlBuilder.append("COUNT(*) ");
		sqlBuilder.append("FROM ");
		sqlBuilder.append("Series, Pathway ");
		sqlBuilder.append("WHERE ");
		sqlBuilder.append("Series.SeriesID = Pathway.SeriesID ");
		sqlBuilder.append("AND ");
		sqlBuilder.append("Pathway.ID = ? ");
		sqlBuilder.append("AND ");
		sqlBuilder.append("Pathway.SeriesID = ? ");
		sqlBuilder.append("AND ");
		sqlBuilder.append("Series.ActiveFlag = 1 ");
		sqlBuilder.append("AND ");
		sqlBuilder.append("Pathway.ActiveFlag = 1");
		String sql = sqlBuilder.toString();
		LOGGER.fine("Requesting: " + sql);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, pathwayID);
			pstmt.setString(2, seriesID);
			rs = pstmt.executeQuery();
			return 0 < rs.getInt(1);
		} catch (SQLException e) {
			String message = "Failed to execute SQL: " + sql;
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			close(rs);
			close(pstmt);
		}
	}

	/**
	 * True when an active Series row has the series ID; an inactive series counts as absent, so
	 * store and overwrite refuse it.
	 */
	private boolean seriesExists(ISeries series) {
		Validate.notNull(series, "series is null");
		Validate.notEmpty(series.getID(), "Invalid series. series.getID() is null or empty");

		checkConnection();

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ");
		sqlBuilder.append("COUNT(*) ");
		sqlBuilder.append("FROM ");
		sqlBuilder.append("Series ");
		sqlBuilder.append("WHERE ");
		sqlBuilder.append("SeriesID = ? ");
		sqlBuilder.append("AND ");
		sqlBuilder.append("ActiveFlag = 1");
		String sql = sqlBuilder.toString();
		LOGGER.fine("Requesting: " + sql);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, series.getID());
			rs = pstmt.executeQuery();
			return 0 < rs.getInt(1);
		} catch (SQLException e) {
			String message = "Failed to execute SQL: " + sql;
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			close(rs);
			close(pstmt);
		}
	}

	/**
	 * Builds FOLDER_SERIES, series ID, FOLDER_PATHWAY and pathway ID joined by the platform
	 * separator; with series S1 and pathway P7 on a slash-separated system this gives
	 * FOLDER_SERIES/S1/FOLDER_PATHWAY/P7. Argument 2 is reused three times by the format string.
	 */
	private File getPathwayFile(String seriesID, String pathwayID) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notEmpty(pathwayID, "pathwayID is null or empty");

		return new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s", IOUtils.FOLDER_SERIES, File.separator, seriesID, IOUtils.FOLDER_PATHWAY, pathwayID));
	}

	/**
	 * Opens a separate sequence DAO for each call and closes it in finally; any failure, including
	 * one from open, is rethrown as DataAccessException. An import of n lines makes n such calls.
	 */
	private String createNewPathwayID() {
		SequenceDao sequenceDao = DaoFactory.createSequenceDao();
		try {
			sequenceDao.open();
			return sequenceDao.getNextID(SequenceDao.Sequence.PATHWAY);
		} catch (Exception e) {
			String message = "Failed to create next id";
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			sequenceDao.close();
		}
	}

	/**
	 * Lists the soft-deleted pathways of one series, joined with Series for the series name,
	 * sorted by series name, pathway name, then removal time. The result is an unmodifiable list,
	 * empty when the series has nothing removed.
	 */
	@Override
	public List<PathwayDTO> findRemoved(String seriesID) throws DataAccessException {
		Validate.notEmpty(seriesID, "seriesID is null or empty");

		checkConnection();

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ");
		sqlBuilder.append("Series.SeriesID, ");
		sqlBuilder.append("Series.SeriesName, ");
		sqlBuilder.append("ID, ");
		sqlBuilder.append("Name, ");
		sqlBuilder.append("Pathway.DateModified, ");
		sqlBuilder.append("Pathway.DateRemoved ");
		sqlBuilder.append("FROM ");
		sqlBuilder.append("Pathway, Series ");
		sqlBuilder.append("WHERE ");
		sqlBuilder.append("Series.SeriesID = Pathway.SeriesID ");
		sqlBuilder.append("AND ");
		sqlBuilder.append("Pathway.SeriesID = ? ");
		sqlBuilder.append("AND ");
		sqlBuilder.append("Pathway.ActiveFlag = 0 ");
		sqlBuilder.append("ORDER BY ");
		sqlBuilder.append("SeriesName, ");
		sqlBuilder.append("Name, ");
		sqlBuilder.append("Pathway.DateRemoved");
		String sql = sqlBuilder.toString();
		LOGGER.fine("Requesting: " + sql);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			List<PathwayDTO> list = new ArrayList<>();
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, seriesID);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// PathwayModifiedAt
				String dateModifiedString = rs.getString(5);
				// A null stored date also stays null, so a missing timestamp never fails the whole
				// list.
				Date dateModified = null;
				if (dateModifiedString != null) {
					try {
						dateModified = DATE_FIELD_FORMAT.parse(dateModifiedString);
					} catch (ParseException e) {
						// 解釈できなかった場合はnullを入れる
					}
				}

				// PathwayRemovedAt
				String dateRemovedString = rs.getString(6);
				Date dateRemoved = null;
				if (dateRemovedString != null) {
					try {
						dateRemoved = DATE_FIELD_FORMAT.parse(dateRemovedString);
					} catch (ParseException e) {
						// 解釈できなかった場合はnullを入れる
					}
				}

				list.add(new PathwayDTO(
						// SeriesID
						rs.getString(1),
						// SeriesName
						rs.getString(2),
						// PathwayID
						rs.getString(3),
						// PathwayName
						rs.getString(4),
						// PathwayModifiedAt
						dateModified,
						// PathwayRemovedAt
						dateRemoved
					));
			}
			// The caller gets a read-only view, so the list cannot be changed through it.
			return Collections.unmodifiableList(list);
		} catch (SQLException e) {
			String message = "Failed to execute SQL: " + sql;
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			close(rs);
			close(pstmt);
		}
	}

	/**
	 * Imports tab-separated pathway lines into one target series, ignoring the series column of
	 * the input, and returns a read-only map from each input ID to its newly allocated ID. The
	 * whole stream is parsed and validated before any insert, so a bad line throws before the
	 * database changes, though IDs already drawn from the sequence stay consumed. Only rows are
	 * inserted; no pathway files are written here.
	 */
	@Override
	public Map<String, String> importListFrom(InputStream in, DataFormat dataFormat, String seriesID) throws DataAccessException {
		Validate.notNull(in, "in is null");
		Validate.notNull(dataFormat, "mimeType is null");
		Validate.notEmpty(seriesID, "seriesID is null or empty");

		checkConnection();

		// 変換対応表
		Map<String, String> IDCorrespondenceTable = new HashMap<>();

		// Listに入れる
		List<PathwayDTO> pathwayList = new ArrayList<>();

		BufferedReader reader = null;
		try {
			// InputStreamReader without a charset decodes with the platform default.
			reader = new BufferedReader(new InputStreamReader(in));

			// 行
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				// タブ区切りで分解
				String[] fields = line.split("\t");

				// String.split drops trailing empty fields, so a line ending in a tab after
				// DateModified splits into five fields and passes the check below; any sixth field
				// is ignored.
				lineNumber++;

				// 期待列数か調べる
				if (fields.length < 5) {
					throw new DataAccessException("Invalid column count: "  + fields.length + " (line:" + lineNumber + ")");
				}

				/* ---------------------
				/* ID
				 --------------------- */
				String ID = fields[0];
				if (StringUtils.isEmpty(ID)) {
					throw new DataAccessException("Invalid ID field value, null or empty");
				}

				// The input's series ID must be present but is otherwise unused; every line goes
				// to the seriesID argument.
				String oldSeriesID = fields[1];
				if (StringUtils.isEmpty(oldSeriesID)) {
					throw new DataAccessException("Invalid SeriesID field, null or empty");
				}

				/* ---------------------
				/* Name
				 --------------------- */
				String name = fields[2];
				if (StringUtils.isEmpty(name)) {
					throw new DataAccessException("Invalid Name field, null or empty");
				}

				/* ---------------------
				/* ActiveFlag
				 --------------------- */
				if (!"1".equals(fields[3])) {
					// Only active lines are accepted, so a single line with any other flag aborts
					// the whole import.
					throw new DataAccessException("Invalid ActiveFlag field, not 1");
				}

				/* ---------------------
				/* DateModified
				 --------------------- */
				Date modifiedAt = null;
				try {
					// The date must match DATE_FIELD_FORMAT; a line with any other layout aborts
					// the import.
					modifiedAt = DATE_FIELD_FORMAT.parse(fields[4]);
				} catch (ParseException e) {
					throw new DataAccessException("Invalid DateModified field, not supported format");
				}

				/* ---------------------
				/* 経路を作成する
				 --------------------- */
				// 新しい経路IDを取得する
				String newID = createNewPathwayID();

				// Of this DTO the insert below reads only the ID, name and modification date; the
				// series name and removal date are not used.
				pathwayList.add(new PathwayDTO(
						// SeriesID
						seriesID,
						// SeriesName
						"something",
						// PathwayID
						newID,
						// PathwayName
						name,
						// PathwayModifiedAt
						modifiedAt,
						// PathwayRemovedAt
						null
					));

				// IDを変換対応表に入れる
				IDCorrespondenceTable.put(ID, newID);
			}
		} catch (IOException e) {
			String message = "Failed to read stream";
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			if (reader != null) {
				// Closing the reader also closes the caller's stream; a failure on close is
				// ignored because all lines have been read by then.
				try {reader.close();} catch (IOException e) {}
				reader = null;
			}
		}

		// 0件の処置
		if (IDCorrespondenceTable.isEmpty()) {
			// With no lines, nothing is inserted and no transaction is opened.
			return Collections.unmodifiableMap(IDCorrespondenceTable);
		}

		try {
			// 自動コミットをオフにする
			conn.setAutoCommit(false);

			// 経路を作成する
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("INSERT ");
			sqlBuilder.append("INTO ");
			sqlBuilder.append("Pathway ");
			sqlBuilder.append("(");
			sqlBuilder.append("ID, ");
			sqlBuilder.append("SeriesID, ");
			sqlBuilder.append("Name, ");
			sqlBuilder.append("ActiveFlag, ");
			sqlBuilder.append("DateModified");
			sqlBuilder.append(") ");
			sqlBuilder.append("VALUES(");
			sqlBuilder.append("?, ");
			sqlBuilder.append("?, ");
			sqlBuilder.append("?, ");
			sqlBuilder.append("1, ");
			sqlBuilder.append("?");
			sqlBuilder.append(")");
			String sql = sqlBuilder.toString();
			LOGGER.fine("Requesting: " + sql);

			PreparedStatement pstmt = null;
			try {
				pstmt = DBUtils.createPreparedStatement(conn, sql);
				// All lines share one prepared statement and one transaction, so a failure on any
				// line rolls back the lines inserted before it.
				for (PathwayDTO pathway : pathwayList) {
					pstmt.setString(1, pathway.getId());
					pstmt.setString(2, seriesID);
					pstmt.setString(3, pathway.getName());
					// The parsed date is formatted back to the same pattern, so DateModified keeps
					// the value from the input rather than the current time that store uses.
					pstmt.setString(4, DATE_FIELD_FORMAT.format(pathway.getModifiedAt()));

					int modifiedRecordCount = pstmt.executeUpdate();

					if (0 < modifiedRecordCount) {
						LOGGER.fine("New record is inserted by sql");
					} else {
						LOGGER.fine("No record is inserted by sql");
					}
				}

				commit(conn);

				return Collections.unmodifiableMap(IDCorrespondenceTable);

			} catch (SQLException e) {
				rollback(conn);
				String message = "Failed to execute SQL: " + sql;
				LOGGER.log(Level.SEVERE, message, e);
				throw new DataAccessException(message, e);
			} finally {
				close(pstmt);
			}

		} catch (SQLException e) {
			String message = "Failed to set auto commit mode off.";
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			// 自動コミットもどす
			try {
				conn.setAutoCommit(true);
			} catch (SQLException ex) {
				String message = "Failed to set auto commit mode on.";
				LOGGER.log(Level.WARNING, message, ex);
				throw new DataAccessException(message, ex);
			}
		}
	}

	/**
	 * Writes the active pathways of one series to out, one tab-separated line per row: ID, series
	 * ID, name, active flag, DateModified, DateRemoved, with a null date written as nothing
	 * between its tabs. The dataFormat argument is checked but otherwise unused. The writer wraps
	 * out, so closing it in finally also closes the caller's stream.
	 */
	@Override
	public void exportListTo(OutputStream out, DataFormat dataFormat, String seriesID) throws DataAccessException {
		Validate.notNull(out, "out is null");
		Validate.notNull(dataFormat, "mimeType is null");
		Validate.notEmpty(seriesID, "seriesID is null or empty");

		checkConnection();

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ");
		sqlBuilder.append("ID, ");
		sqlBuilder.append("SeriesID, ");
		sqlBuilder.append("Name, ");
		sqlBuilder.append("ActiveFlag, ");
		sqlBuilder.append("DateModified, ");
		sqlBuilder.append("DateRemoved ");
		sqlBuilder.append("FROM ");
		sqlBuilder.append("Pathway ");
		sqlBuilder.append("WHERE ");
		// この系列のみ
		sqlBuilder.append("SeriesID = ? ");
		sqlBuilder.append("AND ");
		sqlBuilder.append("ActiveFlag = 1");
		String sql = sqlBuilder.toString();
		LOGGER.fine("Requesting: " + sql);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PrintWriter writer = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, seriesID);
			rs = pstmt.executeQuery();

			writer = new PrintWriter(new BufferedOutputStream(out));
			while (rs.next()) {
				writer.printf("%s\t%s\t%s\t%s\t",
						rs.getString(1),
						rs.getString(2),
						rs.getString(3),
						rs.getString(4),
						rs.getString(5));
				String dateModifiedString = rs.getString(5);
				if (dateModifiedString != null) {
					writer.print(dateModifiedString);
				}

				writer.print("\t");

				String dateRemovedString = rs.getString(6);
				if (dateRemovedString != null) {
					writer.print(dateRemovedString);
				}
				writer.println();
			}

			// checkError also flushes. A write failure is logged and thrown to the caller.
			if (writer.checkError()) {
				DataAccessException e = new DataAccessException("Failed to write to Stream");
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				throw e;
			}

		} catch (SQLException e) {
			String message = "Failed to execute SQL: " + sql;
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			close(rs);
			close(pstmt);
			if (writer != null) {
				writer.close();
				writer = null;
			}
		}
	}

	/**
	 * Imports pathways that may span several series, mapping each input series ID through
	 * seriesIDCorrespondenceTable and inserting under the mapped series. Lines whose series has no
	 * mapping are skipped before their remaining fields are checked, so a malformed name or flag
	 * on such a line does not abort the import. The returned map holds input ID to new ID for
	 * inserted lines only.
	 */
	@Override
	public Map<String, String> importListFrom(InputStream in, DataFormat dataFormat, Map<String, String> seriesIDCorrespondenceTable) throws DataAccessException {
		Validate.notNull(in, "in is null");
		Validate.notNull(dataFormat, "mimeType is null");
		// Validate.notEmpty on a map rejects both null and a map with no entries.
		Validate.notEmpty(seriesIDCorrespondenceTable, "seriesIDCorrespondenceTable is null or empty");

		checkConnection();

		// 変換対応表
		Map<String, String> IDCorrespondenceTable = new HashMap<>();

		// Listに入れる
		List<PathwayDTO> pathwayList = new ArrayList<>();

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));

			// 行
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				// タブ区切りで分解
				String[] fields = line.split("\t");

				lineNumber++;

				// 期待列数か調べる
				if (fields.length < 5) {
					throw new DataAccessException("Invalid column count: "  + fields.length + " (line:" + lineNumber + ")");
				}

				/* ---------------------
				/* ID
				 --------------------- */
				String ID = fields[0];
				if (StringUtils.isEmpty(ID)) {
					throw new DataAccessException("Invalid ID field value, null or empty");
				}

				String oldSeriesID = fields[1];
				if (StringUtils.isEmpty(oldSeriesID)) {
					throw new DataAccessException("Invalid SeriesID field, null or empty");
				}

				// 対応表にない系列の経路は取り込まない
				if (seriesIDCorrespondenceTable.get(oldSeriesID) == null) {
					continue;
				}

				/* ---------------------
				/* Name
				 --------------------- */
				String name = fields[2];
				if (StringUtils.isEmpty(name)) {
					throw new DataAccessException("Invalid Name field, null or empty");
				}

				/* ---------------------
				/* ActiveFlag
				 --------------------- */
				if (!"1".equals(fields[3])) {
					throw new DataAccessException("Invalid ActiveFlag field, not 1");
				}

				/* ---------------------
				/* DateModified
				 --------------------- */
				Date modifiedAt = null;
				try {
					modifiedAt = DATE_FIELD_FORMAT.parse(fields[4]);
				} catch (ParseException e) {
					throw new DataAccessException("Invalid DateModified field, not supported format");
				}

				/* ---------------------
				/* 経路を作成する
				 --------------------- */
				// 新しい経路IDを取得する
				String newID = createNewPathwayID();

				// The DTO carries the mapped series ID, which the insert below binds line by line.
				pathwayList.add(new PathwayDTO(
						// SeriesID
						seriesIDCorrespondenceTable.get(oldSeriesID),
						// SeriesName
						"something",
						// PathwayID
						newID,
						// PathwayName
						name,
						// PathwayModifiedAt
						modifiedAt,
						// PathwayRemovedAt
						null
					));

				// IDを変換対応表に入れる
				IDCorrespondenceTable.put(ID, newID);
			}
		} catch (IOException e) {
			String message = "Failed to read stream";
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			if (reader != null) {
				try {reader.close();} catch (IOException e) {}
				reader = null;
			}
		}

		// 0件の処置
		if (IDCorrespondenceTable.isEmpty()) {
			// Also reached when every line was skipped for an unmapped series.
			return Collections.unmodifiableMap(IDCorrespondenceTable);
		}

		try {
			// 自動コミットをオフにする
			conn.setAutoCommit(false);

			// 経路を作成する
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("INSERT ");
			sqlBuilder.append("INTO ");
			sqlBuilder.append("Pathway ");
			sqlBuilder.append("(");
			sqlBuilder.append("ID, ");
			sqlBuilder.append("SeriesID, ");
			sqlBuilder.append("Name, ");
			sqlBuilder.append("ActiveFlag, ");
			sqlBuilder.append("DateModified");
			sqlBuilder.append(") ");
			sqlBuilder.append("VALUES(");
			sqlBuilder.append("?, ");
			sqlBuilder.append("?, ");
			sqlBuilder.append("?, ");
			sqlBuilder.append("1, ");
			sqlBuilder.append("?");
			sqlBuilder.append(")");
			String sql = sqlBuilder.toString();
			LOGGER.fine("Requesting: " + sql);

			PreparedStatement pstmt = null;
			try {
				pstmt = DBUtils.createPreparedStatement(conn, sql);
				for (PathwayDTO pathway : pathwayList) {
					pstmt.setString(1, pathway.getId());
					// Unlike the single-series import, the series ID comes from each DTO, so one
					// transaction can insert into several series.
					pstmt.setString(2, pathway.getSeriesID());
					pstmt.setString(3, pathway.getName());
					pstmt.setString(4, DATE_FIELD_FORMAT.format(pathway.getModifiedAt()));

					int modifiedRecordCount = pstmt.executeUpdate();

					if (0 < modifiedRecordCount) {
						LOGGER.fine("New record is inserted by sql");
					} else {
						LOGGER.fine("No record is inserted by sql");
					}
				}

				commit(conn);

				return Collections.unmodifiableMap(IDCorrespondenceTable);

			} catch (SQLException e) {
				rollback(conn);
				String message = "Failed to execute SQL: " + sql;
				LOGGER.log(Level.SEVERE, message, e);
				throw new DataAccessException(message, e);
			} finally {
				close(pstmt);
			}

		} catch (SQLException e) {
			String message = "Failed to set auto commit mode off.";
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			// 自動コミットもどす
			try {
				conn.setAutoCommit(true);
			} catch (SQLException ex) {
				String message = "Failed to set auto commit mode on.";
				LOGGER.log(Level.WARNING, message, ex);
				throw new DataAccessException(message, ex);
			}
		}
	}

	/**
	 * Same line layout as the single-series export but over every active pathway in all series;
	 * with no parameter to bind it uses a plain Statement. The second column carries each row's
	 * series ID, which the correspondence-table import looks up.
	 */
	@Override
	public void exportListTo(OutputStream out, DataFormat dataFormat) throws DataAccessException {
		Validate.notNull(out, "out is null");
		Validate.notNull(dataFormat, "mimeType is null");

		checkConnection();

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ");
		sqlBuilder.append("ID, ");
		sqlBuilder.append("SeriesID, ");
		sqlBuilder.append("Name, ");
		sqlBuilder.append("ActiveFlag, ");
		sqlBuilder.append("DateModified, ");
		sqlBuilder.append("DateRemoved ");
		sqlBuilder.append("FROM ");
		sqlBuilder.append("Pathway ");
		sqlBuilder.append("WHERE ");
		// 生存のみ
		sqlBuilder.append("ActiveFlag = 1");
		String sql = sqlBuilder.toString();
		LOGGER.fine("Requesting: " + sql);

		Statement stmt = null;
		ResultSet rs = null;
		PrintWriter writer = null;
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);

			writer = new PrintWriter(new BufferedOutputStream(out));
			while (rs.next()) {
				writer.printf("%s\t%s\t%s\t%s\t",
						rs.getString(1),
						rs.getString(2),
						rs.getString(3),
						rs.getString(4),
						rs.getString(5));
				String dateModifiedString = rs.getString(5);
				if (dateModifiedString != null) {
					writer.print(dateModifiedString);
				}

				writer.print("\t");

				String dateRemovedString = rs.getString(6);
				if (dateRemovedString != null) {
					writer.print(dateRemovedString);
				}
				writer.println();
			}

			// checkError flushes the buffered output before reporting, so a write failure is
			// raised here before the finally block closes the stream.
			if (writer.checkError()) {
				DataAccessException e = new DataAccessException("Failed to write to Stream");
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				throw e;
			}

		} catch (SQLException e) {
			String message = "Failed to execute SQL: " + sql;
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			close(rs);
			close(stmt);
			if (writer != null) {
				writer.close();
				writer = null;
			}
		}
	}

	/**
	 * Returns the IDs of active pathways in one series in the order the database yields them, as
	 * an unmodifiable list; an unknown series or one with only removed pathways gives an empty
	 * list.
	 */
	@Override
	public List<String> getActiveIDListInSeries(String seriesID) throws DataAccessException {
		Validate.notEmpty(seriesID, "seriesID is null or empty");

		checkConnection();

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ");
		sqlBuilder.append("ID ");
		sqlBuilder.append("FROM ");
		sqlBuilder.append("Pathway ");
		sqlBuilder.append("WHERE ");
		sqlBuilder.append("SeriesID = ?");
		sqlBuilder.append(" AND ");
		sqlBuilder.append("ActiveFlag = 1");
		String sql = sqlBuilder.toString();
		LOGGER.fine("Requesting: " + sql);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Built outside the try so the read-only view can be returned after the result set and
		// statement are closed.
		List<String> list = new ArrayList<>();
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, seriesID);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (SQLException e) {
			String message = "Failed to execute SQL: " + sql;
			LOGGER.log(Level.SEVERE, message, e);
			throw new DataAccessException(message, e);
		} finally {
			close(rs);
			close(pstmt);
		}

		return Collections.unmodifiableList(list);
	}
}
