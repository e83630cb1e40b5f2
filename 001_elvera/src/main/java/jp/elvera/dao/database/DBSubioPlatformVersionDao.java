/*
 * Stores and reads the application's version in the SubioPlatformVersion table. getVersion reads
 * the major version, minor version, build number and stability into a SubioVersion. setVersion
 * replaces the table's contents by deleting all rows and inserting one, using the private delete
 * and insert helpers on the same inherited connection with auto-commit off.
 */
package jp.elvera.dao.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.model.SubioVersion;

public class DBSubioPlatformVersionDao extends DBCoreDao implements
        SubioPlatformVersionDao {

    private static final String TABLE_NAME = "SubioPlatformVersion";
    private static final Logger LOGGER = Logger
            .getLogger(DBSubioPlatformVersionDao.class.getName());

    @Override
    public SubioVersion getVersion()
    {
        if (conn == null) {
            throw new IllegalStateException();
        }

        // When the table has no rows, these defaults are used: every number is 0, and a null
        // stability string is passed to SubioVersion.Stability.fromString.
        int majorVersion = 0;
        int minorVersion = 0;
        int buildNumber = 0;
        String stability = null;

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT MajorVersion, MinorVersion, BuildNumber, Stability");
        sb.append(" FROM ").append(TABLE_NAME);

        final String sql = sb.toString();
        LOGGER.fine("requesting " + sql);

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = DBUtils.createStatement(conn);
            rs = stmt.executeQuery(sql);
            // If several rows exist, each later row overwrites the values from the earlier ones,
            // so the last row read wins.
            while (rs.next()) {
                majorVersion = rs.getInt(1);
                minorVersion = rs.getInt(2);
                buildNumber = rs.getInt(3);
                stability = rs.getString(4);
            }

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "sql=" + sql, e);
            // A failed read returns null instead of throwing, so callers must handle a missing
            // version.
            return null;
        } finally {
            close(rs);
            close(stmt);
        }

        SubioVersion subioVersion = new SubioVersion(majorVersion, minorVersion,
                buildNumber, SubioVersion.Stability.fromString(stability));

        return subioVersion;
    }

    @Override
    public void setVersion(final SubioVersion version)
    {
        if (conn == null) {
            throw new IllegalStateException();
        }

        try {
            // Auto-commit is turned off so the delete and insert are not committed one at a time;
            // the commit in the finally block ends the unit.
            conn.setAutoCommit(false);
            // The delete must run before the insert so that the table ends up holding only the new
            // version row.
            delete();
            insert(version);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "setVersion error.", ex);
            // A failed rollback is only logged, so the original SQL error is the one that gets
            // rethrown.
            try {
                conn.rollback();
            } catch (SQLException rollbackEx) {
                LOGGER.log(Level.SEVERE, "setVersion rollback error.", rollbackEx);
            }
            throw new RuntimeException(ex);
        } finally {
            commit(conn);
        }
    }

    /**
     * Removes every row of the version table. Errors are logged and passed up so that setVersion
     * can roll back.
     */
    private void delete() throws SQLException
    {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ").append(TABLE_NAME);

        final String sql = sb.toString();
        LOGGER.fine("requesting " + sql);

        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            stmt.executeUpdate(sql);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql = " + sql, ex);
            throw ex;
        } finally {
            close(stmt);
        }
    }

    /**
     * Writes the version as one row. The stability is stored as its toString text, which
     * getVersion reads back through Stability.fromString.
     */
    private void insert(final SubioVersion version) throws SQLException
    {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ").append(TABLE_NAME);
        sb.append(" (MajorVersion, MinorVersion, ");
        sb.append("BuildNumber,Stability) ");
        sb.append("VALUES ");
        sb.append("(?, ?, ?, ?)");

        final String sql = sb.toString();
        LOGGER.fine("requesting " + sql);

        PreparedStatement pstmt = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

            pstmt.setInt(1, version.getMajorVersion());
            pstmt.setInt(2, version.getMinorVersion());
            pstmt.setInt(3, version.getBuildNumber());
            pstmt.setString(4, version.getStability().toString());

            pstmt.executeUpdate();
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql = " + sql, ex);
            throw ex;
        } finally {
            close(pstmt);
        }
    }
}
