/*
 * Declares region operations keyed by table name string. They cover tree XML storage and reads as
 * IRegionTree, IRegion save and load, column models and column data, renaming, DTO lists of all or
 * active regions per organism, and file export and import.
 */
package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.dto.RegionDTO;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.SelectableColumnModel;

public interface RegionDao {
	/**
	 * close has only the no-argument form, while open is overloaded with open(String).
	 */
	public void open();
	public void close();
	public boolean updateTreeXML(String tableName, String treeXML);
	public IRegionTree getRegionTree(String tableName);
	public IRegion getRegion(String tableName);
	public void saveRegion(String tableName, IRegion region);
	public void remove(String tableName);
	public boolean sameRegionNameExists(String name);
	public void updateName(String tableName, String name);
	public SelectableColumnModel[] selectColumns(String tableName);
	public void updateColumns(String tableName, SelectableColumnModel[] columns);
	/**
	 * The result is a ColumnDataMap for the requested array of column IDs.
	 */
	public ColumnDataMap getData(String tableName, String[] columnIDs);
	public void insertTreeXML(String tableName, String treeXML);
	public List<RegionDTO> findAll(String organismID);
	public List<RegionDTO> findActive(String organismID);
	/**
	 * The file path comes first because varargs must be the last parameter. If no table names are
	 * given, an empty array is passed.
	 */
	public void exportDataToFile(final String filePath, final String... tableNames);
	public void importDataFromFile(final String filePath, Map<String, String> idMap);
	public String[] selectColumnIDsByOR(String tableName);
	public void renamaTable(String oldName, String newName);
	public void open(String oldName);
	public void importRegionDataFromFile(Map<String, String> idMap);
}
