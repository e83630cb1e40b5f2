/*
 * Hands out new string IDs such as "SM12". It inserts a row into a per-kind sequence table, reads
 * that table's largest id, and puts a short code for the kind in front. The constructor fills two
 * maps from Sequence constants to table names and prefixes, and the Sequence overload reads them.
 * The Object overload instead picks the table and prefix from the runtime type of a DAO, covering
 * five DAO kinds. Each call commits its insert in its own transaction before the read, so both
 * steps use the inherited connection and must run in that order.
 */
package jp.elvera.dao.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.CreateFormatDao;
import jp.elvera.dao.DatasetDao;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.NewBiologicalDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.SequenceDao;

import org.apache.commons.lang.Validate;

public class DBSequenceDao extends DBCoreDao implements SequenceDao {

    /**
     * Maps each Sequence kind to the name of its backing table; only getNextID(Sequence) reads it.
     */
    private final HashMap<Sequence, String> TABLE_NAME = new HashMap<Sequence, String>();

    /**
     * Maps each Sequence kind to the text placed before the numeric part of a returned ID, for
     * example SAMPLE to "SM".
     */
    private final HashMap<Sequence, String> mapPrefix = new HashMap<Sequence, String>();

    private static final Logger LOGGER = Logger
            .getLogger(DBNewPlatformDao.class.getName());

    /**
     * コンストラクタ
     */
    public DBSequenceDao() {
        // Each kind registered here also gets a prefix below. The two maps must be kept in step,
        // because getNextID(Sequence) reads both with the same key.
        this.TABLE_NAME.put(Sequence.PLATFORM, "Platform_SEQ");
        this.TABLE_NAME.put(Sequence.BIOLOGICAL_TABLE, "BiologicalTable_SEQ");
        this.TABLE_NAME.put(Sequence.SAMPLE, "Sample_SEQ");
        this.TABLE_NAME.put(Sequence.SERIES, "Series_SEQ");
        this.TABLE_NAME.put(Sequence.FORMAT, "Format_SEQ");
        this.TABLE_NAME.put(Sequence.DATASET, "DataSet_SEQ");
        this.TABLE_NAME.put(Sequence.PROFILE, "Profile_SEQ");
        this.TABLE_NAME.put(Sequence.GUIDELINE, "Guideline_SEQ");
        this.TABLE_NAME.put(Sequence.PLUGIN, "Plugin_SEQ");
        this.TABLE_NAME.put(Sequence.COLUMN, "Column_SEQ");
        this.TABLE_NAME.put(Sequence.COLUMN_HEADER_SET, "ColumnHeaderSet_SEQ");
        this.TABLE_NAME.put(Sequence.LINK_TABLE, "LinkTable_SEQ");
        this.TABLE_NAME.put(Sequence.SCENARIO, "Senario_SEQ");
        this.TABLE_NAME.put(Sequence.SIGNAL, "Signal_SEQ");
        this.TABLE_NAME.put(Sequence.SCORE, "Score_SEQ");
        this.TABLE_NAME.put(Sequence.PARAMETER, "Parameter_SEQ");
        this.TABLE_NAME.put(Sequence.CATEGORY, "Category_SEQ");
        this.TABLE_NAME.put(Sequence.SAMPLE_GROUP, "SampleGroup_SEQ");
        this.TABLE_NAME.put(Sequence.MEASUREMENT_LIST, "MeasurementList_SEQ");
        this.TABLE_NAME.put(Sequence.TREE, "Tree_SEQ");
        this.TABLE_NAME.put(Sequence.PROCESS, "Process_SEQ");
        this.TABLE_NAME.put(Sequence.ORGANISM, "Organism_SEQ");
        this.TABLE_NAME.put(Sequence.REGION, "Region_SEQ");
        this.TABLE_NAME.put(Sequence.PATHWAY, "Pathway_SEQ");

        this.mapPrefix.put(Sequence.PLATFORM, "PL");
        this.mapPrefix.put(Sequence.BIOLOGICAL_TABLE, "BT");
        this.mapPrefix.put(Sequence.SAMPLE, "SM");
        this.mapPrefix.put(Sequence.SERIES, "SE");
        this.mapPrefix.put(Sequence.FORMAT, "FM");
        this.mapPrefix.put(Sequence.DATASET, "DS");
        this.mapPrefix.put(Sequence.PROFILE, "PF");
        this.mapPrefix.put(Sequence.GUIDELINE, "GL");
        this.mapPrefix.put(Sequence.PLUGIN, "PLG");
        this.mapPrefix.put(Sequence.COLUMN, "COL");
        this.mapPrefix.put(Sequence.COLUMN_HEADER_SET, "CHS");
        this.mapPrefix.put(Sequence.LINK_TABLE, "LT");
        this.mapPrefix.put(Sequence.SCENARIO, "SN");
        this.mapPrefix.put(Sequence.SIGNAL, "SG");
        this.mapPrefix.put(Sequence.SCORE, "SC");
        this.mapPrefix.put(Sequence.PARAMETER, "PM");
        this.mapPrefix.put(Sequence.CATEGORY, "CT");
        this.mapPrefix.put(Sequence.SAMPLE_GROUP, "SMG");
        this.mapPrefix.put(Sequence.MEASUREMENT_LIST, "ML");
        this.mapPrefix.put(Sequence.TREE, "TR");
        this.mapPrefix.put(Sequence.PROCESS, "PR");
        this.mapPrefix.put(Sequence.ORGANISM, "OR");
        this.mapPrefix.put(Sequence.REGION, "RG");
        this.mapPrefix.put(Sequence.PATHWAY, "PW");
    }

