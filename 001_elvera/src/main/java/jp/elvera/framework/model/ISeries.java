package jp.elvera.framework.model;

import jp.elvera.framework.event.MeasurementSelectionModel;

/**
 * A series holds measurement lists, profiles, datasets, sample groups, trees and pathways, and
 * addresses each by a folder path. Path segments are joined with "//", the same separator
 * IRegionTree uses.
 */
public interface ISeries extends IModel
{
	/** separator of ITree path */
	public static final String PATH_SEPARATOR = "//";
	/** property of note */
	public static final String NOTE_PROPERTY = "note";
	/** property of series path */
	public static final String FILES_PROPERTY = "files";
	/** property of SampleSignal */
	public static final String SAMPLE_SIGNAL_MAP_PROPERTY = "sampleSignalMap";
	/** property of SampleFlagMap */
	public static final String SAMPLE_FLAG_MAP_PROPERTY = "sampleFlagMap";
	/** property of selected ImeasurementList */
	public static final String SELECTED_MEASUREMENT_LIST_PROPERTY = "selectedMeasurementList";
	/** property of selected IProfile */
	public static final String SELECTED_PROFILE_PROPERTY = "selectedProfile";
	/** property of selected IDataset */
	public static final String SELECTED_DATASET_PROPERTY = "selectedDataset";
	/** property of selected ISampleGroup */
	public static final String SELECTED_SAMPLE_GROUP_PROPERTY = "selectedSampleGroup";
	/** property of selected ITree */
	public static final String SELECTED_TREE_PROPERTY = "selectedTree";
	/** property of selected IPathway */
	public static final String SELECTED_PATHWAY_PROPERTY = "selectedPathway";
	/** property of lock */
	public static final String LOCKED_PROPERTY = "locked";

	/**
	 * Each selectable kind has two property names, one for the selected item and one for its tree
	 * node. Listeners that track selection may need both.
	 */
	public static final String SELECTED_MEASUREMENT_LIST_TREE_NODE_PROPERTY = "selectedMeasurementListTreeNode";
	public static final String SELECTED_PROFILE_TREE_NODE_PROPERTY = "selectedProfileTreeNode";
	public static final String SELECTED_DATASET_TREE_NODE_PROPERTY = "selectedDatasetTreeNode";
	public static final String SELECTED_SAMPLE_GROUP_TREE_NODE_PROPERTY = "selectedSampleGroupTreeNode";
	public static final String SELECTED_TREE_TREE_NODE_PROPERTY = "selectedTreeTreeNode";
	public static final String SELECTED_PATHWAY_TREE_NODE_PROPERTY = "selectedPathwayTreeNode";
	/**
	 * Names the property behind getPlatform.
	 */
	public static final String PLATFORM_PROPERTY = "platform";

	/** default name inserted on creating new folder */
	public static final String NEW_FOLDER_NAME = "New Folder";

