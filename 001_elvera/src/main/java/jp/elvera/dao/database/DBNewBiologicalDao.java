/*
 * Reads and writes the NewBiological registry table and the per-table annotation tables whose
 * database files sit in the biological table folder, all through the connection conn inherited
 * from DBCoreDao. Callers must open a connection first; most public methods check conn and throw
 * IllegalStateException when it is null, while getDateModified logs and returns null instead.
 * Annotation tables are named by their biological table ID and are attached to the connection when
 * needed, either by openAndAttach or by getEntryCount for a single count. Writes turn auto-commit
 * off and end in commit, or in rollback on SQLException, which is logged and rethrown as
 * RuntimeException. exportDataToFile and importDataFromFile share one tab-separated temporary
 * file, and updateTable rebuilds an annotation table through two temporary tables and renames.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.ActiveFlag;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NewBiologicalDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dto.NewBiologicalDTO;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.ui.datamanager.windows.NewBiologicalColumnModel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Class for NewBiologicalTable.
 *
 */
public class DBNewBiologicalDao extends DBCoreDao implements NewBiologicalDao {

    /** Logger */
    private static final Logger LOGGER = Logger.getLogger(DBNewBiologicalDao.class.getName());
    /**
     * Registry table used by the metadata queries below, and also the base name of the export
     * file.
     */
    private static final String TABLE_NAME = "NewBiological";
    /**
     * The same fixed path is written by exportDataToFile and read back by importDataFromFile, so
     * the two methods stay paired through this one file.
     */
    private static final String EXPORT_NEWBIOLOGICAL_FILE_PATH = IOUtils.FOLDER_TEMPORARY + TABLE_NAME + ".txt";

    /** Open */
    @Override
    public final void open(String biologicalTableID) {
        // Unlike openAndAttach, this opens by folder and ID through openIndividualDB instead of
        // opening the default connection and then attaching the table file.
        openIndividualDB(IOUtils.FOLDER_BIOLOGICALTABLE, biologicalTableID);
    }

    /** Close */
    @Override
    public final void close(String biologicalTableID) {
        // The ID is not used; the inherited close() ends whatever connection is currently open.
        close();
    }

    /** Open and attach biological table file */
    @Override
    public final void openAndAttach(String biologicalTableID) {
        // open must come first because attachBiologicalTable works on conn, which is only set once
        // a connection exists.
        open();
        attachBiologicalTable(biologicalTableID);
    }

    /** Close and detach biological table file */
    @Override
    public final void closeAndDetach(String biologicalTableID) {
        // Reverse of openAndAttach: the detach needs the live connection, so it has to run before
        // close.
        detachBiologicalTable(biologicalTableID);
        close();
    }

