/*
 * On any property change, builds a new header renderer from the maker's current axis range and the
 * chosen scale and installs it on the first column. It then puts the maker's latest histogram data
 * into the cell at row 0, column 0, and repaints the header. Finally it attaches a repaint
 * listener to that data, so later changes to the data redraw the table.
 */
package jp.elvera.plugins.regionscorefilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.filter.histogram.HistogramData;
import jp.elvera.framework.filter.histogram.HistogramHeaderRenderer;

class HistogramUpdateListener implements PropertyChangeListener {

    final RegionScoreFilter filter;


    HistogramUpdateListener(final RegionScoreFilter filter) {
        this.filter = filter;
    }


    @Override
    public void propertyChange(final PropertyChangeEvent e) {
        final HistogramHeaderRenderer renderer = new HistogramHeaderRenderer(this.filter.table.getTableHeader().getDefaultRenderer(), this.filter.histogramMaker.getMaxXaxis(), this.filter.histogramMaker.getMinXaxis(), this.filter.settings.getScale());

        this.filter.table.getColumnModel().getColumn(0).setHeaderRenderer(renderer);

        final DefaultTableModel model = (DefaultTableModel)this.filter.table.getModel();
        final HistogramData histogramData = this.filter.histogramMaker.getHistogramData();
        model.setValueAt(histogramData, 0, 0);
        this.filter.table.getTableHeader().repaint();

        // The maker may have no data yet; the cell then holds null and no listener is attached.
        if (histogramData != null) {
            histogramData.addHistogramDataListener(new HistogramRepaintListener(this));
        }

    }

}
