package jp.elvera.framework.model;

import jp.elvera.framework.IListStore;

public interface ISeriesManager extends IListStore<ISeries>
{
	/**
	 * These selection names have the same string values as the matching constants in ISeries.
	 */
	public static final String SELECTED_MEASUREMENT_LIST_PROPERTY = "selectedMeasurementList";
	public static final String SELECTED_PROFILE_PROPERTY = "selectedProfile";
	public static final String SELECTED_DATASET_PROPERTY = "selectedDataset";
	public static final String SELECTED_SAMPLE_GROUP_PROPERTY = "selectedSampleGroup";
	public static final String SELECTED_TREE_PROPERTY = "selectedTree";
	public static final String SELECTED_PATHWAY_PROPERTY = "selectedPathway";

	public IMeasurementList getSelectedMeasurementList();
	public IProfile getSelectedProfile();
	public IDataset getSelectedDataset();
	public ISampleGroup getSelectedSampleGroup();
	public ITree getSelectedTree();
	/**
	 * Only getters for the selections are declared here, so selection is changed elsewhere.
	 */
	public IPathway getSelectedPathway();
	/**
	 * To be called after the platform of this series has been changed.
	 */
	public void platformChanged(String annotationPath);
	/**
	 * Load the saved series file and insert it into the list.
	 *
	 * @param path Path of a serialized series file.
	 * @return The series that has been saved in the given file.
	 */
	public ISeries load(String path);
	/**
	 * Saves the ISeries instance in this List.
	 *
	 * @param path File path to save the Series to.
	 */
	public ISeries unload(String path);

}
