/*
 * Anything that belongs to a dataset and can return it.
 */
package jp.elvera.framework.model;

public interface IDatasetElement {

	public static final String DATASET_PROPERTY = "dataset"; 

	public IDataset getDataset();

}
