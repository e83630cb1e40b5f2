package jp.elvera.framework.model;

/**
 * The interface representing a set of identifiers, such as a
 * set of ROI (Regions of interest) and SNP number list.
 * Internally, it contains a list of IBiologicalEntry.
 *
 */
public interface IRegion extends IGenomeTable, IModel
{
	public boolean hasValue();
	/**
	 * Declared here so the name can be set, and IRegionTree.saveName can revert it.
	 */
	public void setName(String name);
}
