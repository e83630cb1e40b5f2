/*
 * Holds one region's counts per bin, the highest count and a map from entry ID to bin, served
 * through the HistogramData interface. updateSelection recounts the bins of the selected IDs into
 * a fresh array and tells the registered listeners that the data changed.
 */
package jp.elvera.plugins.regionscorefilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.filter.histogram.HistogramData;
import jp.elvera.framework.filter.histogram.HistogramDataListener;

class RegionHistogram implements HistogramData {

	final HistogramMaker maker;
	private String name;
	private int[] data;
	private int[] selectedData;
	private int max;
	private Map<String, Integer> idToBinIndex;
	private List<HistogramDataListener> listeners;

	public RegionHistogram(HistogramMaker maker, String name,
			int[] data, Map<String, Integer> idToBinIndex, int max) {
		this.maker = maker;
		this.listeners = new ArrayList<HistogramDataListener>();
		this.name = name;
		this.data = data;
		this.idToBinIndex = idToBinIndex;
		// Starts all zero until updateSelection counts a selection.
		selectedData = new int[data.length];
		this.max = max;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int[] getData() {
		// Returns the held array itself, not a copy.
		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int[] getSelectedData() {
		return selectedData;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMax() {
		return max;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addHistogramDataListener(HistogramDataListener listener) {
		listeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeHistogramDataListener(HistogramDataListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Replaces selectedData rather than zeroing it in place. IDs that are not in this region's map
	 * are ignored. With null selections the array is left all zero and no listener is notified.
	 */
	void updateSelection(Collection<String> selections) {
		selectedData = new int[data.length];
		if(selections==null)return;
		for (String id : selections) {
			Integer index = idToBinIndex.get(id);
			if (index != null) {
				selectedData[index]++;
			}
		}
		for(HistogramDataListener l : listeners){
			l.dataChanged();
		}
	}

}
