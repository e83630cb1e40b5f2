/*
 * Declares sample operations tied to platform IDs or labels. They cover existence checks, mapping
 * sample names to IDs, a bulk raw-data insert that returns an int, and file export and import
 * through ID and name maps.
 */
package jp.elvera.dao;

import java.util.Map;

import jp.elvera.dto.ImportSamplesWizardDTO;

public interface ImportSamplesDao {
	public void open();
	public void close();
	public void updatePlatformData(final Object[] platformData, final Object[] annotationTable);
	/**
	 * This is overloaded with insertData(ImportSamplesWizardDTO). Neither parameter type is a
	 * subtype of the other, so a plain null argument does not compile without a cast.
	 */
	public void insertData(final Object[] data);
	public boolean sampleExists(final String sampleLabel, final String platformID);
	public String[] getSampleIDsByName(final String platformID, final String[] sampleNames);
	public boolean sampleExistsInPL(String platformLabel);
	public Map<String, String> getSampleNameIDMap(String platformLabel);
	/**
	 * With Object varargs, an Object[] passed alone becomes the argument array itself rather than
	 * a single element.
	 */
	public String[] selectSamplesUnderPlatform(Object... args);
	public void exportDataToFile(final String... filePaths);
	public void importDataFromFile(Map<String, String> idMap, Map<String, String> nameMap);
	public int bulkInsertRawData(String tableName, String tableNodeLabel, Object[][] data);
	public String[] selectActiveSamplesUnderPlatform(Object... args);
	public void insertData(final ImportSamplesWizardDTO dto);
}
