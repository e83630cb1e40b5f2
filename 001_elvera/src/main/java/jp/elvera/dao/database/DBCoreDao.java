/*
 * Base class for SQLite data access objects that keeps one JDBC connection in the protected field
 * conn and offers helpers to subclasses. A caller first calls open(), which reads the database
 * path from ConfigDOM, or openIndividualDB(), which connects to a per-name file; it then runs
 * queries through conn and finally calls close(). The buildWhere methods turn value arrays into
 * quoted IN clauses, and the two-column form groups values through the nested builder. A finalizer
 * guardian closes the connection if close() was never called.
 */
package jp.elvera.dao.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elvera.config.ConfigDOM;
import jp.elvera.dao.DataAccessException;

public abstract class DBCoreDao {

    protected static final Logger LOGGER = Logger.getLogger(DBCoreDao.class.getName());

    /**
     * JDBC URL prefix; both open methods put the file path right after it to form the connection
     * URL.
     */
    protected static final String dbdriver = "jdbc:sqlite:";
    /**
     * Set by open() or openIndividualDB() and reset to null by close(); checkConnection() tests it
     * before use.
     */
    protected Connection conn;

    protected DBCoreDao() {
    }

    /**
     * Loads the driver, builds the URL from the configured path, connects and creates the schema
     * on an empty database. Any failure is logged and rethrown as an unchecked RuntimeException,
     * so callers need no SQLException handling.
     */
    public final void open() {
        String path = null;
        try {
            // Loading the class by name registers the SQLite driver with DriverManager before
            // getConnection is called.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Connection error.", ex);
            throw new RuntimeException(ex);
        }

        try {
            ConfigDOM configDOM = new ConfigDOM();
            String dbPath = configDOM.getDBPath();
            path = dbdriver + dbPath;
            // SQLite creates the file but not its folder. An empty database gets its tables here.
            new File(dbPath).getAbsoluteFile().getParentFile().mkdirs();
            conn = DriverManager.getConnection(path);
            // Runs on every open, so the tables exist before any subclass query.
            DBSchema.createIfEmpty(conn);
            LOGGER.finest(this + " connects to " + path + ".");
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, this + " has failed to connect to " + path + ".", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * The finally block nulls conn even when close fails, so a second close() call does nothing.
     */
    public final void close() {
        if (conn != null) {
            try {
                conn.close();
                LOGGER.finest(this + " has closed connection.");
            } catch (SQLException ex) {
                LOGGER.log(Level.SEVERE, "Close connection error.", ex);
                throw new RuntimeException(ex);
            } finally {
                conn = null;
            }
        }
    }
    
    /**
     * Works on the connection passed in, not on the field. A null connection is only logged and
     * never throws.
     */
    protected void commit(Connection conn) {
        if(conn != null) {
            try {
                conn.commit();
                LOGGER.finest(this + " has commited.");
            } catch(SQLException ex) {
                LOGGER.log(Level.SEVERE, this + " has failed ot commit.", ex);
                throw new RuntimeException(ex);
            }
        } else {
            LOGGER.severe("commit error: connection is none");
        }
    }

    protected void rollback(Connection conn) {
        if (conn != null) {
            try {
                conn.rollback();
                LOGGER.finest("data rollbacked");
            } catch (SQLException ex) {
                LOGGER.log(Level.SEVERE, "rollback error", ex);
                throw new RuntimeException(ex);
            }
        } else {
            LOGGER.severe("rollback error: connection is none");
        }
    }

    /**
     * Builds "(column IN ('v1', 'v2'))" with every value quoted as text; for example "id" with [1,
     * "a'b"] gives "(id IN ('1', 'a''b'))". The column name is inserted as given.
     */
    final String buildWhere(String columnName, Object[] targets) {
        StringBuilder sql;
        sql = new StringBuilder("(");
        sql.append(columnName).append(" IN (");
        for (int i = 0; i < targets.length; i++) {
            // single quotes are doubled so a value cannot leave the string literal
            sql.append("'").append(String.valueOf(targets[i]).replace("'", "''")).append("'");
            // The last value closes the IN list; the append after the loop closes the outer group.
            if (i < targets.length - 1) {
                sql.append(", ");
            } else {
                sql.append(")");
            }
        }
        sql.append(")");
        LOGGER.finer("sql=" + sql.toString());
        return sql.toString();
    }

    /**
     * Gives null when any argument is null or when the builder holds no pairs, so callers must
     * check for null before adding the clause to SQL.
     */
    protected final String buildWhere(String columnName1, Object[] targets1,
            String columnName2, Object[] targets2) {
        if (columnName1 == null || targets1 == null
                || columnName2 == null || targets2 == null) {
            return null;
        }

        SQLWhereBuilder4TwoColumns builder
                = new SQLWhereBuilder4TwoColumns(columnName1, targets1, columnName2, targets2);
        if (!builder.isValid()) {
            LOGGER.finer("failed to instanciate builder");
            return null;
        }

        return builder.buildSQLWhere();
    }

    /**
     * The anonymous object is referenced only from this DAO, so it becomes unreachable together
     * with it, and its finalize() then closes a still-open conn and logs a warning.
     */
    private transient final Object finalizerGuardian = new Object() {
        @Override
        protected void finalize() throws Throwable {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    // never mind.
                } finally {
                    conn = null;
                }
                LOGGER.warning(String.format(
                        "%1$s was finalized without calling close() "
                        + "method but was closed safely by its finalizer guardian.",
                        DBCoreDao.this));
            }
        }
    };

