package jp.elvera.framework.model;

public interface IRegionManager
{
	/** property of selected IRegion */
	public static final String SELECTED_REGION_PROPERTY = "selectedRegion";
	/**
	 * SELECTED_REGION_PROPERTY is the same string as IRegionTree.SELECTED_REGION_PROPERTY, so the
	 * name alone does not show which object sent the event.
	 */
	public IRegion getSelectedRegion();
	public void setSelectedRegion(IRegion selected);
	/**
	 * Returns the BiologicalEntrySelectionModel of the currently selected region.
	 *
	 * @return BiologicalEntrySelectionModel.
	 */
	public BiologicalEntrySelectionModel getSelectionModel();
	/**
	 * Set RegionTree.
	 *
	 * @param regionTree
	 */
	public void setRegionTree(IRegionTree regionTree);
	/**
	 * @return RegionTree
	 */
	public IRegionTree getRegionTree();
}
