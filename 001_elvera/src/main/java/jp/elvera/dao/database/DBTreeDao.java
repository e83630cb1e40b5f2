/*
 * Stores clustered trees in a relational database and in serialized files under the series folder.
 * Tree metadata lives in the Tree table, and a soft delete sets its ActiveFlag to 0 instead of
 * removing the row. The node structure is held either as rows in MeasurementTree, SampleTree and
 * TreeLeafOrder or as a serialized ClusteredTree file. serializeData moves a tree from the row
 * form to the file form, and getClusteredTree and insertData use the file form. Each export method
 * writes one table to a fixed temporary file, and the matching import method reads that same file
 * back, remapping IDs through the caller's maps.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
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
import jp.elvera.dao.TreeDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.io.PersistentExternalizable;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.ITree;
import jp.elvera.framework.model.SubioTreeNode;

import org.apache.commons.lang.Validate;

/**
 * Treeに関するデータベースアクセスを提供する.
 */
public class DBTreeDao extends DBCoreDao implements TreeDao {

	/**
	 * Table that holds one metadata row per tree, keyed by TreeID and filtered on ActiveFlag by
	 * most of the queries.
	 */
	private static final String TABLE_NAME = "Tree";

	/**
	 * デフォルトコンストラクタ.
	 *
	 */
	public DBTreeDao() {
	}
	
	private static final Logger LOGGER = 
			Logger.getLogger(DBTreeDao.class.getName());

	
	/**
	 * One prepared statement is reused, with the parameter rebound for each dataset. The IDs are
	 * gathered in the order the dataset IDs are given, so a dataset ID passed twice yields its
	 * trees twice. An empty array fails in Validate with an IllegalArgumentException before any
	 * query runs.
	 */
	@Override
	public String[] selectTreeIDsByDatasets(String... datasetIDs){
		Validate.notEmpty(datasetIDs, 
				"datasetIDs is null or empty");
		if(conn == null){
			throw new IllegalStateException();
		}
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("TreeID ");
		sql.append("FROM ").append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("DataSetID = ? ");
		sql.append("AND ");
		sql.append("ActiveFlag = 1 ");

		List<String> list = new ArrayList<>();

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt =
					DBUtils.createPreparedStatement(conn,
							sql.toString());

			for(String datasetID : datasetIDs){
				pstmt.setString(1, datasetID);

				rs = pstmt.executeQuery();
				while (rs.next()) {
					list.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, 
					"select error." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		return list.toArray(new String[0]);

	}
	
	/**
	 * Inserts the metadata row only; it neither commits nor catches SQLException, so the caller
	 * owns the transaction and rolls back if this fails. HaveSampleTree is written into the SQL as
	 * the literal 1 or 0 from isSample(), which is why only five placeholders are bound.
	 */
	private void insertTreeData(String seriesID, ITree tree) throws SQLException{
		Validate.notEmpty(seriesID, 
				"seriesID is null or empty");
		Validate.notNull(tree, 
				"tree is null");
		if(conn == null){
			throw new IllegalStateException();
		}
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(TABLE_NAME);
		
		sql.append("(SeriesID, TreeID, TreeName, HaveSampleTree, DataSetID, MeasurementListID, ");
		sql.append("ActiveFlag, DateModified)");
		sql.append("Values");
		sql.append("(?, ?, ?, "); 
		sql.append(tree.isSample() ? 1 : 0 ).append(","); 
		sql.append(" ?, ?, ");
		sql.append("1, datetime('now', 'localtime'))");
		LOGGER.fine("requesting " + sql.toString());

		PreparedStatement pstmt = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, 
					sql.toString());
			
			// Placeholder indexes follow the column list: 1 SeriesID, 2 TreeID, 3 TreeName, then 4
			// DataSetID and 5 MeasurementListID, which come after the inlined HaveSampleTree
			// literal.
			pstmt.setString(1, seriesID);
			pstmt.setString(2, tree.getID());
			pstmt.setString(3, tree.getName());
			pstmt.setString(4, tree.getDatasetID());
			pstmt.setString(5, tree.getMeasurementListID());
			
			pstmt.executeUpdate();	

		} finally {
			close(pstmt);
		}
	}
	
