/*
 * Declares trash handling for platforms, samples, series, measurement lists, profiles, datasets,
 * trees, biological tables and regions. Each kind has a listing returned as UnEditableTableModel,
 * plus remove, recover and delete calls, most of which return a boolean. Methods taking an int age
 * limit cover expired entries and automatic deletion. saveSettings takes a boolean and an int, and
 * loadSettings returns an Object[]. Several methods declare java.sql.SQLException, so their
 * callers must catch or rethrow it.
 */
package jp.elvera.dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import jp.elvera.ui.component.UnEditableTableModel;

public interface TrashCanDao {
	public void open();
	public void close();
	public boolean removePlatforms(final Object[] platformLabels);
	public UnEditableTableModel selectRemovedPlatforms(final String validPlatformLabel);
	public boolean recoverPlatforms(final Object[] platformLabels);
	public boolean deletePlatforms(final Object[] platformLabels);
	/**
	 * Overloads with a trailing boolean force sit beside the two-argument delete for platforms,
	 * samples, series, measurement lists, profiles, datasets and trees. Implementers must supply
	 * both versions of each.
	 */
	public boolean deletePlatforms(final Object[] platformLabels, boolean force);
	/**
	 * This takes and returns untyped objects, so the keys and values of the map must be cast by
	 * the caller.
	 */
	public Map<Object, Object> getExistingPlatforms(final Object[] PLLabels);	
	public boolean removeSamples(final Object[] sampleIDs, final Object[] seriesParameter);
	public UnEditableTableModel selectRemovedSamples(final String validSampleID, final Object seriesParameter);
	public boolean recoverSamples(final Object[] sampleIDs, final Object[] seriesParameter);
	public boolean deleteSamples(final Object[] sampleIDs, final Object[] seriesParameter);
	public boolean deleteSamples(final Object[] sampleIDs, final Object[] seriesParameter, boolean force);
	/**
	 * Unlike the sample methods that take arrays, this takes single Object values and returns
	 * nothing. A failure can reach the caller only as the declared SQLException, not as a boolean.
	 */
	public void sequentialDeleteSample(final Object sampleIDs, final Object seriesParameter) throws SQLException;
	/**
	 * This returns an int count rather than a table model.
	 */
	public int selectRemovedSeriesCount(final Object platformParameter);
	public boolean removeSeries(final Object[] seriesIDs);
	public UnEditableTableModel selectRemovedSeries(final Object platformParameter);
	public boolean recoverSeries(final Object[] seriesIDs);
	/**
	 * deleteSeriesCompletely is a separate method from both deleteSeries overloads, so
	 * implementers supply all three.
	 */
	public boolean deleteSeriesCompletely(final Object[] seriesIDs);
	public boolean deleteSeries(final Object[] seriesIDs);
	public boolean deleteSeries(final Object[] seriesIDs, boolean force);
	public UnEditableTableModel selectRemovedMeasurementLists(final Object seriesIDs);
	/**
	 * This takes one Object for the series and one Object for the valid name. The matching recover
	 * and delete calls take an Object[] of names instead.
	 */
	public boolean removeMeasurementLists(final Object seriesIDs, final Object validMeasurementListName);
	public boolean recoverMeasurementLists(final Object seriesIDs, final Object[] measurementListNames);
	public boolean deleteMeasurementLists(final Object seriesIDs, final Object[] measurementListNames);
	public boolean deleteMeasurementLists(final Object seriesIDs, final Object[] measurementListNames, boolean force);
	public UnEditableTableModel selectRemovedProfiles(final Object seriesIDs);
	public boolean removeProfiles(final Object seriesIDs, final Object validProfileName);
	public boolean recoverProfiles(final Object seriesIDs, final Object[] profileNames);
	public boolean deleteProfiles(final Object seriesIDs, final Object[] profileNames);
	public boolean deleteProfiles(final Object seriesIDs, final Object[] profileNames, boolean force);
	public UnEditableTableModel selectRemovedDatasets(final Object seriesIDs);
	public boolean removeDatasets(final Object seriesIDs, final Object validDatasetName);
	public boolean recoverDatasets(final Object seriesIDs, final Object[] datasetNames);
	public boolean deleteDatasets(final Object seriesIDs, final Object[] datasetNames);
	public boolean deleteDatasets(final Object seriesIDs, final Object[] datasetNames, boolean force);
	/**
	 * This takes and returns Object arrays, so callers get no element typing.
	 */
	public Object[] selectTreeByDataset(final Object[] dataSetIDs);
	public UnEditableTableModel selectRemovedTrees(final Object seriesIDs, final Object datasetIDs);
	public boolean removeTrees(final Object seriesIDs, final Object validSNP);
	public boolean recoverTrees(final Object seriesIDs, final Object[] treeNames);
	public boolean deleteTrees(final Object seriesIDs, final Object[] treeNames);
	public boolean deleteTrees(final Object seriesIDs, final Object[] treeNames, boolean force);	
	/**
	 * This returns an array of List<String>. Java forbids new List<String>[n], so creating such an
	 * array needs a raw or wildcard array followed by an unchecked assignment.
	 */
	public List<String>[] getExpiredSamples(int ageLimit) throws SQLException;
	/**
	 * Unlike getExpiredSamples, this returns a map from string to string.
	 */
	public Map<String, String> getExpiredPlatforms(int ageLimit) throws SQLException;
	/**
	 * autoDeleteObjects declares no SQLException. autoDeleteLightWeightObjects and
	 * autoDeleteBiologicalTables do, so only those two force callers to handle it.
	 */
	public boolean autoDeleteObjects(int ageLimit);
	public boolean autoDeleteLightWeightObjects(int ageLimit) throws SQLException;
	/**
	 * The elements come back as Object, so callers must cast each one before using it as a typed
	 * value.
	 */
	public Object[] loadSettings();
	public boolean saveSettings(boolean isEnabled, int ageLimit);
	/**
	 * This takes a single String ID, while recover and delete for biological tables take a
	 * String[].
	 */
	public boolean removeBiologicalTable(final String id);
	public boolean recoverBiologicalTables(final String[] ids);
	public boolean deleteBiologicalTables(final String[] ids);
	public UnEditableTableModel selectRemovedBiologicalTables(final String organismParameter);
	public boolean autoDeleteBiologicalTables(int ageLimit) throws SQLException;
	public UnEditableTableModel selectRemovedRegions(final String organismParameter);
	/**
	 * Region delete and recover take an Object[], while removeRegion takes a single String.
	 */
	public boolean deleteRegions(final Object[] tableNames);
	public boolean recoverRegions(final Object[] tableNames);
	public boolean removeRegion(final String id);
	/**
	 * This returns a boxed Boolean, so null is a possible result, and unboxing a null into a
	 * boolean throws NullPointerException.
	 */
	public Boolean platformStatus(final String tableName);
	public Boolean sampleStatus(final String tableName);
}
