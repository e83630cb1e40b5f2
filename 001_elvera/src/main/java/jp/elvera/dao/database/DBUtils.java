/*
 * Wraps SQLite JDBC access: it opens connections, makes statements with a fixed query timeout,
 * closes resources quietly, vacuums, and attaches per-platform or per-region database files to a
 * live connection. Attach and detach work in pairs keyed by one ID. That ID is both the file name
 * inside a folder of the same name and the schema alias that SQL uses to qualify tables, so
 * callers detach with the same ID they attached. Attach first creates a missing file by opening
 * and closing a throwaway connection to it.
 */
package jp.elvera.dao.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.io.IOUtils;

import org.apache.commons.lang.Validate;

/**
 * 共通ロジック
 */
public class DBUtils {
    private static final String JDBC_CLASS_NAME = "org.sqlite.JDBC";
    private static final String DB_DRIVER = "jdbc:sqlite:";

    private static final Logger LOGGER = Logger.getLogger(DBUtils.class.getName());
    /**
     * In seconds, as setQueryTimeout takes it: 5 * 60 = 300, so statements from createStatement
     * and createPreparedStatement give up after five minutes.
     */
    private static final int QUERY_TIMEOUT = 5 * 60;


    private DBUtils() {
    }

    /**
     * DBファイル作成
     */
    private static void createDatabaseIfNotExists(String path) throws ClassNotFoundException, SQLException {
        // Made absolute so that getParentFile yields the folder even for a relative path.
        File file = new File(path).getAbsoluteFile();

        if (file.exists()) {
            return;
        }

        // フォルダが無い場合は作成
        File parent = file.getParentFile();
        // The folder has to exist before the driver can open a file inside it.
        if (!parent.exists()) {
            parent.mkdirs();
        }

        Connection connection;
        try {
            Class.forName(JDBC_CLASS_NAME);
            connection = null;
        } catch (ClassNotFoundException e) {
            throw e;
        }
        try {
            // Opening a connection makes SQLite create the empty database file; the connection is
            // closed in finally right away, since only the file is needed.
            connection = DriverManager.getConnection(DB_DRIVER + file.getAbsolutePath());
        } catch (SQLException e) {
            throw e;
        } finally {
            close(connection);
        }
    }

    /**
     * プラットフォームDBのアタッチ。DBファイルが無い場合は自動作成される
     * @param connection 接続済みのConnection
     * @param platformID プラットフォームID
     * @throws SQLException
     */
    public static void attachPlatformDB(Connection connection, String platformID) throws SQLException {
        Validate.notEmpty(platformID, "platformID is null or empty.");
        // Platform files live under IOUtils.FOLDER_PLATFORM, and the platform ID is both the file
        // name and the alias.
        attachExternalDB(connection, IOUtils.FOLDER_PLATFORM, platformID);
    }

    /**
     * プラットフォームDBのデタッチ
     * @param connection 接続済みのConnection
     * @param platformID プラットフォームID
     */
    public static void detachPlatformDB(Connection connection, String platformID) {
        Validate.notEmpty(platformID, "platformID is null or empty.");
        detachAdditionalDB(connection, platformID);
    }

    /**
     * リージョンDBのアタッチ。DBファイルが無い場合は自動作成される
     * @param connection 接続済みのConnection
     * @param regionID リージョンID
     * @throws SQLException
     */
    public static void attachRegionDB(Connection connection, String regionID) throws SQLException {
        Validate.notEmpty(regionID, "regionID is null or empty.");
        // Region files live under IOUtils.FOLDER_REGION, with the same ID-as-alias layout as
        // platforms.
        attachExternalDB(connection, IOUtils.FOLDER_REGION, regionID);
    }

    /**
     * リージョンDBのデタッチ
     * @param connection 接続済みのConnection
     * @param regionID リージョンID
     */
    public static void detachRegionDB(Connection connection, String regionID) {
        Validate.notEmpty(regionID, "regionID is null or empty.");
        detachAdditionalDB(connection, regionID);
    }

