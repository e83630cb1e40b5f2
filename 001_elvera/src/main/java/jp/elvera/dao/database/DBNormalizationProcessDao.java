/*
 * Reads and writes normalization processes, each a row of NormalizationProcess with an ordered
 * list of plugin rows in ProcessPlugin, over the connection held by DBCoreDao. Reading joins the
 * two tables and folds the joined rows back into process objects. Inserting appends one process
 * after the others of its color. Updating replaces all processes of a color, then removes plugin
 * rows whose process is gone. Each method needs conn to be set first and otherwise throws
 * IllegalStateException; writes turn off auto-commit and end with commit, or call rollback and
 * rethrow the SQLException wrapped in a RuntimeException.
 */
package jp.elvera.dao.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NormalizationProcessDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.ui.analysis.setup.NormalizationProcess;
import jp.elvera.ui.analysis.setup.NormalizeParameter;

import org.apache.commons.lang.Validate;

public class DBNormalizationProcessDao extends DBCoreDao implements
        NormalizationProcessDao {
    private static final Logger LOGGER = Logger
            .getLogger(DBNormalizationProcessDao.class.getName());

    @Override
    public List<NormalizationProcess> selectNormalizationProcess() {
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT A.ProcessID, ");
        sql.append("ProcessName, Color, PluginName, Parameter ");
        sql.append("FROM ");
        // The LEFT JOIN keeps processes that have no plugin rows; for those, PluginName and
        // Parameter come back null.
        sql.append("NormalizationProcess A LEFT JOIN ProcessPlugin B ");
        sql.append("ON A.ProcessID = B.ProcessID ");
        sql.append("ORDER BY A.Seq, B.Seq ");

        String preProcessID = null;
        NormalizationProcess preProcess = null;
        List<NormalizationProcess> list = new ArrayList<NormalizationProcess>();

        Statement stmt = null;
        ResultSet rs = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            stmt = DBUtils.createStatement(conn);
            rs = stmt.executeQuery(sql.toString());

            while (rs.next()) {
                String processID = rs.getString(1);
                String processName = rs.getString(2);
                int color = rs.getInt(3);
                String pluginName = rs.getString(4);
                String parameter = rs.getString(5);
                // preProcessID starts null, so the first row always starts a process; processID
                // must be non-null since equals is called on it. For rows (P1, plugA), (P1,
                // plugB), (P2, null) this yields P1 with two parameters and P2 with none.
                if (!processID.equals(preProcessID)) {
                    preProcess = new NormalizationProcess(processID,
                            processName, color);
                    preProcessID = processID;
                    list.add(preProcess);
                }
                if (pluginName == null && parameter == null) {
                    // process without plugins
                    continue;
                }
                // preProcess cannot be null here because the first row always creates one above.
                preProcess.getParameterList().add(
                        new NormalizeParameter(pluginName, parameter));
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(rs);
            close(stmt);
        }
        return list;
    }

    @Override
    public void insertNormalizationProcess(NormalizationProcess process) {
        Validate.notNull(process, "process is null");
        if (conn == null) {
            throw new IllegalStateException();
        }

        if (process.getID() == null) {
            // Set ProcessID
            SequenceDao seq = DaoFactory.createSequenceDao();
            // The sequence DAO has its own open and close, and is closed in finally even when
            // getNextID fails.
            try {
                seq.open();
                process.setID(seq.getNextID(SequenceDao.Sequence.PROCESS));
            } finally {
                seq.close();
            }
        }

        // An aggregate query returns one row; with no process of this color MAX is NULL, which
        // getInt reads as 0, so the first process gets Seq 1, while existing Seqs 0 to 2 give the
        // new one Seq 3.
        String seqString = "SELECT MAX(Seq) FROM NormalizationProcess "
                + "WHERE COLOR = ?";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int seq;
        try {
            LOGGER.fine("requesting " + seqString);
            pstmt = DBUtils.createPreparedStatement(conn, seqString);
            pstmt.setInt(1, process.getColor());
            rs = pstmt.executeQuery();
            seq = rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, seqString, ex);
            throw new RuntimeException(ex);
        } finally {
            close(rs);
            close(pstmt);
        }
        seq++;

        // Auto-commit goes off only after the Seq lookup, so the process row and its plugin rows
        // below are committed together.
        try {
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
            throw new RuntimeException(e);
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO NormalizationProcess ");
        sql.append("(ProcessID, ProcessName, Color, Seq,");
        sql.append(" ActiveFlag, DateModified)");
        sql.append("VALUES");
        sql.append("(?, ?, ?, ?, ");
        sql.append("1, datetime('now', 'localtime'))");

        LOGGER.fine("requesting " + sql.toString());
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, process.getID());
            pstmt.setString(2, process.getName());
            pstmt.setInt(3, process.getColor());
            pstmt.setInt(4, seq);
            pstmt.executeUpdate();
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, seqString, ex);
            rollback(conn);
            throw new RuntimeException(ex);
        } finally {
            close(pstmt);
        }

        sql = new StringBuilder();
        sql.append("INSERT INTO ProcessPlugin ");
        sql.append("(ProcessID, PluginName, Parameter, ");
        sql.append("Seq, ActiveFlag, DateModified)");
        sql.append("VALUES");
        sql.append("(?, ?, ?, ?, ");
        sql.append("1, datetime('now', 'localtime'))");

        LOGGER.fine("requesting " + sql.toString());
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, process.getID());
            List<NormalizeParameter> parameterList = process.getParameterList();
            int n = parameterList.size();
            // Plugin Seq is the list index starting at 0, so the stored order is the list order;
            // an empty list inserts the process row alone.
            for (int i = 0; i < n; i++) {
                pstmt.setString(2, parameterList.get(i).getName());
                pstmt.setString(3, parameterList.get(i).getParameter());
                pstmt.setInt(4, i);
                pstmt.executeUpdate();
            }
            // This single commit covers both inserts; a failure in either one calls rollback
            // before rethrowing.
            commit(conn);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, seqString, ex);
            rollback(conn);
            throw new RuntimeException(ex);
        } finally {
            close(pstmt);
        }
    }

    @Override
    public void updateNormalizationProcess(List<NormalizationProcess> processList,
                                           int color) {
        Validate.notNull(processList, "processList is null");
        if (conn == null) {
            throw new IllegalStateException();
        }

        try {
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
            throw new RuntimeException(e);
        }

        PreparedStatement pstmt = null;

        StringBuilder sql = new StringBuilder();
        // Only process rows are deleted here; ProcessPlugin rows stay, so a process reinserted
        // with the same ID keeps its plugins.
        sql.append("DELETE FROM NormalizationProcess ");
        sql.append("WHERE Color = ?");

        LOGGER.fine("requesting " + sql.toString());
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setInt(1, color);
            pstmt.executeUpdate();
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, sql.toString(), ex);
            rollback(conn);
            throw new RuntimeException(ex);
        } finally {
            close(pstmt);
        }

        sql = new StringBuilder();
        sql.append("INSERT INTO NormalizationProcess ");
        sql.append("(ProcessID, ProcessName, Color, Seq,");
        sql.append(" ActiveFlag, DateModified)");
        sql.append("VALUES");
        sql.append("(? ,?, ?, ?, ");
        sql.append("1, datetime('now', 'localtime'))");

        LOGGER.fine("requesting " + sql.toString());
        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            int n = processList.size();
            for (int i = 0; i < n; i++) {
                pstmt.setString(1, processList.get(i).getID());
                pstmt.setString(2, processList.get(i).getName());
                pstmt.setInt(3, processList.get(i).getColor());
                // Seq is the list index, so the list order becomes the stored order; a three-item
                // list gets Seq 0, 1 and 2.
                pstmt.setInt(4, i);
                pstmt.executeUpdate();
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, sql.toString(), ex);
            rollback(conn);
            throw new RuntimeException(ex);
        } finally {
            close(pstmt);
        }

        // Removes plugin rows of any ProcessID that no longer appears in NormalizationProcess
        // after the reinsert.
        sql = new StringBuilder();
        sql.append("DELETE FROM ProcessPlugin ");
        sql.append("WHERE ProcessID NOT IN ");
        sql.append("(SELECT ProcessID FROM NormalizationProcess)");

        Statement stmt = null;
        try {
            LOGGER.fine("requesting " + sql.toString());
            stmt = DBUtils.createStatement(conn);
            stmt.executeUpdate(sql.toString());
            // The commit happens only after all three statements have succeeded.
            commit(conn);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, sql.toString(), ex);
            rollback(conn);
            throw new RuntimeException(ex);
        } finally {
            close(stmt);
        }
    }
}
