/*
 * Callback interface with a single no-argument notification that the data has changed.
 */
package jp.elvera.framework.filter.histogram;

public interface HistogramDataListener {

	public void dataChanged();
}
