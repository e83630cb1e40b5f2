/*
 * Declares tree operations addressed by ID or label strings. They cover storing an ITree under a
 * series ID, reading a ClusteredTree, renaming and removing, lookups across series and datasets,
 * four export and four import routines, and serializeData, which takes a file name.
 */
package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.ITree;

public interface TreeDao {
	public void open();
	public void close();	
	/**
	 * With varargs, dataset labels can be passed individually, as one array, or not at all.
	 */
	public String[] selectTreeIDsByDatasets(final String... dataSetLabels);	
	public void insertData(final String seriesID, final ITree tree);
	public ClusteredTree getClusteredTree(final String treeLabel);
	public void removeData(final String treeID);
	public void updateName(final String treeID, final String newName);
	/**
	 * The name and series are passed as untyped Objects and the result is a Map<Object, Object>,
	 * so callers must cast.
	 */
	public Map<Object, Object> selectTreeByName(final Object treeName, final Object seriesLabel, final Object[] dataSetLabels);	
	/**
	 * The boolean status is the only typed argument; the series labels arrive as an Object[].
	 */
	public Object[] selectTreeUnderSeries(final Object[] seriesLabel, boolean status);
	public void exportMeasurementTreeToFile(final String... filePaths);
	public void exportSampleTreeToFile(final String... filePaths);
	public void exportTreeToFile(final String... filePaths);
	public void exportTreeLeafOrderToFile(final String... filePaths);
	public void importMeasurementTreeFromFile(Map<String, String> idMap);
	public void importSampleTreeFromFile(Map<String, String> idMap, Map<String, String> nameMap);
	/**
	 * This takes four maps of the same type, so passing them in a swapped order still compiles.
	 */
	public void importTreeFromFile(Map<String, String> idMap, Map<String, String> nameMap, Map<String, String> typeMap, Map<String, String> dataSetMap);
	public void importTreeLeafOrderFromFile(Map<String, String> idMap, Map<String, String> nameMap);
	public void serializeData(final String newDatabaseFile);
	public List<String> getAllTreeIDList();
}
