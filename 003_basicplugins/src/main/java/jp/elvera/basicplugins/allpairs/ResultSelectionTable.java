/*
 * Chart table for the DEG tab that refreshes the panel's preview whenever the row or column
 * selection settles, so selecting a cell shows that pair's result.
 */
package jp.elvera.basicplugins.allpairs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

class ResultSelectionTable extends ChartTable {

    final DegChartPanel chartPanel;

    ResultSelectionTable(final DegChartPanel chartPanel,
                         final TableModel tableModel) {
        super(chartPanel.plugin, tableModel);
        this.chartPanel = chartPanel;
    }

    @Override
    public void columnSelectionChanged(final ListSelectionEvent e) {
        updatePreview(e);
        super.columnSelectionChanged(e);
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        updatePreview(e);
        super.valueChanged(e);
    }

    /**
     * Adjusting events are skipped, so a drag updates the preview only once. Row 0 and column 0
     * hold group names. For example, row 2 and column 3 preview the pair of the groups in column 3
     * and row 2. Row 3 and column 2, or no selection at all (both -1), clear the preview.
     */
    private void updatePreview(final ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        final int row = getSelectedRow();
        final int col = getSelectedColumn();
        if (0 != row && 0 != col && col > row) {
            // only cells above the diagonal are previewed
            final Object col0 = getValueAt(0, col);
            final Object row0 = getValueAt(row, 0);
            final ComparisonResult result =
                (ComparisonResult) chartPanel.resultMap.get(col0, row0);
            this.chartPanel.previewPanel.setResult(chartPanel.parameters,
                                                   result,
                                                   true);
        } else {
            this.chartPanel.previewPanel.setResult(null, null, false);
        }
    }

}
