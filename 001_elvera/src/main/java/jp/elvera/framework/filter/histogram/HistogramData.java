/*
 * Read access to a named histogram: per-bin counts, per-bin selected counts, and a maximum that
 * the renderer divides bar heights by, plus registration of change listeners.
 */
package jp.elvera.framework.filter.histogram;

public interface HistogramData {

	public String getName();
	public int[] getData();
	public int[] getSelectedData();
	public int getMax();
	public void addHistogramDataListener(HistogramDataListener argListener);
	public void removeHistogramDataListener(HistogramDataListener argListener);
}
