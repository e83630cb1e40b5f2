/*
 * Moves each platform's PL table out of the main database into its own SQLite file. It then drops
 * the originals and removes from the management tables any platform that has neither a table nor a
 * file. migratePlatformDataStores runs the steps in a fixed order: read the IDs, copy each table
 * through an attached database, drop every original in one transaction, clean up the management
 * entries, then send a last notice. Each step calls the listener, so the calls add up to
 * getTaskCount's total of twice the platform count plus one. The copy helpers use the shared
 * connection from DBCoreDao and rely on DBUtils attaching each platform file under an alias equal
 * to its ID. On an SQL failure while copying or dropping, the copied files are deleted.
 */
package jp.elvera.dao.database;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.dao.UpdateV1_9Dao;
import jp.elvera.framework.io.IOUtils;

import org.apache.commons.lang.Validate;

public class DBUpdateV1_9_Dao extends DBCoreDao implements UpdateV1_9Dao {

    private static final Logger LOGGER = Logger.getLogger(DBUpdateV1_9_Dao.class.getName());

    @Override
    public void migratePlatformDataStores(UpdateV1_9Dao.ProgressListener listener) {
        checkConnection();

        String[] platformIDs = null;
        // IDs whose PL table is missing and that have no migrated file; they leave the management
        // tables only after every drop has committed.
        List<String> platformIDListToRemoveFromManagementTables = new ArrayList<>();
        // The platforms whose tables this run copies. The update runs again until every update step
        // has passed, and a platform that an earlier run migrated has its data in its file alone.
        List<String> platformIDListToCopy = new ArrayList<>();

        // プラットフォームごとにPL表を移行→旧PL表削除（管理テーブルが有る一部のプラットフォームでのテーブル消失があり得る）
        try {
            // プラットフォームのリスト取得
            try {
                // getPlatformIDs returns a set's contents, so duplicate IDs are collapsed and the
                // loop order is not fixed.
                platformIDs = getPlatformIDs();
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "Failed to get platform ID array", e);
                throw e;
            }

            // 移行
            try {
                for (String platformID : platformIDs) {
                    // ディレクトリがない場合新規作成
                    File platformDirectory = new File(IOUtils.FOLDER_PLATFORM + platformID);
                    // Every ID gets its folder up front, even one whose table turns out to be
                    // missing, because the attached file is created inside it.
                    if (!platformDirectory.exists()) {
                        platformDirectory.mkdirs();
                    }

                    // 管理テーブルのは存在するがPL表は存在しないケースがあり得るので、存在するもののみ処理する
                    if (originalTableExists(platformID)) {
                        // The ID is recorded before the attach, so if the attach or the copy
                        // throws, the failure handler still deletes whatever file was created for
                        // it.
                        platformIDListToCopy.add(platformID);
                        // 外部DBを添付後コピー→デタッチ
                        DBUtils.attachPlatformDB(conn, platformID);
                        try {
                            copyPlatformDataStore(platformID);
                        } finally {
                            // Detach runs in finally so the alias is released even when the copy
                            // fails; detachPlatformDB logs its own errors rather than throwing, so
                            // the copy's exception is the one that propagates.
                            DBUtils.detachPlatformDB(conn, platformID);
                        }
                    } else if (!new File(platformDirectory, platformID).exists()) {
                        // 管理テーブルから削除 (unless an earlier run migrated it)
                        platformIDListToRemoveFromManagementTables.add(platformID);
                    }

                    // 進捗通知
                    if (listener != null) {
                        // One notification per ID in the copy pass, whether the ID was copied,
                        // skipped or queued.
                        listener.taskFinished();
                    }
                }
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "Failed to copy table", e);
                throw e;
            }

            // 削除
            try {
                // With auto-commit off, every DROP joins one transaction, so a failure on any
                // platform rolls back all the drops and each original table survives for the
                // rerun.
                conn.setAutoCommit(false);

                // Every ID is dropped, including those without a table; DROP TABLE IF EXISTS turns
                // those into no-ops.
                for (String platformID : platformIDs) {

                    // 元テーブル削除
                    deleteOriginalDataStore(platformID);

                    // 進捗通知
                    if (listener != null) {
                        listener.taskFinished();
                    }
                }

                commit(conn);
            } catch (SQLException e) {
                // 削除失敗時はロールバック
                rollback(conn);

                LOGGER.log(Level.SEVERE, "Failed to delete table", e);
                throw e;
            } finally {
                try {
                    // Auto-commit is restored on both paths so later users of the shared
                    // connection commit each statement again; a failure here is swallowed so the
                    // drop exception stays the one thrown.
                    conn.setAutoCommit(true);
                } catch (SQLException e) {
                    // 無視する
                }
            }

            // テーブル存在しないプラットフォーム情報を消去
            if (!platformIDListToRemoveFromManagementTables.isEmpty()) {
                // Reached only after the drops commit.
                TrashCanDao trashCanDao = DaoFactory.createTrashCanDao();

                try {
                    trashCanDao.open();

                    LOGGER.info("Deleting " + platformIDListToRemoveFromManagementTables + " from management tables");

                    trashCanDao.deletePlatforms(platformIDListToRemoveFromManagementTables.toArray(), true);
                } finally {
                    trashCanDao.close();
                }
            }

