/*
 * Upgrades an existing project database to the 1.6 layout and moves signal rows out of the
 * database into files. createAndUpdateTables creates or alters the new tables in one transaction,
 * then makes sure an Organism row exists and assigns it to every platform that has none.
 * rawSampleDataToFile and processedSignalToFile each read one sample's or one series' rows,
 * serialize them, then delete those rows; makeSignalFiles runs them over every sample and series,
 * and dropSignalTables removes the two source tables. updatePlatform and
 * addReservedColumnsToPlatform add columns to an attached per-platform table and then rewrite that
 * platform's column lists. Every method works on the inherited connection conn and switches its
 * auto-commit mode, so the DAO must be opened first, as main does.
 */
package jp.elvera.dao.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dao.UpdateV1_6Dao;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.io.filesystem.PersistentChannelSignals;
import jp.elvera.io.filesystem.PersistentProcessedSignals;

import org.apache.commons.lang.Validate;

public class DBUpdateV1_6Dao extends DBCoreDao implements UpdateV1_6Dao {

    private static final Logger LOGGER = Logger
            .getLogger(DBUpdateV1_6Dao.class.getName());

    /**
     * Name given to the single organism row that createAndUpdateTables inserts when the Organism
     * table is empty.
     */
    private static final String DEFAULT_ORGANISM_NAME = "Unknown";

