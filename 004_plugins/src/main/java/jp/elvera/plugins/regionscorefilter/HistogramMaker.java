package jp.elvera.plugins.regionscorefilter;

import java.util.Collection;
import java.util.HashSet;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.filter.histogram.HistogramData;
import jp.elvera.framework.filter.histogram.Scale;

/**
 * Holds the histogram data for the filter model and the ids of the selected entries. Replacing the
 * data fires HISTOGRAM_DATA_PROPERTY.
 */
public class HistogramMaker extends PropertyChangeObservable {

  /** Name of the property fired when the histogram data changes. */
  static String HISTOGRAM_DATA_PROPERTY = "histogramData";
  private static final int MAX_BINS = 200;
  private static final int DEFAULT_OFFSET = -5;

  /** Container of filtering conditions. */
  FilterModel model;
  /** Filtering result to show. */
  private HistogramData histogramData;
  /** Selected entry ids. */
  Collection selectedIds = new HashSet();
  /** Max value in X axis. */
  int maxXAxis;
  /** Min value in X axis. */
  int minXAxis;
  private HistogramUpdater listener;

  public HistogramMaker(final FilterModel model) {
    this.model = model;
    // The updater listens to the model from construction on. setPaused stops its reaction without
    // removing it.
    listener = new HistogramUpdater(this);
    model.addPropertyChangeListener(listener);
  }

  public HistogramData getHistogramData() {
    return histogramData;
  }

  public int getMaxXaxis() {
    return maxXAxis;
  }

  public int getMinXaxis() {
    return minXAxis;
  }

  /** Pause listening filter update until you will enable again. 
   * @param paused true if you don't need (unnecessary) updating. */
  public void setPaused(final boolean paused) {
    listener.setPaused(paused);
  }

  /**
   * Outside the linear scale scores are plotted as log10: 100 becomes 2.0 and 0.01 becomes -2.0.
   * Zero or negative scores give NaN because their log is undefined.
   */
  float toPlotValue(final float score) {
    if (model.getScale() == Scale.LINEAR) {
      return score;
    } else {
      if (score <= 0) {
        return Float.NaN;
      } else {
        return (float) Math.log10(score);
      }
    }
  }

  void setHistogramData(final HistogramData data) {
    final HistogramData oldValue= this.histogramData;
    this.histogramData = data;
    firePropertyChange(HISTOGRAM_DATA_PROPERTY, oldValue, data);
  }

  public void setBiologicalEntrySelction(final BiologicalEntrySelection[] sets) {
    // The selection is rebuilt from scratch, so an empty array clears it.
    selectedIds.clear();
    for (int idx = 0, endIdx = sets.length; idx < endIdx; ++idx) {
      selectedIds.add(sets[idx].getEntry().getID());
    }
    // The cast requires the data to be a RegionHistogram. With no data yet, the ids are only
    // stored.
    if (histogramData != null) {
      ((RegionHistogram)histogramData).updateSelection(selectedIds);
    }
  }

}