            // 進捗通知
            if (listener != null) {
                // This final notification is the "+ 1" in getTaskCount.
                listener.taskFinished();
            }
        } catch (SQLException e) {
            // 失敗時、途中まで移行したプラットフォームは移行先PL表を削除する
            if (platformIDs != null) {
                // Runs for the IDs whose tables this run copies, whose originals are still kept.
                // deleteDestinationDataStore returns early when the file is missing.
                for (String platformID : platformIDListToCopy) {
                    deleteDestinationDataStore(platformID);
                }
            }

            // The method declares no checked exceptions, so the SQLException is wrapped in an
            // unchecked RuntimeException.
            throw new RuntimeException(e);
        }

        LOGGER.info("Migrating Platforms has been done.");
    }

    @Override
    public int getTaskCount() {
        try {
            // 移行→削除のためプラットフォーム数の二倍＋テーブル削除系の一回分
            return getPlatformIDs().length * 2 + 1;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private String[] getPlatformIDs() throws SQLException {
        checkConnection();

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT ");
        sqlBuilder.append("PlatformID");
        sqlBuilder.append(" FROM ");
        sqlBuilder.append("NewPlatform");
        String sql = sqlBuilder.toString();

        Set<String> platformIDSet = new HashSet<>();
        Statement stmt = null;
        ResultSet rs    = null;
        try {
            stmt = DBUtils.createStatement(conn);

            rs   = stmt.executeQuery(sql);
            while (rs.next()) {
                platformIDSet.add(rs.getString(1));
            }

            // Yields an empty array when NewPlatform has no rows; the migration then only performs
            // its final step.
            return platformIDSet.toArray(new String[0]);
        } finally {
            DBUtils.close(rs);
            DBUtils.close(stmt);
        }
    }

    /**
     * PLテーブルのコピー
     * @param platformID プラットフォームID
     * @throws SQLException
     */
    private void copyPlatformDataStore(String platformID) throws SQLException {
        // Commons Lang's Validate.notEmpty throws IllegalArgumentException on a null or empty ID
        // before any SQL is built.
        Validate.notEmpty(platformID, "platformID is null or empty");

        checkConnection();

        Statement stmt = null;

        try {
            stmt = DBUtils.createStatement(conn);

            // 全列を対象にSELECT＋CREATE TABLE
            LOGGER.info("Copying PL table: " + platformID + " -> " + platformID + "." + platformID);

            // The target is qualified by the attach alias, so attachPlatformDB must already have
            // run for this ID.
            stmt.executeUpdate(createCreateTableStatement(platformID));
        } finally {
            close(stmt);
        }
    }

    /**
     * 元PLテーブルの削除
     * @param platformID プラットフォームID
     * @throws SQLException
     */
    private void deleteOriginalDataStore(String platformID) throws SQLException {
        Validate.notEmpty(platformID, "platformID is null or empty");

        checkConnection();

        Statement stmt = null;

        // プラットフォーム内のPL表を削除
        try {
            stmt = DBUtils.createStatement(conn);

            LOGGER.info("Deleting PL table: " + platformID);

            // Runs inside the caller's transaction, so the drop takes effect only on commit.
            stmt.executeUpdate(createDropTableStatement(platformID));
        } finally {
            close(stmt);
        }
    }

    /**
     * 移行先PLテーブルの削除
     * @param platformID プラットフォームID
     */
    private void deleteDestinationDataStore(String platformID) {
        Validate.notEmpty(platformID, "platformID is null or empty");

        // Same layout that attachExternalDB builds: the platform folder, the ID, a separator, then
        // the ID again.
        File dataStore = new File(IOUtils.FOLDER_PLATFORM + platformID + File.separator + platformID);
        if (!dataStore.exists()) {
            // Returning here lets the failure handler call this for IDs whose file never appeared.
            return;
        }

        LOGGER.info("Deleting PL table: " + dataStore.getAbsolutePath());

        dataStore.delete();

        // 空のフォルダが残らないよう削除
        dataStore.getParentFile().delete();
    }

    private String createCreateTableStatement(String platformID) {
        Validate.notEmpty(platformID, "platformID is null or empty");

        StringBuilder sqlBuilder = new StringBuilder();

        // IF NOT EXISTS makes the copy a no-op when the attached file already holds the table,
        // leaving its current rows in place.
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
        sqlBuilder.append(platformID);
        sqlBuilder.append(".");
        sqlBuilder.append(platformID);

        sqlBuilder.append(" AS ");

        // 移行先プラットフォームDBがアタッチされている前提のSQL
        sqlBuilder.append("SELECT ");
        sqlBuilder.append("*");
        sqlBuilder.append(" FROM ");
        // Unqualified, this name resolves to the main database's table because SQLite searches
        // main before attached databases; for example, ID P1 gives "CREATE TABLE IF NOT EXISTS
        // P1.P1 AS SELECT * FROM P1".
        sqlBuilder.append(platformID);

        return sqlBuilder.toString();
    }

    // 管理テーブルのみ存在し、PL表が無いケースがあり得るので欠けている場合は飛ばす
    // Any other failure of the probe (a busy or locked database, for one) is thrown, so the table
    // is neither dropped uncopied nor its platform removed from the management tables.
    private boolean originalTableExists(String platformID) throws SQLException {
        Statement stmt = null;

        try {
            stmt = DBUtils.createStatement(conn);
            // Probes the main database before any attach, so only the original table can answer.
            stmt.executeQuery("SELECT 1 FROM " + platformID);

            return true;
        } catch (SQLException e) {
            // String.valueOf turns a null message into "null", which lacks the phrase, so such an
            // exception is rethrown.
            if (!String.valueOf(e.getMessage()).contains("no such table")) {
                throw e;
            }
            LOGGER.warning(platformID + " does not exist");
            return false;
        } finally {
            close(stmt);
        }
    }

    private String createDropTableStatement(String platformID) {
        Validate.notEmpty(platformID, "platformID is null or empty");

        // IF EXISTS keeps IDs without a table from failing the shared drop transaction.
        return "DROP TABLE IF EXISTS " + platformID;
    }
}