    /* (非 Javadoc)
     * @see jp.elvera.dao.NewBiologicalDao#generateAnnotationTable(java.lang.String, java.util.List)
     */
    @Override
    public void generateAnnotationTable(String biologicalTableName, List<NewBiologicalColumnModel> columnList) {
        // The table name and column IDs are placed into the SQL text rather than bound as
        // parameters, because JDBC cannot bind identifiers.
        Validate.notEmpty(biologicalTableName, "biologicalTableName is null or empty");
        Validate.notNull(columnList, "columnData is null");
        if (conn == null) {
            throw new IllegalStateException();
        }
        // Builds a CREATE TABLE with untyped columns, ID first; for example, columns with IDs C1
        // and C2 give "CREATE TABLE T(ID, C1, C2)". The ID column receives the row number that
        // importAnnotationData writes as the first value of each row.
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append(biologicalTableName);
        sql.append("(");
        sql.append("ID");
        sql.append(", ");
        // The separator goes before every column except the first, so no trailing comma is left
        // before the closing parenthesis.
        for (int i = 0; i < columnList.size(); i++) {
            if (i != 0) {
                sql.append(", ");
            }
            sql.append(columnList.get(i).getID());
        }
        sql.append(")");

        Statement stmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            stmt = DBUtils.createStatement(conn);
            stmt.executeUpdate(sql.toString());
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            // Rolls back any pending work on the shared connection before the checked exception is
            // wrapped as unchecked.
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            close(stmt);
        }
    }

    /**
     * Returns the DateModified text of the registry row for this ID, or null when no row matches.
     * A missing connection is logged and yields null rather than an exception. If several rows
     * matched, the loop would keep the last one read.
     */
    @Override
    public String getDateModified(String biologicalTableID) {
        Validate.notNull(biologicalTableID, "biologicalTableID is null");
        if (conn == null) {
            LOGGER.severe("connection is none");
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DateModified ");
        sb.append("FROM ").append(TABLE_NAME);
        sb.append(" WHERE BiologicalTableID = ?");
        // Collapses runs of spaces to a single space in the text that is logged and executed; the
        // meaning of the query does not change.
        String sql = sb.toString().replaceAll(" +", " ");
        LOGGER.fine("requesting " + sql.toString());
        String dateModified = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql);
            pstmt.setString(1, biologicalTableID);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                dateModified = rs.getString(1);
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql, e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }

        return dateModified;
    }

    /* (非 Javadoc)
     * @see jp.elvera.dao.NewBiologicalDao#insertData(java.lang.String, java.lang.Object[])
     */
    @Override
    public void insertData(final String biologicalTableID, Object[] insertData) {
        // biologicalTableID is bound to parameter 1 and element i of insertData to parameter i+2.
        // That maps insertData[0] to BiologicalTableName, [1] to FormatType, [2] to DataRow and
        // [3] to OrganismID.
        Validate.notNull(insertData, "insertData is null");
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT ");
        sql.append("INTO ");
        sql.append(TABLE_NAME);

        sql.append("(BiologicalTableID, BiologicalTableName, ");
        sql.append("FormatType, DataRow, OrganismID, ");
        sql.append("ActiveFlag, DateModified)");

        sql.append(" VALUES( ");
        sql.append("?,");         //BiologicalTableID
        sql.append("?, ");        //BiologicalTableName
        sql.append("?, ");        //FormatType
        sql.append("?, ");        //DataRow
        sql.append("?, ");        //OrganismID
        // ActiveFlag is fixed at 1, and DateModified comes from SQLite's datetime('now',
        // 'localtime') at insert time rather than from the caller.
        sql.append("1, ");        //ActiveFlag
        sql.append("datetime('now', 'localtime')  ");   //DateModified
        sql.append(")");

        PreparedStatement pstmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            // With auto-commit off, the insert becomes visible only through the commit below; any
            // SQLException rolls it back instead.
            conn.setAutoCommit(false);
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, biologicalTableID);
            for (int i = 0; i < insertData.length; i++) {
                if (insertData[i] != null) {
                    // Non-null values are bound through toString, so numbers are stored as their
                    // text form; null elements are bound as a null string.
                    pstmt.setString(i + 2, insertData[i].toString());
                    LOGGER.fine(String.valueOf(i + 2) + " = " + insertData[i].toString());
                } else {
                    pstmt.setString(i + 2, null);
                }
            }
            pstmt.executeUpdate();

            commit(conn);

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "insert error...", e);
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            close(pstmt);
        }

    }

    /* (非 Javadoc)
     * @see jp.elvera.dao.NewBiologicalDao#importAnnotationData(java.lang.String, int, java.lang.Object[][], int)
     */
    @Override
    public int importAnnotationData(final String biologicalTableID, int columnCount, Object[][] data, int rowCnt) {
        // Inserts each row of data into the annotation table named by biologicalTableID, with
        // positional VALUES and no column list. columnCount must therefore equal the table's
        // column count minus the leading ID column. Returns the number of rows inserted, which
        // equals data.length when nothing fails.
        Validate.notNull(data, "data is null");
        if (conn == null) {
            throw new IllegalStateException();
        }

        int measurementIDCount = 0;

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT ");
        sql.append("INTO ");
        sql.append(biologicalTableID);
        // One placeholder for ID, then columnCount more; for example, columnCount 3 gives "VALUES(
        // ?, ?, ?, ?)".
        sql.append(" VALUES( ");

        sql.append("?, ");        //id
        for (int i = 0; i < columnCount; i++) {
            if (i != 0) {
                sql.append(", ");
            }

            sql.append("?");    //columnName
        }
        sql.append(")");

        PreparedStatement pstmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            conn.setAutoCommit(false);
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            for (int i = 0; i < data.length; i++) {
                Object[] columnData = data[i];
                // The ID is the row index plus rowCnt; for example, rowCnt 101 numbers the rows
                // 101, 102 and so on. Repeated calls with an advanced rowCnt keep IDs distinct
                // across those calls.
                pstmt.setString(1, String.valueOf(i + rowCnt));
                for (int j = 0; j < columnCount; j++) {
                    // Rows shorter than columnCount are padded with NULL; a row of 2 values with
                    // columnCount 3 gets NULL in its third column. Values beyond columnCount are
                    // ignored.
                    if (j >= columnData.length) {
                        pstmt.setNull(j + 2, Types.NULL);
                    } else {
                        if (columnData[j] != null) {
                            // Double-quote characters are stripped from each value, so a cell read
                            // with surrounding quotes is stored without them.
                            String str = StringUtils.replace(columnData[j].toString(), "\"", "");
                            pstmt.setString(j + 2, str);
                        } else {
                            pstmt.setNull(j + 2, Types.NULL);
                        }
                    }
                }
                pstmt.executeUpdate();
                measurementIDCount++;
            }

            // A single commit covers all rows, so a failure on any row rolls back every insert
            // made by this call.
            commit(conn);
            return measurementIDCount;

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "bulkInsert error...", e);
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            close(pstmt);
        }
    }

    /* (非 Javadoc)
     * @see jp.elvera.dao.NewBiologicalDao#getInformationDataByOrganismID(java.lang.String)
     */
    @Override
    public Object[][] getInformationDataByOrganismID(final String organismID) {
        // Returns one array per active registry row of the organism, laid out as
        // BiologicalTableID, BiologicalTableName, entry count, DateModified; the order differs
        // from the SELECT list.
        Validate.notEmpty(organismID, "organismID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("BiologicalTableID, BiologicalTableName, DateModified ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append("OrganismID = ? ");
        sql.append("AND ");
        sql.append("ActiveFlag = 1");

        List<Object[]> list = new ArrayList<Object[]>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, organismID);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                // Slot 2 is left empty here and filled with the entry count in the second pass
                // below.
                Object[] data = new Object[4];
                data[0] = rs.getString(1);   //BiologicalTableID
                data[1] = rs.getString(2);   //BiologicalTableName
                data[3] = rs.getString(3);   //DateModified
                list.add(data);
            }
            // Counting runs only after every row has been read, so the attach and detach done by
            // getEntryCount do not happen while this result set is still being iterated.
            for (Object[] data : list) {
                data[2] = getEntryCount((String)data[0]);   //EntryCount
            }

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }

        // No matching rows gives a zero-length array, not null.
        return list.toArray(new Object[0][0]);
    }

    /**
     * Get entry count for specified BiologicalTableID.<br>
     *
     * @param biologicalTableID BiologicalTableID
     * @return Entry count
     * @throws SQLException Any database error occurred
     */
    private int getEntryCount(String biologicalTableID) throws SQLException {
        // Attaches the table's database file so that its name resolves as a table on conn; the
        // detach below runs after the count has been read.
        attachBiologicalTable(biologicalTableID);

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("COUNT(*) ");
        sql.append("FROM ");
        // The ID is used directly as the table name. COUNT(*) yields one row, whose value the loop
        // keeps; count stays 0 only if no row comes back.
        sql.append(biologicalTableID);
        int count = 0;

        LOGGER.fine("requesting " + sql.toString());
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = DBUtils.createStatement(conn);
            rs = stmt.executeQuery(sql.toString());
            while (rs.next()) {
                count = rs.getInt(1);
            }
            detachBiologicalTable(biologicalTableID);
        } finally {
            close(rs);
            close(stmt);
        }
        return count;
    }

    /* (非 Javadoc)
     * @see jp.elvera.dao.NewBiologicalDao#biologicalTableNameExists(java.lang.String, java.lang.String)
     */
    @Override
    public boolean biologicalTableNameExists(final String biologicalTableName, final String organismID) {
        // True when the organism already has an active registry row with this display name,
        // counted with COUNT over matching rows.
        Validate.notEmpty(biologicalTableName, "biologicalTableName is null or empty");
        Validate.notEmpty(organismID, "organismID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("COUNT(biologicalTableID) ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append("OrganismID = ? ");
        sql.append("AND ");
        sql.append("biologicalTableName = ? ");
        sql.append("AND ");
        sql.append("ActiveFlag = 1");

        boolean result = false;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, organismID);
            pstmt.setString(2, biologicalTableName);
            rs = pstmt.executeQuery();

            // COUNT yields a single row: a count of 0 gives false, and any positive count gives
            // true.
            final int recordCount = rs.getInt(1);
            result = (0 < recordCount);

        } catch (SQLException e) {
            // エラーメッセージの生成
            LOGGER.log(Level.SEVERE, "select error.", e);
            throw new RuntimeException(e);

        } finally {
            close(rs);
            close(pstmt);
        }

        return result;
    }

    /**
     * Attaches the database file named by the ID from the biological table folder onto conn. A
     * failure is rethrown unchecked, so callers do not have to declare SQLException.
     */
    private void attachBiologicalTable(String biologicalTableID) {
        try {
            DBUtils.attachExternalDB(conn, IOUtils.FOLDER_BIOLOGICALTABLE, biologicalTableID);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counterpart of attachBiologicalTable. It catches nothing, so any error handling is left to
     * DBUtils.
     */
    private void detachBiologicalTable(String biologicalTableID) {
        DBUtils.detachAdditionalDB(conn, biologicalTableID);
    }

    /**
     * Sets a new display name and refreshes DateModified for one registry row. An ID with no row
     * updates nothing and raises no error.
     */
    @Override
    public void updateBiologicalTableName(String biologicalTableID, String biologicalTableName) {
        Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");
        Validate.notEmpty(biologicalTableName, "biologicalTableName is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(TABLE_NAME).append(" ");
        sql.append("SET BiologicalTableName = ?, ");
        sql.append("DateModified = datetime('now', 'localtime') ");
        sql.append("WHERE ");
        sql.append("BiologicalTableID = ?");

        PreparedStatement pstmt = null;
        try {
            // Runs as its own transaction, ended by the commit below or by rollback on failure.
            conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, biologicalTableName);
            pstmt.setString(2, biologicalTableID);
            pstmt.executeUpdate();

            commit(conn);

        } catch (SQLException e) {
            // エラーメッセージの生成
            LOGGER.log(Level.SEVERE, "update error.", e);
            rollback(conn);
            throw new RuntimeException(e);

        } finally {
            close(pstmt);
        }
    }

    /**
     * Replaces the content and column set of an annotation table. A new table is built under the
     * _tmp name and filled; the old table is renamed to _tmp2, the new one takes the real name,
     * and _tmp2 is dropped. Each failure step undoes what it can and then throws RuntimeException.
     */
    @Override
    public void updateTable(String biologicalTableID, Object[][] data, List<SelectableColumnModel> columnList) {
        Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");
        Validate.notEmpty(data, "data is null or empty");
        Validate.notEmpty(columnList, "columnList is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }

        // Columns whose ID contains "ADD" get a fresh ID from the column sequence, opened and
        // closed once per such column. The column objects are changed in place, so the caller's
        // list then carries the real IDs.
        SequenceDao seq = DaoFactory.createSequenceDao();
        for (SelectableColumnModel column : columnList) {
            if (column.getID().contains("ADD")) {
                try {
                    seq.open();
                    String columnID = seq.getNextID(SequenceDao.Sequence.COLUMN);
                    column.setID(columnID);
                } finally {
                    seq.close();
                }
            }
        }

        // Auto-commit is turned off before any table work, so the steps below share one
        // transaction that ends in commit or rollback.
        final String TEMP_SUFFIX, TEMP2_SUFFIX;
        try {
            conn.setAutoCommit(false);
            TEMP_SUFFIX = "_tmp";
            TEMP2_SUFFIX = "_tmp2";
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
            throw new RuntimeException(e);
        }

        //try to delete if same temp table exist
        try {
            dropTemporalyTable(biologicalTableID + TEMP_SUFFIX);
        } catch (SQLException e) {
            //NOP
        }
        try {
            dropTemporalyTable(biologicalTableID + TEMP2_SUFFIX);
        } catch (SQLException e) {
            //NOP
        }

        //Create temporaly table
        try {
            // The new table has ID plus the current columns, including any IDs just taken from the
            // sequence.
            createTable(biologicalTableID + TEMP_SUFFIX, columnList);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        //Insert annotation data to table
        try {
            // insertEditPlatformColumn has already rolled back at this point; the half-filled
            // temporary table is dropped before the error is rethrown.
            insertEditPlatformColumn(data, biologicalTableID + TEMP_SUFFIX);
        } catch (SQLException e) {
            try {
                dropTemporalyTable(biologicalTableID + TEMP_SUFFIX);
            } catch (SQLException e1) {
                //NOP
            }
            throw new RuntimeException(e);
        }

        //Rename old table to temp table2
        try {
            // The original table is kept under the _tmp2 name, instead of being dropped, until the
            // new table is in place, so it can still be restored.
            renameTable(biologicalTableID, biologicalTableID + TEMP2_SUFFIX);
        } catch (SQLException e) {
            try {
                dropTemporalyTable(biologicalTableID + TEMP_SUFFIX);
            } catch (SQLException e1) {
                //NOP
            } finally {
                rollback(conn);
            }
            throw new RuntimeException(e);
        }
        //Rename TempTable to biologicalTableID
        try {
            // If the new table cannot take the real name, the old table is renamed back from _tmp2
            // before rollback.
            renameTable(biologicalTableID + TEMP_SUFFIX, biologicalTableID);
        } catch (SQLException e) {
            try {
                renameTable(biologicalTableID + TEMP2_SUFFIX, biologicalTableID);
            } catch (SQLException e1) {
                //NOP
            } finally {
                rollback(conn);
            }
            throw new RuntimeException(e);
        }

        // The old data is dropped only after both renames succeed, and commit comes last.
        try {
            dropTemporalyTable(biologicalTableID + TEMP2_SUFFIX);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Drop Table " + biologicalTableID + TEMP2_SUFFIX + " failed.", e);
            throw new RuntimeException(e);
        }
        commit(conn);
    }

    /**
     * Same untyped ID-plus-columns layout as generateAnnotationTable. It rethrows SQLException so
     * that updateTable can run its own cleanup.
     */
    private void createTable(String tableName, List<SelectableColumnModel> columnList) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append(tableName).append(" ");
        sql.append("\t(");
        sql.append("ID");
        sql.append(", ");
        for (int i = 0; i < columnList.size(); i++) {
            if (i != 0) {
                sql.append(", ");
            }

            sql.append(columnList.get(i).getID());
        }
        sql.append(" \t)");

        LOGGER.fine("requesting " + sql.toString());
        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            stmt.executeUpdate(sql.toString());

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw e;

        } finally {
            close(stmt);
        }
    }

    /**
     * The placeholder count comes from data[0].length, which updateTable's notEmpty check
     * guarantees exists. Each cell is cast to String, so any other element type throws
     * ClassCastException.
     */
    private void insertEditPlatformColumn(Object[][] data, String tableName) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT ");
        sql.append("INTO ");
        sql.append(tableName);
        sql.append(" VALUES( ");
        sql.append("?,");
        for (int i = 0; i < data[0].length; i++) {
            if (i != 0) {
                sql.append(",");
            }
            sql.append("?");
        }
        sql.append(")     ");

        PreparedStatement pstmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            for (int i = 0, n = data.length; i < n; i++) {
                Object[] columnData = data[i];
                // IDs are renumbered 1 to n in row order here, unlike importAnnotationData, which
                // uses an offset.
                pstmt.setString(1, String.valueOf(i + 1));  //id
                String str;
                for (int j = 0, m = columnData.length; j < m; j++) {
                    // replaceChars with an empty replacement deletes every CR and LF character, so
                    // "a\r\nb" becomes "ab"; a null cell stays null.
                    str = StringUtils.replaceChars((String)columnData[j], "\r\n", "");
                    pstmt.setString(j + 2, str);    //columnName
                }
                pstmt.executeUpdate();
            }

        } catch (SQLException e) {
            LOGGER.info(sql.toString());
            LOGGER.log(Level.SEVERE, "insert error...", e);
            // Rolls back before rethrowing, so updateTable's cleanup starts from an undone insert.
            rollback(conn);
            throw e;
        } finally {
            close(pstmt);
        }
    }

    /**
     * Rewrites the column list of one table in BiologicalTableColumn: all of its rows are deleted,
     * then one row is inserted per column except the one whose ID is "ID". Unlike most methods
     * here, it does not check conn or its arguments.
     */
    @Override
    public void updateBiologicalTableColumns(String biologicalTableID, List<SelectableColumnModel> columnList) {
        PreparedStatement pstmt = null;
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM BiologicalTableColumn ");
        sql.append("WHERE BiologicalTableID = ?");
        LOGGER.fine("requesting " + sql.toString());
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, biologicalTableID);
            pstmt.executeUpdate();

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            close(pstmt);
        }
        sql.setLength(0);

        // Positional insert, so the value order must match the columns of BiologicalTableColumn.
        sql.append("Insert Into BiologicalTableColumn ");
        sql.append("VALUES( ");
        sql.append("?, ");         //BiologicalTableID
        sql.append("?, ");         //ColumnID
        sql.append("?, ");         //ColumnName
        sql.append("?, ");         //ColumnOrder
        sql.append("?, ");         //Selected
        sql.append("1, ");         //ActiveFlag
        sql.append("datetime('now', 'localtime')  ");   //DateModified
        sql.append(")");

        try {
            conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            // Parameter 1 is bound once and stays bound across every executeUpdate in the loop.
            pstmt.setString(1, biologicalTableID);
            // ColumnOrder is the list index plus 1, counted before the ID column is skipped; for
            // [ID, C1, C2], C1 is stored with order 2 and C2 with order 3.
            for (int i = 0, n = columnList.size(); i < n; i++) {
                String columnID = columnList.get(i).getID();
                if (columnID.equals("ID")) {
                    continue;
                }
                pstmt.setString(2, columnID);                           //ID
                pstmt.setString(3, columnList.get(i).getName());        //Name
                pstmt.setInt(4, i + 1);                                 //ColumnOrder
                pstmt.setBoolean(5, columnList.get(i).isSelected());    //Selected
                pstmt.executeUpdate();
            }
            commit(conn);

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            close(pstmt);
        }
    }

    /**
     * Counts the active registry rows that share both OrganismID and BiologicalTableName with the
     * row of the given ID. That row itself is included when it is active, so it alone already
     * gives a count of 1 and a result of true.
     */
    @Override
    public boolean sameBiologicalTableNameExists(String biologicalTableID) {
        Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("COUNT(A.BiologicalTableName) ");
        sql.append("FROM ").append(TABLE_NAME).append(" A, ");
        sql.append("(SELECT OrganismID, ");
        sql.append("BiologicalTableName FROM ").append(TABLE_NAME).append(" ");
        sql.append("WHERE biologicalTableID = ? ");
        sql.append(") B ");
        sql.append("WHERE ");
        sql.append("A.OrganismID = B.OrganismID ");
        sql.append("AND ");
        sql.append("A.BiologicalTableName = B.BiologicalTableName ");
        sql.append("AND ");
        sql.append("A.ActiveFlag = 1");

        boolean result = false;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, biologicalTableID);
            rs = pstmt.executeQuery();

            final int recordCount = rs.getInt(1);
            result = (0 < recordCount);

        } catch (SQLException e) {
            // エラーメッセージの生成
            LOGGER.log(Level.SEVERE, "select error.", e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
        return result;
    }

    /* (非 Javadoc)
     * @see jp.elvera.dao.NewBiologicalDao#findAll(java.lang.String)
     */
    @Override
    public List<NewBiologicalDTO> findAll(String organismID) {
        // ALL leaves out the ActiveFlag condition entirely.
        return findByOrganismID(organismID, ActiveFlag.ALL);
    }

    @Override
    public List<NewBiologicalDTO> findActive(String organismID) {
        return findByOrganismID(organismID, ActiveFlag.ACTIVE);
    }

    /**
     * Shared by findAll and findActive: maps each registry row of the organism into a
     * NewBiologicalDTO.
     */
    private List<NewBiologicalDTO> findByOrganismID(String organismID, ActiveFlag activeFlag) {
        Validate.notEmpty(organismID, "organismID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("OrganismID, ");
        sql.append("BiologicalTableID, ");
        sql.append("BiologicalTableName, ");
        sql.append("BiologicalFormatID, ");
        sql.append("FormatType, ");
        sql.append("DataRow, ");
        sql.append("ActiveFlag, ");
        sql.append("DateModified ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append("OrganismID = ? ");
        // The ActiveFlag condition and its parameter are both added only when the flag is not ALL,
        // which keeps the placeholder count matching the bound values.
        if (activeFlag != ActiveFlag.ALL) {
            sql.append("AND ActiveFlag = ?");
        }

        List<NewBiologicalDTO> list = new ArrayList<NewBiologicalDTO>();
        LOGGER.fine("requesting " + sql.toString());
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, organismID);
            if (activeFlag != ActiveFlag.ALL) {
                // ACTIVE binds 1; any other flag that is not ALL binds 0.
                if (activeFlag == ActiveFlag.ACTIVE) {
                    pstmt.setInt(2, 1);
                } else {
                    pstmt.setInt(2, 0);
                }
            }
            rs = pstmt.executeQuery();

            while (rs.next()) {
                NewBiologicalDTO NewBiologicalDto = new NewBiologicalDTO();
                NewBiologicalDto.setOrganismID(rs.getString(1));
                NewBiologicalDto.setBiologicalTableID(rs.getString(2));
                NewBiologicalDto.setBiologicalTableName(rs.getString(3));
                NewBiologicalDto.setBiologicalFormatID(rs.getString(4));
                String value = rs.getString(5);
                // FormatType and DataRow are read as text and parsed; a null or non-numeric value
                // throws NumberFormatException, which the SQLException handler does not catch.
                NewBiologicalDto.setFormatType(Integer.parseInt(value));
                value = rs.getString(6);
                NewBiologicalDto.setDataRow(Integer.parseInt(value));
                NewBiologicalDto.setActiveFlag(rs.getBoolean(7));
                NewBiologicalDto.setDateModified(rs.getString(8));

                list.add(NewBiologicalDto);
            }

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
        return list;
    }

    /* (非 Javadoc)
     * @see jp.elvera.dao.NewBiologicalDao#exportDataToFile(java.lang.String[])
     */
    @Override
    public void exportDataToFile(String... biologicalTableIDs) {
        // The exporter writes the registry rows for the given IDs to the fixed export path,
        // selecting them with the WHERE clause from buildWhere.
        ExportDataToFile exporter = new ExportDataToFile(this.conn);
        exporter.exportDataToFile(TABLE_NAME, EXPORT_NEWBIOLOGICAL_FILE_PATH,
                buildWhere("BiologicalTableID", biologicalTableIDs));
    }

    /* (非 Javadoc)
     * @see jp.elvera.dao.NewBiologicalDao#renamaTable(java.lang.String, java.lang.String)
     */
    @Override
    public void renamaTable(String oldTableName, String newTableName) {
        // Public form of renameTable that adds argument and connection checks and turns
        // SQLException into RuntimeException.
        Validate.notEmpty(oldTableName, "oldTableName is null or empty");
        Validate.notEmpty(newTableName, "newTableName is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        try {
            renameTable(oldTableName, newTableName);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "renameTable falied.", e);
            throw new RuntimeException(e);
        }
    }

    /* (非 Javadoc)
     * @see jp.elvera.dao.NewBiologicalDao#importDataFromFile(java.lang.String, java.util.Map)
     */
    @Override
    public void importDataFromFile(String organismID, Map<String, String> biologicalTableIDMap) {
        // Reads the export file line by line and inserts each line as a new active registry row
        // under organismID. The old table ID is mapped to its new ID through biologicalTableIDMap.
        Validate.notEmpty(organismID, "organismID is null or empty");
        Validate.notEmpty(biologicalTableIDMap, "biologicalTableIDMap is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT ");
        sql.append("INTO ");
        sql.append(TABLE_NAME).append(" ");
        sql.append("(OrganismID, ");
        sql.append("BiologicalTableID, ");
        sql.append("BiologicalTableName, ");
        sql.append("BiologicalFormatID, ");
        sql.append("FormatType, ");
        sql.append("DataRow, ");
        sql.append("ActiveFlag, ");
        sql.append("DateModified)");
        sql.append(" VALUES( ");
        sql.append("?, ");      //OrganismID
        sql.append("?, ");      //BiologicalTableID
        sql.append("?, ");      //BiologicalTableName
        sql.append("?, ");      //BiologicalFormatID
        sql.append("?, ");      //FormatType
        sql.append("?, ");      //DataRow
        sql.append("1, ");      //ActiveFlag
        sql.append("datetime('now', 'localtime') ");   //DateModified
        sql.append(")");

        BufferedReader br = null;
        PreparedStatement pstmt = null;
        try {
            conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            br = new BufferedReader(new FileReader(EXPORT_NEWBIOLOGICAL_FILE_PATH));
            String line;
            String[] data;
            while ((line = br.readLine()) != null) {
                // Fields are taken by tab position: [1] is looked up in the map, [2] to [5] fill
                // name, format ID, FormatType and DataRow, and [0] is not used. For example,
                // "x\tB1\tN\tF\t2\t10" with B1 mapped to B9 inserts (organismID, B9, N, F, 2, 10).
                // An ID absent from the map binds null.
                data = line.split("\t");
                pstmt.setString(1, organismID);
                pstmt.setString(2, biologicalTableIDMap.get(data[1]));
                pstmt.setString(3, data[2]);
                pstmt.setString(4, data[3]);
                pstmt.setString(5, data[4]);
                pstmt.setString(6, data[5]);
                pstmt.executeUpdate();
            }
            commit(conn);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            // Close failures are ignored, so they do not hide an exception already being thrown.
            if (br != null) {
                try {
                    br.close();
                    br = null;
                } catch (IOException e) {
                    // NOP
                    br = null;
                }
            }
            close(pstmt);
        }
    }

    /* (非 Javadoc)
     * @see jp.elvera.dao.NewBiologicalDao#copyNewBiological(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void copyNewBiological(String srcBiologicalTableID, String destBiologicalTableID, String newName,
            String destOrganisimID) {
        // Copies one registry row with INSERT ... SELECT, replacing organism, ID and name but
        // keeping format fields, DataRow, ActiveFlag and DateModified from the source. A source ID
        // with no row inserts nothing.
        Validate.notEmpty(srcBiologicalTableID, "srcBiologicalTableID is null or empty");
        Validate.notEmpty(destBiologicalTableID, "destBiologicalTableID is null or empty");
        Validate.notEmpty(newName, "newName is null or empty");
        Validate.notEmpty(destOrganisimID, "destOrganisimID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO NewBiological (OrganismID, BiologicalTableID, BiologicalTableName, ");
        sql.append("BiologicalFormatID, FormatType, DataRow, ActiveFlag, DateModified) ");
        sql.append("SELECT ?, ?, ?, BiologicalFormatID, FormatType, DataRow, ActiveFlag, DateModified ");
        sql.append("FROM NewBiological WHERE BiologicalTableID = ?");

        // try-with-resources closes the statement; auto-commit is turned off after the statement
        // is prepared but before it runs.
        try (PreparedStatement pstmt = DBUtils.createPreparedStatement(conn, sql.toString())) {
            conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql.toString());
            pstmt.setString(1, destOrganisimID);
            pstmt.setString(2, destBiologicalTableID);
            pstmt.setString(3, newName);
            pstmt.setString(4, srcBiologicalTableID);
            pstmt.executeUpdate();
            commit(conn);
        } catch (SQLException e) {
            rollback(conn);
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw new RuntimeException(e);
        }
    }

}
