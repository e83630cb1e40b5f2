/*
 * Dumps a table's rows into a text file as tab-separated lines, one line per row in column order,
 * appended after whatever the file already holds. The caller's connection is kept for the object's
 * whole life. Each export builds a SELECT with an optional filter and, by default, an ActiveFlag =
 * 1 condition, then streams the result set straight into a buffered writer.
 */
package jp.elvera.dao.database;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * テーブル内のデータをすべてファイルに出力するクラス
 */
class ExportDataToFile {
    private static final Logger LOGGER = Logger.getLogger(ExportDataToFile.class.getName());

    private final Connection conn;

    ExportDataToFile(Connection conn) {
        this.conn = conn;
    }

    ExportDataToFile(Connection conn, Statement stmt) {
        this.conn = conn;
    }

    void exportDataToFile(String tableName, String filePath, String sqlWhere) {
        // This form always adds the ActiveFlag filter.
        exportDataToFile(tableName, filePath, sqlWhere, true);
    }

    /**
     * テーブルのデータをすべてファイル出力
     * @param tableName 出力するプラットフォームのテーブル
     * @param filePath 出力するファイルパス
     * @param sqlWhere WHERE句にあたる文字列。先頭にWHEREは付けない
     */
    void exportDataToFile(String tableName, String filePath, String sqlWhere, boolean setActiveFlag) {
        Validate.notEmpty(tableName, "tableName is null or empty");
        Validate.notEmpty(filePath, "filePath is null or empty");

        Validate.notEmpty(tableName, "tableName is null or empty");

        // Fails with IllegalStateException when the object was built with a null connection,
        // before any file is opened.
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT * FROM ");
        sql.append(tableName);

        if (sqlWhere != null && !sqlWhere.isEmpty()) {
            sql.append(" WHERE ");
            sql.append(sqlWhere);
        }

        if (setActiveFlag) {
            // ActiveFlagが0の場合はエクスポートのファイルレコードを含まないようにする
            if (sqlWhere == null || sqlWhere.isEmpty()) {
                // Example: table T with sqlWhere "A = 2" gives "SELECT * FROM T WHERE A = 2 AND
                // ActiveFlag = 1"; with no filter it gives "SELECT * FROM T WHERE ActiveFlag = 1".
                // The table needs an ActiveFlag column whenever the flag is on.
                sql.append(" WHERE ActiveFlag = 1");
            } else {
                sql.append(" AND ActiveFlag = 1");
            }
        }

        BufferedWriter writer = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            // SQL実行
            LOGGER.fine("requesting " + sql.toString());

            // Opened in append mode, so repeated calls with one path accumulate rows and a rerun
            // does not clear earlier output.
            writer = new BufferedWriter(new FileWriter(filePath, true));
            stmt   = DBUtils.createStatement(conn);
            rs     = stmt.executeQuery(sql.toString());
            ResultSetMetaData metaData = rs.getMetaData();

            int columnCount = metaData.getColumnCount();

            while (rs.next()) {
                // JDBC columns are 1-based, hence i + 1; tabs go only between columns, so a row of
                // a, null, c is written as a, tab, tab, c.
                for (int i = 0; i < columnCount; i++) {
                    String str = rs.getString(i + 1);

                    if (str == null) {
                        str = "";
                    } else {
                        // replaceChars maps character by character, so each CR and each LF becomes
                        // one space and no value can split a row across lines.
                        str = StringUtils.replaceChars(str, "\r\n", "  ");
                    }

                    writer.write(str);

                    if (i != columnCount - 1) {
                        writer.write("\t");
                    }
                }
                writer.newLine();
            }
            // On success the writer is closed and nulled so the finally block skips it; a failure
            // of this close is caught as an IOException above.
            writer.close();
            writer = null;
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error.", e);
            LOGGER.severe(sql.toString());

            // TODO 独自例外クラス作成
            throw new RuntimeException("select error");
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "select error.", e);
            LOGGER.severe(sql.toString());

            // TODO 独自例外クラス作成
            throw new RuntimeException("select error");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                    writer = null;
                } catch (IOException e) {
                    // 例外は無視
                    writer = null;
                }
            }

            DBCoreDao.close(rs);
            DBCoreDao.close(stmt);
        }
    }

    @SuppressWarnings("javadoc")
    public static void main(String[] args) {
        String text = "abc\ndef\rghi";
        // Shows the mapping: "abc\ndef\rghi" prints as "abc def ghi".
        System.out.println(StringUtils.replaceChars(text, "\r\n", "  "));
    }

}
