/*
 * Declares series operations. They cover creating a series from a name and a note, updates and
 * deletes from Object arrays, display data as a UnEditableTableModel, name maps, sample tree
 * storage and reads, file lists and notes, ID lists filtered by platform, and file export and
 * import.
 */
package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.component.UnEditableTableModel;

public interface SeriesDao {
	public void open();
	public void close();
	/**
	 * This returns a String and takes only a name and a note.
	 */
	public String insertData(final String seriesName, final String note);
	public void updateData(final Object[] series, final Object[] columns);
	public void deleteData(final Object[] seriesLabels);
	/**
	 * The platform is passed as an Object, and the result is a UnEditableTableModel from the ui
	 * component package, so this interface depends on that UI type.
	 */
	public UnEditableTableModel selectDisplaySeriesData(final Object objPlatform);
	public String[] selectDisplaySeriesNames(final Object platformLabel);
	public Map<String, String> selectSeriesIDToNameMap();
	public boolean saveTree(final String seriesLabel, final String sampleTree);
	public SeriesImpl selectByID(String seriesID);
	public void updateFiles(String seriesID, String[] files);
	public void updateNote(String seriesID, String note);
	public Map<Object, Object> selectSeriesByName(Object[] names, Object[] ignoresSeries);
	public void exportDataToFile(final String... filePaths);
	/**
	 * This takes eight maps that all have the type Map<String, String>, so passing them in a
	 * swapped order still compiles.
	 */
	public void importDataFromFile(Map<String, String> idMap, Map<String, String> nameMap, Map<String, String> signalStatusMap, Map<String, String> formatMap, Map<String, String> loadedMap, Map<String, String> loadedDateMap, Map<String, String> noteMap, Map<String, String> fileInformation);
	public void updateLoadedInformation(String seriesLabel);
	public String[] getIDs();
	public List<String> getIDListByPlatformID(String platformID);
	/**
	 * This is overloaded with a boolean filter, and implementers must supply the one-argument form
	 * separately.
	 */
	public List<String> getIDListByPlatformID(String platformID, boolean active);
	public SeriesItemTreeNode getTree(String id);
}