    /**
     * {@inheritDoc}
     */
    @Override
    public void createAndUpdateTables() {
        // One statement is shared by every schema step and by the organism lookup, insert and
        // update that follow.
        Statement stmt = null;
        try {
            // With auto-commit off, all the table steps below become one transaction that is
            // committed together, and a failure rolls back whatever has not been committed yet.
            conn.setAutoCommit(false);
            stmt = DBUtils.createStatement(conn);

            // Every CREATE uses IF NOT EXISTS, and every ALTER or DROP step catches its own error,
            // so running this method on a database that is already upgraded passes through these
            // steps without failing. The Organism table and the NewPlatform.OrganismID column must
            // exist before the lookup and update further down.
            createSubioPlatformVersion(stmt);
            createBTChromosmes(stmt);
            createBiologicalTableColumn(stmt);
            addColumnsToCreateNewFormat(stmt);
            createNewBiological(stmt);
            addColumnToNewPlatform(stmt);
            createOrganism(stmt);
            createOrganism_SEQ(stmt);
            dropRawSampleTemporary(stmt);
            createRegion(stmt);
            createRegionColumn(stmt);
            createRegionTree(stmt);
            createRegion_SEQ(stmt);
            commit(conn);
            // Auto-commit is turned back on here, so the lookup and the default organism insert
            // each take effect immediately rather than waiting for a commit.
            conn.setAutoCommit(true);

            // getOrganismID returns null only when Organism has no rows. Only then is a new ID
            // drawn from the ORGANISM sequence and a default row inserted. For example, the first
            // upgrade of a project gets one "Unknown" organism, and every platform is then tied to
            // it.
            String organismID = getOrganismID(stmt);
            if (organismID == null) {
                SequenceDao seq = DaoFactory.createSequenceDao();
                try {
                    seq.open();
                    organismID = seq.getNextID(SequenceDao.Sequence.ORGANISM);
                } finally {
                    seq.close();
                }
                insertDefaultDataToOrganism(stmt, organismID);
            }
            // Auto-commit is switched off again so that the platform update commits explicitly at
            // the next commit call.
            conn.setAutoCommit(false);
            setOrganismToNewPlatform(stmt, organismID);
            commit(conn);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "error is occured", ex);
            rollback(conn);
            throw new RuntimeException(ex);
        } finally {
            close(stmt);
        }

    }

    /**
     * Creates an empty four-column version table. No version row is written here.
     */
    private void createSubioPlatformVersion(Statement stmt) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS SubioPlatformVersion (");
        sb.append("\tMajorVersion INTEGER, ");
        sb.append("\tMinorVersion INTEGER, ");
        sb.append("\tBuildNumber INTEGER, ");
        sb.append("\tStability TEXT");
        sb.append(" )");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        stmt.executeUpdate(sql);
    }

    /**
     * One row per chromosome of a biological table, keyed by table ID and chromosome name. Checked
     * defaults to 1 when an insert leaves it out.
     */
    private void createBTChromosmes(Statement stmt) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS BTChromsomes (");
        sb.append("\tBiologicalTableID TEXT   NOT NULL,");
        sb.append("\tChromName         TEXT   NOT NULL, ");
        sb.append(" DispSeq           Number NOT NULL, ");
        sb.append(" Checked           Number NOT NULL DEFAULT 1,");
        sb.append(" PRIMARY KEY (BiologicalTableID, ChromName)");
        sb.append(" )");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        stmt.executeUpdate(sql);
    }

    /**
     * Column list for each biological table, keyed by the pair of table ID and column ID. Several
     * of its columns are declared without a type.
     */
    private void createBiologicalTableColumn(Statement stmt)
            throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS BiologicalTableColumn (");
        sb.append("\tBiologicalTableID TEXT   NOT NULL, ");
        sb.append("\tColumnID TEXT   NOT NULL, ");
        sb.append(" ColumnName TEXT   NOT NULL, ");
        sb.append(" DispSeq, ");
        sb.append(" Checked, ");
        sb.append(" ActiveFlag INTEGER, ");
        sb.append(" DateModified, ");
        sb.append(" PRIMARY KEY(BiologicalTableID, ColumnID)");
        sb.append(" )");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        stmt.executeUpdate(sql);
    }

    /**
     * ALTER TABLE has no IF NOT EXISTS form for columns, so each column is added in its own try. A
     * failure, such as the column already being there, is logged at INFO level and the remaining
     * columns are still attempted. Only ZeroBase carries a declared type.
     */
    private void addColumnsToCreateNewFormat(Statement stmt)
            throws SQLException {
        String[] columns = new String[] { "ChromColumn", "ChromStartColumn",
                "ChromEndColumn", "StrandColumn", "ZeroBase INTEGER" };

        for (String column : columns) {
            try {
                String sql = String.format(
                        "ALTER TABLE CreateNewFormat ADD Column %1$s", column);
                LOGGER.fine("sql=" + sql);
                stmt.executeUpdate(sql);
            } catch (SQLException ex) {
                LOGGER.log(Level.INFO, "Alter Table error.", ex);
            }
        }
    }

    /**
     * Biological tables keyed by BiologicalTableID, each carrying the OrganismID it belongs to.
     */
    private void createNewBiological(Statement stmt) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS NewBiological (");
        sb.append("\tOrganismID, ");
        sb.append("\tBiologicalTableID, ");
        sb.append(" BiologicalTableName, ");
        sb.append(" BiologicalFormatID, ");
        sb.append(" FormatType,  ");
        sb.append(" DataRow, ");
        sb.append(" ActiveFlag INTEGER, ");
        sb.append(" DateModified, ");
        sb.append(" PRIMARY KEY(BiologicalTableID)");
        sb.append(" )");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        stmt.executeUpdate(sql);
    }

    /**
     * Adds the OrganismID column that setOrganismToNewPlatform fills later. An error, for example
     * when the column already exists on a rerun, is logged and ignored.
     */
    private void addColumnToNewPlatform(Statement stmt) {
        String sql = "ALTER TABLE NewPlatform ADD COLUMN OrganismID";
        LOGGER.fine("requesting " + sql);
        try {
            stmt.executeUpdate(sql);
        } catch (SQLException ex) {
            LOGGER.log(Level.INFO, "Alter Table error.", ex);
        }
    }

    /**
     * Organism rows keyed by OrganismID. getOrganismID reads this table and
     * insertDefaultDataToOrganism fills it.
     */
    private void createOrganism(Statement stmt) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS Organism (");
        sb.append("\tOrganismID, ");
        sb.append("\tOrganismName, ");
        sb.append(" Seq INTEGER, ");
        sb.append(" ActiveFlag INTEGER, ");
        sb.append(" DateModified, ");
        sb.append(" PRIMARY KEY(OrganismID)");
        sb.append(" )");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        stmt.executeUpdate(sql);
    }

    /**
     * A one-column integer-keyed table with a modification time, created alongside Organism.
     */
    private void createOrganism_SEQ(Statement stmt) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS Organism_SEQ (");
        sb.append("\tid Integer, ");
        sb.append(" DateModified, ");
        sb.append(" PRIMARY KEY(id)");
        sb.append(" )");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        stmt.executeUpdate(sql);
    }

    /**
     * The DROP has no IF EXISTS clause, so a failure, such as the table already being gone, is
     * only logged and the upgrade continues.
     */
    private void dropRawSampleTemporary(Statement stmt) throws SQLException {
        String sql = "DROP TABLE RawSampleTemporary";
        LOGGER.fine("requesting " + sql);
        try {
            stmt.executeUpdate(sql);
        } catch (SQLException ex) {
            LOGGER.log(Level.INFO, "Alter Table error.", ex);
        }
    }

    /**
     * Regions keyed by RegionID, each tied to an OrganismID.
     */
    private void createRegion(Statement stmt) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS Region (");
        sb.append("\tRegionID, ");
        sb.append("\tOrganismID, ");
        sb.append("\tRegionName, ");
        sb.append("\tValued, ");
        sb.append("\tActiveFlag INTEGER, ");
        sb.append(" DateModified, ");
        sb.append(" PRIMARY KEY(RegionID)");
        sb.append(" )");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        stmt.executeUpdate(sql);
    }

    /**
     * Column list per region, keyed by RegionID and ColumnID, with a display order and a checked
     * flag.
     */
    private void createRegionColumn(Statement stmt) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS RegionColumn (");
        sb.append("\tRegionID, ");
        sb.append("\tColumnID, ");
        sb.append("\tColumnName, ");
        sb.append("\tDispSeq INTEGER, ");
        sb.append("\tChecked, ");
        sb.append("\tActiveFlag INTEGER, ");
        sb.append(" DateModified, ");
        sb.append(" PRIMARY KEY(RegionID, ColumnID)");
        sb.append(" )");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        stmt.executeUpdate(sql);
    }

    /**
     * At most one TreeXML row per organism, because OrganismID is the primary key.
     */
    private void createRegionTree(Statement stmt) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS RegionTree (");
        sb.append("\tOrganismID, ");
        sb.append("\tTreeXML, ");
        sb.append("\tActiveFlag INTEGER, ");
        sb.append(" DateModified, ");
        sb.append(" PRIMARY KEY(OrganismID)");
        sb.append(" )");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        stmt.executeUpdate(sql);
    }

    private void createRegion_SEQ(Statement stmt) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS Region_SEQ (");
        sb.append("\tid Integer, ");
        sb.append(" DateModified, ");
        sb.append(" PRIMARY KEY(id)");
        sb.append(" )");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        stmt.executeUpdate(sql);
    }

    /**
     * The query has no ORDER BY and the loop overwrites on each row, so with several organisms the
     * result is whichever row the database returns last. The ResultSet is closed here, but the
     * caller's Statement stays open for further use.
     */
    private String getOrganismID(Statement stmt) throws SQLException {
        String organismID = null;
        String sql = "SELECT OrganismID FROM Organism ";
        LOGGER.fine("requesting " + sql);
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                organismID = rs.getString(1);
            }
            return organismID;
        } finally {
            close(rs);
        }
    }

    /**
     * Inserts one active row with Seq 1 and the current local time. The ID and the name are
     * written into the SQL text between single quotes.
     */
    private void insertDefaultDataToOrganism(Statement stmt, String organismID)
            throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO Organism ");
        sb.append(" (OrganismID, OrganismName, ");
        sb.append(" Seq, ActiveFlag, DateModified)");
        sb.append("VALUES");
        sb.append("(");
        sb.append("'").append(organismID).append("',");
        sb.append("'").append(DEFAULT_ORGANISM_NAME).append("',");
        sb.append("1,");
        sb.append("1, datetime('now', 'localtime'))");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        stmt.executeUpdate(sql);
    }

    /**
     * Only platforms whose OrganismID is still NULL are changed. Platforms already tied to an
     * organism keep it, so a second run changes nothing for them.
     */
    private void setOrganismToNewPlatform(Statement stmt, String organismID)
            throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE NewPlatform ");
        sb.append("SET OrganismID = ");
        sb.append("'").append(organismID).append("'");
        sb.append(" WHERE OrganismID is NULL");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        stmt.executeUpdate(sql);
    }

    /**
     * Pairs a series ID with the log base read from LogTransformation. getSeriesLogBaseList builds
     * these, and processedSignalToFile uses the log base to construct each sample's signal map.
     * Because this is a non-static inner class, each instance also holds a reference to the
     * enclosing DAO, and the package-private constructor limits creation to this package.
     */
    public class SeriesLogBase {
        private final String seriesID;
        private final ISampleSignalMap.LogBase logBase;

        SeriesLogBase(String seriesID, ISampleSignalMap.LogBase logBase) {
            this.seriesID = seriesID;
            this.logBase = logBase;
        }

        public String getSeriesID() {
            return seriesID;
        }

        public ISampleSignalMap.LogBase getLogBase() {
            return logBase;
        }

    }

    /**
     * Collects one sample's four channel columns into maps keyed by MeasurementID, writes each
     * non-empty map under the sample ID and its SignalKind, and then deletes the sample's rows. If
     * the query cannot even run, for example because the table is missing, the method returns
     * without writing or deleting anything. For example, a sample whose Ch2 columns are all NULL
     * produces only the two Ch1 files.
     */
    @Override
    public void rawSampleDataToFile(String sampleID) {
        LOGGER.finest("SampleID=" + sampleID);
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("MeasurementID, ");
        sb.append("Ch1RawSignal, ");
        sb.append("Ch1Reserved, ");
        sb.append("Ch2RawSignal, ");
        sb.append("Ch2Reserved ");
        sb.append("FROM ");
        sb.append("RawSampleData ");
        sb.append("WHERE SampleID = ? ");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            // This inner try covers only preparing and running the query, so a failure there is
            // treated as a missing table and is not fatal. Errors while reading rows are handled
            // separately below and are fatal.
            try {
                pstmt = DBUtils.createPreparedStatement(conn, sql);
                pstmt.setString(1, sampleID);
                rs = pstmt.executeQuery();
            } catch (SQLException e) {
                close(rs);
                close(pstmt);
                LOGGER.log(Level.INFO,
                        "select error. The table maybe not exist.", e);
                return;
            }

            try {
                PersistentChannelSignals ch1RawSignal = new PersistentChannelSignals();
                PersistentChannelSignals ch1ReservedSignal = new PersistentChannelSignals();
                PersistentChannelSignals ch2RawSignal = new PersistentChannelSignals();
                PersistentChannelSignals ch2ReservedSignal = new PersistentChannelSignals();
                while (rs.next()) {
                    // getObject returns null for SQL NULL, which lets each channel skip missing
                    // values below. The casts expect the driver to return String and Double
                    // objects for these columns.
                    String measurementID = (String) rs.getObject(1);
                    Double ch1RawSignalData = (Double) rs.getObject(2);
                    Double ch1ReservedData = (Double) rs.getObject(3);
                    Double ch2RawSignalData = (Double) rs.getObject(4);
                    Double ch2ReservedData = (Double) rs.getObject(5);
                    if (ch1RawSignalData != null) {
                        ch1RawSignal.put(measurementID, ch1RawSignalData);
                    }
                    if (ch1ReservedData != null) {
                        ch1ReservedSignal.put(measurementID, ch1ReservedData);
                    }
                    if (ch2RawSignalData != null) {
                        ch2RawSignal.put(measurementID, ch2RawSignalData);
                    }
                    if (ch2ReservedData != null) {
                        ch2ReservedSignal.put(measurementID, ch2ReservedData);
                    }
                }
                // A channel with no values writes no file at all.
                if (ch1RawSignal.size() > 0) {
                    ch1RawSignal.serialize(sampleID, SignalKind.CH1_RAW_SIGNAL);
                }
                if (ch1ReservedSignal.size() > 0) {
                    ch1ReservedSignal.serialize(sampleID,
                            SignalKind.CH1_RESERVED);
                }
                if (ch2RawSignal.size() > 0) {
                    ch2RawSignal.serialize(sampleID, SignalKind.CH2_RAW_SIGNAL);
                }
                if (ch2ReservedSignal.size() > 0) {
                    ch2ReservedSignal.serialize(sampleID,
                            SignalKind.CH2_RESERVED);
                }
                ch1RawSignal.clear();
                ch1ReservedSignal.clear();
                ch2RawSignal.clear();
                ch2ReservedSignal.clear();
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "select error.", e);
                LOGGER.severe(sql);
                throw new RuntimeException(e);
            }
        } finally {
            close(rs);
            close(pstmt);
        }
        // The delete is reached only if reading and writing finished without any exception, so a
        // failure earlier leaves the database rows in place.
        Statement stmt = null;
        try {
            // The delete is committed explicitly. Auto-commit is left off when the method returns.
            conn.setAutoCommit(false);
            stmt = DBUtils.createStatement(conn);
            deleteRawSampleData(stmt, sampleID);
            commit(conn);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error.", e);
            throw new RuntimeException(e);
        } finally {
            close(stmt);
        }
    }

    /**
     * The sample ID is placed inside single quotes in the SQL text. Errors are logged and rethrown
     * to rawSampleDataToFile, which turns them into an unchecked exception.
     */
    private void deleteRawSampleData(Statement stmt, String sampleID)
            throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM RawSampleData WHERE SampleID = '")
                .append(sampleID).append("'");
        LOGGER.fine("requesting " + sql.toString());
        try {
            stmt.execute(sql.toString());
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw e;
        }
    }

    /**
     * Drops both signal tables, each through its own statement, so a failure on the first one (for
     * example, the table is already gone) is logged and does not stop the second. Any rows not yet
     * written out by rawSampleDataToFile or processedSignalToFile are lost.
     */
    @Override
    public void dropSignalTables() {
        String sql = null;
        sql = "Drop Table RawSampleData";
        LOGGER.fine("requesting " + sql);

        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            stmt.executeUpdate(sql);
        } catch (SQLException ex) {
            LOGGER.log(Level.INFO, "Alter Table error." + sql, ex);
        } finally {
            close(stmt);
        }
        sql = "Drop Table ProcessedSignalData";
        LOGGER.fine("requesting " + sql);
        Statement stmt2 = null;
        try {
            stmt2 = DBUtils.createStatement(conn);
            stmt2.executeUpdate(sql);
        } catch (SQLException ex) {
            LOGGER.log(Level.INFO, "Alter Table error." + sql, ex);
        } finally {
            close(stmt2);
        }
        commit(conn);
    }

    /**
     * Both ID lists are read before any conversion starts. All raw samples are converted before
     * any processed series, and each call deletes the rows it has written.
     */
    private void makeSignalFiles() {

        List<SeriesLogBase> seriesList = getSeriesLogBaseList();
        List<String> sampleList = getSampleIDList();
        for (String sampleID : sampleList) {
            rawSampleDataToFile(sampleID);
        }

        for (SeriesLogBase seriesLogBase : seriesList) {
            processedSignalToFile(seriesLogBase);
        }
    }

    /**
     * Groups one series' rows by SampleID into one map per sample, each built with the series' log
     * base. It writes each map under the pair of series and sample, then deletes the series' rows.
     * For example, rows (m1,A), (m2,A), (m1,B) give a two-entry map for A and a one-entry map for
     * B, written as serialize(S,A) and serialize(S,B).
     */
    @Override
    public void processedSignalToFile(SeriesLogBase seriesLogBase) {
        LOGGER.finest("SeriesID=" + seriesLogBase.getSeriesID());
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("MeasurementID, ");
        sb.append("SampleID, ");
        sb.append("ProcessedSignal ");
        sb.append("FROM ");
        sb.append("ProcessedSignalData ");
        sb.append("WHERE SeriesID = ? ");
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql);
        Map<String, PersistentProcessedSignals> map = new HashMap<String, PersistentProcessedSignals>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql);
            pstmt.setString(1, seriesLogBase.getSeriesID());
            rs = pstmt.executeQuery();
        } catch (SQLException e) {
            close(pstmt);
            close(rs);
            LOGGER.log(Level.INFO,
                    "select error. The table maybe not exist.", e);
            return;
        }
        try {
            while (rs.next()) {
                String measurementID = rs.getString(1);
                String sampleID = rs.getString(2);
                // getDouble returns 0 for SQL NULL, so a NULL ProcessedSignal is stored as 0.0
                // instead of being skipped as it is on the raw path.
                Double signalData = rs.getDouble(3);
                PersistentProcessedSignals singals = map.get(sampleID);
                if (singals == null) {
                    singals = new PersistentProcessedSignals(
                            seriesLogBase.getLogBase());
                    map.put(sampleID, singals);
                }
                singals.put(measurementID, signalData);
            }
            for (java.util.Map.Entry<String, PersistentProcessedSignals> entry : map
                    .entrySet()) {
                String sampleID = entry.getKey();
                PersistentProcessedSignals singals = entry.getValue();
                if (singals.size() > 0) {
                    singals.serialize(seriesLogBase.getSeriesID(), sampleID);
                }
                singals.clear();
            }
            map.clear();
        } catch (SQLException e) {
            // A read or write error here is fatal, and the delete below is never reached, so the
            // series' rows are kept.
            LOGGER.log(Level.SEVERE, "sql=" + sql, e);
            throw new RuntimeException(e);
        } finally {
            close(pstmt);
            close(rs);
        }

        // Deletion comes only after every sample map has been written. Auto-commit is left off
        // when the method returns.
        try {
            conn.setAutoCommit(false);
            deleteProcessedSignal(seriesLogBase.getSeriesID());
            commit(conn);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error.", e);
            throw new RuntimeException(e);
        }

    }

    /**
     * Unlike deleteRawSampleData, this method creates and closes its own Statement. The series ID
     * is placed inside single quotes in the SQL text.
     */
    private void deleteProcessedSignal(String seriesID) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ProcessedSignalData WHERE SeriesID = '")
                .append(seriesID).append("'");
        LOGGER.fine("requesting " + sql.toString());
        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            stmt.execute(sql.toString());
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw e;
        } finally {
            close(stmt);
        }

    }

    /**
     * Reads every LogTransformation row. The Log value is kept as whatever object the driver
     * returns and is mapped by getLogBase. An SQL error here is fatal, whereas the toFile methods
     * tolerate a missing table.
     */
    @Override
    public List<SeriesLogBase> getSeriesLogBaseList() {
        List<SeriesLogBase> list = new ArrayList<SeriesLogBase>();
        String sql = "SELECT SeriesID, Log FROM LogTransformation ";
        LOGGER.fine("requesting " + sql);
        ResultSet rs = null;
        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                String seriesID = rs.getString(1);
                Object log = rs.getObject(2);
                list.add(new SeriesLogBase(seriesID, getLogBase(log)));
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "sql=" + sql, e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(stmt);
        }
        return list;
    }

    /**
     * Matching uses equals against Integer 1, 2 and 10 and against the String "e", so the result
     * depends on the Java type the driver returns. An Integer 2 gives BASE_2, but a Long 2 or the
     * String "2" falls through to NONE. Null, 1 and any other value also give NONE.
     */
    private ISampleSignalMap.LogBase getLogBase(Object value) {
        if (value == null) {
            return ISampleSignalMap.LogBase.NONE;
        }
        if (value.equals(1)) {
            return ISampleSignalMap.LogBase.NONE;
        } else if (value.equals(2)) {
            return ISampleSignalMap.LogBase.BASE_2;
        } else if (value.equals("e")) {
            return ISampleSignalMap.LogBase.BASE_E;
        } else if (value.equals(10)) {
            return ISampleSignalMap.LogBase.BASE_10;
        } else {
            return ISampleSignalMap.LogBase.NONE;
        }
    }

    /**
     * Returns every PlatformID in NewPlatform in the order the database returns them. Any SQL
     * error is rethrown unchecked.
     */
    @Override
    public List<String> getPlatformIDList() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("PlatformID ");
        sb.append("FROM ");
        sb.append("NewPlatform ");
        String sql = sb.toString();
        List<String> list = new ArrayList<String>();
        LOGGER.fine("requesting " + sql);
        ResultSet rs = null;
        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                String sampleID = rs.getString(1);
                list.add(sampleID);
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "sql=" + sql, e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(stmt);
        }
        return list;
    }

    /**
     * Adds the chromosome columns to the platform's own table, then to its column lists. The table
     * step's detach turns auto-commit on, so it is turned off after it and both column-list rewrites
     * commit together at the end.
     */
    @Override
    public void updatePlatform(String platformID) {
        // The table step catches its own ALTER errors, so the column lists are still brought up to
        // date when the table already has the columns.
        addChromColumnsToPlatformTable(platformID);
        try {
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        try {
            addChromColumnsToPlatformColumnTables(platformID);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        commit(conn);
    }

    /**
     * Attaches the platform's database under the platform ID and alters the table of the same name
     * inside it, as the %1$s.%1$s form shows. The first failing ALTER is logged and the remaining
     * columns are not attempted. For example, if CHROM already exists, CHROM_START, CHROM_END and
     * STRAND are skipped.
     */
    private void addChromColumnsToPlatformTable(String platformID) {
        String[] columns = new String[] { "CHROM", "CHROM_START", "CHROM_END",
                "STRAND" };
        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
        } catch (SQLException e) {
            close(stmt);
            throw new RuntimeException(e);
        }
        try {
            // The attach sits inside the try, so the finally block detaches on every path,
            // including when attach itself throws.
            DBUtils.attachPlatformDB(conn, platformID);
            for (String column : columns) {
                String sql = String.format(
                        "ALTER TABLE %1$s.%1$s ADD Column %2$s", platformID,
                        column);
                LOGGER.fine("requesting " + sql);
                stmt.executeUpdate(sql);
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.INFO, "Alter Table error.", ex);
            return;
        } finally {
            close(stmt);
            DBUtils.detachPlatformDB(conn, platformID);
        }
    }

    /**
     * For each of the two column-list tables, reads the platform's current list in display order
     * and appends, unchecked, each of the four chromosome columns whose ID is absent, then
     * rewrites the list. For example, [ID, CHROM] becomes [ID, CHROM, CHROM_START, CHROM_END,
     * STRAND] with DispSeq 1 to 5. A table that already has all four is left untouched.
     */
    private void addChromColumnsToPlatformColumnTables(String platformID)
            throws SQLException {
        String[] tableNames = new String[] { "EditPlatformColumn",
                "PLAnnotationColumn" };
        for (String tableName : tableNames) {
            List<SelectableColumnModel> list = getPlatformColumnList(tableName,
                    platformID);

            List<SelectableColumnModel> chromList = new ArrayList<SelectableColumnModel>();

            SelectableColumnModel[] columns = new SelectableColumnModel[] {
                    new SelectableColumnModel("CHROM", "chrom", false),
                    new SelectableColumnModel("CHROM_START", "chromStart",
                            false),
                    new SelectableColumnModel("CHROM_END", "chromEnd", false),
                    new SelectableColumnModel("STRAND", "strand", false) };
            for (SelectableColumnModel chromColumn : columns) {
                boolean addColumn = true;
                for (SelectableColumnModel column : list) {
                    // IDs are compared exactly, including case.
                    if (chromColumn.getID().equals(column.getID())) {
                        addColumn = false;
                        break;
                    }
                }
                if (addColumn) {
                    chromList.add(chromColumn);
                }
            }
            // When nothing needs to be added, the table is not rewritten, so its existing rows and
            // their timestamps stay as they are.
            if (chromList.size() == 0) {
                continue;
            }
            list.addAll(chromList);
            updatePlatformColumns(tableName, platformID, list);
        }
    }

    /**
     * The table name is concatenated into the SQL because identifiers cannot be bound, while the
     * platform ID is bound as a parameter. Validate throws IllegalArgumentException for a null or
     * empty ID. Rows come in DispSeq order, so list positions match the display order that
     * updatePlatformColumns renumbers from.
     */
    private List<SelectableColumnModel> getPlatformColumnList(
            String tableName, String platformID) throws SQLException {
        Validate.notEmpty(platformID, "platformID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnID, ColumnName, Checked ");
        sql.append("FROM ");
        sql.append(tableName);
        sql.append(" WHERE ");
        sql.append("PlatformID = ? ");
        sql.append("ORDER BY DispSeq");

        List<SelectableColumnModel> list = new ArrayList<SelectableColumnModel>();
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
                // getBoolean reads the stored Checked value as true for non-zero numbers.
                boolean checked = rs.getBoolean(3);
                list.add(new SelectableColumnModel(columnID, columnName,
                        checked));
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
            throw e;
        } finally {
            close(rs);
            close(pstmt);
        }
        return list;
    }

    /**
     * Replaces the platform's whole list in tableName. It deletes every row for the platform, then
     * inserts the list with DispSeq set to position plus one. A failure part-way leaves the open
     * transaction for the caller to commit or abandon.
     */
    private void updatePlatformColumns(String tableName, String platformID,
            List<SelectableColumnModel> columnList) throws SQLException {
        Validate.notEmpty(platformID, "platformID is null or empty");
        Validate.notNull(columnList, "values is null");
        if (conn == null) {
            throw new IllegalStateException();
        }
        // The flagged column is read before the delete, because for EditPlatformColumn the delete
        // removes the very row that carries the flag.
        String geneSymbolColumnID = getGeneSymbolColumnID(platformID);

        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ");
        sql.append(tableName);
        sql.append(" WHERE PlatformID = ?");
        LOGGER.fine("requesting " + sql.toString());
        PreparedStatement pstmt = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);
            pstmt.execute();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw e;
        } finally {
            close(pstmt);
        }

        // The INSERT has no column list, so the table must have exactly eight columns in this
        // order: platform, column ID, name, display order, checked, gene-symbol flag, the constant
        // 1 and the current local time.
        StringBuilder sql1 = new StringBuilder();
        sql1.append("INSERT INTO ");
        sql1.append(tableName);
        sql1.append(" VALUES( ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("?, ");
        sql1.append("1, ");
        sql1.append("datetime('now', 'localtime')  ");
        sql1.append(")  ");

        PreparedStatement pstmt1 = null;
        try {
            LOGGER.fine("requesting " + sql1.toString());
            pstmt1 = DBUtils.createPreparedStatement(conn, sql1.toString());
            // JDBC keeps a bound parameter across executions until it is replaced, so the platform
            // ID is set once and only parameters 2 to 6 change per row.
            pstmt1.setString(1, platformID);
            int n = columnList.size();
            for (int i = 0; i < n; i++) {
                String columnID = columnList.get(i).getID();
                // ColumnID
                pstmt1.setString(2, columnID);
                // ColumnName
                pstmt1.setString(3, columnList.get(i).getName());
                // DispSeq
                pstmt1.setInt(4, i + 1);
                // Checked
                pstmt1.setBoolean(5, columnList.get(i).isSelected());
                // IsGeneSymbolColumn
                if (geneSymbolColumnID.equals(columnID)) {
                    // Only the column whose ID matches the one flagged before the delete gets the
                    // flag back, so the gene-symbol marking survives the rewrite.
                    pstmt1.setBoolean(6, true);
                } else {
                    pstmt1.setBoolean(6, false);
                }
                pstmt1.executeUpdate();
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql1.toString(), e);
            throw e;
        } finally {
            close(pstmt1);
        }
    }

    /**
     * SQL errors are logged and rethrown. The result is the ColumnID of the last flagged row read,
     * or the empty starting value when no row is read.
     */
    private String getGeneSymbolColumnID(String platformID)
            throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("ColumnID FROM EditPlatformColumn ");
        sql.append(" WHERE ");
        // This always reads EditPlatformColumn, even when PLAnnotationColumn is being rewritten,
        // so both tables take their flag from EditPlatformColumn.
        sql.append("PlatformID = ? AND GeneNameFlag = 1");
        String columnID = "";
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
     * Returns the SampleID of every ImportSamplesWizard row. makeSignalFiles converts exactly
     * these samples. Any SQL error is rethrown unchecked.
     */
    @Override
    public List<String> getSampleIDList() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("SampleID ");
        sb.append("FROM ");
        sb.append("ImportSamplesWizard ");
        String sql = sb.toString();
        List<String> list = new ArrayList<String>();
        LOGGER.fine("requesting " + sql);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = DBUtils.createStatement(conn);
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                String sampleID = rs.getString(1);
                list.add(sampleID);
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "sql=" + sql, e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(stmt);
        }
        return list;
    }

    /**
     * Auto-commit is turned off after the table step, whose detach turns it on, so both
     * column-list rewrites commit together at the end. It stays off after return.
     */
    @Override
    public void addReservedColumnsToPlatform(String platformID) {
        // The table step catches its own ALTER errors, so the column lists are still updated when
        // the table already has the reserved columns.
        addReservedColumnsToPlatformTable(platformID);
        try {
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        try {
            addReservedColumnsToPlatformColumnTables(platformID);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        commit(conn);
    }

    /**
     * Same attach, alter and detach sequence as the chromosome columns, with four untyped reserved
     * columns. The first ALTER failure is logged and stops the remaining ones.
     */
    private void addReservedColumnsToPlatformTable(String platformID) {
        String[] columns = new String[] { "NAME", "SCORE", "BLOCK_SIZES",
                "BLOCK_STARTS" };
        Statement stmt = null;
        try {
            stmt = DBUtils.createStatement(conn);
        } catch (SQLException e) {
            close(stmt);
            throw new RuntimeException(e);
        }
        try {
            DBUtils.attachPlatformDB(conn, platformID);
            for (String column : columns) {
                String sql = String.format(
                        "ALTER TABLE %1$s.%1$s ADD Column %2$s", platformID,
                        column);
                LOGGER.fine("requesting " + sql);
                stmt.executeUpdate(sql);
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.INFO, "Alter Table error.", ex);
            return;
        } finally {
            close(stmt);
            DBUtils.detachPlatformDB(conn, platformID);
        }
    }

    /**
     * Same merge as for the chromosome columns. For example, a list that already contains NAME
     * gains SCORE, BLOCK_SIZES and BLOCK_STARTS at its end, unchecked, and a list that already
     * contains all four is not rewritten.
     */
    private void addReservedColumnsToPlatformColumnTables(String platformID)
            throws SQLException {
        String[] tableNames = new String[] { "EditPlatformColumn",
                "PLAnnotationColumn" };
        for (String tableName : tableNames) {
            List<SelectableColumnModel> list = getPlatformColumnList(tableName,
                    platformID);
            List<SelectableColumnModel> reservedList = new ArrayList<SelectableColumnModel>();
            SelectableColumnModel[] columns = new SelectableColumnModel[] {
                    new SelectableColumnModel("NAME", "name", false),
                    new SelectableColumnModel("SCORE", "score", false),
                    new SelectableColumnModel("BLOCK_SIZES", "blockSizes",
                            false),
                    new SelectableColumnModel("BLOCK_STARTS", "blockStarts",
                            false) };
            for (SelectableColumnModel chromColumn : columns) {
                boolean addColumn = true;
                for (SelectableColumnModel column : list) {
                    if (chromColumn.getID().equals(column.getID())) {
                        addColumn = false;
                        break;
                    }
                }
                if (addColumn) {
                    reservedList.add(chromColumn);
                }
            }
            if (reservedList.size() == 0) {
                continue;
            }
            list.addAll(reservedList);
            updatePlatformColumns(tableName, platformID, list);
        }

    }

    /**
     * Opens the DAO's connection, converts every sample and series to files, then closes it. This
     * entry point neither creates tables nor drops the signal tables.
     */
    public static void main(String[] args) {
        DBUpdateV1_6Dao dao = new DBUpdateV1_6Dao();
        dao.open();
        dao.makeSignalFiles();
        dao.close();
    }
}
