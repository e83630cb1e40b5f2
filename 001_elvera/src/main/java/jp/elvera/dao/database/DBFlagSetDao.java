/*
 * Stores named flag sets in two tables: one FlagSet row per set name and one FlagSetItem row per
 * item, linked by SetName. The writing methods (save, delete, setupTables) turn auto-commit off on
 * the inherited connection, run their statements, commit, and on a DataAccessException roll back
 * and rethrow it. Their finally blocks then try to turn auto-commit back on. Each SQLException is
 * logged and turned into an unchecked DataAccessException naming the SQL that failed. The reading
 * methods (list, isPersisted) run in whatever commit mode the connection is in.
 */
package jp.elvera.dao.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DataAccessException;
import jp.elvera.dao.IFlagSetDao;
import jp.elvera.model.FlagSet;
import jp.elvera.model.FlagType;

import org.apache.commons.lang.Validate;

public class DBFlagSetDao extends DBCoreDao implements IFlagSetDao {

    private static final Logger LOGGER = Logger.getLogger(DBFlagSetDao.class.getName());

    @Override
    public void save(FlagSet fs) throws DataAccessException {
        // A set with no items is rejected before any SQL runs, so a saved set always has at least
        // one FlagSetItem row.
        Validate.notNull(fs, "fs is null");
        Validate.notEmpty(fs.getItems(), "fs.getItems() is empty");
        checkConnection();
        try {
            conn.setAutoCommit(false);
            try {
                // The existence check and the writes run in the same transaction, so the
                // insert-or-replace decision and the rows written are committed together.
                boolean update = alreadyExists(fs);
                // If the name exists, its items are replaced and the FlagSet row is kept;
                // otherwise the FlagSet row is inserted and the items are added.
                insertOrUpdate(fs, update);
                commit(conn);
            }
            catch (DataAccessException e) {
                // Rolls back the partial writes and rethrows, so the caller gets the original
                // query failure; the outer catch handles only SQLException, so it does not catch
                // this again.
                rollbackAndThrowException(e);
            }
        }
        catch (SQLException e) {
            /**
             * コネクションのエラー
             */
            throwExceptionWhileSettingAutoCommitModeOff(e);
        }
        finally {
            // Runs on success and on failure alike; a failure to restore auto-commit is only
            // logged, so it never hides the exception already being thrown.
            tryToSetAutoCommitModeOn();
        }
    }

    @Override
    public void delete(FlagSet fs) throws DataAccessException {
        Validate.notNull(fs, "fs is null");
        checkConnection();
        try {
            conn.setAutoCommit(false);
            try {
                // Deleting an unknown name is an error rather than a silent no-op; throwing here
                // rolls back the transaction that was just opened.
                boolean exists = alreadyExists(fs);
                if (!exists) {
                    throw new DataAccessException(fs.getName() + " doesn't exist.");
                }

                String sql1 = "DELETE FROM FlagSet WHERE Name = ?";
                try (PreparedStatement ps = DBUtils.createPreparedStatement(conn, sql1)) {
                    LOGGER.fine("requesting " + sql1);
                    ps.setString(1, fs.getName());
                    ps.executeUpdate();
                }
                catch (SQLException e) {
                    throwExceptionWhileExecutingQuery(e, sql1);
                }

                // Removes every item row for the set; both deletes are committed together, or both
                // are rolled back.
                String sql2 = "DELETE FROM FlagSetItem WHERE SetName = ?";
                try (PreparedStatement ps = DBUtils.createPreparedStatement(conn, sql2)) {
                    LOGGER.fine("requesting " + sql2);
                    ps.setString(1, fs.getName());
                    ps.executeUpdate();
                }
                catch (SQLException e) {
                    throwExceptionWhileExecutingQuery(e, sql2);
                }

                commit(conn);
            }
            catch (DataAccessException e) {
                rollbackAndThrowException(e);
            }
        }
        catch (SQLException e) {
            /**
             * コネクションのエラー
             */
            throwExceptionWhileSettingAutoCommitModeOff(e);
        }
        finally {
            tryToSetAutoCommitModeOn();
        }
    }

    @Override
    public List<FlagSet> list() throws DataAccessException {
        checkConnection();

        // The map is keyed by set name, so the second query can attach each item to its set, and
        // the values come out sorted by name.
        TreeMap<String, FlagSet> map = new TreeMap<>();
        String sql1 = "SELECT Name FROM FlagSet ORDER BY Name";
        try (Statement st = DBUtils.createStatement(conn)) {
            LOGGER.fine("requesting: " + sql1);
            try (ResultSet rs = st.executeQuery(sql1)) {
                while (rs.next()) {
                    FlagSet fs = new FlagSet(rs.getString(1));
                    map.put(fs.getName(), fs);
                }
            }
        }
        catch (SQLException e) {
            throwExceptionWhileExecutingQuery(e, sql1);
        }

        // Items are ordered by their own Name, so within each set they are added in name order,
        // whichever set they belong to.
        String sql2 = "SELECT Name, Type, SetName FROM FlagSetItem ORDER BY Name";
        try (Statement st = DBUtils.createStatement(conn)) {
            try (ResultSet rs = st.executeQuery(sql2)) {
                while (rs.next()) {
                    FlagSet.Item item = new FlagSet.Item(rs.getString(1),
                            FlagType.fromString(rs.getString(2)));
                    // Column 3 (SetName) selects the owning set that the first query loaded.
                    map.get(rs.getString(3)).getItems().add(item);
                }
            }
        }
        catch (SQLException e) {
            throwExceptionWhileExecutingQuery(e, sql2);
        }

        return new ArrayList<>(map.values());
    }

