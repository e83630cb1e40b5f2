/*
 * Declares platform operations per organism. They cover a display table as Object[][], conversions
 * between names and IDs over arrays, lookups and updates of the modified date, annotation table
 * generation from column models, and DTO lists of all or active platforms.
 */
package jp.elvera.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.elvera.dto.NewPlatformDTO;
import jp.elvera.ui.datamanager.windows.NewPlatformColumnModel;

public interface NewPlatformDao {
	public void open();
	public void close();
	public Object[][] selectDisplayPlatformData(String organismID);
	public void updateData(Object[] rowData, Object[] columns);
	public boolean updateDateModified(String platformID);
	/**
	 * This takes names plus an organism ID and returns a String[]. getPlatformNamesByID goes the
	 * other way and takes no organism.
	 */
	public String[] getPlatformIDsByName(String[] plNames, String organismID);
	public String[] getPlatformNamesByID(String[] ids);
	public boolean platformNameExists(String oldName, String newName);
	public void exportDataToFile(final String... filePaths);
	/**
	 * This is overloaded with and without an int count, and both forms take the ID map and a file
	 * path.
	 */
	public void importDataFromFile(Map<String, String> idMap, int count, String filePath);
	public void importDataFromFile(Map<String, String> idMap, String filePath);
	public Set<String> getMeasurementIDSetByID(String platformID);
	public String getDateModified(String platformID);
	public void generateAnnotationTable(String tableName, List<NewPlatformColumnModel> columns);
	public void insertData(String databaseName, final Object[] columns);
	public boolean samePlatformNameExists(String name);
	public void updateOrganism(String organismName, String organismID, String platformID);
	/**
	 * findAll and findActive share a signature, so callers pick between them by method name alone.
	 */
	public List<NewPlatformDTO> findAll(String organismID);
	public List<NewPlatformDTO> findActive(String organismID);
}
