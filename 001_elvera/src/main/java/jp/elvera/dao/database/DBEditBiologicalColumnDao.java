/*
 * Stores and reads the column definitions of a biological table in the BiologicalTableColumn
 * table, using the inherited connection. Inserting first gives every column model that has no ID a
 * fresh one from the COLUMN sequence. It then writes all columns in one transaction, with
 * positions counted from 1 in list order. The lookup goes from an organism to its biological table
 * and returns that table's column IDs. Both methods throw IllegalStateException when the
 * connection is null.
 */
package jp.elvera.dao.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditBiologicalColumnDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.ui.datamanager.windows.NewBiologicalColumnModel;

import org.apache.commons.lang.Validate;

public class DBEditBiologicalColumnDao extends DBCoreDao implements EditBiologicalColumnDao{

	private static final Logger LOGGER = Logger.getLogger(DBEditBiologicalColumnDao.class.getName());
	private static final String TABLE_NAME = "BiologicalTableColumn";
	@Override
	public void insertColumnData(String biologicalTableID,List<NewBiologicalColumnModel> columnList) {
		Validate.notEmpty(columnList, "columnList is null or empty");

		if(conn == null) {
			throw new IllegalStateException();
		}
		SequenceDao seq = DaoFactory.createSequenceDao();
		// The passed models are changed in place, so callers see the generated IDs afterwards; the
		// sequence DAO is opened and closed around each single ID rather than once for the loop.
		for (NewBiologicalColumnModel column : columnList) {
			if(column.getID() == null){
				try {
					seq.open();
					column.setID(seq.getNextID(SequenceDao.Sequence.COLUMN));
				} finally {
					seq.close();
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT ");
		sb.append("INTO ");
		sb.append(TABLE_NAME);
		sb.append(" VALUES(");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("?, ");
		sb.append("1, ");
		sb.append("1, ");
		// Each row gets seven values: table ID, column ID, name, position, two fixed 1s and the
		// local time of the insert.
		sb.append("datetime('now', 'localtime') ");
		sb.append(")");

		String sql = sb.toString();

		String columnID = null;
		PreparedStatement pstmt = null;
		try {
			// With auto-commit off, all rows commit together or none do.
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			// The table ID is bound once and stays set for every executeUpdate below; only
			// parameters 2 to 4 change per column.
			pstmt.setString(1,biologicalTableID);
			int seqNum = 1;

			for (NewBiologicalColumnModel column : columnList) {
				columnID = column.getID();
				pstmt.setString(2,column.getID());
				pstmt.setString(3,column.getName());
				// Position follows list order: a list of three columns stores 1, 2 and 3.
				pstmt.setInt(4, seqNum);

				pstmt.executeUpdate();
				seqNum++;
			}
			commit(conn);
		} catch (SQLException e) {
			// The warning names the ID of the column being written when the failure occurred.
			LOGGER.warning("duplicate columnID = " + columnID);
			LOGGER.log(Level.SEVERE, "insert error..." + sql, e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	@Override
	public String[] selectColumnIDbyOR(String organismID) {
		Validate.notEmpty(organismID, "organismID is null or empty");

		if(conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ColumnID ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("BiologicalTableID = ");
		sql.append("(SELECT BiologicalTableID ");
		sql.append("FROM NewBiological ");
		sql.append("WHERE ");
		// The subquery picks the biological table for the organism; when nothing matches, an empty
		// array is returned.
		sql.append("OrganismID = ?)");

		List<String> columnIDList = new ArrayList<>();

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1,organismID);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				columnIDList.add(rs.getString(1));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		return columnIDList.toArray(new String[0]);
	}
}
