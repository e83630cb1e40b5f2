/*
 * Declares column operations that are mostly keyed by a platform label string. They mix typed
 * SelectableColumnModel arrays with untyped Object arrays, and add file export, and file import
 * through ID and name maps.
 */
package jp.elvera.dao;

import java.util.Map;

import jp.elvera.framework.model.SelectableColumnModel;

public interface EditSampleColumnDao {
	/**
	 * Interface fields are implicitly public static final, so every implementer and caller shares
	 * this two-slash constant.
	 */
	String SEPARATOR = "//";	
	public void open();
	public void close();
	public String[] selectColumnIDsByPL(final String platformLabel);
	public void insertData(final Object[] columnData);
	public SelectableColumnModel[] getEditSampleColumnsByPL(final String platformLabel);
	public void updateEditSampleColumns(final String platformLabel, SelectableColumnModel[] columns);
	public Object[][] getColumnsInPL(final String platformLabel);
	public void insertInitialData(final Object[] initialAnnotationTable);
	/**
	 * This is a varargs method, so a call with no paths passes an empty array.
	 */
	public void exportDataToFile(final String... filePaths);
	public void importDataFromFile(Map<String, String> idMap, Map<String, String> nameMap);
	public void updateActiveFlagByColumnID(String tableName, String[] columnIDs, Integer activeFlag);
	public Map<String, String> getColumnNameIDMap(String platformLabel);
}