    @Override
    public boolean isPersisted(FlagSet fs) throws DataAccessException {
        checkConnection();
        // A null set counts as not persisted, without querying.
        return fs != null && alreadyExists(fs);
    }

    @Override
    public void setupTables() throws DataAccessException {
        checkConnection();
        try {
            conn.setAutoCommit(false);
            // The IF NOT EXISTS clauses make repeated calls harmless; the index on SetName serves
            // the per-set item deletes.
            for (String sql : new String[] { "CREATE TABLE IF NOT EXISTS FlagSet (Name TEXT PRIMARY KEY)",
                    "CREATE TABLE IF NOT EXISTS FlagSetItem (SetName TEXT, Name TEXT, Type TEXT)",
                    "CREATE INDEX IF NOT EXISTS IDX_FlagSetItem_SetName ON FlagSetItem(SetName)" }) {
                try (Statement s = DBUtils.createStatement(conn)) {
                    LOGGER.fine("requesting: " + sql);
                    s.execute(sql);
                }
                catch (SQLException e) {
                    // A failing statement rolls back; the DataAccessException that is then thrown
                    // reaches the catch below, which rolls back again and rethrows it.
                    rollback(conn);
                    throwExceptionWhileExecutingQuery(e, sql);
                }
            }

            commit(conn);
        }
        catch (SQLException e) {
            /**
             * コネクションのエラー
             */
            throwExceptionWhileSettingAutoCommitModeOff(e);
        }
        catch (DataAccessException e) {
            rollbackAndThrowException(e);
        }
        finally {
            tryToSetAutoCommitModeOn();
        }

    }

    /**
     * The first statement depends on update: when true it deletes the old item rows, and when
     * false it inserts the FlagSet row. Either way, every item is then inserted afresh.
     */
    private void insertOrUpdate(FlagSet fs, boolean update) throws DataAccessException {
        String sql1 = "INSERT INTO FlagSet (Name) VALUES(?)";
        if (update) {
            sql1 = "DELETE FROM FlagSetItem WHERE SetName = ?";
        }
        try (PreparedStatement ps = DBUtils.createPreparedStatement(conn, sql1)) {
            ps.setString(1, fs.getName());
            LOGGER.fine("requesting " + sql1);
            ps.executeUpdate();

            /**
             * FlagSetItemへデータ登録
             */
            String sql2 = "INSERT INTO FlagSetItem (SetName, Name, Type) VALUES(?, ?, ?)";
            for (FlagSet.Item item : fs.getItems()) {
                try (PreparedStatement ps2 = DBUtils.createPreparedStatement(conn, sql2)) {
                    ps2.setString(1, fs.getName());
                    ps2.setString(2, item.getName());
                    // The FlagType is handed to the driver as an object; list reads it back as
                    // text through FlagType.fromString.
                    ps2.setObject(3, item.getType());
                    LOGGER.fine("requesting " + sql2);
                    ps2.executeUpdate();
                }
                catch (SQLException e) {
                    throwExceptionWhileExecutingQuery(e, sql2);
                }
            }
        }
        catch (SQLException e) {
            throwExceptionWhileExecutingQuery(e, sql1);
        }

    }

    /**
     * COUNT(*) yields a single row, so the loop reads one value; a count above zero means the name
     * is already stored.
     */
    private boolean alreadyExists(FlagSet fs) throws DataAccessException {
        String sql = "SELECT COUNT(*) FROM FlagSet WHERE Name = ?";
        int count = 0;
        try (PreparedStatement ps = DBUtils.createPreparedStatement(conn, sql)) {
            ps.setString(1, fs.getName());
            LOGGER.fine("requesting " + sql);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    count = rs.getInt(1);
                }
            }
        }
        catch (SQLException e) {
            throwExceptionWhileExecutingQuery(e, sql);
        }

        return 0 < count;
    }

    /**
     * Used when setting auto-commit off fails, before any statement has run, so no rollback is
     * attempted.
     */
    private void throwExceptionWhileSettingAutoCommitModeOff(SQLException e) {
        String message = "Failed to set auto commit mode off.";
        LOGGER.log(Level.WARNING, message, e);
        throw new DataAccessException(message, e);
    }

    private void tryToSetAutoCommitModeOn() {
        try {
            conn.setAutoCommit(true);
        }
        catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Failed to set auto commit mode on.", e);
        }
    }

    /**
     * Logs at SEVERE with the SQL text and throws; callers rely on this never returning normally.
     */
    private void throwExceptionWhileExecutingQuery(SQLException e, String sql) {
        String message = "Failed to execute SQL: " + sql;
        LOGGER.log(Level.SEVERE, message, e);
        throw new DataAccessException(message, e);
    }

    /**
     * A null argument only rolls back; otherwise the same exception object is rethrown unchanged.
     */
    private void rollbackAndThrowException(DataAccessException e) {
        rollback(conn);
        if (e != null) {
            throw e;
        }
    }
}
