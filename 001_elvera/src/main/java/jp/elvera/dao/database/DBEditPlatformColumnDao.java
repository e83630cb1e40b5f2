/*
 * Reads and rewrites EditPlatformColumn, the per-platform list of column IDs, names, display
 * order, checked state and gene-name flag, and keeps PLAnnotationColumn and the platform's own
 * data table in step with it. Methods work on the inherited conn, and most first reject a null
 * conn with IllegalStateException. updatePlatformTable builds a new data table under a temporary
 * name, rewrites both column tables and the row count, then swaps the tables in one transaction. A
 * tab-separated temp file carries rows out through exportDataToFile and back through
 * importDataFromFile, while convertPlatformTextFileToDatabase and importPlatformDataFromFile move
 * data tables through side database files.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.ui.datamanager.windows.GeneNameColumn;
import jp.elvera.ui.datamanager.windows.NewPlatformColumnModel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Column metadata is read through conn, while each platform's data table is reached as
 * platformID.platformID, so that platform's database is attached for the length of a call and
 * detached in a finally block.
 */
public class DBEditPlatformColumnDao extends DBCoreDao implements EditPlatformColumnDao {
    
    private static final Logger LOGGER = Logger.getLogger(DBEditPlatformColumnDao.class .getName());
    /**
     * Used by most SQL here, but getGeneSymbolColumnID and updateGeneNameColumn spell the name out
     * literally, so renaming the table means changing those strings too.
     */
    private static final String TABLE_NAME = "EditPlatformColumn";
    /**
     * Fixed temp path shared by exportDataToFile, which writes it, and by importDataFromFile and
     * convertPlatformTextFileToDatabase, which read it, so the export has to run before either
     * reader can open the file.
     */
    private static final String EXPORT_FILE_PATH = IOUtils.FOLDER_TEMPORARY + "EditPlatformColumn.txt";
    /**
     * Appended to a source platform ID to form the alias of its attached import database, e.g. P1
     * is attached as P1_importing, so it can sit beside a target schema that is also named P1.
     */
    private static final String IMPORTING_DB_SUFFIX = "_importing";
    
    public DBEditPlatformColumnDao() {
    }
    
    /**
     * Returns the IDs of active columns only, with no ORDER BY, so the order is whatever the
     * database yields; no match gives an empty array, not null. An SQLException is logged and
     * rethrown unchecked, the pattern every public reader here follows.
     */
    @Override
    public String[] selectColumnIDsByPL(String platformID) {
        Validate.notEmpty(platformID, "platformID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnID ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append("PlatformID = ? ");
        sql.append("AND ActiveFlag = 1");
        
        List<String> formatList = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                LOGGER.fine(String.valueOf(rs.getObject(1)));
                formatList.add((String) rs.getObject(1));
            }
            
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
        
        return formatList.toArray(new String[0]);
    }
    
    /**
     * Same active-only filter as selectColumnIDsByPL, but ordered by DispSeq and carrying name and
     * Checked; Checked is read with getBoolean, so a stored 1 becomes TRUE and 0 or NULL becomes
     * FALSE.
     */
    @Override
    public SelectableColumnModel[] getSelectableColumnModelsByPL(String platformID) {
        Validate.notEmpty(platformID, "platformID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnID, ColumnName, Checked ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append("PlatformID = ?");
        sql.append(" AND ActiveFlag = 1");
        sql.append(" ORDER BY DispSeq");
        
        List<SelectableColumnModel> list = new ArrayList<>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                String columnID = rs.getString(1);
                String columnName = rs.getString(2);
                boolean checked = rs.getBoolean(3);
                
                list.add(new SelectableColumnModel(columnID, columnName, Boolean.valueOf(checked)));
            }
            
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
        
        return list.toArray(new SelectableColumnModel[0]);
    }
    
    /**
     * Names only, from active rows in DispSeq order, so index i matches index i of
     * getSelectableColumnModelsByPL for the same platform as long as nothing is written in
     * between.
     */
    @Override
    public String[] getEditPlatformColumnNamesByPL(String platformID) {
        Validate.notEmpty(platformID, "platformID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnName ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append("PlatformID = ? ");
        sql.append("AND ActiveFlag = 1 ");
        sql.append("ORDER BY DispSeq");
        
        List<String> list = new ArrayList<>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                
                list.add(rs.getString(1));
            }
            
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
        
        return list.toArray(new String[0]);
    }
    
    /**
     * Unlike getSelectableColumnModelsByPL there is no ActiveFlag condition, so rows with
     * ActiveFlag 0 appear too, still in DispSeq order.
     */
    @Override
    public SelectableColumnModel[] getEditPlatformSelectableColumnModelsByPL(String platformID) {
        Validate.notEmpty(platformID, "platformID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnID, ColumnName, Checked ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append("PlatformID = ? ");
        sql.append("ORDER BY DispSeq");
        
        List<SelectableColumnModel> list = new ArrayList<>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                String columnID = rs.getString(1);
                String columnName = rs.getString(2);
                boolean checked = rs.getBoolean(3);
                
                list.add(new SelectableColumnModel(columnID, columnName, Boolean.valueOf(checked)));
            }
            
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
        
        return list.toArray(new SelectableColumnModel[0]);
    }
    
    /**
     * Loops over all matches, so if several rows share the platform and column ID, the last row
     * read wins. With no match, or a null columnID, which SQL equality never matches, the result
     * is null. columnID itself is not validated.
     */
    @Override
    public String getMeasurementColumnNameByID(String platformID, String columnID) {
        Validate.notEmpty(platformID, "platformID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnName ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append("PlatformID = ? ");
        sql.append("AND ");
        sql.append("ColumnID = ? ");
        sql.append("AND ActiveFlag = 1");
        
        String columnName = null;
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            pstmt.setString(2, columnID);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                columnName = rs.getString(1);
            }
            
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
        
        return columnName;
    }
    
    /**
     * Finds the active row flagged as the gene-name column and returns its display name, not its
     * ID. With no flagged row it returns null, whereas getGeneSymbolColumnID falls back to
     * MEASUREMENT_ID.
     */
    @Override
    public String getGeneNameColumnNameByID(String platformID) {
        String columnName = null;
        
        Validate.notEmpty(platformID, "platformID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnName ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append("PlatformID = ? ");
        sql.append("AND ");
        sql.append("GeneNameFlag = 1 ");
        sql.append("AND ActiveFlag = 1");
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                columnName = rs.getString(1);
            }
            
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
        
        return columnName;
    }
    
