/*
 * Stores and reads rows of the Series table through the inherited connection, which callers must
 * open first; every public method throws IllegalStateException while conn is null. insertData,
 * updateData, deleteData, saveTree and importDataFromFile turn auto-commit off and commit, rolling
 * back on failure, while the other updates run under whatever commit mode the connection already
 * has. Each row holds an item tree stored as XML text through SeriesItemTreeSerializer and a Files
 * column of names joined by "///". exportDataToFile and importDataFromFile share one tab-separated
 * temporary file, and the changeXMLIDs helpers remap the IDs inside each imported tree.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dao.SeriesDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.model.SeriesAppModel;
import jp.elvera.model.SeriesImpl;
import jp.elvera.model.SeriesItemTreeSerializer;
import jp.elvera.ui.component.UnEditableTableModel;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Series(シリーズ)のCRUD機能有するクラスです。
 * 
 * 本クラスは、Seriesテーブルのデータを扱うDAOクラスとして、
 * CRUD(Create/Read/Update/Delete)を行う機能を持つ。 <br>
 * 
 * データベース接続のオープン／クローズは使用する側が制御する。<br>
 * <br>
 * 
 * <b>スレッドの安全性</b>:<br>
 * 非スレッドセーフ
 * 
 * @see DaoFactory
 * @see SeriesDao
 */
public class DBSeriesDao extends DBCoreDao implements SeriesDao {
	/**
	 * このクラスが出力するログを定義する。
	 */
	private static final Logger LOGGER = Logger.getLogger(DBSeriesDao.class
			.getName());
	
	/**
	 * updateFiles, updateNote, updateLoadedInformation, selectDisplaySeriesData,
	 * selectSeriesByName and importDataFromFile write "Series" literally in their SQL, so changing
	 * this constant does not reach them.
	 */
	private static final String TABLE_NAME = "Series";
	/**
	 * Export and import use this one fixed path. An export replaces the previous file, and an
	 * import reads whatever was exported last.
	 */
	private static final String EXPORT_FILE_PATH = IOUtils.FOLDER_TEMPORARY + "Series.txt";
	
	/**
	 * Returns the new SeriesID. The row starts with a default item tree, CountLoaded 0, ActiveFlag
	 * 1, no files or note, and creation and modification times set to the local current time.
	 * Validate.notEmpty rejects null or empty arguments with IllegalArgumentException.
	 */
	@Override
	public String insertData(String platformID, String seriesName) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		Validate.notEmpty(seriesName, "seriesName is null or empty");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		// set new(default) treeXML
		Document document = SeriesItemTreeSerializer.createDefaultDocument();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		// newTransformer() with no stylesheet is an identity transform: it writes the default DOM
		// unchanged into the StringWriter, which gives the TreeXML text.
		TransformerFactory tfactory = TransformerFactory.newInstance();
		String treeXML = null;
		
		try {
			Transformer transformer = tfactory.newTransformer();
			transformer.transform(new DOMSource(document), result);
			treeXML = writer.toString();
			
		} catch (TransformerConfigurationException e1) {
			// A serialization failure is logged and rethrown unchecked before any ID is drawn or
			// any row is written.
			LOGGER.log(Level.SEVERE, "insertData:TransformerException", e1);
			throw new RuntimeException(e1);
			
		} catch (TransformerException e) {
			LOGGER.log(Level.SEVERE, "insertData:TransformerException", e);
			throw new RuntimeException(e);
		}
		
		
		// get new ID
		SequenceDao seq = DaoFactory.createSequenceDao();
		// The ID is taken from the sequence DAO before the INSERT runs. That DAO is opened and
		// closed here, apart from conn, and the finally block closes it even when getNextID
		// throws.
		String seriesID = null;
		try {
			seq.open();
			seriesID = seq.getNextID(SequenceDao.Sequence.SERIES);
			 
		} finally {
			seq.close();
		}
		
		// sql
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		sql.append(" ( ");

		sql.append("PlatformID, ");
		sql.append("SeriesID, ");
		sql.append("SeriesName, ");
		sql.append("DateLastLoaded, ");
		sql.append("CountLoaded, ");
		sql.append("DateCreated, ");
		sql.append("TreeXML, ");
		sql.append("Files, ");
		sql.append("Note,  ");
		sql.append("ActiveFlag, ");
		sql.append("DateModified ");
		
