package jp.elvera.framework.model;

import javax.swing.tree.TreePath;

/**
 * Interface of Model that handles tree information of entries.
 */
public interface IRegionTree extends IModel
{
	/** separator of IRegion path */
	public static final String PATH_SEPARATOR = "//";
	/**
	 * Same string value as IRegionManager.SELECTED_REGION_PROPERTY.
	 */
	public static final String SELECTED_REGION_PROPERTY = "selectedRegion";
	public static final String SELECTED_REGION_TREE_NODE_PROPERTY = "selectedRegionTreeNode";

	/** default name inserted on creating new folder */
	public static final String NEW_FOLDER_NAME = "New Folder";

	public IRegion getRegion(String path);
	public IRegion getRegion(String path, boolean create);
	public RegionItemTreeNode getRegionTreeNode();
	public IRegion getSelectedRegion();
	public void add(IRegion region, String path);
	/**
	 * Both arguments are Strings: the first is the folder name and the second the path, so
	 * swapping them still compiles.
	 */
	public void add(String folderName, String path);
	public void remove(IRegion region);
	public void remove(String path);
	public void setSelectedRegion(IRegion region);
	/**
	 * The method name is spelled exactly as declared, so implementations and callers must use this
	 * spelling.
	 */
	public void setSelectedReigonPath(TreePath newPath);
	public int getItemCount();
	public void saveTreeNode();
	/**
	 * Reverts the name of the item to the original name(the name in RegionTree),
	 * if the item has been renamed after the greoup item has been saved.
	 *
	 * @param renamed The region to be renamed
	 * @return True if renaming of the item has been performed.
	 * 		False otherwise.
	 */
	public boolean saveName(IRegion renamed);
	/**
	 * Removes the item from tree managed by a GroupManager.
	 * Note that this method does not removes actual content of the item
	 * such as deletion of a java instance of an item and a saved file.
	 *
	 * @param removed The item to be removed
	 */
	public void removeFromTree(IRegion removed);
}
