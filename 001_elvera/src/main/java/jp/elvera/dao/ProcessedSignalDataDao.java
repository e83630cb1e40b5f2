/*
 * Declares storage of an ISampleSignalMap under an ID string, and paired export and import of two
 * kinds of data. Export takes any number of paths, while import takes one path.
 */
package jp.elvera.dao;

import java.util.Map;

import jp.elvera.framework.model.ISampleSignalMap;

public interface ProcessedSignalDataDao {
	public void open();
	public void close();	
	public void insertData(final String ID, ISampleSignalMap sampleSignalMap);
	public void exportLogTransformationDataToFile(final String... filePaths);
	public void exportProcessedSignalDataToFile(final String... filePaths);
	public void importLogTransformationDataFromFile(final String filePath);
	/**
	 * Only this import takes a map, of measurement IDs; the log transformation import takes just
	 * the path.
	 */
	public void importProcessedSignalDataFromFile(final String filePath, final Map<String, String> measurementIDlist);
}
