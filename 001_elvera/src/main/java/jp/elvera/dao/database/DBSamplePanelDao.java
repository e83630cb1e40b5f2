/*
 * Answers two sample lookups over the connection inherited from DBCoreDao. The first finds which
 * of the given samples have at least one active series. The second finds the sample IDs that match
 * given names on given platforms. Both build their WHERE text with buildInClause, which emits one
 * placeholder per value, then bind the values in the order the placeholders appear. They differ on
 * failure: the series query throws, while the name query returns null.
 */
package jp.elvera.dao.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.SamplePanelDao;

import org.apache.commons.lang.Validate;

public class DBSamplePanelDao extends DBCoreDao implements SamplePanelDao {

    /**
     * ログクラス
     */
    private static final Logger LOGGER = Logger
            .getLogger(DBSamplePanelDao.class.getName());

    /**
     * 指定したサンプルをそれぞれ所有するセットを取得する
     *
     * @param platformID
     *            取得対象のプラットフォームID
     * @param sampleIDs
     *            取得対象のサンプルID
     * @return セットを所有する親サンプルのID
     */
    @Override
    public Object[] selectSamplesHavingSeries(final Object platformID,
            final Object[] sampleIDs)
    {
        // The platform ID is checked here but never used in the query below; only the sample IDs
        // are bound.
        Validate.notNull(platformID, "platformID is null");
        Validate.notNull(sampleIDs, "sampleIDs is null");

        if (conn == null) {
            throw new IllegalStateException();
        }

        // For IDs {"SM1","SM2"} this yields "SampleID IN (?, ?)"; an empty array yields "SampleID
        // IN ()".
        String sqlWhere = buildInClause("SampleID", sampleIDs);

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT SampleID, Count(SampleID) ");
        sb.append("FROM AssociativeSampleSeries A, Series B ");
        sb.append("WHERE ");
        sb.append(sqlWhere);
        // The join to Series with ActiveFlag = 1 and the GROUP BY mean a sample appears once if
        // any of its series is active, and not at all otherwise. The count is selected but never
        // read.
        sb.append(" AND A.SeriesID = B.SeriesID AND B.ActiveFlag = 1 ");
        sb.append("GROUP BY SampleID ");
        // Collapses the runs of spaces left by the appended fragments before the SQL is logged and
        // prepared; the placeholders are unaffected.
        final String sql = sb.toString().replaceAll(" +", " ");
        LOGGER.fine("requesting " + sql);

        List<Object> sampleHavingChild = new ArrayList<Object>();

        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql);
            for (int i = 0; i < sampleIDs.length; i++) {
                pstmt.setObject(i + 1, sampleIDs[i]);
            }
            rs = pstmt.executeQuery();

            while (rs.next()) {
                sampleHavingChild.add(rs.getObject(1));
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Error:" + sql, e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(pstmt);
        }

        return sampleHavingChild.toArray();
    }

    /**
     * サンプル名からサンプルIDを取得する
     *
     * @param platformIDs
     *            検索対象のプラットフォームIDの配列
     * @param sampleNames
     *            サンプル名の配列
     * @return サンプルIDをキー、サンプル名をバリューとしたマップ
     */
    @Override
    public Map<Object, Object> selectSamplesByName(
            final Object[] platformIDs, final Object[] sampleNames)
    {
        Validate.notNull(platformIDs, "platformIDs is null");
        Validate.notNull(sampleNames, "sampleNames is null");

        if (conn == null) {
            throw new IllegalStateException();
        }

        // All platform placeholders come first, then all name placeholders, and the binding loops
        // below must follow the same order. For two platforms and three names, parameters 1–2 are
        // platforms and 3–5 are names.
        String sqlWhere = "(" + buildInClause("PlatformID", platformIDs)
                + " AND " + buildInClause("SampleName", sampleNames) + ")";

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT SampleID, ");
        sb.append("SampleName ");
        sb.append("FROM ImportSamplesWizard ");
        sb.append("WHERE ActiveFlag = 1 ");
        sb.append("AND ");
        sb.append(sqlWhere);
        final String sql = sb.toString().replaceAll(" +", " ");
        LOGGER.fine("requesting " + sql);

        // Keyed by sample ID with the sample name as value, so several IDs that share a name each
        // get their own entry.
        Map<Object, Object> map = new HashMap<Object, Object>();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = DBUtils.createPreparedStatement(conn, sql);
            int index = 1;
            for (Object platformID : platformIDs) {
                stmt.setObject(index++, platformID);
            }
            for (Object sampleName : sampleNames) {
                stmt.setObject(index++, sampleName);
            }
            rs = stmt.executeQuery();

            while (rs.next()) {
                map.put(rs.getObject(1), rs.getObject(2));
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql, e);
            // On failure the caller receives null instead of an exception and must check for it.
            // The finally block still closes the result set and statement before the return
            // completes.
            map = null;
            return map;
        } finally {
            close(rs);
            close(stmt);
        }
        return map;
    }

    /**
     * Builds "column IN (?, ..., ?)" with values.length placeholders. Only the number of values is
     * used here, never their contents, so the values reach the database solely through binding.
     */
    private static String buildInClause(final String column,
            final Object[] values)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("?");
        }
        sb.append(")");
        return sb.toString();
    }

}