    /**
     * Rebuilds the platform data table from data and columnList and rewrites the column metadata
     * to match. Table columns come from columnList and rows are inserted positionally, so each
     * data row must hold its values in columnList order. Failures after setup drop the _tmp table,
     * roll back and surface as RuntimeException. The finally block always restores auto-commit and
     * detaches the platform database.
     */
    @Override
    public void updatePlatformTable(String platformID, Object[][] data, List<SelectableColumnModel> columnList) {
        Validate.notEmpty(platformID, "platformID is null or empty");
        Validate.notEmpty(data, "data is null or empty");
        Validate.notEmpty(columnList, "columnList is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        // Placeholder IDs are those containing the substring "ADD". Each one is swapped for a
        // fresh COLUMN sequence value before any table is built, so the new table,
        // EditPlatformColumn and PLAnnotationColumn all see the same real ID. The sequence DAO is
        // opened and closed once per column, and the caller's models are changed in place.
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
        
        try {
            try {
                // The platform database has to be attached before any platformID-qualified name
                // below can resolve; the outer finally detaches it again.
                DBUtils.attachPlatformDB(conn, platformID);
                
                final String TEMP_SUFFIX;
                final String TEMP2_SUFFIX;
                
                try {
                    // With auto-commit off, the writes below are not committed until commit(conn)
                    // near the end, and the rollback calls in the failure branches can discard
                    // them.
                    conn.setAutoCommit(false);
                    TEMP_SUFFIX = "_tmp";
                    TEMP2_SUFFIX = "_tmp2";
                    
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
                    throw new RuntimeException(e);
                }
                
                // Leftover _tmp and _tmp2 tables from an interrupted earlier run are dropped
                // first. Errors are ignored because the tables normally do not exist, and the
                // CREATE TABLE below would fail if _tmp were still present.
                try {
                    dropTemporalyTable(platformID + "." + platformID + TEMP_SUFFIX);
                } catch (SQLException e) {
                }
                
                try {
                    dropTemporalyTable(platformID + "." + platformID + TEMP2_SUFFIX);
                } catch (SQLException e) {
                }
                
                // A create failure is rethrown without cleanup, since no table or row has been
                // written yet.
                try {
                    createPlatformTable(platformID + "." + platformID + TEMP_SUFFIX, columnList);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
                
                // insertEditPlatformColumn already rolls back on its own failure, so this branch
                // only drops the half-filled _tmp table.
                try {
                    insertEditPlatformColumn(data, platformID + "." + platformID + TEMP_SUFFIX);
                } catch (SQLException e) {
                    try {
                        dropTemporalyTable(platformID + "." + platformID + TEMP_SUFFIX);
                    } catch (SQLException e1) {
                    }
                    throw new RuntimeException(e);
                }
                
                // From here on, each failure drops _tmp and rolls back. The order is table data,
                // then EditPlatformColumn, PLAnnotationColumn and the NewPlatform count, so the
                // table swap below is reached only after all of them succeed.
                try {
                    updateEditPlatformColumns(platformID, columnList);
                } catch (SQLException e) {
                    try {
                        dropTemporalyTable(platformID + "." + platformID + TEMP_SUFFIX);
                    } catch (SQLException e1) {
                    } finally {
                        rollback(conn);
                    }
                    throw new RuntimeException(e);
                }
                
                try {
                    updatePLAnnotationColumn(platformID, columnList);
                } catch (SQLException e) {
                    try {
                        dropTemporalyTable(platformID + "." + platformID + TEMP_SUFFIX);
                    } catch (SQLException e1) {
                    } finally {
                        rollback(conn);
                    }
                    throw new RuntimeException(e);
                }
                
                // data.length is stored as the platform's measurement count, e.g. 500 data rows
                // give MeasurementIDs "500".
                try {
                    updataMesurementCount(platformID, data.length);
                } catch (SQLException e) {
                    try {
                        dropTemporalyTable(platformID + "." + platformID + TEMP_SUFFIX);
                    } catch (SQLException e1) {
                    } finally {
                        rollback(conn);
                    }
                    throw new RuntimeException(e);
                }
                
                // The swap takes two renames, first the live table to _tmp2 and then _tmp to the
                // live name, because the new table cannot take the name while the old one still
                // holds it. renameTable gets names without the platformID prefix, unlike the
                // create and drop calls.
                try {
                    renameTable(platformID, platformID + TEMP2_SUFFIX);
                } catch (SQLException e) {
                    try {
                        dropTemporalyTable(platformID + "." + platformID + TEMP_SUFFIX);
                    } catch (SQLException e1) {
                    } finally {
                        rollback(conn);
                    }
                    throw new RuntimeException(e);
                }
                
                // If the second rename fails, the first is undone by renaming _tmp2 back to the
                // live name, so the platform is not left without a table under its own name.
                try {
                    renameTable(platformID + TEMP_SUFFIX, platformID);
                } catch (SQLException e) {
                    try {
                        renameTable(platformID + TEMP2_SUFFIX, platformID);
                    } catch (SQLException e1) {
                    } finally {
                        rollback(conn);
                    }
                    throw new RuntimeException(e);
                }
                
                // The old copy under _tmp2 is dropped only after the new table holds the live
                // name. A failure here is logged, rolled back and rethrown.
                try {
                    dropTemporalyTable(platformID + "." + platformID + TEMP2_SUFFIX);
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "Drop Table " + platformID + TEMP2_SUFFIX
                            + " failed.", e);
                    rollback(conn);
                    throw new RuntimeException(e);
                }
                
                // This commit is the single point at which the table swap and all metadata writes
                // above become durable.
                commit(conn);
                
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
            
        } finally {
            try {
                // Runs on success and failure alike, so later calls on the shared conn start with
                // auto-commit on and without this platform's database attached.
                conn.setAutoCommit(true);
                DBUtils.detachPlatformDB(conn, platformID);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * platform情報格納用のテーブルを生成する。
     * 
     * @param tableName
     *            テーブル名
     * @param columnList
     *            カラム情報
     * @throws SQLException
     *             SQLエラーが発生した場合
     */
    private void createPlatformTable(String tableName, List<SelectableColumnModel> columnList)
            throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append(tableName);
        sql.append("(");
        
        // Columns are declared without types, which SQLite accepts, and named by quoted column
        // IDs. Only a column with the ID MEASUREMENT_ID adds a primary key, e.g. [MEASUREMENT_ID,
        // C12] gives CREATE TABLE t("MEASUREMENT_ID", "C12", PRIMARY KEY(MEASUREMENT_ID)), so
        // duplicate measurement IDs in the data then make an insert fail.
        boolean containsMeasurementIDColumn = false;
        if (columnList.size() > 0) {
            int n = columnList.size();
            for (int i = 0; i < n; i++) {
                String ID = columnList.get(i).getID();
                
                if (i == 0) {
                    sql.append(quoteIdentifier(ID));
                } else {
                    sql.append(", ").append(quoteIdentifier(ID));
                }
                
                if ("MEASUREMENT_ID".equals(ID)) {
                    containsMeasurementIDColumn = true;
                }
            }
        }
        
        if (containsMeasurementIDColumn) {
            sql.append(", PRIMARY KEY(");
            sql.append("MEASUREMENT_ID");
            sql.append(")");
        }
        
        sql.append(")");
        
        Statement stmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            // The SQLException is logged and rethrown as is, leaving cleanup decisions to
            // updatePlatformTable.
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
     * 生成されたテーブルに情報を格納する。
     * 
     * @param data
     *            格納するデータ. データレコード毎に各カラムの値が格納されている
     * @param tableName
     *            テーブル名
     * @throws SQLException
     *             SQLエラーが発生した場合
     */
    private void insertEditPlatformColumn(Object[][] data, String tableName)
            throws SQLException {
        PreparedStatement pstmt;
        int n = data.length;
        // One INSERT is prepared per row, with as many placeholders as that row has values, so
        // every row must have exactly as many values as the table has columns or the statement
        // fails.
        for (int i = 0; i < n; i++) {
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT ");
            sql.append("INTO ");
            sql.append(tableName);
            sql.append(" VALUES( ");
            
            Object[] columnData = data[i];
            int m = columnData.length;
            for (int j = 0; j < m; j++) {
                if (j != 0) {
                    sql.append(", ");
                }
                sql.append("?");
            }
            
            sql.append(")");
            
            pstmt = null;
            try {
                LOGGER.fine("requesting " + sql.toString());
                pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
                
                int valueCount = columnData.length;
                for (int j = 0; j < valueCount; j++) {
                    // Each value is cast to String, so entries must be Strings or null.
                    // replaceChars with an empty replacement deletes every carriage return and
                    // line feed, e.g. "ab\r\nc" becomes "abc", and null stays null.
                    String value = StringUtils.replaceChars(
                            (String) columnData[j], "\r\n", "");
                    pstmt.setString(j + 1, value);
                }
                
                pstmt.executeUpdate();
            } catch (SQLException e) {
                LOGGER.info(sql.toString());
                LOGGER.log(Level.SEVERE, "insert error...", e);
                // Rolls back before rethrowing, so the caller only has to drop the partly filled
                // table.
                rollback(conn);
                throw e;
            } finally {
                close(pstmt);
            }
        }
    }
    
    /**
     * 指定されたプラットフォームのGeneSymbol列のIDを返す。
     * 
     * @param platformID
     *            PlatformID
     * @return 現在のGeneSymbol列のID
     * @throws SQLException
     *             Database error
     */
    private String getGeneSymbolColumnID(String platformID) throws SQLException {
        // The query has no ActiveFlag filter. With no flagged row the result stays
        // "MEASUREMENT_ID". With several, the last row read wins. On a SQL error it logs and
        // rethrows.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnID From EditPlatformColumn ");
        sql.append("WHERE ");
        sql.append("PlatformID = ? ");
        sql.append("AND ");
        sql.append("GeneNameFlag = 1");
        
        String columnID = "MEASUREMENT_ID";
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                columnID = rs.getString(1);
            }
            
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error.", e);
            LOGGER.severe(sql.toString());
            throw e;
        } finally {
            close(rs);
            close(pstmt);
        }
        
        return columnID;
    }
    
    /**
     * 指定されたプラットフォームのEditPlatformColumnの行をcolumnListの内容で置き換える。
     * 
     * @param platformID
     *            PlatformID
     * @param columnList
     *            カラム情報
     * @throws SQLException
     *             SQLエラーが発生した場合
     */
    private void updateEditPlatformColumns(String platformID,
            List<SelectableColumnModel> columnList) throws SQLException {
        
        // Must be read before the DELETE below removes the rows that carry GeneNameFlag; the
        // returned ID decides which reinserted row gets the flag back.
        String geneSymbolColumnID = getGeneSymbolColumnID(platformID);
        
        StringBuilder sql = new StringBuilder();
        // Deletes every row for the platform, active or not, so columns missing from columnList
        // are removed outright rather than deactivated.
        sql.append("DELETE FROM " + TABLE_NAME + " WHERE PlatformID = ?");
        
        PreparedStatement pstmt = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            LOGGER.fine("requesting " + sql.toString());
            pstmt.execute();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            rollback(conn);
            throw e;
        } finally {
            close(pstmt);
        }
        
        // Eight values per row: platform, column ID, name, DispSeq, Checked and gene-name flag
        // from placeholders, then ActiveFlag fixed at 1 and a SQLite local-time timestamp. No
        // column names are listed, so the table's column order must match this order.
        StringBuilder sql1 = new StringBuilder();
        sql1.append("INSERT INTO " + TABLE_NAME + "  ");
        sql1.append(" VALUES( ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("1, ");
        sql1.append("datetime('now', 'localtime')  ");
        sql1.append(") ");
        
        PreparedStatement pstmt1 = null;
        try {
            conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql1.toString());
            pstmt1 = DBUtils.createPreparedStatement(conn, sql1.toString());
            pstmt1.setString(1, platformID);
            // DispSeq comes from list position. For example, [MEASUREMENT_ID, C5, C7] with C5 as
            // the previous gene column gives DispSeq 1, 2, 3 and the flag only on C5. If C5 is no
            // longer in the list, no row is flagged. If no row was flagged before, MEASUREMENT_ID
            // gets the flag.
            int n = columnList.size();
            for (int i = 0; i < n; i++) {
                String columnID = columnList.get(i).getID();
                
                pstmt1.setString(2, columnID);
                pstmt1.setString(3, columnList.get(i).getName());
                pstmt1.setInt(4, i + 1);
                pstmt1.setBoolean(5, columnList.get(i).isSelected());
                if (geneSymbolColumnID != null && geneSymbolColumnID.equals(columnID)) {
                    pstmt1.setBoolean(6, true);
                } else {
                    pstmt1.setBoolean(6, false);
                }
                
                pstmt1.executeUpdate();
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql1.toString(), e);
            rollback(conn);
            throw e;
        } finally {
            close(pstmt1);
        }
    }
    
    /**
     * PLAnnotationColumnのカラム情報をcolumnListに合わせて更新する。
     * 
     * @param platformID
     *            PlatformID
     * @param columnList
     *            カラム情報
     * @throws SQLException
     *             SQLエラーが発生した場合
     */
    private void updatePLAnnotationColumn(String platformID,
            List<SelectableColumnModel> columnList) throws SQLException {
        
        // Existing rows are read in DispSeq order; they keep their position and Checked state, and
        // only their names are taken from columnList.
        List<SelectableColumnModel> plAnnotationList = new ArrayList<>();
        
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnID, ColumnName, Checked ");
        sql.append("FROM PLAnnotationColumn ");
        sql.append("WHERE ");
        sql.append("PlatformID = ? ");
        sql.append("ORDER BY DispSeq");
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                String columnID = rs.getString(1);
                String columnName = rs.getString(2);
                boolean checked = rs.getBoolean(3);
                
                plAnnotationList.add(new SelectableColumnModel(columnID, columnName, Boolean
                    .valueOf(checked)));
            }
            
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error.", e);
            LOGGER.severe(sql.toString());
            throw e;
        } finally {
            close(rs);
            close(pstmt);
        }
        
        // 既存のカラムは名前を更新し、新しいカラムは追加する
        for (SelectableColumnModel column : columnList) {
            // Stored order wins over columnList order. With stored [A, B, C] and columnList [C, A,
            // D], A and C get fresh names and D is appended, giving [A, B, C, D]. The pass below
            // drops B, leaving [A, C, D], rewritten with DispSeq 1 to 3. Appended columns bring
            // their own isSelected as Checked.
            boolean add = true;
            for (SelectableColumnModel plColumn : plAnnotationList) {
                if (column.getID().equals(plColumn.getID())) {
                    plColumn.setName(column.getName());
                    add = false;
                    break;
                }
            }
            if (add) {
                plAnnotationList.add(column);
            }
        }
        
        // columnListに含まれないカラムを取り除く
        List<SelectableColumnModel> deleteList = new ArrayList<>();
        // Entries to drop are collected first rather than removed during the loop, because
        // removing from an ArrayList inside its own for-each loop throws
        // ConcurrentModificationException.
        for (SelectableColumnModel plColumn : plAnnotationList) {
            boolean delete = true;
            for (SelectableColumnModel column : columnList) {
                if (plColumn.getID().equals(column.getID())) {
                    delete = false;
                    break;
                }
            }
            if (delete) {
                deleteList.add(plColumn);
            }
        }
        plAnnotationList.removeAll(deleteList);
        
        StringBuilder sql1 = new StringBuilder();
        // All rows for the platform are deleted and the merged list is reinserted, so DispSeq is
        // renumbered with no gaps.
        sql1.append("DELETE FROM PLAnnotationColumn WHERE PlatformID = ?");
        
        PreparedStatement pstmt1 = null;
        try {
            LOGGER.fine("requesting " + sql1.toString());
            pstmt1 = DBUtils.createPreparedStatement(conn, sql1.toString());
            pstmt1.setString(1, platformID);
            pstmt1.execute();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql1.toString(), e);
            rollback(conn);
            throw e;
        } finally {
            close(pstmt1);
        }
        
