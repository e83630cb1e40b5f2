package jp.elvera.framework.model;

import java.io.Externalizable;

/**
 * Holds two root nodes, one for measurement lines and one for sample lines, and isSample tells
 * which of the two the tree was built from. getMeasurementListID and getDatasetID name the
 * measurement list and the dataset that the tree was built from.
 */
public interface ITree extends Externalizable, IDatasetElement, IModel,
							ISeriesElement
{
	/** property of measurementList ID */
	public static final String MEASUREMENT_LIST_ID_PROPERTY = "measurementListID";
	/** property of dataset ID */
	public static final String DATASET_ID_PROPERTY = "datasetID";
	/** property of measurementList tree */
	public static final String MEASUREMENT_TREE_NODE_PROPERTY = "measurementTreeNode";
	/** property of sample tree */
	public static final String SAMPLE_TREE_NODE_PROPERTY = "sampleTreeNode";
	/** property of sample line */
	public static final String SAMPLE_PROPERTY = "sample";
	/**
	 * @return ID of measurementList used with this tree.
	 */
	public String getMeasurementListID();
	/**
	 * Returns the Dataset ID which is used to construct this tree.
	 *
	 * @return the Dataset ID used to construct this tree.
	 */
	public String getDatasetID();
	/**
	 * Returns the root node of the JTree that represents the
	 * measurement line.
	 * This node is inserted in the JTree component as root node.
	 *
	 * @return root node of the measurement line composition JTree
	 */
	public SubioTreeNode getMeasurementTreeNode();
	/**
	 * Returns the root node of the JTree that represents the
	 * sample line.
	 * This node is inserted in the JTree component as root node.
	 *
	 * @return root node of the sample line composition JTree
	 */
	public SubioTreeNode getSampleTreeNode();
	/**
	 * @return true if the tree is constructed of sample line.
	 */
	public boolean isSample();
}