    // <editor-fold defaultstate="collapsed" desc=" Lang Utllies ">
    protected static boolean isNumeric(String value) {
        // Searches for any character that is not a digit, so "123" gives true, "-1" or "1.5" give
        // false, and the empty string gives true.
        Pattern p = Pattern.compile("[^0-9]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(value);
        return !matcher.find();
    }

    /**
     * Returns null instead of throwing for null, empty or unparsable text; "2.5" gives 2.5.
     */
    static Double parseFloat(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected static final void close(ResultSet rs) {
        DBUtils.close(rs);
    }

    protected static final void close(Statement stmt) {
        DBUtils.close(stmt);
    }// </editor-fold>

    /**
     * The table name is inserted into the DROP statement as given. The statement is closed in
     * finally even when execute fails.
     */
    protected final void dropTemporalyTable(String temptable) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("Drop Table ").append(temptable);
        LOGGER.finer("sql=" + sql.toString());

        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            stmt.execute(sql.toString());
        } catch (SQLException ex) {
            throw ex;
        } finally {
            close(stmt);
        }
    }

    /**
     * Unlike dropTemporalyTable, this logs the failing SQL before rethrowing.
     */
    protected final void renameTable(String before, String after) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE ").append(before);
        sql.append(" RENAME TO ").append(after);
        LOGGER.finer("sql=" + sql.toString());

        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            stmt.execute(sql.toString());
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, sql.toString(), ex);
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Does not read ConfigDOM or create the schema. The URL is the driver prefix, the directory,
     * the name, a separator and the name again, so "db/" and "abc" on a "/" system give
     * "jdbc:sqlite:db/abc/abc".
     */
    protected void openIndividualDB(String dbDirPath, String screenName) {
        try {
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Connection error.", ex);
            throw new RuntimeException(ex);
        }

        try {
            final String format = "%1$s%2$s%3$s%4$s%3$s";
            String path = String.format(format, dbdriver, dbDirPath, screenName, File.separator);
            LOGGER.finest(path);
            conn = DriverManager.getConnection(path);
            LOGGER.finest("Connection succeeded");
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "connection error.", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Throws the unchecked DataAccessException when neither open method has connected, or after
     * close() has run.
     */
    protected void checkConnection() {
        if (conn == null) {
            throw new DataAccessException("Connection is not opened.");
        }
    }

    /**
     * Groups the second column values by the value of the first column and
     * builds a WHERE clause matching each first column value together with
     * its own second column values.
     */
    private static class SQLWhereBuilder4TwoColumns {

        /**
         * Keeps the first-column values in first-seen order, with no duplicates, so the clause
         * order follows the input.
         */
        private final List<String> parentColumnList;
        /**
         * Maps each first-column value to its second-column values, in input order.
         */
        private final Map<String, List<String>> childColumnMap;
        private final String parentColumnName;
        private final String childColumnName;

        public SQLWhereBuilder4TwoColumns(String parentColumnName,
                Object[] parentColumns, String childColumnName,
                Object[] childColumns) {

            this.parentColumnList = new ArrayList<>();
            this.childColumnMap = new HashMap<>();
            this.parentColumnName = parentColumnName;
            this.childColumnName = childColumnName;

            // With exactly one first-column value, only the first second-column value is used.
            // Otherwise, each index pairs parentColumns[i] with childColumns[i].
            if (parentColumns.length == 1) {
                String parent = (String) parentColumns[0];
                parentColumnList.add(parent);
                ArrayList<String> list = new ArrayList<>();
                list.add((String) childColumns[0]);
                childColumnMap.put(parent, list);
            } else {
                for (int i = 0; i < parentColumns.length; i++) {
                    String parent = (String) parentColumns[i];
                    // The first time a value appears, it gets an empty list; later duplicates
                    // append to that list.
                    if (!parentColumnList.contains(parent)) {
                        parentColumnList.add(parent);
                        childColumnMap.put(parent, new ArrayList<String>());
                        LOGGER.finer("added " + parent);
                    }
                    List<String> list = childColumnMap.get(parent);
                    list.add((String) childColumns[i]);
                }
            }
        }

        public boolean isValid() {
            return !parentColumnList.isEmpty() && !childColumnMap.isEmpty();
        }

        public List<String> getParentColumnList() {
            return parentColumnList;
        }

        public Map<String, List<String>> getChildColumnMap() {
            return childColumnMap;
        }

        /**
         * For first-column values [A, A, B] and second-column values [x, y, z], this yields "((p =
         * 'A' AND (c In ('x', 'y'))) OR (p = 'B' AND (c In ('z'))))". Here p and c are the two
         * column names.
         */
        public String buildSQLWhere() {
            if (!isValid()) {
                LOGGER.fine("no parameters");
                return "";
            }

            StringBuilder sb = new StringBuilder("(");
            final int parentCount = parentColumnList.size();
            for (int i = 0; i < parentCount; i++) {
                String parent = parentColumnList.get(i);
                if (!childColumnMap.containsKey(parent)) {
                    LOGGER.warning("parameter is invalid >" + parent);
                    continue;
                }
                sb.append("(");

                sb.append(parentColumnName);
                // The value is read again by index. Quotes are doubled as in buildWhere.
                sb.append(" = '").append(String.valueOf(parentColumnList.get(i)).replace("'", "''")).append("'");

                sb.append(" AND ");

                sb.append("(");

                List<String> children = childColumnMap.get(parent);
                sb.append(childColumnName);
                sb.append(" In (");

                int childCount = children.size();
                for (int j = 0; j < childCount; j++) {
                    String child = children.get(j);
                    sb.append("'").append(String.valueOf(child).replace("'", "''")).append("'");
                    if (j < childCount - 1) {
                        sb.append(", ");
                    } else {
                        sb.append(")");
                    }
                }

                sb.append(")");

                // Each group except the last is closed and followed by OR. The append after the
                // loop closes the outer group.
                if (i < parentCount - 1) {
                    sb.append(") OR ");
                } else {
                    sb.append(")");
                }
            }

            sb.append(")");
            LOGGER.finer("sqlWhere=" + sb.toString());
            return sb.toString();
        }

    }
}