	/**
	 * Treeデータを読み出して木を構築する
	 * 
	 * @param treeID selectするTreeID
	 * @param isSample SampleTreeの場合:true, MeasurementTreeの場合:false
	 * @return 構築した木の根ノード. ノードが無い場合はnull
	 */
	private SubioTreeNode selectTreeData(String treeID, boolean isSample) {
		if (treeID == null) {
			throw new IllegalArgumentException();
		}
		if(conn == null){
			throw new IllegalStateException();
		}

		// Maps leaf IDs and internal NodeNo values to nodes already built, so each merge row can
		// find both of its children.
		Map<String, SubioTreeNode> iDTreeMap = new HashMap<String, SubioTreeNode>();

		// 端点idとorderの対応を取得。取得された順序をorderとしてもつTreeNodeを作成
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ID, TreeOrder ");
		sql.append("FROM TreeLeafOrder ");
		sql.append("WHERE ");
		sql.append("TreeID = ? ");
		sql.append(" AND ");
		// IsSample is inlined as 1 or 0 because it is a boolean and can take no other value.
		sql.append("IsSample = " + (isSample ? 1 : 0 ));
		sql.append(" ORDER BY TreeOrder");

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt =
					DBUtils.createPreparedStatement(conn,
							sql.toString());
			pstmt.setString(1, treeID);
			rs = pstmt.executeQuery();

			// Each leaf gets 1 in the constructor slot where internal nodes get their Distance,
			// and its TreeOrder as its order. If this query fails, the error is only logged and
			// the method goes on with the leaves read so far.
			while (rs.next()) {
				String id = rs.getString(1);
				// getInt returns 0 for a NULL TreeOrder.
				Integer order = rs.getInt(2);
				SubioTreeNode treeNode = new SubioTreeNode(id, 1, order);
				iDTreeMap.put(id, treeNode);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error.", e);
			LOGGER.severe(sql.toString());
		} finally {
			close(rs);
			close(pstmt);
		}

		String tableName = isSample ? "SampleTree" : "MeasurementTree";
		StringBuilder sql1 = new StringBuilder();
		sql1.append("SELECT ");
		sql1.append("NodeNo,");
		sql1.append("JoinedNode1,");
		sql1.append("JoinedNode2,");
		sql1.append("Distance, ");
		// The sort key drops the first four characters and the last one of NodeNo and reads the
		// rest as an integer. For a 7-character NodeNo, substr(NodeNo, 5, 2) keeps characters 5
		// and 6. Sorting on this number makes each merge row come after the rows that built its
		// children.
		sql1.append("cast(substr(NodeNo, 5, length(NodeNo) - 5) as integer) node ");
		sql1.append("FROM " + tableName);
		sql1.append(" WHERE ");
		sql1.append("TreeID = ? ");
		sql1.append(" ORDER BY node ");

		ResultSet rs1 = null;
		PreparedStatement pstmt1 = null;
		try {
			LOGGER.info("requesting " + sql1.toString());
			pstmt1 =
					DBUtils.createPreparedStatement(conn,
							sql1.toString());
			pstmt1.setString(1, treeID);
			rs1 = pstmt1.executeQuery();

			// Holds the most recently built internal node. After the loop this is the node from
			// the last merge row, which is returned as the root, or null when the table has no
			// rows for this tree.
			SubioTreeNode node = null;
			while (rs1.next()) {
				String nodeNo = rs1.getString(1);
				String joinedNode1 = rs1.getString(2);
				String joinedNode2 = rs1.getString(3);
				float distance = rs1.getFloat(4);

				SubioTreeNode joined1TreeNode = iDTreeMap.get(joinedNode1);
				SubioTreeNode joined2TreeNode = iDTreeMap.get(joinedNode2);
				LOGGER.fine("joinedNode1 = " + joinedNode1 + " joinedNode2 = " + joinedNode2);
				// An internal node sits midway between its children. For example, children with
				// orders 2 and 5 give 3.5, and merging that node with a leaf at order 8 gives
				// 5.75.
				float order = (joined1TreeNode.getOrder() + joined2TreeNode.getOrder()) / 2.0f;

				// 木を作成して返す
				node = new SubioTreeNode(nodeNo, distance, order);
				// The child with the smaller order is added first so that child order follows leaf
				// order. When the orders are equal, joined2 goes first.
				if(joined1TreeNode.getOrder() < joined2TreeNode.getOrder()){
					node.add(joined1TreeNode);
					node.add(joined2TreeNode);
				}else{
					node.add(joined2TreeNode);
					node.add(joined1TreeNode);		
				}

				// nodeNoを親ノードにしてnodeを登録する
				iDTreeMap.put(nodeNo, node);
			}
			return node;

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error." + sql1.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs1);
			close(pstmt1);
		}
	}