	public IMeasurementList getMeasurementList(String path);
	public IMeasurementList getMeasurementList(String path, boolean create);
	public IProfile getProfile(String path);
	public IProfile getProfile(String path, boolean create);
	public IDataset getDataset(String path);
	public IDataset getDataset(String path, boolean create);
	/**
	 * Unlike the other item kinds, sample groups have no create overload here. There are also no
	 * add or remove methods for them in this interface.
	 */
	public ISampleGroup getSampleGroup(String path);
	public ITree getTree(String path);
	public ITree getTree(String path, boolean create);
	public IPathway getPathway(String path);
	public IPathway getPathway(String path, boolean create);
	public ISampleSignalMap getSampleSignalMap();
	public ISampleFlagMap getSampleFlagMap();
	public ISample[] getSamples();
	public SeriesItemTreeNode getMeasurementListTreeNode();
	public SeriesItemTreeNode getProfileTreeNode();
	public SeriesItemTreeNode getDatasetTreeNode();
	/**
	 * Only the sample group and tree node getters take a path. The other tree node getters take no
	 * argument.
	 */
	public SeriesItemTreeNode getSampleGroupTreeNode(String path);
	public SeriesItemTreeNode getTreeTreeNode(String path);
	public SeriesItemTreeNode getPathwayTreeNode();
	public IMeasurementList getSelectedMeasurementList();
	public IProfile getSelectedProfile();
	public IDataset getSelectedDataset();
	public ISampleGroup getSelectedSampleGroup();
	public ITree getSelectedTree();
	public IPathway getSelectedPathway();
	/**
	 * Only a getter is declared for the "locked" property, so this interface cannot change the
	 * lock.
	 */
	public boolean isLocked();
	public String getNote();
	public String[] getFiles();
	public void add(IMeasurementList item, String folderPath);
	public void add(IProfile item, String folderPath);
	/**
	 * Adds several profiles into one folder path, all with one shared formula string.
	 */
	public void add(IProfile[] item, String formula, String folderPath);
	public void add(IDataset item, String folderPath);
	public void add(ITree item, String folderPath);
	public void add(IPathway item, String folderPath);
	/**
	 * Both arguments are Strings: the first is the new folder's name and the second the parent
	 * path, so swapping them still compiles.
	 */
	public void add(String folderName, String folderPath);
	public void remove(IMeasurementList item);
	public void remove(IProfile item);
	public void remove(IDataset item);
	public void remove(ITree item);
	public void remove(IPathway item);
	/**
	 * Removes a folder by its path, as opposed to the overloads that remove a single item.
	 */
	public void remove(String folderPath);
	public MeasurementSelectionModel getMeasurementSelectionModel();
	public ISetupParameter[] getSetupParameters();
	/**
	 * Returns the current platform information of this series.
	 *
	 * @return The current platform information of this series.
	 */
	public IPlatform getPlatform();
	public void saveTreeNode();
	/**
	 * Reverts the name of the item to the original name(the name in MeasurementListTree),
	 * if the item has been renamed after the greoup item has been saved.
	 *
	 * @param mlist The MeasurementList to be renamed
	 * @return True if renaming of the item has been performed.
	 * 		False otherwise.
	 */
	public boolean saveName(IMeasurementList mlist);
	/**
	 * Reverts the name of the item to the original name(the name in ProfileTree),
	 * if the item has been renamed after the greoup item has been saved.
	 *
	 * @param profile The Profile to be renamed
	 * @return True if renaming of the item has been performed.
	 * 		False otherwise.
	 */
	public boolean saveName(IProfile profile);
	/**
	 * Reverts the name of the item to the original name(the name in TreeTree),
	 * if the item has been renamed after the greoup item has been saved.
	 *
	 * @param tree The Tree to be renamed
	 * @return True if renaming of the item has been performed.
	 * 		False otherwise.
	 */
	public boolean saveName(ITree tree);
	/**
	 * Reverts the name of the Pathway to the original name(the name in PathwayTree),
	 * if the item has been renamed after the greoup item has been saved.
	 *
	 * @param pathway The pathway to be renamed.
	 * @return True if renaming of the pathway has been performed.
	 * 		False otherwise.
	 */
	public boolean saveName(IPathway pathway);
	/**
	 * Returns a map containing SignalAxis instances of this series.
	 *
	 * @return A map containing SignalAxis.
	 */
	public SignalAxisMap getSignalAxisMap();
	/**
	 * Returns a map containing the ColorRanges linked to SignalKind.
	 *
	 * @return a map containing the ColorRanges.
	 */
	public SignalColorRangeMap getSignalColorRangeMap();

	/**
	 * Returns true if this series has chromosome and position information (positionColumn)
	 * reflected in the SampleSignalMap.
	 *
	 * @return A series has chromosome and position information.
	 */
	public boolean hasChromPosition();

	/**
	 * Returns whether the series value is continuously changing.
	 *
	 * @return true if the series value is continuously changing.
	 * 		false otherwise.
	 */
	public boolean isInContinuousChanging();
	/**
	 * Sets whether the series value is continuously changing for the further processing to speed up.
	 *
	 * @param changing true if the series value is continuously changing.
	 * 		false otherwise.
	 */
	public void setInContinuousChanging(boolean changing);
}
