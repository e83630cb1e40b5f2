/*
 * Declares biological table operations keyed by organism, ID or table name. They cover generating
 * annotation tables from column models, importing row arrays with a start index and an int result,
 * renaming, copying, and listing DTOs either as all entries or active entries only.
 */
package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.dto.NewBiologicalDTO;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.ui.datamanager.windows.NewBiologicalColumnModel;

public interface NewBiologicalDao {
	public void open();
	public void close();
	/**
	 * open and close are each overloaded with an ID form. Implementers must supply both the
	 * no-argument methods and the methods taking a biological ID string.
	 */
	public void open(String biologicalID);
	public void close(String biologicalID);
	/**
	 * openAndAttach and closeAndDetach form a second pair keyed by ID, alongside open(String) and
	 * close(String).
	 */
	public void openAndAttach(String biologicalID);
	public void closeAndDetach(String biologicalID);
	public String getDateModified(String tableName);
	public void insertData(String databaseName, final Object[] columns);
	public int importAnnotationData(String databaseName, int columnCount, Object[][] columns, int importIndex);
	public void generateAnnotationTable(String databaseName, List<NewBiologicalColumnModel> columns);
	public Object[][] getInformationDataByOrganismID(String organismID);
	public boolean biologicalTableNameExists(String tableName, String organismID);
	public void updateBiologicalTableName(String id, String newTableName);
	public void updateTable(String tableName, Object[][] data, List<SelectableColumnModel> columnList);
	public void updateBiologicalTableColumns(String tableID, List<SelectableColumnModel> columns);
	public boolean sameBiologicalTableNameExists(String name);
	/**
	 * findAll and findActive have the same signature, so they differ only in the DTOs the
	 * implementation returns.
	 */
	public List<NewBiologicalDTO> findAll(String organismID);
	public List<NewBiologicalDTO> findActive(String organismID);
	public void renamaTable(String oldName, String newName);
	public void exportDataToFile(final String... filePaths);
	public void importDataFromFile(final String filePath, Map<String, String> idMap);
	/**
	 * The caller passes the new ID as well as the new name, so it must obtain the new ID before
	 * calling.
	 */
	public void copyNewBiological(String oldID, String newID, String oldName, String newName);
}