	@Override
	public ClusteredTree getClusteredTree(String treeID) {
		// Reads the metadata row, deserializes the node structure from the file that insertData or
		// serializeData wrote, and then overwrites the ID, name, dataset and measurement list with
		// the database values.
		Validate.notEmpty(treeID, 
		"treeID is null or empty");
		
		if(conn == null){
			throw new IllegalStateException();
		}
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("SeriesID, TreeName, DataSetID, MeasurementListID ");
		sql.append("FROM ").append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("TreeID = ? ");
		sql.append(" AND ");
		sql.append("ActiveFlag = 1");

		String seriesID = "";
		String treeName = "";
		String datasetID = "";
		String measurementListID = "";
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt =
					DBUtils.createPreparedStatement(conn,
							sql.toString());
			pstmt.setString(1, treeID);
			rs = pstmt.executeQuery();

			// When several rows match, the last row's values are kept. When none match, the
			// empty-string defaults remain, and the file path then gets an empty series segment.
			while (rs.next()) {
				seriesID = rs.getString(1);
				treeName = rs.getString(2);
				datasetID = rs.getString(3);
				measurementListID = rs.getString(4);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		
		ClusteredTree tree = new ClusteredTree();
		// Builds the path as the absolute series folder, seriesID, FOLDER_TREE and treeID, joined
		// by File.separator. %2$s is reused for each separator, so the pieces are %1$s, %3$s, %4$s
		// and %5$s.
		File file = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s", new File(
				IOUtils.FOLDER_SERIES).getAbsolutePath(), File.separator,
				seriesID, IOUtils.FOLDER_TREE, treeID));
		PersistentExternalizable.deserialize(tree, file);
		
		tree.setID(treeID);
		tree.setName(treeName);
		tree.setDatasetID(datasetID);
		tree.setMeasurementListID(measurementListID);
		
		return tree;
	}

	/**
	 * Treeに関するデータ (名称及び構造) を保存する.
	 *
	 * @param seriesID SeriresのID
	 * @param tree Tree
	 */
	@Override
	public void insertData(String seriesID, ITree tree) {
		Validate.notEmpty(seriesID, 
		"seriesID is null or empty");
		Validate.notNull(tree, 
		"tree is null");
		
		if(conn == null){
			throw new IllegalStateException();
		}
		
		// A tree without an ID gets the next TREE sequence value. The cast means such a tree must
		// be a ClusteredTree, and the sequence DAO is closed even when getNextID fails.
		if(tree.getID() == null){
			SequenceDao seq = DaoFactory.createSequenceDao();
			try {
				seq.open();
				((ClusteredTree)tree).
					setID(seq.getNextID(SequenceDao.Sequence.TREE));
			} finally {
				seq.close();
			}
			
		}
		
		try {
			// With auto-commit off, the delete below and the insert run in one transaction. An
			// insert failure rolls back to the old row instead of leaving the tree with no row.
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);

		}

		String treeID = tree.getID();

		// Deleting any row with this TreeID first turns the insert into a replace, so saving an
		// existing tree again does not duplicate its metadata.
		String deleteTree = "DELETE FROM " + TABLE_NAME + " WHERE TreeID = ?";

		PreparedStatement stmt = null;
		try {
			stmt = DBUtils.createPreparedStatement(conn, deleteTree);
			stmt.setString(1, treeID);
			LOGGER.fine("requesting " + deleteTree);
			stmt.executeUpdate();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "delete error.", e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			close(stmt);
		}

		try {
			// Treeに関する情報を保存.
			insertTreeData(seriesID, tree);
			// Treeをシリアライズ
			File file = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s", new File(
					IOUtils.FOLDER_SERIES).getAbsolutePath(), File.separator,
					seriesID, IOUtils.FOLDER_TREE, treeID));
			PersistentExternalizable.serialize(tree, file);
			
			commit(conn);

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insert error.", e);
			rollback(conn);
			throw new RuntimeException(e);

		}
	}

	/**
	 * Treeに関するデータを削除する.
	 * (ActiveFlag=0)
	 *
	 * @param treeID TreeのID
	 */
	@Override
	public void removeData(String treeID){
		// The row is kept with ActiveFlag 0, so selectTreeUnderSeries with onlyInactive set can
		// still find it, while the queries that filter on ActiveFlag = 1 skip it.
		updateActiveFlag(treeID, 0);		
	}

	/**
	 * ActiveFlagを変更する.
	 * @param treeID Tree ID
	 * @param flag 0,1
	 */
	private void updateActiveFlag(String treeID, int flag){
		Validate.notEmpty(treeID, 
		"treeID is null or empty");
		// Only 0 or 1 passes this check, so concatenating flag into the UPDATE statement can only
		// produce those two literals.
		if(flag != 0 && flag != 1){
			throw new IllegalArgumentException();
		}
		
		if(conn == null){
			throw new IllegalStateException();
		}
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			// If the transaction cannot be started, the update is skipped and the error thrown.
			throw new RuntimeException(e);
		}			
		String updateSql ="UPDATE " + TABLE_NAME + " SET ActiveFlag = " + flag  + 
				" WHERE TreeID = ?";


		PreparedStatement stmt = null;
		try{
			stmt = DBUtils.createPreparedStatement(conn, updateSql);
			stmt.setString(1, treeID);
			LOGGER.fine("requesting " + updateSql);
			stmt.executeUpdate();
			// Commits even when no row matched treeID, so an unknown ID is a silent no-op.
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "update error." + updateSql, e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally{
			close(stmt);
		}

	}

	
	@Override
	public void updateName(String treeID, String newName){
		Validate.notEmpty(treeID, 
				"treeID is null or empty");
		Validate.notEmpty(newName, 
				"newName is null or empty");		
		if(conn == null){
			throw new IllegalStateException("conn is null");
		}
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
			throw new RuntimeException(e);
		}
		StringBuilder sb = new StringBuilder();

		sb.append("UPDATE ").append(TABLE_NAME);
		sb.append(" SET ");
		sb.append("TreeName = ?, ");
		sb.append("DateModified = datetime('now', 'localtime')"); 
		sb.append(" WHERE ");
		sb.append("TreeID = ?");


		String sql =sb.toString();
		LOGGER.fine("requesting " + sql);

		PreparedStatement pstmt = null;
		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql);
			pstmt.setString(1, newName);
			pstmt.setString(2, treeID);

			int updateCount = pstmt.executeUpdate();
			// The count is 0 when no row matched, and the transaction is still committed.
			LOGGER.fine(String.format("%1$d records are updated.", updateCount));
			commit(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			rollback(conn);
			throw new RuntimeException(e);
		}
		finally{
			close(pstmt);
		}

	}

	
	@Override
	public Object[] selectTreeUnderSeries(Object[] seriesIDs,
			boolean onlyInactive) {
		Validate.notNull(seriesIDs, "seriesIDs is null");		
		if(conn == null){
			throw new IllegalStateException(
					"connection is none");
		}

		String sqlWhere = buildWhere("SeriesID", seriesIDs);

		StringBuilder sb = new StringBuilder();

		// DISTINCT collapses duplicate TreeIDs into one entry.
		sb.append("SELECT DISTINCT TreeID ");
		sb.append("  FROM ").append(TABLE_NAME); 
		sb.append(" WHERE ");
		if(onlyInactive){
			sb.append("ActiveFlag = 0 AND ");
		}
		sb.append(sqlWhere);

		// The regex " + " matches two or more spaces, so each such run collapses to one space and
		// single spaces are left as they are. The collapse applies to the whole statement,
		// including the buildWhere text.
		String sql = sb.toString().replaceAll(" + ", " ");
		LOGGER.fine("requesting " + sql);

		List<String> treeIDList = new ArrayList<>();
		ResultSet rs = null;
		Statement stmt = null;
		try{
			stmt = DBUtils.createStatement(conn);
			rs = stmt.executeQuery(sql);

			while(rs.next()){
				treeIDList.add(rs.getString(1));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			throw new RuntimeException(e);
		} finally{
			close(rs);
			close(stmt);
		}

		// A String[] is returned through the Object[] return type, so callers may cast the result
		// back to String[].
		return treeIDList.toArray(new String[0]);
	}

	

	@Override
	public Map<Object, Object> selectTreeByName(Object seriesID, Object dataSetID, Object[] treeNames) {

		Validate.notNull(seriesID, "seriesID is null");
		Validate.notNull(dataSetID, "dataSetID is null");
		Validate.notNull(treeNames, "treeNames is null");

		if(conn == null){
			throw new IllegalStateException("connection is none");
		}

		String sqlWhere = buildWhere("TreeName", treeNames);

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT TreeID, ");
		sb.append("       TreeName ");
		sb.append("  FROM ").append(TABLE_NAME);
		sb.append(" WHERE ActiveFlag = 1 ");
		sb.append("   AND SeriesID = ? ");
		sb.append("   AND DataSetID = ? ");
		sb.append("   AND ");
		sb.append(sqlWhere);

		// " +" matches every run of one or more spaces, so the aligned indentation in the clauses
		// above shrinks to single spaces.
		String sql = sb.toString().replaceAll(" +" , " ");
		LOGGER.fine("requesting "  + sql);

		Map<Object, Object> map = new HashMap<>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, seriesID.toString());
			pstmt.setString(2, dataSetID.toString());

			rs = pstmt.executeQuery();
			while (rs.next()) {
				map.put(rs.getObject(1), rs.getObject(2));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			map = null;
		}
		finally{
			close(rs);
			close(pstmt);
		}

		return map;
	}


	/**
	 * Each file name is appended directly to FOLDER_TEMPORARY, so that prefix must supply any
	 * trailing separator. Each import method reads the same path that its export method wrote.
	 */
	private static final String EXPORT_MEASUREMENTTREE_FILE_PATH = 
			IOUtils.FOLDER_TEMPORARY + "MeasurementTree.txt";
	private static final String EXPORT_SAMPLETREE_FILE_PATH = 
			IOUtils.FOLDER_TEMPORARY + "SampleTree.txt";
	private static final String EXPORT_TREE_FILE_PATH = 
			IOUtils.FOLDER_TEMPORARY + "Tree.txt";
	private static final String EXPORT_TREELEAFORDER_FILE_PATH = 
			IOUtils.FOLDER_TEMPORARY + "TreeLeafOrder.txt";

	@Override
	public void exportMeasurementTreeToFile(String... treeIDs){
		ExportDataToFile exporter = new ExportDataToFile(conn);
		exporter.exportDataToFile(
				"MeasurementTree", 
				EXPORT_MEASUREMENTTREE_FILE_PATH, 
				buildWhere("TreeID", treeIDs));
	}

	@Override
	public void importMeasurementTreeFromFile(Map<String, String> treeIDMap){
		Validate.notNull(treeIDMap, "treeIDMap is null.");

		if(conn == null){
			throw new IllegalStateException("connection is none");
		}

		// There is no column list, so the eight values must follow the table's column order.
		// ActiveFlag is forced to 1 and DateModified to the current local time, whatever the file
		// holds.
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append("MeasurementTree");
		sql.append(" VALUES( ");
		sql.append("?, "); // TreeID
		sql.append("?, "); // NodeNo
		sql.append("?, "); // JoinedNode1
		sql.append("?, "); // JoinedNode2
		sql.append("?, "); // Distance
		sql.append("?, "); // RelatedIDList
		sql.append("1, ");                                      // ActiveFlag
		sql.append("datetime('now', 'localtime')  ");           // DateModified
		sql.append(")");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {
			// The whole file is loaded in one transaction. Any exception on any line, including a
			// parse error or a short line, rolls back every row already inserted from the file.
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());
			pstmt =DBUtils.createPreparedStatement(conn, sql.toString());

			br = new BufferedReader(new FileReader(EXPORT_MEASUREMENTTREE_FILE_PATH));
			String line;
			while ((line = br.readLine()) != null) {
				// The fields are TreeID, NodeNo, JoinedNode1, JoinedNode2, Distance and
				// RelatedIDList. split drops trailing empty strings, so a line whose last field is
				// empty has fewer than six elements, and data[5] then throws.
				String[] data = line.split("\t");
				// The old TreeID is translated through treeIDMap. An ID missing from the map binds
				// NULL.
				pstmt.setString(1, treeIDMap.get(data[0]));
				pstmt.setString(2, data[1]);
				pstmt.setString(3, data[2]);
				pstmt.setString(4, data[3]);
				pstmt.setObject(5, parseFloat(data[4]));
				pstmt.setObject(6, data[5]);
				pstmt.executeUpdate();
			}
			commit(conn);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error", e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			try {
				if (br != null) {
					br.close();
					br = null;
				}
			} catch (IOException e) {
				br = null;
			} finally {
				close(pstmt);
			}
		}		
	}


	@Override
	public void exportSampleTreeToFile(String... treeIDs){
		ExportDataToFile exporter = new ExportDataToFile(conn);
		exporter.exportDataToFile(
				"SampleTree", 
				EXPORT_SAMPLETREE_FILE_PATH, 
				buildWhere("TreeID", treeIDs));
	}

	@Override
	public void importSampleTreeFromFile(
			Map<String, String> treeIDMap,
			Map<String, String> sampleGroupIDMap){

		Validate.notNull(treeIDMap, "treeIDMap is null.");
		Validate.notNull(sampleGroupIDMap, "sampleGroupIDMap is null.");

		if(conn == null){
			throw new IllegalStateException("connection is none");
		}

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append("SampleTree");
		sql.append(" VALUES( ");
		sql.append("\t?, ");                                   // TreeID
		sql.append("\t?, ");                                   // NodeNo
		sql.append("\t?, ");                                   // JoinedNode1
		sql.append("\t?, ");                                   // JoinedNode2
		sql.append("\t?, ");                                   // Distance
		sql.append("\t?, ");                                   // RelatedIDList
		sql.append(" \t1, ");                                  // ActiveFlag
		sql.append("\tdatetime('now', 'localtime')  ");       // DateModified
		sql.append(")      ");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			br = new BufferedReader(new FileReader(EXPORT_SAMPLETREE_FILE_PATH));
			String line;
			while ((line = br.readLine()) != null) {
				String[] data = line.split("\t");
				pstmt.setString(1, treeIDMap.get(data[0]));
				pstmt.setString(2, data[1]);

				// A joined node that is a key in sampleGroupIDMap is renamed to its new sample
				// group ID, while any other value, such as an internal node number, is kept. For
				// example, with the map {g1=g9}, the line "t\tn\tg1\tNODE3\t0.5\tx" binds g9 and
				// NODE3.
				String nodeNo1 = sampleGroupIDMap.get(data[2]);
				if (nodeNo1 == null) {
					nodeNo1 = data[2];
				}
				pstmt.setString(3, nodeNo1);

				String nodeNo2 = sampleGroupIDMap.get(data[3]);
				if (nodeNo2 == null) {
					nodeNo2 = data[3];
				}
				pstmt.setString(4, nodeNo2);

				pstmt.setObject(5, parseFloat(data[4]));

				pstmt.setObject(6, data[5]);

				pstmt.executeUpdate();
			}
			commit(conn);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error", e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			try {
				if (br != null) {
					br.close();
					br = null;
				}
			} catch (IOException e) {
				br = null;
			} finally {
				close(pstmt);
			}
		}
	}



	@Override
	public void exportTreeToFile(String... treeIDs){
		ExportDataToFile exporter = new ExportDataToFile(conn);
		exporter.exportDataToFile(
				"Tree", 
				EXPORT_TREE_FILE_PATH, 
				buildWhere("TreeID", treeIDs));
	}

	@Override
	public void importTreeFromFile(
			Map<String, String> seriesIDMap,
			Map<String, String> treeIDMap,
			Map<String, String> datasetIDMap,
			Map<String, String> measurementListIDMap){

		// The map contents are checked only for seriesIDMap, where an empty map is rejected. The
		// other three maps may be empty, which leaves every remapped ID unmapped.
		Validate.notEmpty(seriesIDMap, "seriesIDMap is null or empty");
		Validate.notNull(treeIDMap, "treeIDMap is null.");
		Validate.notNull(datasetIDMap, "treeIDMap is null.");
		Validate.notNull(measurementListIDMap, "treeIDMap is null.");

		if(conn == null){
			throw new IllegalStateException("connection is none");
		}

		// The value order matches the file's field order, where ActiveFlag and DateModified come
		// before DataSetID and MeasurementListID. That order differs from the column list
		// insertTreeData names explicitly.
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ").append(TABLE_NAME); 
		sql.append(" VALUES( ");
		sql.append("?, "); // SeriesID
		sql.append("?, "); // TreeID
		sql.append("?, "); // TreeName
		sql.append("?, "); // HaveSampleTree
		sql.append("1, "); // ActiveFlag
		sql.append("datetime('now', 'localtime') , "); // DateModified
		sql.append("?, "); // DataSetID
		sql.append("? "); // MeasurementListID
		sql.append(") ");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			br = new BufferedReader(new FileReader(EXPORT_TREE_FILE_PATH));
			String line;
			while ((line = br.readLine()) != null) {
				String[] data = line.split("\t");
				pstmt.setString(1, seriesIDMap.get(data[0]));
				pstmt.setString(2, treeIDMap.get(data[1]));
				pstmt.setString(3, data[2]);
				// data[3] is HaveSampleTree and must parse as an integer. Fields 4 and 5 of the
				// file are skipped because ActiveFlag and DateModified are regenerated.
				pstmt.setInt(4, Integer.parseInt(data[3]));
				String datasetID = null;
				// DataSetID and MeasurementListID are read only when the line has 7 or 8 fields,
				// since split drops trailing empty fields. A missing field or an ID with no
				// mapping is stored as an empty string, not NULL.
				if(data.length > 6){
					datasetID = datasetIDMap.get(data[6]);
				}
				if(datasetID == null){
					datasetID = "";
				}
				pstmt.setString(5, datasetID);
				String measurementListID = null;
				if(data.length > 7){
					measurementListID = measurementListIDMap.get(data[7]);
				}
				if(measurementListID == null){
					measurementListID = "";
				}
				pstmt.setString(6, measurementListID);
				pstmt.executeUpdate();
			}
			commit(conn);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error", e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			try {
				if (br != null) {
					br.close();
					br = null;
				}
			} catch (IOException e) {
				br = null;
			} finally {
				close(pstmt);
			}
		}		
	}


	@Override
	public void exportTreeLeafOrderToFile(String... treeIDs){
		ExportDataToFile exporter = new ExportDataToFile(conn);
		exporter.exportDataToFile(
				"TreeLeafOrder", 
				EXPORT_TREELEAFORDER_FILE_PATH, 
				buildWhere("TreeID", treeIDs));
	}

	@Override
	public void importTreeLeafOrderFromFile(
			Map<String, String> treeIDMap,
			Map<String, String> sampleGroupIDMap){

		// sampleGroupIDMap is not validated. It is consulted only for rows whose IsSample field is
		// "1".
		Validate.notNull(treeIDMap, "treeIDMap is null.");

		if(conn == null){
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append("TreeLeafOrder");
		sql.append(" VALUES( ");
		sql.append("?, "); //TreeID
		sql.append("?, "); //ID
		sql.append("?, "); //TreeOrder
		sql.append("?, "); //isSample
		sql.append("1, "); //ActiveFlag
		sql.append("datetime('now', 'localtime') "); //DateModified
		sql.append(")      ");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);

			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			br = new BufferedReader(new FileReader(EXPORT_TREELEAFORDER_FILE_PATH));
			String line;

			while ((line = br.readLine()) != null) {
				// Fields are TreeID, ID, TreeOrder and IsSample. Only sample leaves have their ID
				// remapped to the new sample group; measurement leaf IDs are stored unchanged.
				String[] data = line.split("\t");
				pstmt.setString(1, treeIDMap.get(data[0]));

				String ID = data[1];
				// 1 : sample
				if (data[3].equals("1")) {
					String newSampleGroupID = sampleGroupIDMap.get(ID);
					if (newSampleGroupID != null) {
						ID = newSampleGroupID;
					}
				}
				pstmt.setString(2, ID);

				// TreeOrder and IsSample must parse as integers, or the whole import rolls back.
				pstmt.setInt(3, Integer.parseInt(data[2]));

				pstmt.setInt(4, Integer.parseInt(data[3]));

				pstmt.executeUpdate();
			}
			commit(conn);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error", e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			try {
				if (br != null) {
					br.close();
					br = null;
				}
			} catch (IOException e) {
				br = null;
			} finally {
				close(pstmt);
			}

		}		
	}

	@Override
	public List<String> getAllTreeIDList(){
		if(conn == null){
			throw new IllegalStateException();
		}
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("TreeID ");
		sql.append("FROM ").append(TABLE_NAME);

		List<String> list = new ArrayList<>();

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt =
					DBUtils.createPreparedStatement(conn,
							sql.toString());


			rs = pstmt.executeQuery();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, 
					"select error." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		return list;
		
	}
	
	@Override
	public void serializeData(String treeID) {
		Validate.notEmpty(treeID, 
				"treeID is null or empty");
		
		if(conn == null){
			throw new IllegalStateException();
		}
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("TreeName, HaveSampleTree, DataSetID, ");
		sql.append("MeasurementListID, SeriesID ");
		sql.append("FROM ").append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("TreeID = ? ");

		String treeName = "";
		String dataSetID = "";
		String measurementListID = "";
		String seriesID = null;
		boolean isSampleTree = false;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt =
					DBUtils.createPreparedStatement(conn,
							sql.toString());
			pstmt.setString(1, treeID);
			rs = pstmt.executeQuery();

			// There is no ActiveFlag filter, so inactive trees are serialized too. If no row
			// matches, seriesID stays null, and String.format renders it as "null" in the file
			// path.
			while (rs.next()) {
				treeName = rs.getString(1);
				// HaveSampleTree is read as a boolean, so a nonzero value selects the constructor
				// that takes a sample tree.
				isSampleTree = rs.getBoolean(2);
				dataSetID = rs.getString(3);
				measurementListID = rs.getString(4);
				seriesID = rs.getString(5);								
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE,"select error." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		SubioTreeNode measurementTreeNode = selectTreeData(treeID, false);
		SubioTreeNode sampleTreeNode = null;	
		ClusteredTree tree = null;
		
		if(isSampleTree){
			sampleTreeNode = selectTreeData(treeID, true);		
			tree = new ClusteredTree(treeID, 
					treeName, 
					isSampleTree, 
					measurementTreeNode, 
					sampleTreeNode,
					dataSetID, 
					measurementListID);
		} else {
			tree = new ClusteredTree(treeID, 
					treeName, 
					measurementTreeNode, 
					dataSetID,
					measurementListID);
		}
		
		// A null root means the measurement tree has no rows, for example because the tree was
		// already serialized, so calling this again is a no-op.
		if(measurementTreeNode != null){
			File file = new File(String.format("%1$s%2$s%3$s%2$s%4$s%2$s%5$s", new File(
					IOUtils.FOLDER_SERIES).getAbsolutePath(), File.separator,
					seriesID, IOUtils.FOLDER_TREE, treeID));
			// The file is written before the rows are deleted, so the node rows are removed only
			// after serialize returns. A failed delete rolls back and leaves the rows in place
			// beside the file.
			PersistentExternalizable.serialize(tree, file);
			
			final String[] tables = new String[]{
					"MeasurementTree",
					"SampleTree",
					"TreeLeafOrder"
			};

			Statement stmt = null;

			try{
				conn.setAutoCommit(false);

				LOGGER.fine("requesting " + sql);

				stmt = DBUtils.createStatement(conn);
				for(String tableName : tables){
					// シングルクォートをエスケープしてリテラルに埋め込む
					stmt.addBatch(String.format(
							"DELETE FROM %s WHERE TreeID = '%s'",
							tableName, treeID.replace("'", "''")));
				}

				// The three deletes run as one batch in one transaction, so they are committed
				// together or rolled back together.
				stmt.executeBatch();

				commit(conn);

			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "delete error", e);
				rollback(conn);
				throw new RuntimeException(e);
			}	

			finally{

				close(stmt);
			}
		}
	}
}
