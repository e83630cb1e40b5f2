/*
 * Stores each biological table's chromosome display settings (chromosome name, display order and
 * checked flag) as rows of BTChromsomes keyed by the table ID. Reads return the rows sorted by
 * DispSeq as SelectableChrom objects. An update deletes all rows of one table ID and inserts the
 * new ones, with a single commit after the inserts. Export and import use one fixed file path, so
 * an import reads whatever the last export wrote there. All methods work on the inherited conn
 * field and rely on its close, commit and rollback helpers.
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

import jp.elvera.dao.BTChromosomesDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.ui.analysis.chromosome.SelectableChrom;

import org.apache.commons.lang.Validate;

public class DBBTChromosomesDao extends DBCoreDao implements BTChromosomesDao {

	private static final Logger LOGGER = Logger.getLogger(DBBTChromosomesDao.class.getName());
	
	/**
	 * エクスポート/インポート用ファイルのパス
	 */
	private static final String EXPORT_BTCHROMOSOMES_FILE_PATH = IOUtils.FOLDER_TEMPORARY + "BTChromsomes.txt";



	@Override
	public SelectableChrom[] selectChromOrderByDispSeq(String biologicalTableID) {
		Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");
		// Statements cannot be prepared without the inherited connection, so the method fails
		// before building any SQL.
		if (conn == null) {
			LOGGER.severe("connection is none");
			throw new IllegalStateException();
		}

		StringBuilder sb = new StringBuilder();

		sb.append("SELECT ChromName, ");
		sb.append("DispSeq, ");
		sb.append("Checked ");

		sb.append("FROM BTChromsomes ");
		sb.append("WHERE BiologicalTableID = ? ");
		sb.append("ORDER BY DispSeq");

		String sql = sb.toString();

		List<SelectableChrom> list = new ArrayList<SelectableChrom>();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			LOGGER.fine("requesting " + sql);

			pstmt = DBUtils.createPreparedStatement(conn, sql);

			pstmt.setString(1, biologicalTableID);

			rs = pstmt.executeQuery();

			while (rs.next()) {
				String chromName = rs.getString(1);
				int dispSeq = rs.getInt(2);
				boolean checked = rs.getBoolean(3);

				// Only the chromosome name comes from the table; the position is always built with
				// the fixed values 0 and 1.
				list.add(new SelectableChrom(new ChromPosition(chromName, 0, 1), dispSeq, checked));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);

			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		// When the table ID has no rows, this returns a zero-length array rather than null.
		return list.toArray(new SelectableChrom[0]);
	}

	@Override
	public void updateBTChromValues(String biologicalTableID, SelectableChrom[] values) {
		Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");
		if (conn == null) {
			LOGGER.severe("connection is none");
			throw new IllegalStateException();
		}

		// Replaces all rows of the table ID; the delete and the insert share one transaction, so
		// an insert failure rolls the deleted rows back.
		deleteBTChromValues(biologicalTableID);

		try {
			insertBTChromValues(biologicalTableID, values);
		} catch (RuntimeException e) {
			rollback(conn);
			throw e;
		}
	}

	private void deleteBTChromValues(String biologicalTableID) {
		StringBuilder sb = new StringBuilder();

		sb.append("DELETE FROM BTChromsomes ");
		sb.append("WHERE BiologicalTableID = ?");

		String sql = sb.toString();

		PreparedStatement pstmt = null;

		try {
			// Turns off auto-commit so that the delete is kept only when the following insert
			// commits.
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql);

			pstmt = DBUtils.createPreparedStatement(conn, sql);

			pstmt.setString(1, biologicalTableID);

			pstmt.executeUpdate();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);

			rollback(conn);

			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	private void insertBTChromValues(String biologicalTableID, SelectableChrom[] values) {
		StringBuilder sb = new StringBuilder();

		sb.append("INSERT INTO BTChromsomes ");
		sb.append("(BiologicalTableID, ");
		sb.append("ChromName, ");
		sb.append("DispSeq, ");
		sb.append("Checked ");
		sb.append(") ");
		sb.append("VALUES(");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("? ");
		sb.append(") ");

		String sql = sb.toString();

		PreparedStatement pstmt = null;

		try {
			// This repeats the delete's auto-commit setting, so the inserts also stay uncommitted
			// until the single commit below.
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql);

			pstmt = DBUtils.createPreparedStatement(conn, sql);

			// The table ID is bound once and then stays set, while parameters 2 to 4 are rebound
			// for each row.
			pstmt.setString(1, biologicalTableID);

			// A null array throws here and the caller rolls back the delete; an empty array leaves
			// the table ID with no rows.
			for (int i = 0; i < values.length; i++) {
				pstmt.setString(2, values[i].getChromPosition().getChrom());
				pstmt.setInt(3, values[i].getDispSeq());
				pstmt.setBoolean(4, values[i].isSelected());
				
				pstmt.executeUpdate();				
			}

			// This commit also makes the earlier delete permanent, because both statements ran
			// with auto-commit off.
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);

			rollback(conn);

			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}


	@Override
	public void exportDataToFile(String... biologicalTableIDs) {
		ExportDataToFile exporter = new ExportDataToFile(conn);

		// The where clause comes from buildWhere over the BiologicalTableID column and the given
		// IDs.
		exporter.exportDataToFile("BTChromsomes", EXPORT_BTCHROMOSOMES_FILE_PATH, buildWhere("BiologicalTableID", biologicalTableIDs), false);
	}

	@Override
	public void importDataFromFile(Map<String, String> biologicalTableIDMap) {
		// A null or empty map is rejected before the connection check.
		Validate.notEmpty(biologicalTableIDMap, "biologicalTableIDMap is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

    	StringBuilder sql = new StringBuilder();
    	sql.append("INSERT ");
    	sql.append("INTO ");
    	sql.append("BTChromsomes ");
    	sql.append("(BiologicalTableID, ");
    	sql.append("ChromName, ");
    	sql.append("DispSeq , ");
    	sql.append("Checked) ");
    	sql.append(" VALUES( ");
    	sql.append("?, ");
    	sql.append("?, ");
    	sql.append("?, ");
    	sql.append("? ");
    	sql.append(")");
    							
        BufferedReader br = null;
		PreparedStatement pstmt = null;

        try {
			// With auto-commit off, the rows from all lines are committed together at the end, or
			// none are kept.
			conn.setAutoCommit(false);			
			
			LOGGER.fine("requesting " + sql.toString());
        	
        	pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			
    		br = new BufferedReader(new FileReader(EXPORT_BTCHROMOSOMES_FILE_PATH));

    		String line;
            while ((line = br.readLine()) != null) {
                String[] data = line.split("\t");

				// The first field holds the exported table ID, which the map replaces with a new
				// one; an ID missing from the map binds null. For example, with the map {"A" →
				// "B"}, the line "A\tchr1\t3\ttrue" inserts ID "B", name "chr1", DispSeq "3" and
				// Checked "true". DispSeq and Checked are bound as strings.
				pstmt.setString(1, biologicalTableIDMap.get(data[0]));
				pstmt.setString(2, data[1]);				
				pstmt.setString(3, data[2]);			
				pstmt.setString(4, data[3]);

				pstmt.executeUpdate();
            }

			commit(conn);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
			
			rollback(conn);

			throw new RuntimeException(e);
		} finally {
            // A failure while closing the reader is ignored, so it cannot hide an earlier
            // exception.
            if (br != null) { try { br.close(); br = null; } catch(IOException e) { br = null; } }	
			
			close(pstmt);
		}
	}
}
