/*
 * Holds the parent dataset of a model element and fires a "dataset" property change whenever that
 * parent is replaced.
 */
package jp.elvera.framework.model;

import java.util.logging.Logger;

/**
 * データセットを親に持つ要素を表します。
 */
public class AbstractDatasetElement extends AbstractModel implements IDatasetElement {

	final static Logger LOGGER = Logger.getLogger( AbstractDatasetElement.class.getName() );

	/**
	 * Package-private: writing to this field directly from the package fires no change event.
	 */
	IDataset dataset;

	private transient final Object helper = new DatasetElementHelper( this );

	@Override
	public IDataset getDataset() {
		return this.dataset;
	}

	public void setDataset( final IDataset dataset ) {
		final IDataset old = this.dataset;
		this.dataset = dataset;
		firePropertyChange( "dataset", old, this.dataset );
	}
}
