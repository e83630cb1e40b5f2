/*
 * Declares operations on IMeasurementList objects that are addressed by label strings. It adds
 * lookups by series, separate export and import pairs for the lists and for their data, and
 * serializeData, which takes a file name string.
 */
package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.framework.model.IMeasurementList;

public interface MeasurementListDao {
	public void open();
	public void close();
	public void insertData(final String seriesLabel, final IMeasurementList measurementList);
	/**
	 * The return type is the interface IMeasurementList, so callers do not depend on any concrete
	 * class.
	 */
	public IMeasurementList selectMeasurementList(final String measurementListLabel);
	public void removeData(final String measurementListLabel);
	public void updateName(final String measurementListLabel, final String newLabel);
	public String[] selectMeasurementListIDsBySeries(final String seriesLabel);
	public void exportMeasurementListToFile(final String... filePaths);
	public void exportMeasurementListDataToFile(final String... filePaths);
	public void importMeasurementListFromFile(Map<String, String> idMap, Map<String, String> nameMap);
	public void importMeasurementListDataFromFile(Map<String, String> idMap, Map<String, String> nameMap);
	/**
	 * Unlike the label-based methods, this returns a List<String> and takes no filter argument.
	 */
	public List<String> getAllMeasurementListIDList();
	public void serializeData(final String newDatabaseFile);
}
