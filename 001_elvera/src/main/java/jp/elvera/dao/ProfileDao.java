/*
 * Declares operations on IProfile objects addressed by label strings. They cover inserting a list
 * under a series, reading, renaming, removing and recovering, lookups across series, separate
 * export and import for profiles and their data, and serializeData, which takes a file name
 * string.
 */
package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.framework.model.IProfile;

public interface ProfileDao {
	public void open();
	public void close();
	public void insertData(final String seriesLabel, final List<IProfile> profiles);
	public IProfile selectData(final String profileLabel);
	public void deleteData(final String dataSetLabel, final String profileLabel);
	public void removeData(final String profileLabel);
	public void recoverData(final String profileLabel);
	public void updateName(final String profileLabel, final String newLabel);
	public String[] selectProfileIDsBySeries(final String seriesLabel);
	/**
	 * This takes and returns untyped Object arrays, so element types are not checked at compile
	 * time.
	 */
	public Object[] selectProfilesUnderSeries(final Object[] seriesLabels);
	/**
	 * The result is a Map<Object, Object>, so callers must cast its keys and values.
	 */
	public Map<Object, Object> selectProfilesByName(final Object profileName, final Object[] seriesLabels);
	public void exportProfileToFile(final String... filePaths);
	public void exportProfileDataToFile(final String... filePaths);
	public void importProfileFromFile(Map<String, String> idMap, Map<String, String> nameMap);
	public void importProfileDataFromFile(Map<String, String> idMap, Map<String, String> nameMap);	
	public List<String> getAllProfileIDList();
	public void serializeData(final String newDatabaseFile);
}
