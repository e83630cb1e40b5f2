/*
 * Declares annotation column operations. Column models are read and written as
 * SelectableColumnModel arrays, either by platform ID or by table name, alongside annotation
 * imports and file export and import through ID and name maps.
 */
package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.io.importsamples.FileSignalData;

public interface PLAnnotationColumnDao {
	public void open();
	public void close();
	public SelectableColumnModel[] selectPLAnnotationColumns(String platformID);
	public void updatePLAnnotationColumns(String platformID, SelectableColumnModel[] columns);
	/**
	 * This is overloaded with importAnnotationData(String, List). This form takes positional
	 * counts and a current row and returns an int, while the list form returns nothing.
	 */
	public int importAnnotationData(String tableName, int rowCount, Object[][] annotation, int colCount, int currentRow);
	public void exportDataToFile(final String... filePaths);
	public void importDataFromFile(Map<String, String> idMap, Map<String, String> nameMap);
	public SelectableColumnModel[] getColumns(String tableName);
	public void importAnnotationData(String title, List<FileSignalData> fileSignalData);
}
