/*
 * Loads the column list for a platform's sample panel from the EditSampleColumn table, ordered by
 * DispSeq, as rows of column ID, column name and checked flag.
 */
package jp.elvera.dao.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.SamplePanelColumnDao;

import org.apache.commons.lang.Validate;

public class DBSamplePanelColumnDao extends DBCoreDao implements SamplePanelColumnDao {

	private static final Logger log = Logger.getLogger(DBSamplePanelColumnDao.class.getName());
	private static final String TABLE_NAME = "EditSampleColumn";

	@Override
    public Object[][] getColumnsByPL(final String platformID)
	{
		// A null or empty platform ID is rejected here, so the WHERE clause below is always added
		// and parameter 1 is always bound.
		Validate.notEmpty(platformID, "platformID is null or empty");

        if (conn == null) {
            throw new IllegalStateException();
        }

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ColumnID, ColumnName, Checked ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		if(platformID != null) {
			sql.append(" WHERE ");
            sql.append("PlatformID = ? ");
		}
		sql.append(" Order By DispSeq");

        List<Object[]> list = new ArrayList<Object[]>();

        ResultSet rs = null;
        PreparedStatement pstmt = null;
		try {
	        log.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
            pstmt.setString(1, platformID);

			rs = pstmt.executeQuery();
			while(rs.next()) {
                // Each row becomes a three-element array: the column ID and name as strings, and
                // the Checked column as a Boolean through autoboxing.
                Object[] data = new Object[3];
                data[0] = rs.getString(1);
                data[1] = rs.getString(2);
                data[2] = rs.getBoolean(3);
                list.add(data);
			}

		} catch (SQLException e) {
	        log.log(Level.SEVERE, sql.toString(), e);
	        // SQL errors are logged with the query text and rethrown unchecked.
	        throw new RuntimeException(e);

		} finally {
	        close(rs);
	        close(pstmt);
		}

        // When no rows match, the method returns an empty array, not null.
        return list.toArray(new Object[][] {});
	}

}
