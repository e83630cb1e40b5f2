/*
 * Reads and writes the PLAnnotationColumn table, which holds each platform's annotation column
 * settings (column ID, display name, checked flag and display order), and bulk-loads annotation
 * rows into a platform table in an attached database. Column lists come back as
 * SelectableColumnModel arrays. Updates write each model's selection and its array position back
 * as Checked and DispSeq. The bulk imports attach the database under the same name as the table,
 * insert inside one transaction, and restore autocommit and detach in finally. exportDataToFile
 * writes this table to a temporary file, and importDataFromFile reads it back, remapping platform
 * and column IDs and adding any of eight fixed annotation columns that the file lacked.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DataAccessException;
import jp.elvera.dao.PLAnnotationColumnDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.io.importsamples.FileSignalData;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;

public class DBPLAnnotationColumnDao extends DBCoreDao implements
        PLAnnotationColumnDao {
    /** ロガー */
    private static final Logger LOGGER = Logger.getLogger(
        DBPLAnnotationColumnDao.class.getName());
    /** テーブル名 */
    private static final String TABLE_NAME = "PLAnnotationColumn";
    /** エクスポートを行うデータファイルのパス */
    private static final String EXPORT_FILE_PATH =
        IOUtils.FOLDER_TEMPORARY + "PLAnnotationColumn.txt";


    /* (non-Javadoc)
     * @see jp.elvera.dao.PLAnnotationColumnDao#selectPLAnnotationColumns(java.lang.String)
     */
    @Override
    public SelectableColumnModel[] selectPLAnnotationColumns(
            String platformID) {
        // バリデーションチェック
        Validate.notEmpty(platformID, "platformID is null or empty");
        if (this.conn == null) {
            throw new IllegalStateException();
        }

        // SQLを組み立て
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnID, ColumnName, Checked ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append("PlatformID = ?");
        sql.append(" AND ");
        // The MEASUREMENT_ID column is left out of this list, while getColumns returns it first.
        sql.append("ColumnID <> ?");
        // This is the order that updatePLAnnotationColumns last saved from the array position of
        // each model.
        sql.append(" ORDER BY DispSeq");

        List<SelectableColumnModel> list =
            new ArrayList<SelectableColumnModel>();
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
            pstmt.setString(1, platformID);
            pstmt.setString(2, "MEASUREMENT_ID");

            rs = pstmt.executeQuery();
            while (rs.next()) {
                String columnID = rs.getString(1);
                String columnName = rs.getString(2);
                boolean checked = rs.getBoolean(3);
                list.add(new SelectableColumnModel(columnID, columnName,
                                                   checked));
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            // SQL errors are logged with the statement text and rethrown unchecked; the finally
            // block still closes the result set and the statement.
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }
        // An unknown platform, or one that has only the MEASUREMENT_ID column, yields an empty
        // array rather than null.
        return list.toArray(new SelectableColumnModel[0]);
    }


    /* (non-Javadoc)
     * @see jp.elvera.dao.PLAnnotationColumnDao#updatePLAnnotationColumns(java.lang.String, jp.elvera.framework.model.SelectableColumnModel[])
     */
    @Override
    public void updatePLAnnotationColumns(String platformID,
                                          SelectableColumnModel[] values) {
        // バリデーションチェック
        Validate.notEmpty(platformID, "platformID is null or empty");
        Validate.notNull(values, "values is null");
        if (this.conn == null) {
            throw new IllegalStateException();
        }

        // SQLを組み立て
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ");
        sql.append(TABLE_NAME);
        sql.append(" SET   ");
        sql.append("Checked = ?, ");
        sql.append("DispSeq = ?, ");
        // SQLite's datetime('now', 'localtime') stamps each updated row with the local time.
        sql.append("DateModified = datetime('now', 'localtime') ");
        sql.append("WHERE  ");
        sql.append("PlatformID = ?");
        sql.append(" AND ColumnID = ?");

        PreparedStatement pstmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            // With autocommit off, all the per-column updates are committed together, or the
            // rollback in the catch block discards them all.
            this.conn.setAutoCommit(false);

            pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
            int n = values.length;
            for (int i = 0; i < n; i++) {
                pstmt.setBoolean(1, values[i].isSelected());
                // Array position becomes display order: values[0] gets DispSeq 1 and values[2]
                // gets 3, so both column queries later return the columns in this order.
                pstmt.setInt(2, i + 1);
                pstmt.setString(3, platformID);
                pstmt.setString(4, values[i].getID());
                // A ColumnID with no matching row updates nothing and raises no error; an empty
                // array runs no updates but still commits.
                pstmt.executeUpdate();
            }
            commit(this.conn);

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            rollback(this.conn);
            throw new RuntimeException(e);

        } finally {
            close(pstmt);
        }
    }


    /* (non-Javadoc)
     * @see jp.elvera.dao.PLAnnotationColumnDao#importAnnotationData(java.lang.String, int, java.lang.Object[][], int, int)
     */
    @Override
    public int importAnnotationData(String platformTableName, int columnCount,
                                    Object[][] data, int headerRowIndex,
                                    int measurementIDColumnIndex) {
        Validate.notNull(data, "data is null");
        if (this.conn == null) {
            throw new IllegalStateException();
        }
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT ");
        sql.append("INTO ");
        // The name is concatenated in as both schema and table, so it has to match the name that
        // attachPlatformDB attaches under.
        sql.append(platformTableName);
        sql.append(".");
        sql.append(platformTableName);
        sql.append(" VALUES( ");
        // One placeholder per column, so columnCount 3 gives VALUES( ?,?,?). The insert has no
        // column list, so the values fill the table's columns by position.
        for (int i = 0; i < columnCount; i++) {
            if (i != 0) {
                sql.append(",");
            }
            sql.append("?");
        }
        sql.append(")     ");

        // Holds the IDs already inserted. Each ID is added just before its row is inserted, so the
        // final size equals the number of rows written.
        Set<String> measurementIDSetToImport = new HashSet<String>();
        PreparedStatement pstmt = null;
        try {
            DBUtils.attachPlatformDB(this.conn, platformTableName);
            LOGGER.fine("requesting " + sql.toString());
            this.conn.setAutoCommit(false);

            pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
            // Rows with an index below headerRowIndex are skipped, and the row at headerRowIndex
            // is the first one examined.
            for (int i = headerRowIndex; i < data.length; i++) {
                Object[] columnData = data[i];
                if (this.isLineEmpty(columnData)) {
                    continue;
                }
                // measurementIDColumnIndex is 1-based, as the access at index
                // measurementIDColumnIndex - 1 below shows.
                if (!this.containsMeasurementIDColumn(columnData,
                                                      measurementIDColumnIndex)) {
                    continue;
                }
                // This check keeps index measurementIDColumnIndex - 1 inside the row. With index 3
                // a row needs at least 3 cells, so a 2-cell row that passed the previous check is
                // dropped here.
                if (columnData.length < measurementIDColumnIndex) {
                    continue;
                }
                // A cell that is not a String throws ClassCastException, and a null cell throws at
                // isEmpty. Both reach the RuntimeException handler, which rolls back the whole
                // import.
                String measurementID = (String)
                    columnData[measurementIDColumnIndex - 1];
                // ID列の値が空欄のデータは登録しない
                if (measurementID.isEmpty()) {
                    continue;
                }
                // 既に登録したIDと重複するデータは登録しない
                if (!measurementIDSetToImport.add(measurementID)) {
                    continue;
                }
                for (int j = 0; j < columnCount; j++) {
                    // Short rows are padded with NULLs: with columnCount 5 and a 3-cell row,
                    // parameters 4 and 5 get NULL. Cells beyond columnCount are ignored.
                    if (columnData.length <= j) {
                        pstmt.setNull(j + 1, Types.NULL);
                    } else {
                        pstmt.setString(j + 1, (String) columnData[j]);
                    }
                }
                pstmt.executeUpdate();
            }

            commit(this.conn);

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "bulkInsert error...", e);
            rollback(this.conn);
            throw new RuntimeException(e);
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "bulkInsert error...", e);
            rollback(this.conn);
            throw e;
        } finally {
            close(pstmt);

            // Autocommit is restored and the platform database detached whether or not the import
            // succeeded. A SQLException thrown here replaces any exception that is already
            // propagating.
            try {
                this.conn.setAutoCommit(true);
                DBUtils.detachPlatformDB(this.conn, platformTableName);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        return measurementIDSetToImport.size();
    }


    /**
     * Inserts each FileSignalData as one row into the nine named annotation columns of the
     * attached platform table, in one transaction. Unlike the array overload, it does no empty-ID
     * or duplicate filtering and returns no count.
     */
    @Override
    public void importAnnotationData(String platformTableName,
            List<FileSignalData> signalDataList) {
        StringBuilder sql = new StringBuilder();

        sql.append("INSERT ");
        sql.append("INTO ");
        sql.append(platformTableName);
        sql.append(".");
        sql.append(platformTableName);
        sql.append(" ( ");
        sql.append("'").append("MEASUREMENT_ID").append("', ");
        sql.append("'").append("CHROM").append("', ");
        sql.append("'").append("CHROM_START").append("', ");
        sql.append("'").append("CHROM_END").append("', ");
        sql.append("'").append("STRAND").append("', ");
        sql.append("'").append("NAME").append("', ");
        sql.append("'").append("SCORE").append("', ");
        sql.append("'").append("BLOCK_SIZES").append("', ");
        sql.append("'").append("BLOCK_STARTS").append("'");
        sql.append(" )");
        sql.append("VALUES( ");
        sql.append("?, "); // MEASUREMENT_ID
        sql.append("?, "); // CHROM
        sql.append("?, "); // CHROM_START
        sql.append("?, "); // CHROM_END
        sql.append("?, "); // STRAND
        sql.append("?, "); // NAME
        sql.append("?, "); // SCORE
        sql.append("?, "); // BLOCK_SIZES
        sql.append("?) "); // BLOCK_STARTS

        PreparedStatement pstmt = null;
        try {
            DBUtils.attachPlatformDB(this.conn, platformTableName);
            LOGGER.fine("requesting " + sql.toString());
            this.conn.setAutoCommit(false);

            pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
            for (FileSignalData signalData : signalDataList) {
                pstmt.setString(1, signalData.getMeasurementID());
                pstmt.setString(2, signalData.getChrom());
                // start, endとスコア値が無いときは空文字列をセット
                int pos = signalData.getChromStart();
                // -1 is the absent marker here: a start of -1 is stored as an empty string, and a
                // start of 1200 as '1200'.
                String valueText = (pos == -1 ? "" : String.valueOf(pos));
                pstmt.setString(3, valueText);
                pos = signalData.getChromEnd();
                valueText = (pos == -1 ? "" : String.valueOf(pos));
                pstmt.setString(4, valueText);
                pstmt.setString(5, signalData.getStrand().toString());
                pstmt.setString(6, signalData.getName());
                float score = signalData.getScore();
                // A NaN score is stored as an empty string. Any other score is stored through
                // String.valueOf, so 0.5f becomes '0.5'.
                valueText = (Float.isNaN(score) || score == Float.NaN ?
                             "" : String.valueOf(score));
                pstmt.setString(7, valueText);
                pstmt.setString(8, signalData.getBlockSizes());
                pstmt.setString(9, signalData.getBlockStarts());
                pstmt.executeUpdate();
            }

            commit(this.conn);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "bulkInsert error...", e);
            // Only SQLException is logged and rolled back here; the finally block runs whatever is
            // thrown.
            rollback(this.conn);
            throw new RuntimeException(e);
        } finally {
            close(pstmt);
            try {
                // This follows the same order as the other overload: autocommit is restored first,
                // then the platform database is detached.
                this.conn.setAutoCommit(true);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
            DBUtils.detachPlatformDB(this.conn, platformTableName);
        }
    }


    /**
     * 指定されたデータファイル1行分のデータが空か否かを判定する.
     * @param columnData データファイル1行分のデータ
     * @return データがnullまたは空の場合はtrue、それ以外の場合はfalse
     */
    private boolean isLineEmpty(Object[] columnData) {
        return columnData == null || ArrayUtils.isEmpty(columnData);
    }


    /**
     * 指定されたデータファイル1行分のデータが
     * アノテーションClip用IDを含むか否かを判定する.
     * @param columnData データファイル1行分のデータ
     * @param measurementIDColumnIndex アノテーションClip用ID列のインデックス
     * @return データがIDを含む場合はtrue、それ以外の場合はfalse
     */
    private boolean containsMeasurementIDColumn(Object[] columnData,
                                                int measurementIDColumnIndex) {
        // Compares the 1-based index less one with the row length, so with index 3 a 2-cell row
        // passes; the length check in importAnnotationData rejects that row afterwards.
        return (measurementIDColumnIndex - 1) <= columnData.length;
    }


    /* (non-Javadoc)
     * @see jp.elvera.dao.PLAnnotationColumnDao#exportDataToFile(java.lang.String[])
     */
    @Override
    public void exportDataToFile(String... platformIDs) {
        ExportDataToFile exporter = new ExportDataToFile(conn);

        // Writes the rows whose PlatformID is among platformIDs to EXPORT_FILE_PATH, using the
        // filter that buildWhere builds on that column.
        exporter.exportDataToFile(TABLE_NAME,
                                  EXPORT_FILE_PATH,
                                  buildWhere("PlatformID",
                                             platformIDs));
    }


    /* (non-Javadoc)
     * @see jp.elvera.dao.PLAnnotationColumnDao#importDataFromFile(java.util.Map, java.util.Map)
     */
    @Override
    public void importDataFromFile(Map<String, String> platformIDMap,
                                   Map<String, String> columnIDMap) {
        // バリデーションチェック
        Validate.notEmpty(platformIDMap, "platformIDMap is null or empty");
        Validate.notNull(columnIDMap, "columnIDMap is null");
        if (this.conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT ");
        sql.append("INTO ");
        sql.append(TABLE_NAME);
        // The six bound values follow the field order of the exported file: platform ID, column
        // ID, name, then three integers.
        sql.append(" VALUES( ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("1, ");
        sql.append("datetime('now', 'localtime')  ");
        sql.append(")  "); // Checkedは必ず1でインポート、DateModifiedは現在日時

        BufferedReader br = null;
        PreparedStatement pstmt = null;
        try {
            this.conn.setAutoCommit(false);
            LOGGER.fine("requesting " + sql.toString());

            pstmt = DBUtils.createPreparedStatement(this.conn, sql.toString());
            br = new BufferedReader(new FileReader(EXPORT_FILE_PATH));

            // LinkedHashMap keeps the platforms in first-seen order, which fixes the order in
            // which the added fixed columns are numbered.
            Map<String, Set<String>> columnsByPlatform =
                new LinkedHashMap<String, Set<String>>();

            int lineCounter = 0;
            String line;
            while ((line = br.readLine()) != null) {
                lineCounter++;
                // Fields 0 to 5 are read. A line with fewer than six tab-separated fields throws
                // an index exception, and the catch-all rolls back the whole import.
                String[] data = line.split("\t");
                // A platform ID missing from platformIDMap maps to null. Null is then bound as the
                // platform value and also used as a key in columnsByPlatform.
                String platformKey = platformIDMap.get(data[0]);
                pstmt.setString(1, platformKey);
                String rawColumnID = new String(data[1]);
                String columnID = columnIDMap.get(rawColumnID);
                // マップに無い列IDはそのまま使う
                if(columnID == null){
                	columnID = rawColumnID;
                }

                // The columns seen for each platform record which fixed annotation columns appeared
                // in the file, so that the missing ones are added after the loop.
                Set<String> seenColumns = columnsByPlatform.get(platformKey);
                if (seenColumns == null) {
                    seenColumns = new HashSet<String>();
                    columnsByPlatform.put(platformKey, seenColumns);
                }
                seenColumns.add(columnID);

                pstmt.setString(2, columnID);
                pstmt.setString(3, new String(data[2]));
                // A non-numeric value in fields 3 to 5 throws NumberFormatException, which the
                // catch-all turns into a rollback.
                pstmt.setInt(4, Integer.parseInt(new String(data[3])));
                pstmt.setInt(5, Integer.parseInt(new String(data[4])));
                pstmt.setInt(6, Integer.parseInt(new String(data[5])));

                pstmt.executeUpdate();
            }

            // Each missing fixed column is appended with the next number after the file's last
            // line in parameter 4. For example, with 5 lines and CHROM and STRAND missing, CHROM
            // gets 6 and STRAND gets 7. This is done for each platform read, with parameter 1
            // bound to that platform's ID.
            for (Map.Entry<String, Set<String>> entry : columnsByPlatform.entrySet()) {
                pstmt.setString(1, entry.getKey());
                boolean isChrom = entry.getValue().contains("CHROM");
                boolean isChromStart = entry.getValue().contains("CHROM_START");
                boolean isChromEnd = entry.getValue().contains("CHROM_END");
                boolean isStrand = entry.getValue().contains("STRAND");
                boolean isName = entry.getValue().contains("NAME");
                boolean isScore = entry.getValue().contains("SCORE");
                boolean isBlockSizes = entry.getValue().contains("BLOCK_SIZES");
                boolean isBlockStarts = entry.getValue().contains("BLOCK_STARTS");
                // lineCounter is not reset between platforms, so the numbering carries on. With 5
                // lines and two platforms that each lack only CHROM, the first platform's CHROM
                // gets 6 and the second's gets 7. Each added column gets a lowercase name and 0
                // for parameters 5 and 6.
                if(! isChrom) {
                	lineCounter++;
                	pstmt.setString(2, "CHROM");
                    pstmt.setString(3, "chrom");
                    pstmt.setInt(4, lineCounter);
                    pstmt.setInt(5, 0);
                    pstmt.setInt(6, 0);
                    pstmt.executeUpdate();
                }

                if(! isChromStart) {
                	lineCounter++;
                	pstmt.setString(2, "CHROM_START");
                    pstmt.setString(3, "chromStart");
                    pstmt.setInt(4, lineCounter);
                    pstmt.setInt(5, 0);
                    pstmt.setInt(6, 0);
                    pstmt.executeUpdate();
                }

                if(! isChromEnd) {
                	lineCounter++;
                	pstmt.setString(2, "CHROM_END");
                    pstmt.setString(3, "chromEnd");
                    pstmt.setInt(4, lineCounter);
                    pstmt.setInt(5, 0);
                    pstmt.setInt(6, 0);
                    pstmt.executeUpdate();
                }

                if(! isStrand) {
                	lineCounter++;
                	pstmt.setString(2, "STRAND");
                    pstmt.setString(3, "strand");
                    pstmt.setInt(4, lineCounter);
                    pstmt.setInt(5, 0);
                    pstmt.setInt(6, 0);
                    pstmt.executeUpdate();
                }

                if(! isName) {
                	lineCounter++;
                	pstmt.setString(2, "NAME");
                    pstmt.setString(3, "name");
                    pstmt.setInt(4, lineCounter);
                    pstmt.setInt(5, 0);
                    pstmt.setInt(6, 0);
                    pstmt.executeUpdate();
                }

                if(! isScore) {
                	lineCounter++;
                	pstmt.setString(2, "SCORE");
                    pstmt.setString(3, "score");
                    pstmt.setInt(4, lineCounter);
                    pstmt.setInt(5, 0);
                    pstmt.setInt(6, 0);
                    pstmt.executeUpdate();
                }

                if(! isBlockSizes) {
                	lineCounter++;
                	pstmt.setString(2, "BLOCK_SIZES");
                    pstmt.setString(3, "blockSizes");
                    pstmt.setInt(4, lineCounter);
                    pstmt.setInt(5, 0);
                    pstmt.setInt(6, 0);
                    pstmt.executeUpdate();
                }

                if(! isBlockStarts) {
                	lineCounter++;
                	pstmt.setString(2, "BLOCK_STARTS");
                    pstmt.setString(3, "blockStarts");
                    pstmt.setInt(4, lineCounter);
                    pstmt.setInt(5, 0);
                    pstmt.setInt(6, 0);
                    pstmt.executeUpdate();
                }
            }
            commit(this.conn);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            rollback(this.conn);
            throw new RuntimeException(e);

        } finally {
            // A failure while closing the reader is swallowed, so the cleanup never throws from
            // here.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                } finally {
                    br = null;
                }
            }
            close(pstmt);
        }
    }


    /**
     * Returns every column of the platform, including MEASUREMENT_ID. The method is synchronized,
     * so concurrent callers on one DAO run the query one at a time.
     */
    @Override
    public synchronized SelectableColumnModel[] getColumns(String platformID) {
        Validate.notEmpty(platformID, "platformID is null or empty");

        checkConnection();

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT ");
        sqlBuilder.append("ColumnID").append(", ");
        sqlBuilder.append("ColumnName").append(", ");
        sqlBuilder.append("Checked").append(" ");
        sqlBuilder.append("FROM ");
        sqlBuilder.append(TABLE_NAME);
        sqlBuilder.append(" WHERE ");
        sqlBuilder.append("PlatformID").append(" = ? ");
        sqlBuilder.append("ORDER BY ");
        // Query用IDを一番上に表示
        // Query用以外のIDは登録順と同じ
        sqlBuilder.append("ColumnID").append(" = ");
        // The comparison evaluates to 1 for the MEASUREMENT_ID row and 0 for the others, so
        // sorting it DESC puts that row first, and DispSeq orders the rest.
        sqlBuilder.append("'").append("MEASUREMENT_ID");
        sqlBuilder.append("' DESC, ");
        sqlBuilder.append("DispSeq");
        String sql = sqlBuilder.toString();

        List<SelectableColumnModel> columnList =
        	new ArrayList<SelectableColumnModel>();

        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            LOGGER.fine("requesting " + sql);

            pstmt = DBUtils.createPreparedStatement(conn, sql);
            pstmt.setString(1, platformID);

            rs = pstmt.executeQuery();
            while (rs.next()) {
                String columnID = rs.getString(1);
                String columnName = rs.getString(2);
                boolean checked = rs.getBoolean(3);
                columnList.add(new SelectableColumnModel(columnID,
                                                         columnName,
                                                         checked));
            }
        } catch (SQLException e) {
            String message = "Failed to execute SQL: " + sql;
            LOGGER.log(Level.SEVERE, message, e);
            // Failures surface as DataAccessException carrying the SQL text, instead of the plain
            // RuntimeException that the other queries throw.
            throw new DataAccessException(message, e);

        } finally {
            close(rs);
            close(pstmt);
        }

        return columnList.toArray(new SelectableColumnModel[0]);
    }
}
