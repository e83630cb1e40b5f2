/*
 * Stores the ordered plugin parameters of each series in the NormalizeParameter table and moves
 * them between databases through a tab-separated temporary file. Select and insert work on one
 * series at a time, and insert replaces every row of that series. Export writes the rows of the
 * chosen series to the file; import reads that same file back, mapping old series, sample and
 * measurement-list IDs to new ones before inserting. Select, insert and import need conn to be set
 * and otherwise throw IllegalStateException; their writes run in one transaction that is committed
 * at the end or rolled back on failure.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elvera.dao.NormalizeParameterDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.ui.analysis.setup.NormalizeParameter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class DBNormalizeParameterDao extends DBCoreDao implements
        NormalizeParameterDao {
    private static final Logger LOGGER = Logger
            .getLogger(DBNormalizeParameterDao.class.getName());
    private static final String TABLE_NAME = "NormalizeParameter";
    /**
     * Shared by exportDataToFile and importDataFromFile, so an import reads whatever the last
     * export wrote to this path.
     */
    private static final String EXPORT_FILE_PATH = IOUtils.FOLDER_TEMPORARY
            + TABLE_NAME + ".txt";

    @Override
    public List<NormalizeParameter> selectNormalizeParameter(String seriesID) {
        Validate.notEmpty(seriesID, "seriesID is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT PluginName, Parameter FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE SeriesID = ? ");
        sql.append("ORDER BY Seq ");

        List<NormalizeParameter> list = new ArrayList<NormalizeParameter>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, seriesID);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                String pluginName = rs.getString(1);
                String parameter = rs.getString(2);
                list.add(new NormalizeParameter(pluginName, parameter));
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

    @Override
    public void insertNormalizeParameter(String seriesID,
            List<NormalizeParameter> parameterList) {
        if (seriesID == null || (parameterList == null)) {
            throw new IllegalArgumentException();
        }
        if (conn == null) {
            throw new IllegalStateException();
        }

        try {
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
            throw new RuntimeException(e);
        }

        String deleteStr = "DELETE FROM NormalizeParameter WHERE SeriesID = ?";
        LOGGER.fine("requesting " + deleteStr);
        PreparedStatement pstmt = null;
        try {
            pstmt = DBUtils.createPreparedStatement(conn, deleteStr);
            pstmt.setString(1, seriesID);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, deleteStr, e);
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            close(pstmt);
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ");
        sql.append(TABLE_NAME);
        sql.append(" (SeriesID, PluginName, Parameter, Seq, ");
        sql.append("ActiveFlag, DateModified)");
        sql.append("VALUES");
        sql.append("(");
        sql.append("?, ?, ?, ?, ");
        sql.append("1, datetime('now', 'localtime'))");

        LOGGER.fine("requesting " + sql.toString());
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, seriesID);
            int n = parameterList.size();
            for (int i = 0; i < n; i++) {
                pstmt.setString(2, parameterList.get(i).getName());
                pstmt.setString(3, parameterList.get(i).getParameter());
                pstmt.setInt(4, i);
                pstmt.executeUpdate();
            }
            // The delete above is committed only together with these inserts.
            commit(conn);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, sql.toString(), ex);
            rollback(conn);
            throw new RuntimeException(ex);
        } finally {
            close(pstmt);
        }
    }

    @Override
    public void exportDataToFile(String... seriesIDs) {
        // Builds the condition from the SeriesID column and the given IDs and writes the matching
        // rows to EXPORT_FILE_PATH.
        ExportDataToFile exporter = new ExportDataToFile(conn);
        exporter.exportDataToFile(TABLE_NAME, EXPORT_FILE_PATH,
                buildWhere("SeriesID", seriesIDs));
    }

    @Override
    public void importDataFromFile(Map<String, String> seriesIDMap,
            Map<String, String> sampleIDMap,
            Map<String, String> measurementListIDMap) {
        Validate.notEmpty(seriesIDMap, "seriesIDMap is null or empty");
        if (conn == null) {
            throw new IllegalStateException();
        }

        // Parallel lists keep each old sample ID at the same index as its new ID.
        List<String> searchList = new ArrayList<String>();
        List<String> replaceList = new ArrayList<String>();
        for (Map.Entry<String, String> entry : sampleIDMap.entrySet()) {
            searchList.add(entry.getKey());
            replaceList.add(entry.getValue());
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT ");
        sql.append("INTO ");
        sql.append(TABLE_NAME);
        // No column list is given, so the six values fill the table's columns in their declared
        // order, bound in the same order as insertNormalizeParameter's column list.
        sql.append(" VALUES( ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("1, ");
        sql.append("datetime('now', 'localtime')  ");
        sql.append(")");

        BufferedReader br = null;
        PreparedStatement pstmt = null;
        try {
            conn.setAutoCommit(false);

            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

            br = new BufferedReader(new FileReader(EXPORT_FILE_PATH));
            String line;
            while ((line = br.readLine()) != null) {
                String[] data = line.split("\t");

                // replace seriesID before insert.
                pstmt.setString(1, seriesIDMap.get(data[0]));
                pstmt.setString(2, data[1]);
                String parameter = data[2];
                LOGGER.finest("Before replacement:" + parameter);
                // replace sampleList
                int n = searchList.size();
                for (int i = 0; i < n; i++) {
                    // An old ID is replaced only where the next character is not a digit or
                    // lowercase letter, and that character is kept. With S1 mapped to S9, "S1,S12"
                    // becomes "S9,S12", because the 2 after the second S1 blocks the match.
                    Pattern pattern = Pattern.compile(searchList.get(i)
                            + "[^0-9a-z]");
                    Matcher m = pattern.matcher(parameter);
                    StringBuffer replaced = new StringBuffer();
                    while (m.find()) {
                        String matchStr = m.group();
                        String sign = matchStr.substring(matchStr.length() - 1);
                        m.appendReplacement(replaced, replaceList.get(i)
                                + sign);
                    }
                    m.appendTail(replaced);
                    parameter = replaced.toString();
                    // The first pattern needs a following character, so an ID at the very end of
                    // the string is handled here; "x,S1" becomes "x,S9".
                    pattern = Pattern.compile(searchList.get(i) + "$");
                    Matcher matcher = pattern.matcher(parameter);
                    boolean isFound = matcher.find();
                    if (isFound) {
                        parameter = matcher.replaceFirst(replaceList.get(i));
                    }
                }
                // replace measurementList
                String keyword = "selectedMeasurementListID";
                if (StringUtils.contains(parameter, keyword)) {
                    LOGGER.finest("selectedMeasurementListID is included.");
                    // Parameters are "//"-separated segments; in each segment holding the keyword,
                    // the text after the first "=" is looked up as an old measurement-list ID.
                    // With M3 mapped to M7, "a=1//selectedMeasurementListID=M3" becomes
                    // "a=1//selectedMeasurementListID=M7".
                    String[] parameterData = parameter.split("//");
                    StringBuilder sb = new StringBuilder();
                    for (String param : parameterData) {
                        if (StringUtils.contains(param, keyword)) {
                            String[] p = StringUtils.split(param, "=", 2);
                            if (p.length > 1) {
                                p[1] = measurementListIDMap.get(p[1]);
                                param = p[0] + "=" + p[1];
                            }
                        }
                        sb.append(param);
                        sb.append("//");
                    }
                    // Drops the "//" appended after the last segment.
                    parameter = StringUtils.removeEnd(sb.toString(), "//");
                }
                LOGGER.finest("After replacement:" + parameter);
                pstmt.setString(3, parameter);
                // The exported Seq is kept, so the imported rows keep their order within each
                // series.
                pstmt.setInt(4, Integer.parseInt(data[3]));
                pstmt.executeUpdate();
            }
            commit(conn);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // close failure is ignored
                } finally {
                    br = null;
                }
            }
            close(pstmt);
        }
    }
}
