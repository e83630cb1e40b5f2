/*
 * Holds the parent series of a model element. Replacing that parent through setSeries fires a
 * "series" property change, so listeners can follow the element's reattachment.
 */
package jp.elvera.framework.model;

import java.util.logging.Logger;

/**
 * スタディを親に持つ要素を表します．
 * 
 * 
 */
public abstract class AbstractSeriesElement extends AbstractModel implements ISeriesElement {

	final static Logger LOGGER = Logger.getLogger( AbstractSeriesElement.class.getName() );

	/**
	 * Package-private: writing to this field directly from the package skips the change event that
	 * setSeries fires.
	 */
	ISeries series;

	private final transient Object helper = new SeriesElementHelper( this );

	/**
	 * この要素の親の {@link ISeries} を返します．
	 */
	@Override
	public ISeries getSeries() {
		return this.series;
	}

	/**
	 * この要素の親の {@link ISeries} を設定します．
	 * 
	 * @param series 親のスタディ
	 */
	public void setSeries( final ISeries series ) {
		final ISeries old = this.series;
		this.series = series;
		this.firePropertyChange( "series", old, series ); //$NON-NLS-1$
	}
}
