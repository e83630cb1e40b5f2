/*
 * Declares reading and writing lists of NormalizeParameter by table name string. It adds file
 * export, and file import that takes ID, name and type maps.
 */
package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.ui.analysis.setup.NormalizeParameter;

public interface NormalizeParameterDao {
	public void open();
	public void close();
	public List<NormalizeParameter> selectNormalizeParameter(String tableName);
	public void insertNormalizeParameter(String tableName, List<NormalizeParameter> params);
	/**
	 * This is a varargs method, so a call with no paths gives the implementation an empty array.
	 */
	public void exportDataToFile(final String... filePaths);
	public void importDataFromFile(Map<String, String> idMap, Map<String, String> nameMap, Map<String, String> typeMap);
}
