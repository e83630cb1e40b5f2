/*
 * Rebuilds the histogram when the model's region or scale changes. One pass finds the finite plot
 * range, and computeRange turns it into the maker's axis. A second pass counts entries into 200
 * bins and maps each entry ID to its bin. A missing region, a region without values or a region
 * with no finite scores sets null data instead.
 */
package jp.elvera.plugins.regionscorefilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import jp.elvera.framework.filter.histogram.Scale;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IRegion;

class HistogramUpdater implements PropertyChangeListener {

	final HistogramMaker maker;
	private boolean updating;

	HistogramUpdater(HistogramMaker maker) {
		this.maker = maker;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		if (FilterModel.PROPERTY_REGION.equals(name)|| FilterModel.PROPERTY_SCALE.equals(name)) {
			updateHistogram();
		}
	}

	private void updateHistogram() {
		// updating holds the paused state given to setPaused, and rebuilds are skipped while it is
		// true.
		if (this.updating)return;

		IRegion region = maker.model.getRegion();
		if(region==null || !region.hasValue()){
			maker.setHistogramData(null);
			return;
		}

		float maxplot = -Float.MAX_VALUE;
		float minplot = Float.MAX_VALUE;
		for (String chrom : region.getChroms()) {
			for (IBiologicalEntry e : region.getEntries(chrom)) {
				float plot = maker.toPlotValue(e.getScore());
				if (Float.isNaN(plot) || Float.isInfinite(plot))continue;
				maxplot = Math.max(maxplot, plot);
				minplot = Math.min(minplot, plot);
			}
		}
		// If either sentinel is unchanged, no entry produced a finite plot value.
		if(maxplot == -Float.MAX_VALUE || minplot == Float.MAX_VALUE){
			maker.setHistogramData(null);
			return;
		}
		computeRange(minplot, maxplot);

		// 200 bins over the axis range
		double bin = (maker.maxXAxis - maker.minXAxis) / 200.0;
		int[] data = new int[200];
		int max = 0;
		Map<String, Integer> idToBinIndex = new HashMap<String, Integer>();
		for (String chrom : region.getChroms()) {
			for (IBiologicalEntry e : region.getEntries(chrom)) {
				float plot = maker.toPlotValue(e.getScore());
				// For example, an axis from 0 to 100 gives a bin width of 0.5, so a plot value of
				// 37.2 falls in bin 74. A value below minXAxis is clamped into bin 0.
				int index = (int) ((plot - maker.minXAxis) / bin);
				if (index < 0)index = 0;
				idToBinIndex.put(e.getID(), index);
				data[index]++;
				max = Math.max(max, data[index]);
			}
		}
		RegionHistogram hd = new RegionHistogram(maker,
				region.getName(), data, idToBinIndex, max);
		// Seeds the selected counts from the maker's current selection before publishing.
		hd.updateSelection(maker.selectedIds);

		maker.setHistogramData(hd);
	}

	/**
	 * LOG10 floors the minimum and raises the maximum to whole units, with the minimum capped at
	 * -5, so -2.3 and 3.7 give an axis from -3 to 4. LINEAR steps by the power of ten of the
	 * larger magnitude, so 3 and 47 give a step of 10 and an axis from 0 to 50.
	 */
	private void computeRange(float min, float max) {
		if (maker.model.getScale() == Scale.LOG10) {
			// log10の場合、純粋に絶対値の対数値が表示範囲となる
			if (min >= 0) {
				maker.minXAxis = (int) min;
			} else {
				maker.minXAxis = (int) min - 1;
			}
			maker.minXAxis = Math.max(maker.minXAxis, -5);
			if (max >= 0) {
				maker.maxXAxis = (int) max + 1;
			} else {
				maker.maxXAxis = (int) Math.floor(max) + 1;
			}
		} else {
			// linear の場合
			double d = Math.pow(10, (int) Math.log10(
					Math.max(Math.abs(min), Math.abs(max))));

			// 最大値
			double p = Math.floor(max / d);
			maker.maxXAxis = (int) ((p + 1) * d);

			// 最小値
			p = Math.ceil(min / d);
			maker.minXAxis = (int) ((p - 1) * d);
		}
	}

	/**
	 * Resuming triggers a rebuild so that changes made while paused show up.
	 */
	public void setPaused(boolean paused) {
		if (this.updating != paused) {
			this.updating = paused;
			if (!paused)updateHistogram();
		}
	}
}