    /**
     * 外部DBのアタッチ。DBファイルが無い場合は自動作成される
     * @param connection 接続済みのConnection
     * @param foleder プラットフォーム、リージョンなどのフォルダ
     * @param ID プラットフォームID、リージョンIDなど
     * @throws SQLException
     */
    public static void attachExternalDB(Connection connection, String foleder, String ID) throws SQLException {
        // Argument 2 is used twice: with folder F and ID "P1" the path is F + "P1" + separator +
        // "P1". F is joined to the ID with no separator of its own.
        String path = String.format("%1$s%2$s%3$s%2$s", foleder, ID, File.separator);

        try {
            createDatabaseIfNotExists(path);
            LOGGER.fine(path + " has been created");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (SQLException e) {
            throw e;
        }

        StringBuilder sqlBuilder = new StringBuilder();

        sqlBuilder.append("ATTACH DATABASE '");
        sqlBuilder.append(path);
        sqlBuilder.append("' AS ");
        // The alias is the ID itself, so tables in the file are addressed as ID.table.
        sqlBuilder.append(ID);

        String sql = sqlBuilder.toString();

        Statement stmt = null;

        try {
            // A plain createStatement, so unlike DBUtils.createStatement no query timeout is set
            // for the attach.
            stmt = connection.createStatement();
            stmt.executeUpdate(sql);

            LOGGER.fine(path + " has been attached");
        } catch (SQLException e) {
            throw e;
        } finally {
            close(stmt);
        }
    }

    /**
     * 外部DBのデタッチ
     * @param connection 接続済みのConnection
     * @param ID プラットフォームID、リージョンIDなど
     */
    public static void detachAdditionalDB(Connection connection, String ID) {
        StringBuilder sqlBuilder = new StringBuilder();

        sqlBuilder.append("DETACH DATABASE ");
        sqlBuilder.append(ID);

        String sql = sqlBuilder.toString();

        Statement stmt = null;

        try {
            // Turning auto-commit on commits any transaction the caller left open, as JDBC
            // requires, so the detach runs outside one.
            connection.setAutoCommit(true);
            stmt = connection.createStatement();
            stmt.executeUpdate(sql);

            LOGGER.fine(ID + " has been detached");
        } catch (SQLException e) {
            // Failures are only logged, so detach can sit in a finally block without hiding an
            // exception that is already propagating.
            LOGGER.log(Level.WARNING, "Detach failed.", e);
        } finally {
            close(stmt);
        }
    }

    /**
     * ResultSetの終了
     * @param rs クローズする ResultSet
     */
    public static void close(ResultSet rs) {
        // Null is accepted for resources that were never opened, and close errors are dropped so
        // these methods can run in finally blocks.
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                // 無視する
            }
        }
    }

    /**
     * Statementの終了
     * @param stmt クローズする Statement
     */
    public static void close(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                // 無視する
            }
        }
    }

    /**
     * Connectionの終了
     * @param connection クローズする Connection
     */
    public static void close(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                // 無視する
            }
        }
    }

    /**
     * Connection作成
     * @param path 管理テーブルファイルへのフルパス
     * @return 生成された接続
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    public static Connection createConnection(String path) throws ClassNotFoundException, SQLException {
        Validate.notEmpty(path, "path is null or empty");

        Connection connection = null;

        try {
            // Loading the driver class registers it with DriverManager before the jdbc:sqlite: URL
            // is used.
            Class.forName(JDBC_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            LOGGER.log(Level.SEVERE, "Connection error.", e);
            throw e;
        }

        try {
            connection = DriverManager.getConnection(DB_DRIVER + path);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to connect to " + path + ".", e);
            throw e;
        }

        // The caller owns the returned connection and must close it, for example with
        // close(Connection).
        return connection;
    }

    public static Statement createStatement(Connection conn) throws SQLException {
        Statement stmt = conn.createStatement();
        // Every statement made here gets the 300-second timeout.
        stmt.setQueryTimeout(QUERY_TIMEOUT);

        return stmt;
    }

    public static PreparedStatement createPreparedStatement(Connection conn, String sql) throws SQLException {
        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.setQueryTimeout(QUERY_TIMEOUT);

        return pstmt;
    }

    /**
     * データベース最適化(VACUUM)実行。
     * @param conn コネクション
     */
    public static void vacuum(Connection conn) throws SQLException {
        Statement stmt = null;

        try {
            stmt = createStatement(conn);
            // VACUUM rebuilds the database file to reclaim free pages, under the same timeout.
            stmt.execute("Vacuum");
        } finally {
            close(stmt);
        }

    }
}
