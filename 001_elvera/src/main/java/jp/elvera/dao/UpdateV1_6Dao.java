/*
 * Declares update steps whose series list uses SeriesLogBase, the nested type of DBUpdateV1_6Dao,
 * which ties this interface to that class in the database package. Members declared without public
 * are still public, because they belong to an interface.
 */
package jp.elvera.dao;

import java.util.List;

import jp.elvera.dao.database.DBUpdateV1_6Dao;

public interface UpdateV1_6Dao {

	void open();
	void close();

	void createAndUpdateTables();

	void processedSignalToFile(final DBUpdateV1_6Dao.SeriesLogBase series);

	List<DBUpdateV1_6Dao.SeriesLogBase> getSeriesLogBaseList();

	List<String> getSampleIDList();

	void rawSampleDataToFile(String filename);

	void dropSignalTables();
	List<String> getPlatformIDList();

	void updatePlatform(String id);

	void addReservedColumnsToPlatform(String id);
}