    @Override
    public String getNextID(final Object targetDao)
    {
        Validate.notNull(targetDao, "platformIDs is null");

        if (conn == null) {
            throw new IllegalStateException();
        }

        String tableName = null;
        String prefixName = null;
        // The DAO's runtime type selects the sequence. The instanceof tests run in order and the
        // first match wins, so a DAO that implements several of these interfaces gets the earliest
        // one.
        if (targetDao != null) {
            if (targetDao instanceof CreateFormatDao) {
                tableName = "Format_SEQ";
                prefixName = "FM";
            } else if (targetDao instanceof ImportSamplesDao) {
                tableName = "Sample_SEQ";
                prefixName = "SM";
            } else if (targetDao instanceof NewPlatformDao) {
                tableName = "Platform_SEQ";
                prefixName = "PL";
            } else if (targetDao instanceof NewBiologicalDao) {
                tableName = "BiologicalTable_SEQ";
                prefixName = "BT";
            } else if (targetDao instanceof DatasetDao) {
                tableName = "DataSet_SEQ";
                prefixName = "DS";
            }
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ");
        sql.append(tableName);
        // The id column is given NULL and the second column gets the current local time from
        // SQLite's datetime function; the query further down then finds the new id.
        sql.append(" VALUES(NULL, ");
        sql.append("datetime('now', 'localtime')");
        sql.append(" )");

        Statement stmt1 = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            // Auto-commit is turned off so the insert is committed explicitly. On failure the
            // insert is rolled back and the error is rethrown unchecked.
            conn.setAutoCommit(false);

            stmt1 = DBUtils.createStatement(conn);

            stmt1.executeUpdate(sql.toString());

            commit(conn);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            close(stmt1);
        }

        // The new id is read as max(id) after the committed insert. If max(id) reads 12 for
        // Sample_SEQ, the method returns "SM12".
        sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("\tmax(id) ");
        sql.append("FROM ");
        sql.append(tableName);

        int id = 0;
        Statement stmt2 = null;
        ResultSet rs = null;
        try {
            stmt2 = DBUtils.createStatement(conn);

            rs = stmt2.executeQuery(sql.toString());
            // Reads the value as a long, narrows it to int, then appends it to the prefix.
            id = (int) rs.getLong(1);
            LOGGER.fine("ID:" + id);
        } catch (SQLException e) {
            // As in the Sequence overload, a failed read throws.
            LOGGER.log(Level.SEVERE, "GetNextID error", e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(stmt2);
        }

        return prefixName + id;
    }

    @Override
    public String getNextID(final Sequence idType)
    {
        Validate.notNull(idType, "idType is null");

        if (conn == null) {
            throw new IllegalStateException();
        }

        // Both lookups use the maps filled by the constructor. The id then comes from the same
        // insert, commit and max(id) steps as in the DAO-based overload.
        String tableName = this.TABLE_NAME.get(idType);
        String prefixName = this.mapPrefix.get(idType);

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ");
        sql.append(tableName);
        sql.append(" VALUES(NULL, ");
        sql.append("datetime('now', 'localtime') ");
        sql.append(")");

        Statement stmt1 = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            conn.setAutoCommit(false);

            stmt1 = DBUtils.createStatement(conn);

            stmt1.executeUpdate(sql.toString());

            commit(conn);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            close(stmt1);
        }

        // Clears the builder so it can be reused for the read query.
        sql.setLength(0);
        sql.append("SELECT ");
        sql.append("max(id) ");
        sql.append("FROM ");
        sql.append(tableName);

        int id = 0;
        Statement stmt2 = null;
        ResultSet rs = null;
        try {
            stmt2 = DBUtils.createStatement(conn);

            rs = stmt2.executeQuery(sql.toString());
            id = (int) rs.getLong(1);
            LOGGER.fine("ID:" + id);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(stmt2);
        }

        return prefixName + id;
    }

}