        // The sixth column is always the literal '0', so whatever it held for existing rows is
        // reset; ActiveFlag is 1 and the timestamp is local time.
        StringBuilder sql2 = new StringBuilder();
        sql2.append("INSERT INTO PLAnnotationColumn ");
        sql2.append("VALUES( ");
        sql2.append("?, ");
        sql2.append("?, ");
        sql2.append("?, ");
        sql2.append("?, ");
        sql2.append("?, ");
        sql2.append("'0', ");
        sql2.append("1, ");
        sql2.append("datetime('now', 'localtime')  ");
        sql2.append(") ");
        
        PreparedStatement pstmt2 = null;
        try {
            conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql2.toString());
            pstmt2 = DBUtils.createPreparedStatement(conn, sql2.toString());
            pstmt2.setString(1, platformID);
            int n = plAnnotationList.size();
            for (int i = 0; i < n; i++) {
                pstmt2.setString(2, plAnnotationList.get(i).getID());
                pstmt2.setString(3, plAnnotationList.get(i).getName());
                pstmt2.setInt(4, i + 1);
                pstmt2.setBoolean(5, plAnnotationList.get(i).isSelected());
                
                pstmt2.executeUpdate();
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql2.toString(), e);
            rollback(conn);
            throw e;
        } finally {
            close(pstmt2);
        }
    }
    
    /**
     * メジャメントID数を更新する
     * 
     * @param platformID
     *            PlatformID
     * @param count
     *            データ数
     * @throws SQLException
     *             SQLエラーが発生した場合
     */
    private void updataMesurementCount(String platformID, int count) throws SQLException {
        StringBuilder sql = new StringBuilder();
        
        // The count is bound as a string. This method does no rollback of its own and leaves that
        // to updatePlatformTable. If there is no NewPlatform row for the platform, the UPDATE
        // changes nothing and does not fail.
        sql.append("UPDATE NewPlatform SET MeasurementIDs = ?");
        sql.append(" WHERE PlatformID = ?");
        
        PreparedStatement pstmt = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, String.valueOf(count));
            pstmt.setString(2, platformID);
            pstmt.execute();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw e;
        } finally {
            close(pstmt);
        }
    }
    
    /**
     * Registers a new platform's columns in EditPlatformColumn and then in PLAnnotationColumn,
     * with both inserts committed together at the end; DispSeq follows list order starting at 1.
     */
    @Override
    public void insertColumnData(String platformID, List<NewPlatformColumnModel> columnList) {
        Validate.notEmpty(columnList, "columnList is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        // Columns without an ID get the next COLUMN sequence value, written back into the model so
        // that both inserts below use the same ID.
        SequenceDao seq = DaoFactory.createSequenceDao();
        for (NewPlatformColumnModel column : columnList) {
            if (column.getID() == null) {
                try {
                    seq.open();
                    column.setID(seq.getNextID(SequenceDao.Sequence.COLUMN));
                } finally {
                    seq.close();
                }
            }
        }
        
        // Here Checked is the literal 1 for every column, and the fifth placeholder fills the
        // column after it, which is set only for MEASUREMENT_ID, e.g. [MEASUREMENT_ID, Gene] gives
        // 1 and 0.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT ");
        sb.append("INTO ");
        sb.append(TABLE_NAME);
        sb.append(" VALUES( ");
        sb.append("?, "); // 提供者ID
        sb.append("?, "); // カラムID
        sb.append("?, "); // カラムデータ名
        sb.append("?, "); // カラム挿入順
        sb.append("1, "); // チェック状態
        sb.append("?, "); // GeneName
        sb.append("1, "); // 有効フラグ
        sb.append("datetime('now', 'localtime') "); // 作成日時
        sb.append(") ");
        
        PreparedStatement pstmt = null;
        try {
            conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sb.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sb.toString());
            pstmt.setString(1, platformID);
            
            int seqNum = 1;
            for (NewPlatformColumnModel column : columnList) {
                pstmt.setString(2, column.getID());
                pstmt.setString(3, column.getName());
                pstmt.setInt(4, seqNum);
                if ("MEASUREMENT_ID".equals(column.getID())) {
                    pstmt.setBoolean(5, true);
                } else {
                    pstmt.setBoolean(5, false);
                }
                pstmt.executeUpdate();
                seqNum++;
            }
            
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "insert error..." + sb.toString(), e);
            // A failure in the first insert rolls back before the second starts, so neither table
            // keeps any of the new rows.
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            close(pstmt);
        }
        
        // The buffer and statement variable are reused for the second insert; the first statement
        // was already closed in the finally block above.
        sb.setLength(0);
        sb.append("INSERT ");
        sb.append("INTO ");
        sb.append("PLAnnotationColumn ");
        sb.append("VALUES( ");
        sb.append("?, "); // 提供者ID
        sb.append("?, "); // カラムID
        sb.append("?, "); // カラムデータ名
        sb.append("?, "); // カラム挿入順
        sb.append("?, "); // チェック状態
        // In PLAnnotationColumn both Checked and the sixth column are true only for
        // MEASUREMENT_ID, so other columns start unchecked here while they are checked in
        // EditPlatformColumn.
        sb.append("?, ");
        sb.append("1, ");
        sb.append("datetime('now', 'localtime')  ");
        sb.append(")");
        
        try {
            conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sb.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sb.toString());
            pstmt.setString(1, platformID);
            
            int seqNum = 1;
            for (NewPlatformColumnModel column : columnList) {
                pstmt.setString(2, column.getID());
                pstmt.setString(3, column.getName());
                pstmt.setInt(4, seqNum);
                if ("MEASUREMENT_ID".equals(column.getID())) {
                    pstmt.setBoolean(5, true);
                    pstmt.setBoolean(6, true);
                } else {
                    pstmt.setBoolean(5, false);
                    pstmt.setBoolean(6, false);
                }
                pstmt.executeUpdate();
                seqNum++;
            }
            // Commits both inserts together; a failure here also rolls back the first insert,
            // since it was never committed.
            commit(conn);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "insert error..." + sb.toString(), e);
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            close(pstmt);
        }
    }
    
    /**
     * Returns every column, active or not, in DispSeq order with its GeneNameFlag; a platform with
     * no rows gives an empty ArrayList.
     */
    @Override
    public List<GeneNameColumn> selectGeneNameColumnList(String platformID) {
        
        Validate.notEmpty(platformID, "platformID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnID, ColumnName, GeneNameFlag ");
        sql.append("FROM " + TABLE_NAME + " ");
        sql.append("WHERE ");
        sql.append("PlatformID = ? ");
        sql.append("ORDER BY DispSeq");
        
        List<GeneNameColumn> list = new ArrayList<>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                String columnID = rs.getString(1);
                String columnName = rs.getString(2);
                boolean geneNameFlag = rs.getBoolean(3);
                
                list.add(new GeneNameColumn(columnID, columnName, geneNameFlag));
            }
            
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
        
        return list;
    }
    
    /**
     * An empty list returns before the connection is touched. Otherwise both column tables are
     * written inside one transaction, and any SQLException rolls all of it back and is rethrown
     * unchecked.
     */
    @Override
    public void updateGeneNameColumnList(String platformID, List<GeneNameColumn> columnList) {
        Validate.notEmpty(platformID, "platformID is null or empty");
        Validate.notNull(columnList, "columnList is null");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        if (columnList.size() == 0) {
            return;
        }
        
        try {
            
            conn.setAutoCommit(false);
            
            updateGeneNameColumn(platformID, columnList);
            
            updateGeneNameColumn(platformID, columnList);
            
            commit(conn);
            
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "update error...");
            rollback(conn);
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Marks flagged columns as checked in PLAnnotationColumn first, then writes each listed
     * column's GeneNameFlag, true or false, to EditPlatformColumn, so several columns end up
     * flagged if the list says so. Columns missing from the list keep their flag. It neither
     * commits nor rolls back; the caller owns the transaction.
     */
    private void updateGeneNameColumn(String platformID, List<GeneNameColumn> columnList)
            throws SQLException {
        
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE EditPlatformColumn ");
        sql.append("SET GeneNameFlag = ? ");
        sql.append("WHERE PlatformID = ? ");
        sql.append("AND ColumnID = ?");
        
        PreparedStatement pstmt = null;
        try {
            
            checkGeneNameColumn(platformID, columnList);
            
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            
            for (GeneNameColumn column : columnList) {
                
                pstmt.setBoolean(1, column.isGeneNameFlag());
                pstmt.setString(2, platformID);
                pstmt.setString(3, column.getID());
                
                pstmt.executeUpdate();
            }
            
        } finally {
            close(pstmt);
        }
        
    }
    
    /**
     * Only ever sets Checked to 1 and never clears it, so unflagging a column leaves it checked in
     * PLAnnotationColumn; entries without the flag issue no statement.
     */
    private void checkGeneNameColumn(String platformID, List<GeneNameColumn> columnList)
            throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE PLAnnotationColumn ");
        sql.append("SET Checked = 1 ");
        sql.append("WHERE PlatformID = ? ");
        sql.append("AND ColumnID = ?");
        
        PreparedStatement pstmt = null;
        try {
            
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            
            for (GeneNameColumn column : columnList) {
                // チェックが入っていれば、PLAnnotationColumnをチェック状態にする
                if (column.isGeneNameFlag()) {
                    pstmt.setString(1, platformID);
                    pstmt.setString(2, column.getID());
                    
                    pstmt.executeUpdate();
                }
            }
            
        } finally {
            close(pstmt);
        }
    }
    
    /**
     * GeneNameが設定されていないものはnullになる
     */
    @Override
    public Map<String, String> selectGeneNameColumnMap(String platformID) {
        Validate.notEmpty(platformID, "platformID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnID FROM " + TABLE_NAME + " ");
        sql.append("WHERE ");
        sql.append("PlatformID = ? ");
        sql.append("AND ");
        sql.append("GeneNameFlag = 1");
        // Defaults to MEASUREMENT_ID when no row is flagged, so the map then pairs each
        // measurement ID with itself. With several flagged rows the last one read wins, and no
        // ActiveFlag condition applies.
        String columnID = "MEASUREMENT_ID";
        
        Map<String, String> map = new HashMap<>();
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        // 取得したい列のカラムIDを取得
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                columnID = rs.getString(1);
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
        
        // A flagged row whose ColumnID is null or empty gives an empty map rather than a query
        // against a blank column name.
        if (columnID == null || columnID.isEmpty()) {
            return map;
        }
        
        // メジャメントIDとカラムのデータを取得
        sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("MEASUREMENT_ID, ");
        // The column ID is quoted because it is a column name of the platform table, which is
        // named by the platform ID inside the schema of the same name; platform P1 with gene
        // column C3 gives SELECT MEASUREMENT_ID, "C3" FROM P1.P1.
        sql.append(quoteIdentifier(columnID));
        sql.append(" FROM ");
        sql.append(platformID + ".");
        sql.append(platformID);
        
        try {
            // The attach sits inside the try, so the finally detach runs even if the query fails.
            // Duplicate measurement IDs keep the last value put into the HashMap, and null gene
            // names are stored as null values.
            DBUtils.attachPlatformDB(conn, platformID);
            
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                String measurementID = rs.getString(1);
                String geneName = rs.getString(2);
                map.put(measurementID, geneName);
            }
            
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
            DBUtils.detachPlatformDB(conn, platformID);
        }
        
        return map;
    }
    
    /**
     * Writes this table's rows for the given platform IDs to EXPORT_FILE_PATH through
     * ExportDataToFile, filtered by a WHERE clause from buildWhere; importDataFromFile and
     * convertPlatformTextFileToDatabase read that same file.
     */
    @Override
    public void exportDataToFile(String... platformIDs) {
        ExportDataToFile exporter = new ExportDataToFile(conn);
        exporter.exportDataToFile(TABLE_NAME, EXPORT_FILE_PATH, buildWhere("PlatformID",
                platformIDs));
        
    }
    
    /**
     * Inserts one row per line of EXPORT_FILE_PATH, remapping platform and column IDs through the
     * two maps, all in one transaction. Any exception, including a short line or a non-numeric
     * field, rolls everything back and is rethrown as RuntimeException. Auto-commit is restored in
     * the finally block.
     */
    @Override
    public void importDataFromFile(Map<String, String> platformIDMap,
            Map<String, String> columnIDMap) {
        Validate.notEmpty(platformIDMap, "platformIDMap is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT ");
        sql.append("INTO ");
        sql.append(TABLE_NAME);
        sql.append(" VALUES( ");
        sql.append("?, "); // 提供者ID
        sql.append("?, "); // カラムID
        sql.append("?, "); // カラムデータ名
        sql.append("?, "); // カラム表示順
        sql.append("?, "); // チェック状態
        sql.append("?, "); // GeneName
        sql.append("1, "); // 有効フラグ
        sql.append("datetime('now', 'localtime') "); // 作成日時
        sql.append(")");
        
        BufferedReader br = null;
        PreparedStatement pstmt = null;
        try {
            conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            
            br = new BufferedReader(new FileReader(EXPORT_FILE_PATH));
            
            // ID列がすべて揃っているかどうかチェックするためのフラグ
            boolean isChrom = false;
            boolean isChromStart = false;
            boolean isChromEnd = false;
            boolean isStrand = false;
            boolean isName = false;
            boolean isScore = false;
            boolean isBlockSizes = false;
            boolean isBlockStarts = false;
            
            int lineCounter = 0;
            
            String line;
            while ((line = br.readLine()) != null) {
                lineCounter++;
                // Field layout is 0 old platform ID, 1 old column ID, 2 name, 3 DispSeq, 4 Checked
                // and 5 gene-name flag, and the last three must parse as int. A platform ID absent
                // from platformIDMap is bound as null.
                String[] data = line.split("\t");
                
                // platformID
                pstmt.setString(1, platformIDMap.get(data[0]));
                
                // Column IDs missing from columnIDMap keep their exported value, e.g. with {C3 to
                // C90}, C3 becomes C90 and C4 stays C4.
                String columnID = columnIDMap.get(data[1]);
                if (columnID == null) {
                    // 新しく追加されたカラム
                    columnID = data[1];
                }
                
                // ID列が揃っているかチェック
                if (columnID.equals("CHROM")) {
                    // The eight flags record which of the fixed column IDs were seen after
                    // mapping, counted across the whole file rather than per platform.
                    isChrom = true;
                } else if (columnID.equals("CHROM_START")) {
                    isChromStart = true;
                } else if (columnID.equals("CHROM_END")) {
                    isChromEnd = true;
                } else if (columnID.equals("STRAND")) {
                    isStrand = true;
                } else if (columnID.equals("NAME")) {
                    isName = true;
                } else if (columnID.equals("SCORE")) {
                    isScore = true;
                } else if (columnID.equals("BLOCK_SIZES")) {
                    isBlockSizes = true;
                } else if (columnID.equals("BLOCK_STARTS")) {
                    isBlockStarts = true;
                }
                
                pstmt.setString(2, columnID);
                pstmt.setString(3, data[2]);
                pstmt.setInt(4, Integer.parseInt(data[3]));
                pstmt.setInt(5, Integer.parseInt(data[4]));
                pstmt.setInt(6, Integer.parseInt(data[5]));
                
                pstmt.executeUpdate();
            }
            
            // Each fixed ID missing from the file is appended as an unchecked, unflagged row, with
            // DispSeq continuing after the line count. A 10-line file lacking all eight gets
            // DispSeq 11 to 18; if only CHROM was present, the other seven get 11 to 17. Parameter
            // 1 still holds the platform ID from the last line read, so these rows go to that
            // platform.
            if (isChrom == false) {
                lineCounter += 1;
                pstmt.setString(2, "CHROM");
                pstmt.setString(3, "chrom");
                pstmt.setInt(4, lineCounter);
                pstmt.setInt(5, 0);
                pstmt.setInt(6, 0);
                pstmt.executeUpdate();
            }
            if (isChromStart == false) {
                lineCounter += 1;
                pstmt.setString(2, "CHROM_START");
                pstmt.setString(3, "chromStart");
                pstmt.setInt(4, lineCounter);
                pstmt.setInt(5, 0);
                pstmt.setInt(6, 0);
                pstmt.executeUpdate();
            }
            if (isChromEnd == false) {
                lineCounter += 1;
                pstmt.setString(2, "CHROM_END");
                pstmt.setString(3, "chromEnd");
                pstmt.setInt(4, lineCounter);
                pstmt.setInt(5, 0);
                pstmt.setInt(6, 0);
                pstmt.executeUpdate();
            }
            if (isStrand == false) {
                lineCounter += 1;
                pstmt.setString(2, "STRAND");
                pstmt.setString(3, "strand");
                pstmt.setInt(4, lineCounter);
                pstmt.setInt(5, 0);
                pstmt.setInt(6, 0);
                pstmt.executeUpdate();
            }
            if (isName == false) {
                lineCounter += 1;
                pstmt.setString(2, "NAME");
                pstmt.setString(3, "name");
                pstmt.setInt(4, lineCounter);
                pstmt.setInt(5, 0);
                pstmt.setInt(6, 0);
                pstmt.executeUpdate();
            }
            if (isScore == false) {
                lineCounter += 1;
                pstmt.setString(2, "SCORE");
                pstmt.setString(3, "score");
                pstmt.setInt(4, lineCounter);
                pstmt.setInt(5, 0);
                pstmt.setInt(6, 0);
                pstmt.executeUpdate();
            }
            if (isBlockSizes == false) {
                lineCounter += 1;
                pstmt.setString(2, "BLOCK_SIZES");
                pstmt.setString(3, "blockSizes");
                pstmt.setInt(4, lineCounter);
                pstmt.setInt(5, 0);
                pstmt.setInt(6, 0);
                pstmt.executeUpdate();
            }
            if (isBlockStarts == false) {
                lineCounter += 1;
                pstmt.setString(2, "BLOCK_STARTS");
                pstmt.setString(3, "blockStarts");
                pstmt.setInt(4, lineCounter);
                pstmt.setInt(5, 0);
                pstmt.setInt(6, 0);
                pstmt.executeUpdate();
            }
            
            commit(conn);
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            // BufferedReaderクローズ
            if (br != null) {
                // The reader is closed quietly so that a close failure cannot hide the original
                // exception; the statement is closed and auto-commit is restored even when an
                // insert failed.
                try {
                    try {
                        br.close();
                        br = null;
                    } catch (IOException e) {
                        // readerクローズ例外を握りつぶす
                        br = null;
                    }
                } finally {
                    br = null;
                }
            }
            close(pstmt);
            try {
                conn.setAutoCommit(true);
            } catch (SQLException e) {
            }
        }
    }
    
    @Override
    public void exportPlatformDataToFile(String... platformIDs) {
    }
    
    /**
     * For each old-to-new platform pair, creates the new platform's data table if absent and
     * copies every row from the old platform's side database into it. Column IDs are read from
     * EditPlatformColumn under the new ID, so those rows must already exist, for example from
     * importDataFromFile. The first failing pair stops the loop with RuntimeException; pairs
     * handled before it are not undone here.
     */
    @Override
    public void importPlatformDataFromFile(Map<String, String> platformIDMap) {
        Validate.notEmpty(platformIDMap, "platformIDMap is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        
        // カラムIDを取得するSQL文を生成する。
        StringBuilder selectSQLBuilder = new StringBuilder();
        selectSQLBuilder.append("SELECT ");
        selectSQLBuilder.append("ColumnID");
        selectSQLBuilder.append(" FROM ");
        selectSQLBuilder.append(TABLE_NAME);
        selectSQLBuilder.append(" WHERE ");
        selectSQLBuilder.append("PlatformID = ?");
        selectSQLBuilder.append(" ORDER BY DispSeq");
        String selectSQL = selectSQLBuilder.toString();
        
        for (Map.Entry<String, String> entry : platformIDMap.entrySet()) {
            String oldPlatformID = entry.getKey();
            String newPlatformID = entry.getValue();
            try {
                // カラムリストを取得する。
                List<String> columnIDList = new ArrayList<>();
                LOGGER.fine("requesting: " + selectSQL);
                ResultSet rs = null;
                PreparedStatement selectPstmt = null;
                try {
                    selectPstmt = DBUtils.createPreparedStatement(conn, selectSQL);
                    // The select binds the new platform ID, e.g. for {P1 to P7} it reads P7's
                    // columns in DispSeq order.
                    selectPstmt.setString(1, newPlatformID);
                    rs = selectPstmt.executeQuery();
                    while (rs.next()) {
                        columnIDList.add(rs.getString(1));
                    }
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "Failed to execute: " + selectSQL, e);
                    throw e;
                } finally {
                    close(rs);
                    close(selectPstmt);
                }
                
                // インポート元の提供者データベースをアタッチする。
                // アタッチ名は「PlatformID_importing.PlatformID」とする。
                try {
                    // The source is attached as oldID_importing and the target under its own ID,
                    // so the copy below can name both as schema.table even when the old and new
                    // IDs are equal.
                    attachImportSourcePlatformDB(oldPlatformID, IMPORTING_DB_SUFFIX);
                    DBUtils.attachPlatformDB(conn, newPlatformID);
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "Failed to attach database", e);
                    throw e;
                }
                
                // テーブルを作成する。
                StringBuilder createTableSQLBuilder = new StringBuilder();
                // IF NOT EXISTS leaves an existing target table unchanged, so rows are added to
                // whatever it already holds. Columns are untyped quoted column IDs, with
                // MEASUREMENT_ID as the primary key when present.
                createTableSQLBuilder.append("CREATE TABLE IF NOT EXISTS ");
                createTableSQLBuilder.append(newPlatformID);
                createTableSQLBuilder.append(".");
                createTableSQLBuilder.append(newPlatformID);
                createTableSQLBuilder.append("(");
                boolean containsMeasurementIDColumn = false;
                int n = columnIDList.size();
                for (int i = 0; i < n; i++) {
                    String ID = columnIDList.get(i);
                    createTableSQLBuilder.append(quoteIdentifier(ID));
                    if (i != n - 1) {
                        createTableSQLBuilder.append(", ");
                    }
                    if ("MEASUREMENT_ID".equals(ID)) {
                        containsMeasurementIDColumn = true;
                    }
                }
                if (containsMeasurementIDColumn) {
                    createTableSQLBuilder.append(", PRIMARY KEY(");
                    createTableSQLBuilder.append("MEASUREMENT_ID");
                    createTableSQLBuilder.append(")");
                }
                createTableSQLBuilder.append(")");
                
                String createTableSQL = createTableSQLBuilder.toString();
                LOGGER.fine("requesting: " + createTableSQL);
                Statement createTableStmt = null;
                try {
                    createTableStmt = DBUtils.createStatement(conn);
                    createTableStmt.executeUpdate(createTableSQL);
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "Failed to create table", e);
                    throw e;
                } finally {
                    close(createTableStmt);
                }
                
                // テーブルにデータを挿入する。
                StringBuilder insertSQLBuilder = new StringBuilder();
                insertSQLBuilder.append("INSERT INTO ");
                insertSQLBuilder.append(newPlatformID);
                insertSQLBuilder.append(".");
                insertSQLBuilder.append(newPlatformID);
                // SELECT * copies columns by position, so the source table must have the same
                // number of columns in the same order as the list above. With MEASUREMENT_ID as
                // the key, a measurement ID that is already in the target makes the insert fail.
                insertSQLBuilder.append(" SELECT * FROM ");
                insertSQLBuilder.append(oldPlatformID);
                insertSQLBuilder.append(IMPORTING_DB_SUFFIX);
                insertSQLBuilder.append(".");
                insertSQLBuilder.append(oldPlatformID);
                String insertSQL = insertSQLBuilder.toString();
                LOGGER.fine("requesting: " + insertSQL);
                Statement insertStmt = null;
                try {
                    insertStmt = DBUtils.createStatement(conn);
                    insertStmt.executeUpdate(insertSQL);
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "Failed to insert", e);
                    throw e;
                } finally {
                    close(insertStmt);
                }
                
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "Failed to import", e);
                throw new RuntimeException("Failed to import", e);
            } finally {
                // Both detaches run for every pair, even when an attach failed. The source detach
                // logs its own SQLException instead of throwing, so it does not replace the
                // original error.
                detachImportSourcePlatformDB(oldPlatformID, IMPORTING_DB_SUFFIX);
                DBUtils.detachPlatformDB(conn, newPlatformID);
            }
        }
    }
    
    /**
     * 識別子を二重引用符で囲む。
     * 
     * @param identifier
     *            識別子
     * @return 引用符で囲まれた識別子
     */
    private static String quoteIdentifier(String identifier) {
        // Doubles each embedded double quote and wraps the result, e.g. ab"c becomes "ab""c", so
        // the ID reads as a single identifier; a null identifier throws NullPointerException.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
    
    /**
     * プラットフォーム提供者DBを接続する。
     * 
     * @param importSourcePlatformID
     *            接続対象のプラットフォーム提供者ID
     * @param suffix
     *            接続先データベース名に付与する接尾辞
     * @throws SQLException
     *             接続に失敗した場合
     */
    private void attachImportSourcePlatformDB(String importSourcePlatformID, String suffix)
            throws SQLException {
        Validate.notEmpty(importSourcePlatformID, "importSourcePlatformID is null or empty.");
        if (conn == null) {
            throw new IllegalStateException("not connected");
        }
        
        // Argument 2 is used three times. The file path is FOLDER_TEMPORARY + ID + separator + ID
        // and the alias is ID + suffix, e.g. P1 with _importing attaches <temp>P1/P1 as
        // P1_importing under a slash separator. This is the path convertPlatformTextFileToDatabase
        // writes for that ID.
        String sql = String.format("ATTACH DATABASE '%1$s%2$s%3$s%2$s' AS %2$s%4$s",
                IOUtils.FOLDER_TEMPORARY,
                importSourcePlatformID,
                File.separator,
                suffix);
        LOGGER.fine("requesting: " + sql);
        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            stmt.executeUpdate(sql);
            LOGGER.fine(importSourcePlatformID + suffix + " has been attached.");
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to execute: " + sql, e);
            throw e;
        } finally {
            close(stmt);
        }
    }
    
    /**
     * プラットフォーム提供者DBの接続を解除する。
     * 
     * @param importSourcePlatformID
     *            接続を解除するプラットフォーム提供者ID
     * @param suffix
     *            接続を解除するデータベース名に付与された接尾辞
     */
    private void detachImportSourcePlatformDB(String importSourcePlatformID, String suffix) {
        Validate.notEmpty(importSourcePlatformID, "importSourcePlatformID is null or empty.");
        if (conn == null) {
            throw new IllegalStateException("not connected.");
        }
        
        // A failure is logged and swallowed so the method can run in finally blocks; a null or
        // empty ID and a null conn still throw.
        String sql = String.format("DETACH DATABASE %1$s%2$s", importSourcePlatformID, suffix);
        LOGGER.fine("requesting: " + sql);
        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            stmt.executeUpdate(sql);
            LOGGER.fine(importSourcePlatformID + suffix + " has detached.");
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to execute: " + sql, e);
        } finally {
            close(stmt);
        }
    }
    
    /**
     * Turns the temp Platform.txt into a side database at FOLDER_TEMPORARY/ID/ID holding one table
     * named after the platform, the file attachImportSourcePlatformDB later attaches. It returns
     * quietly when Platform.txt is missing. Its own connection is opened, committed and closed
     * here; conn is only checked.
     */
    @Override
    public void convertPlatformTextFileToDatabase(String platformID) {
        Validate.notEmpty(platformID, "platformID is null or empty");
        File platformTextFile = new File(IOUtils.FOLDER_TEMPORARY + "Platform.txt");
        if (!platformTextFile.exists()) {
            return;
        }
        if (conn == null) {
            throw new IllegalStateException("not connected");
        }
        
        // コラム名を収集する
        BufferedReader columnReader = null;
        // The column count comes from the distinct second fields of the EditPlatformColumn export,
        // not from Platform.txt. Lines with fewer than two fields are skipped, and if no line
        // qualifies, Validate throws IllegalArgumentException.
        Set<String> columnNames = new HashSet<>();
        try {
            columnReader = new BufferedReader(new FileReader(EXPORT_FILE_PATH));
            String line;
            while ((line = columnReader.readLine()) != null) {
                String[] columnProperties = line.split("\t");
                if (2 <= columnProperties.length) {
                    columnNames.add(columnProperties[1]);
                }
            }
        } catch (FileNotFoundException e) {
            LOGGER.log(Level.SEVERE, "Failed to create database", e);
            throw new RuntimeException(e);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to create database", e);
            throw new RuntimeException(e);
        } finally {
            if (columnReader != null) {
                try {
                    columnReader.close();
                } catch (IOException e) {
                }
            }
        }
        Validate.notEmpty(columnNames, "no columns");
        // The eight fixed IDs are unioned in, so the count grows only by those not already
        // exported, e.g. 12 distinct exported IDs including CHROM and NAME give 18 columns.
        columnNames.addAll(Arrays.asList(new String[] {
                "CHROM",
                "CHROM_START",
                "CHROM_END",
                "STRAND",
                "NAME",
                "SCORE",
                "BLOCK_SIZES",
                "BLOCK_STARTS" }));
        
        // CREATE TABLE文を生成する
        StringBuilder createTableSQLBuilder = new StringBuilder();
        createTableSQLBuilder.append("CREATE TABLE IF NOT EXISTS ");
        createTableSQLBuilder.append(platformID);
        createTableSQLBuilder.append("(");
        // Columns are named COL0 to COLn-1 by position only; the collected names serve just as a
        // count, so the set's iteration order does not matter.
        for (int i = 0; i < columnNames.size(); i++) {
            if (i != 0) {
                createTableSQLBuilder.append(", ");
            }
            createTableSQLBuilder.append("COL");
            createTableSQLBuilder.append(i);
        }
        createTableSQLBuilder.append(")");
        String createTableSQL = createTableSQLBuilder.toString();
        
        // INSERT文を作成する
        StringBuilder insertSQLBuilder = new StringBuilder();
        insertSQLBuilder.append("INSERT INTO ");
        insertSQLBuilder.append(platformID);
        insertSQLBuilder.append(" VALUES(");
        for (int i = 0; i < columnNames.size(); i++) {
            if (i != 0) {
                insertSQLBuilder.append(", ");
            }
            insertSQLBuilder.append("?");
        }
        insertSQLBuilder.append(")");
        String insertSQL = insertSQLBuilder.toString();
        
        Connection connection = null;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        BufferedReader textFileReader = null;
        try {
            textFileReader = new BufferedReader(new FileReader(platformTextFile));
            
            // The directory is created first because the database file is placed inside
            // FOLDER_TEMPORARY/ID.
            File platformDirectory = new File(IOUtils.FOLDER_TEMPORARY + platformID);
            if (!platformDirectory.exists()) {
                platformDirectory.mkdirs();
            }
            connection = DBUtils.createConnection(IOUtils.FOLDER_TEMPORARY + platformID
                    + File.separator + platformID);
            // Auto-commit is off, so the whole text file is loaded as one transaction that is
            // committed after the last line.
            connection.setAutoCommit(false);
            
            stmt = connection.createStatement();
            stmt.executeUpdate(createTableSQL);
            pstmt = connection.prepareStatement(insertSQL);
            
            String line;
            while ((line = textFileReader.readLine()) != null) {
                // split drops trailing empty fields, and short records are padded with empty
                // strings. With 18 columns, a line of 15 fields fills COL15 to COL17 with "".
                // Fields beyond the column count are ignored.
                String[] record = line.split("\t");
                for (int i = 0; i < columnNames.size(); i++) {
                    if (i < record.length) {
                        pstmt.setString(i + 1, record[i]);
                    } else {
                        pstmt.setString(i + 1, "");
                    }
                }
                pstmt.executeUpdate();
            }
            commit(connection);
        } catch (ClassNotFoundException e) {
            LOGGER.log(Level.SEVERE, "Failed to create database", e);
            throw new RuntimeException(e);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to create database", e);
            throw new RuntimeException(e);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to create database", e);
            throw new RuntimeException(e);
        } finally {
            // The reader, statements and side connection are closed on success and failure alike;
            // a reader close error is ignored.
            if (textFileReader != null) {
                try {
                    textFileReader.close();
                } catch (IOException e) {
                }
            }
            DBUtils.close(stmt);
            DBUtils.close(pstmt);
            DBUtils.close(connection);
        }
    }
    
}
