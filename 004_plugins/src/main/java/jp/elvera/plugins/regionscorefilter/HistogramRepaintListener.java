/*
 * Repaints the filter's table whenever the histogram data it is attached to changes, reaching the
 * table through the owning update listener.
 */
package jp.elvera.plugins.regionscorefilter;

import jp.elvera.framework.filter.histogram.HistogramDataListener;

class HistogramRepaintListener implements HistogramDataListener {

    final HistogramUpdateListener owner;


    HistogramRepaintListener(final HistogramUpdateListener owner) {
        this.owner = owner;
    }


    @Override
    public void dataChanged() {
        this.owner.filter.table.repaint();
    }

}