		sql.append(") ");
		sql.append("VALUES( ");

		// These three placeholders and the later TreeXML placeholder are bound as parameters 1 to
		// 4 below, in the order PlatformID, SeriesID, SeriesName, TreeXML. Reordering the column
		// list means renumbering those setString calls.
		sql.append(" ?,?,?, ");
		sql.append("NULL, ");// DateLastLoaded
		sql.append("0, "); // CountLoaded
		sql.append("datetime('now', 'localtime'), "); // DateCreated,
		sql.append(" ?, "); // TreeXML,
		sql.append("NULL, "); // Files,
		sql.append("NULL, "); // Note,
		sql.append("1, "); // ActiveFlag
		sql.append("datetime('now', 'localtime')  "); // DateModified
		
		sql.append(");     ");

		LOGGER.fine("requesting " + sql.toString());
		
		// do query
		PreparedStatement pstmt = null;
		try {
			// With auto-commit off, the INSERT only becomes permanent when the inherited
			// commit(conn) runs, and rollback(conn) can undo it on failure.
			conn.setAutoCommit(false);
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID);
			pstmt.setString(2, seriesID);
			pstmt.setString(3, seriesName);
			pstmt.setString(4, treeXML);
			pstmt.executeUpdate();
			
			commit(conn);

		} catch (SQLException e) {
			// On failure the insert is rolled back and nothing is returned. The sequence value
			// drawn above is still not reused by this method.
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);

		} finally {
			close(pstmt);
		}
		
		return seriesID;
	}

	/**
	 * Seriesテーブルのデータを更新する。
	 * WHERE句で指定された条件の行をSET句で更新する。
	 */
	@Override
	public void updateData(Object[] updateData, Object[] whereClause) {
		Validate.notNull(updateData, "updateData is null");
		Validate.notNull(whereClause, "whereClause is null");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		// Upgrade対象カラム名チェック
		if (!dataCheck(updateData)) {
			// When dataCheck returns false, the method returns without running a statement and
			// without telling the caller.
			return;
		}

		// SQL文の編集
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(TABLE_NAME);
		sql.append(" SET   ");

		// SET句の編集
		if (updateData.length > 0) {
			for (int i = 0; i < updateData.length; i++) {
				// A comma goes after every element except the last. An empty array leaves the SET
				// clause empty, the database rejects the statement, and the catch turns that into
				// a RuntimeException.
				if (i == updateData.length - 1) {
					sql.append(updateData[i]);
				} else {
					sql.append(updateData[i] + ", ");
				}
			}
		}

		// WHERE句の編集
		if (whereClause.length > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < whereClause.length; i++) {
				if (i == 0) {
					sql.append(whereClause[i]);
				} else {
					sql.append(" AND " + whereClause[i]);
				}
			}
		}

		PreparedStatement pstmt = null;

		try {
			LOGGER.fine("requesting " + sql.toString());
			conn.setAutoCommit(false);
			// The statement has no placeholders, because all values are already part of the SQL
			// text.
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.executeUpdate();
			commit(conn);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);

		} finally {
			close(pstmt);
		}
	}
    
	
	/**
	 * Seriesテーブルのデータを削除する。
	 * WHERE句で指定された条件の行を削除する。
	 */
	@Override
	public void deleteData(Object[] whereClause) {
		// promise
		Validate.notNull(whereClause, "whereClause is null");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		// SQL文の編集
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE ");
		sql.append(" FROM   ");
		sql.append(TABLE_NAME);

		// WHERE句の編集
		if (whereClause.length > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < whereClause.length; i++) {
				if (i == 0) {
					sql.append(whereClause[i]);
				} else {
					sql.append(" AND " + whereClause[i]);
				}
			}
		}

		PreparedStatement pstmt = null;

		try {
			// autocommit on->off
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.executeUpdate();
			commit(conn);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);

		} finally {
			close(pstmt);
		}
	}
	
	/**
	 * Builds a read-only table of the active series of one platform, ordered by DateLastLoaded,
	 * with a per-series count of AssociativeSampleSeries rows as Samples. The inner join leaves
	 * out any series that has no row in AssociativeSampleSeries. Returns null on an SQL error or
	 * when the result has no columns.
	 */
	@Override
	public UnEditableTableModel selectDisplaySeriesData(Object platformID) {
		Validate.notNull(platformID, "platformID is null");
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT A.SeriesID, SeriesName Name,");
		sql.append("DateLastLoaded 'Last Loaded', ");
		sql.append("Samples, ");
		sql.append("CountLoaded '#Loaded',");
		sql.append("DateCreated Created,");
		sql.append("DateModified 'Last Modified',");
		sql.append("Note");
		sql.append(" FROM Series A, ");
		sql.append("(SELECT SeriesID ,COUNT(SeriesID) Samples ");
		sql.append("FROM AssociativeSampleSeries GROUP BY SeriesID) B ");
		sql.append("WHERE A.SeriesID = B.SeriesID ");
		sql.append("AND PlatformID = ? ");
		sql.append("AND ActiveFlag = 1 ");
		sql.append("ORDER BY DateLastLoaded ");

		LOGGER.fine("requesting " + sql.toString());

		List<String> columnNames = new ArrayList<String>();
		List<Object[]> list = new ArrayList<Object[]>();
		int columnCount = 0;

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID.toString());
			rs = pstmt.executeQuery();

			ResultSetMetaData metaData = rs.getMetaData();
			columnCount = metaData.getColumnCount();
			LOGGER.fine("columnCount=" + columnCount);
			if (columnCount < 1) {
				LOGGER.warning("rs contains no columns");
				return null;
			}

			int i;
			// JDBC numbers columns from 1, so n is one past the last column and the loop runs i =
			// 1 to columnCount.
			int n = metaData.getColumnCount() + 1;
			for (i = 1; i < n; i++) {
				// The names collected here are both the table headers and the keys used to read
				// each value below, so the names in the select list must be distinct.
				columnNames.add(metaData.getColumnName(i));
			}

			while (rs.next()) {
				// ResultSetから「1行の1つ1つのデータ」を取り出し、
				// row配列に格納する。
				Object[] record = new Object[columnCount];
				for (int j = 0; j < columnCount; j++) {
					// Values are read by column name, not by index j + 1. If two columns shared a
					// name, both cells would get the first column's value.
					record[j] = rs.getObject(columnNames.get(j));
				}
				LOGGER.finest(Arrays.toString(record));

				list.add(record);
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			// Unlike the update methods, an SQL error here gives null rather than an exception, so
			// callers must check for null.
			return null;

		} finally {
			close(rs);
			close(pstmt);
		}

		// The rows become a two-dimensional array whose columns line up with columnNames. With no
		// matching series the model has headers and zero rows.
		return new UnEditableTableModel(
				list.toArray(new Object[0][0]), columnNames.toArray());
	}

	@Override
	public String[] selectDisplaySeriesNames(Object platformID) {
		Validate.notNull(platformID, "platformID is null");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		// [SQL文投入]
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DISTINCT(SeriesName) ");
		sql.append("FROM ").append(TABLE_NAME);
		sql.append(" WHERE ActiveFlag = 1 ");
		sql.append("AND PlatformID = ? ");
		// The space-collapsed copy s is only logged. The statement runs the original text.
		String s = sql.toString().replaceAll(" +", " ");
		LOGGER.fine("requesting " + s);

		// [SQL文発行]
		List<String> list = new ArrayList<String>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, platformID.toString());
			rs = pstmt.executeQuery();

			// [SQL文成功したら]
			while (rs.next()) {
				list.add(rs.getString(1));
			}

			// [SQL文失敗したら]
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			list = null;
			return null;

			// [SQL文終了時]
		} finally {
			close(rs);
			close(pstmt);
		}
		String[] array = list.toArray(new String[list.size()]);

		return array;
	}

	@Override
	public Map<Object, Object> selectSeriesByName(Object[] platformIDs, Object[] seriesNames) {
		Validate.notNull(platformIDs, "platformIDs is null");
		Validate.notNull(seriesNames, "seriesNames is null");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		String sqlWhere = buildWhere("PlatformID", platformIDs, "SeriesName", seriesNames);
    	
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT SeriesID, ");
        sb.append("SeriesName ");
        sb.append("FROM Series ");
        sb.append("WHERE ActiveFlag = 1 ");
        sb.append("AND ");
        sb.append(sqlWhere);
        
    	// Runs of spaces are collapsed into one, and this collapsed string is the statement that
    	// actually runs.
    	String sql = sb.toString().replaceAll(" +", " ");
        LOGGER.fine("requesting " + sql.toString());
        
        Map<Object, Object> map = new HashMap<Object, Object>();
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				map.put(rs.getObject(1), rs.getObject(2));
			}
			
		} catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql, e);
            map = null;
            return map;
		} finally {
			close(rs);
			close(stmt);
		}
		return map;
	}

	
	/**
	 * updateData()メソッド内で、
	 * 入力されたパラメータのデータ値のチェックを行う。
	 * @param checkData パラメータデータ値
	 * @return true:OK ／ false:NG
	 */
	private boolean dataCheck(Object[] checkData) {
		// [NOTE] ・・・ パラメータのString⇒text⇒insertデータをチェック処理
		// ex1) インジェクション 、 ex2) SQLに影響されそうな記号 など
		// 現在はチェック処理無し。
		return true;
	}

	@Override
	public Map<String, String> selectSeriesIDToNameMap() {
		if (conn == null) {
			throw new IllegalStateException();
		}
		StringBuilder sql = new StringBuilder();
		
		// [SQL文の編集]
		// "SELECT "
		sql.append("SELECT ");
		// "SeriesID, SeriesName "
		sql.append("SeriesID, SeriesName ");
		// "FROM Series"
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		
		Map<String, String> map = new HashMap<String, String>();
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			LOGGER.fine("requesting " + sql.toString());
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql.toString());
			
			while (rs.next()) {
				String seriesID = rs.getString(1);
				String seriesName = rs.getString(2);
				
				map.put(seriesID, seriesName);
			}
			return map;
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
			
		} finally {
			close(rs);
			close(stmt);
		}
	}
	
	@Override
	public boolean saveTree(String seriesID, String treeXML) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notEmpty(treeXML, "treeXML is null or empty");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ");
		sb.append(TABLE_NAME);
		sb.append(" SET ");
		sb.append("TreeXML = ?, ");
		sb.append("DateModified = datetime('now', 'localtime') ");
		sb.append("WHERE ");
		sb.append("SeriesID = ?");
		/*
		 * SQLの実行
		 */
		boolean result = false;
		PreparedStatement pstmt = null;
		try {
			// autocommit on->off
			conn.setAutoCommit(false);
			
			LOGGER.fine("requesting " + sb.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sb.toString());
			pstmt.setString(1, treeXML);
			pstmt.setString(2, seriesID);
			pstmt.executeUpdate();
			commit(conn);
			result = true;
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sb.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
			
		} finally {
			close(pstmt);
		}
		return result;
	}
	
	

	@Override
	public SeriesImpl selectByID(String seriesID) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		/*
		 * SQL文の編集
		 */
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("SeriesName, ");
		sb.append("TreeXML, ");
		sb.append("PlatformID, ");
		sb.append("Files, ");
		sb.append("Note ");
		sb.append(" FROM ");
		sb.append(TABLE_NAME);
		sb.append(" WHERE ");
		sb.append("SeriesID = ? ");
		sb.append("AND ");
		sb.append("ActiveFlag = 1");
		String sql = sb.toString();
		
		LOGGER.fine("requesting " + sql);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, seriesID);
			rs = pstmt.executeQuery();

			SeriesImpl seriesModel = new SeriesAppModel();
			String name, treeXMLString, platformID, files, note;
			boolean found = false;
			// All fields start as null so they are assigned before the found check. The model is
			// filled only after a row is known to exist.
			name = treeXMLString = platformID = files = note = null;
			
			if (rs.next()) {
				found = true;	// 検索値が存在した
				name = rs.getString(1);
				treeXMLString = rs.getString(2);
				platformID = rs.getString(3);
				files = rs.getString(4);
				note = rs.getString(5);
			}
			
			if(!found) {
				return null;
			}
			
			seriesModel.setID(seriesID);
			seriesModel.setName(name);
			seriesModel.setTreeNode(SeriesItemTreeSerializer.deserialize(treeXMLString));
			seriesModel.setPlatformID(platformID);
			seriesModel.setFiles(parseFiles(files));
			seriesModel.setNote(note);
			
			return seriesModel;

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql, e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(pstmt);
		}
	}
	
	/**
	 * Reverses the "///" join done in updateFiles. For example, "a.txt///b.txt" gives {"a.txt",
	 * "b.txt"}, and because String.split drops trailing empty parts, "a.txt///" gives {"a.txt"}.
	 * Null, empty text and the literal text "NULL" all give null.
	 */
	private String[] parseFiles(String files) {
		if(files != null && !files.equals("NULL") && !files.isEmpty()) {
			return files.split("///");
		} else {
			return null;
		}
	}

	@Override
	public void updateFiles(String seriesID, String[] files) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notNull(files, "files is null");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		// serialize for Files
		StringBuilder fileNameStr = new StringBuilder();
		if(files != null) {
			int n = files.length;
			for(int i = 0; i < n; i++) {
				fileNameStr.append(files[i]);
				
				// 最後の一つ以外、まだ項目が続く際には区切り文字を付加する。
				if(i != n - 1) {
					fileNameStr.append("///");
				}
			}
		}
		
		// SQL
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE Series ");
		sql.append("SET Files = ?, ");
		sql.append("DateModified = ");
		sql.append("datetime('now', 'localtime') ");
		sql.append("WHERE SeriesID = ? ");
		
		PreparedStatement pstmt = null;
		// This method neither switches auto-commit off nor calls commit, so whether the update
		// persists depends on the commit mode the connection is already in.
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, fileNameStr.toString());
			pstmt.setString(2, seriesID);
			pstmt.executeUpdate();
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
			
		} finally {
			close(pstmt);
		}
	}

	@Override
	public void updateNote(String seriesID, String note) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		// SQL
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE Series ");
		sql.append("SET Note = ?, ");
		sql.append("DateModified = ");
		sql.append("datetime('now', 'localtime') ");
		sql.append("WHERE SeriesID = ? ");
		
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, note);
			pstmt.setString(2, seriesID);
			pstmt.executeUpdate();
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
			
		} finally {
			close(pstmt);
		}
	}

	@Override
	public void updateLoadedInformation(String seriesID) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		// SQL文の編集
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE Series ");
		sql.append("SET CountLoaded = CountLoaded + 1,");
		sql.append("DateLastLoaded = ");
		sql.append("datetime('now', 'localtime') ");
		sql.append("WHERE SeriesID = ? ");
		
		LOGGER.fine("requesting " + sql.toString());
		
		PreparedStatement pstmt = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, seriesID);
			pstmt.executeUpdate();

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);

		} finally {
			close(pstmt);
		}
	}
	
	@Override
	public void exportDataToFile(String ... seriesIDs) {
		Validate.notEmpty(seriesIDs, "seriesIDs is null or empty");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		/*
		 * SQLの編集
		 */
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("PlatformID, SeriesID, SeriesName, DateLastLoaded, ");
		sql.append("CountLoaded, DateCreated, TreeXML, ");
		sql.append("ActiveFlag, DateModified, Files, Note ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE SeriesID = ?");
		
		/*
		 * 出力
		 */
		BufferedWriter writer = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			
			// FileWriter truncates the file first, so the file holds only the rows of this call.
			writer = new BufferedWriter(new FileWriter(EXPORT_FILE_PATH));
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			
			int n = seriesIDs.length;
			for(int i = 0; i < n; i++) {
				// requesting
				pstmt.setString(1, seriesIDs[i]);
				rs = pstmt.executeQuery();
				ResultSetMetaData metaData = rs.getMetaData();
				int columnCount = metaData.getColumnCount();
				
				// 今回は、一行ずつloop
				while (rs.next()) {
					for (int j = 0; j < columnCount; j++) {
						// A NULL column is written as an empty field, so the import reads it back
						// as an empty string, not NULL.
						String str = rs.getString(j + 1);
						if (str == null) {
							str = "";
						}
						
						// 書き込み
						writer.write(StringEscapeUtils.escapeCsv(StringEscapeUtils.escapeJava(str)));
						
						// タブ書き込み(最終カラム以外)
						if (j != columnCount - 1) {
							writer.write("\t");
						}
					}
					
					// 改行: 一行終了時に改行する
					writer.newLine();
				}
			}
			writer.close();
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException("select error");
			
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			throw new RuntimeException("select error");
			
		} finally {
			if(writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// do nothing.
				} finally {
					writer = null;
				}
			}
			close(rs);
			close(pstmt);
		}
	}
	
	@Override
	public void importDataFromFile(Map<String, String> platformIDMap,
			Map<String, String> seriesIDMap,
			Map<String, String> datasetIDMap,
			Map<String, String> sampleGroupIDMap,
			Map<String, String> treeIDMap,
			Map<String, String> profileIDMap,
			Map<String, String> measurementListIDMap,
			Map<String, String> pathwayIDMap) {
		
		// promise
		Validate.notNull(platformIDMap, "platformIDMap is null.");
		Validate.notNull(seriesIDMap, "seriesIDMap is null.");
		Validate.notNull(datasetIDMap, "datasetIDMap is null.");
		Validate.notNull(sampleGroupIDMap, "sampleGroupIDMap is null.");
		Validate.notNull(treeIDMap, "treeIDMap is null.");
		Validate.notNull(profileIDMap, "profileIDMap is null.");
		Validate.notNull(measurementListIDMap, "measurementListIDMap is null.");
		Validate.notNull(pathwayIDMap, "pathwayIDMap is null");
		
		if (conn == null) {
			throw new IllegalStateException();
		}
		
		/*
		 * SQLの編集
		 */
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append("Series ");
		sql.append("( ");
		
		sql.append("PlatformID, SeriesID, SeriesName, DateLastLoaded, ");
		sql.append("CountLoaded,DateCreated, TreeXML,");
		sql.append(" ActiveFlag, DateModified, Files, Note ");
		
		// Seven placeholders cover PlatformID through TreeXML. The literals 1 and now fill
		// ActiveFlag and DateModified, and the last two placeholders become parameters 8 and 9 for
		// Files and Note.
		sql.append(") VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("?, ");
		
		sql.append("1, ");
		sql.append("datetime('now', 'localtime'),  ");
		sql.append("?, ");
		sql.append("? ");
		
		sql.append(") ");
		
		/*
		 * 入力
		 */
		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());
			
			// 入力ストリーム
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			br = new BufferedReader(new FileReader(EXPORT_FILE_PATH));
			
			
			// 挿入
			String line;
			while ((line = br.readLine()) != null) {
				// 一行1テーブル分 -> 各カラムをsplit : 11個
				String[] data = line.split("\t", 11);
				
				// The IDs are looked up by their old values, so each exported PlatformID and
				// SeriesID must be a key in its map.
				pstmt.setString(1, platformIDMap.get(data[0])); // PlatformID
				pstmt.setString(2, seriesIDMap.get(data[1])); // SeriesID
				// unescapeCsv runs first and unescapeJava second, the reverse of the export's
				// escaping.
				pstmt.setString(3, StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeCsv(data[2]))); // SeriesName
				
				pstmt.setString(4, StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeCsv(data[3]))); // DateLastLoaded
				pstmt.setObject(5, 0); // CountLoaded
				pstmt.setString(6, StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeCsv(data[5]))); // DateCreated
				
				// TreeXMLからcopy時に各IDが合わなくなるので、そこだけ入れ替える。
				String xml = StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeCsv(data[6]));
				xml = changeXMLIDs(xml, datasetIDMap, sampleGroupIDMap, treeIDMap,
						profileIDMap, measurementListIDMap, pathwayIDMap);
				pstmt.setString(7, xml);
				
				pstmt.setString(8, StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeCsv(data[9]))); // Files
				pstmt.setString(9, StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeCsv(data[10]))); // Note
				
				pstmt.executeUpdate();
			}
			commit(conn);
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
			
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					// do nothing
				} finally {
					br = null;
				}
			}
			close(pstmt);
		}
		
	}
	
	
	/**
	 * Parses the XML as UTF-8, rewrites the ID attributes in the DOM in place through the six
	 * helpers, and serializes the document back to text. Each helper replaces an attribute with
	 * the value its map holds for the old value, so every ID found must be a key in the matching
	 * map.
	 */
	private String changeXMLIDs(String xml,
			Map<String, String> datasetIDMap,
			Map<String, String> sampleGroupIDMap,
			Map<String, String> treeIDMap,
			Map<String, String> profileIDMap,
			Map<String, String> measurementListIDMap,
			Map<String, String> pathwayIDMap) {

		Document doc = SeriesItemTreeSerializer.stringToDocument(xml, "UTF-8");
		Element series = doc.getDocumentElement();
		
		setMeasurementListID(series, measurementListIDMap);
		
		setProfileID(series, profileIDMap);
		
		setDataSetID(series, datasetIDMap);
		
		setSampleGroupID(series, datasetIDMap, sampleGroupIDMap);
		
		setTreeID(series, datasetIDMap, treeIDMap);
		
		setPathwayID(series, pathwayIDMap);
		
		return SeriesItemTreeSerializer.documentToString(doc);
	}

	/**
	 * Within each measurement-lists element, rewrites the id of every descendant measurement-list
	 * and valued-measurement-list element. The id "All Measurements" is kept unchanged.
	 */
	private void setMeasurementListID(Element series,
			Map<String, String> measurementListIDMap) {
		NodeList nodelist;
		NodeList list;
		Element element;
		Element measurementList;
		// "All Measurements" 以外のIDを置き換える
		nodelist = series.getElementsByTagName("measurement-lists");
		int n = nodelist.getLength();
		for (int i = 0; i < n; i++) {
			element = (Element) nodelist.item(i);
			list = element.getElementsByTagName("measurement-list");
			int m = list.getLength();
			for (int j = 0; j < m; j++) {
				measurementList = (Element) list.item(j);
				String id = measurementList.getAttribute("id");
				if (!id.equals("All Measurements")) {
					measurementList.setAttribute("id",
							measurementListIDMap.get(id));
				}
			}
			list = element.getElementsByTagName("valued-measurement-list");
			int m1 = list.getLength();
			for (int j = 0; j < m1; j++) {
				measurementList = (Element) list.item(j);
				String id = measurementList.getAttribute("id");
				if (!id.equals("All Measurements")) {
					measurementList.setAttribute("id",
							measurementListIDMap.get(id));
				}
			}
		}
	}

	/**
	 * Rewrites the id of every pathway element anywhere under the root element, with no
	 * exceptions.
	 */
	private void setPathwayID(Element series,
			Map<String, String> pathwayIDMap) {
		NodeList nodeList;
		Element pathwayElement;
		nodeList = series.getElementsByTagName("pathway");
		int l = nodeList.getLength();
		for (int i = 0; i < l; i++) {
			pathwayElement = (Element) nodeList.item(i);
			String id = pathwayElement.getAttribute("id");
			pathwayElement.setAttribute("id", pathwayIDMap.get(id));
		}
	}

	/**
	 * Rewrites the id of each profile element found under a profiles element.
	 */
	private void setProfileID(Element series,
			Map<String, String> profileIDMap) {
		NodeList nodelist;
		NodeList list;
		Element element;
		nodelist = series.getElementsByTagName("profiles");
		int n = nodelist.getLength();
		for (int i = 0; i < n; i++) {
			element = (Element) nodelist.item(i);
			list = element.getElementsByTagName("profile");
			int m = list.getLength();
			for (int j = 0; j < m; j++) {
				Element profile = (Element) list.item(j);
				String id = profile.getAttribute("id");
				profile.setAttribute("id", profileIDMap.get(id));
			}
		}
	}

	/**
	 * Rewrites the id of each dataset element under datasets. The dataset-ref references to those
	 * datasets are remapped separately by setSampleGroupID and setTreeID.
	 */
	private void setDataSetID(Element series,
			Map<String, String> datasetIDMap) {
		NodeList nodelist;
		NodeList list;
		Element element;
		nodelist = series.getElementsByTagName("datasets");
		int n = nodelist.getLength();
		for (int i = 0; i < n; i++) {
			element = (Element) nodelist.item(i);
			list = element.getElementsByTagName("dataset");
			int m = list.getLength();
			for (int j = 0; j < m; j++) {
				Element dataset = (Element) list.item(j);
				String id = dataset.getAttribute("id");
				dataset.setAttribute("id", datasetIDMap.get(id));
			}
		}
	}

	/**
	 * Under each sample-groups element, dataset-ref ref values are mapped through the dataset map
	 * and sample-group id values through the sample group map.
	 */
	private void setSampleGroupID(Element series,
			Map<String, String> datasetIDMap,
			Map<String, String> sampleGroupIDMap) {
		NodeList sampleGrouplist;
		NodeList list;
		Element element;
		sampleGrouplist = series.getElementsByTagName("sample-groups");
		int m = sampleGrouplist.getLength();
		for (int j = 0; j < m; j++) {
			element = (Element) sampleGrouplist.item(j);
			list = element.getElementsByTagName("dataset-ref");
			int l = list.getLength();
			for (int k = 0; k < l; k++) {
				Element dataset = (Element) list.item(k);
				String ref = dataset.getAttribute("ref");
				dataset.setAttribute("ref", datasetIDMap.get(ref));
			}
			list = element.getElementsByTagName("sample-group");
			int l1 = list.getLength();
			for (int k = 0; k < l1; k++) {
				Element sampleGroup = (Element) list.item(k);
				String id = sampleGroup.getAttribute("id");
				sampleGroup.setAttribute("id", sampleGroupIDMap.get(id));
			}
		}
	}

	/**
	 * Maps dataset-ref ref values under trees through the dataset map, and the id of every tree2d
	 * element anywhere under the root through the tree map.
	 */
	private static void setTreeID(Element series,
			Map<String, String> datasetIDMap, Map<String, String> treeIDMap) {
		NodeList nodelist;
		NodeList list;
		Element element;
		nodelist = series.getElementsByTagName("trees");
		int n = nodelist.getLength();
		for (int i = 0; i < n; i++) {
			element = (Element) nodelist.item(i);
			list = element.getElementsByTagName("dataset-ref");
			int m = list.getLength();
			for (int j = 0; j < m; j++) {
				Element dataset = (Element) list.item(j);
				String ref = dataset.getAttribute("ref");
				dataset.setAttribute("ref", datasetIDMap.get(ref));
			}
		}
		nodelist = series.getElementsByTagName("tree2d");
		int n1 = nodelist.getLength();
		for (int i = 0; i < n1; i++) {
			element = (Element) nodelist.item(i);
			String id = element.getAttribute("id");
			element.setAttribute("id", treeIDMap.get(id));
		}
	}

	@Override
	public String[] getIDs() {
		if(conn == null) {
			throw new IllegalStateException();
		}
		
		String sql = "SELECT SeriesID FROM " + TABLE_NAME;
		LOGGER.fine("requesting " + sql);
		
		Statement stmt = null;
		ResultSet rs = null;
		List<String> list = new ArrayList<String>();
		
		try {
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				list.add(rs.getString(1));
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql, e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(stmt);
		}
		return list.toArray(new String[0]);
	}
	
	/**
	 * Passing false includes inactive series.
	 */
	@Override
	public List<String> getIDListByPlatformID(String platformID) {
		return getIDListByPlatformID(platformID, false);
	}
	
	@Override
	public List<String> getIDListByPlatformID(String platformID, boolean onlyActive) {
		Validate.notEmpty(platformID, "platformID is null or empty");
		
		if(conn == null) {
			throw new IllegalStateException();
		}
		
		StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("SeriesID ");
        sql.append("  FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append("PlatformID = ? ");
        if(onlyActive) {
        	sql.append("AND ActiveFlag = 1");
        }

        List<String> list = new ArrayList<String>();
        LOGGER.fine("requesting " + sql.toString());
        
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        
        try {
        	pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
        	pstmt.setString(1, platformID);
        	rs = pstmt.executeQuery();
        	
        	while (rs.next()) {
        		list.add(rs.getString(1));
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
	public SeriesItemTreeNode getTree(String seriesID) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		
		if(conn == null) {
			throw new IllegalStateException();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("TreeXML ");
		sb.append(" FROM ");
		sb.append(TABLE_NAME);
		sb.append(" WHERE ");
		sb.append("SeriesID = ? ");
		sb.append("AND ");
		sb.append("ActiveFlag = 1");
		String sql = sb.toString();
		
		LOGGER.fine("requesting " + sql);
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, seriesID);
			rs = pstmt.executeQuery();
			
			// XML
			String treeXMLString;
			boolean found = false;
			treeXMLString = null;
			
			if(rs.next()) {
				found = true;
				treeXMLString = rs.getString(1);
			}
			
			if(!found) {
				return null;	// 該当シリーズなし
			}
			
			// return
			return SeriesItemTreeSerializer.deserialize(treeXMLString);
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql, e);
			throw new RuntimeException(e);
			
		} finally {
			close(rs);
			close(pstmt);
		}
	}
}
