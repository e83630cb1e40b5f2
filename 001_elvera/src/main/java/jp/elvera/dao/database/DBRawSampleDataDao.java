/*
 * Reads sample data for the raw-data layer. Sample signals come from a series' persisted form
 * rather than from the database. Sample names are looked up in the ImportSamplesWizard table
 * through the connection inherited from DBCoreDao. The name lookup builds one parameterised IN
 * query, gathers the rows into a map keyed by sample ID, then lays the names out in the same order
 * as the caller's ID array.
 */
package jp.elvera.dao.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.RawSampleDataDao;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.io.filesystem.PersistentSeriesSignals;

import org.apache.commons.lang.Validate;

public class DBRawSampleDataDao extends DBCoreDao implements RawSampleDataDao {

    private static final Logger LOGGER = Logger
            .getLogger(DBEditParameterDataDao.class.getName());

    @Override
    public ISampleSignalMap getSampleSignal(final ISeries series)
    {
        // Fails fast on a null series before delegating; PersistentSeriesSignals rebuilds the
        // signal map, so this method uses no database connection.
        Validate.notNull(series, "series is null");

        return PersistentSeriesSignals.deserialize(series);
    }

    /**
     * @param sampleIDs 取得対象のサンプルID
     * @return サンプル名の配列
     */
    @Override
    public String[] selectSampleName(String[] sampleIDs)
    {
        Validate.notEmpty(sampleIDs, "sampleID is null or empty");

        // The connection must be set on this DAO before any query; without it the method throws
        // instead of running SQL.
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("SampleID, ");
        sb.append("SampleName ");
        sb.append(" FROM ");
        sb.append("ImportSamplesWizard");
        sb.append(" WHERE ");
        // Emits one placeholder per ID, so three IDs give "SampleID IN(?, ?, ?)". Each ID is also
        // checked to be non-empty here, before any statement is prepared.
        sb.append(" SampleID IN(");
        int l = sampleIDs.length;
        for (int i = 0; i < l; i++) {
            String sampleID = sampleIDs[i];
            Validate.notEmpty(sampleID, String.format(
                    "sampleIDs[%1$d] is null or empty", i));
            sb.append("?");
            if (i < l - 1) {
                sb.append(", ");
            }
        }
        sb.append(");");

        final String sql = sb.toString();
        LOGGER.fine("requesting " + sql.toString());

        // Rows come back in whatever order the database chooses, so they are keyed by ID first and
        // matched to the input order afterwards.
        Map<String, String> sampleNameMap = new HashMap<String, String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql);
            for (int i = 0; i < l; i++) {
                pstmt.setString(i + 1, sampleIDs[i]);
            }
            rs = pstmt.executeQuery();
            while (rs.next()) {
                String sampleID = (String) rs.getObject(1);
                String sampleName = (String) rs.getObject(2);
                sampleNameMap.put(sampleID, sampleName);
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "select error.", e);
            LOGGER.severe(sql);
            // Any SQL failure is logged with the statement text and raised as an unchecked
            // exception; the finally block still closes the result set and statement.
            throw new IllegalStateException("select error.", e);
        } finally {
            close(rs);
            close(pstmt);
        }

        // The result has the input's length and order. An ID with no row gives null at its
        // position, and an ID passed twice gets the same name at both positions.
        String[] sampleNames = new String[sampleIDs.length];
        int l2 = sampleIDs.length;
        for (int i = 0; i < l2; i++) {
            sampleNames[i] = sampleNameMap.get(sampleIDs[i]);
        }
        return sampleNames;
    }

    public static void main(final String[] args)
    {
    }
}
