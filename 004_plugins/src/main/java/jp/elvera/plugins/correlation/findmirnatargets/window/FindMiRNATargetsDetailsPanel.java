/*
 * Table view of per-pair correlations for one analysis result. setModel turns the model's
 * pair-to-correlation map into rows of miRNA, target, correlation and p-value, sorted by
 * CorrelationComparator, and makes the scatter plot the model's selection listener. Table
 * selection flows back to the model through setSelection and preview, which rebuild the pair from
 * the first two columns. back returns the owning window to its overview card.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.util.Arrays;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;

import jp.elvera.plugins.analysis.AbstractCorrelationDetailsPanel;
import jp.elvera.plugins.analysis.AbstractCorrelationDetailsPanel.CorrelationComparator;
import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsConfigUtilities;
import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsDetailsModel;
import jp.elvera.plugins.findmirnatargets.MiRNAGenePair;

public class FindMiRNATargetsDetailsPanel extends AbstractCorrelationDetailsPanel {
    private static final Logger logger =
            Logger.getLogger(FindMiRNATargetsDetailsPanel.class.getName());

    private static final String[] HEADERS =
            new String[]{"miRNA", "Target", "Correlation", "P-Value"};
    private static final String CONFIG_PREFIX = "findMiRNATargets";
    private static final String SAVE_FILE_NAME =
            "Correlations_between_miRNAs_and_targets.txt";

    private FindMiRNATargetsWindow window;
    private FindMiRNATargetsDetailsModel model;

    FindMiRNATargetsDetailsPanel(FindMiRNATargetsWindow window) {
        super(FindMiRNATargetsConfigUtilities.getConfigWrapper());
        this.window = window;
    }

    public void setModel(FindMiRNATargetsDetailsModel model) {
        // Detaches the scatter plot from the previous model so that only the current model drives
        // it.
        if (this.model != null) {
            this.model.setSelectionListener(null);
        }
        this.model = model;
        // createRows reads this.model, so the assignment above must come first.
        DefaultTableModel tableModel = new DefaultTableModel(createRows(model.getSelectedCorrelationResultMap()), HEADERS);
        table.setModel(tableModel);
        scatterPlotPanel.setVerticalRange(model.getGeneScoreRange(), model.getGeneScorePositiveMin());
        scatterPlotPanel.setHorizontalRange(model.getMiRNAScoreRange(), model.getMiRNAScorePositiveMin());
        scatterPlotPanel.setDatasetAndSampleGroups(model.getParameter().getDataset(), model.getParameter().getHavingRegionSampleGroups());
        this.model.setSelectionListener(scatterPlotPanel);
        // Preselects the top row when there is one; an empty table stays unselected.
        if (tableModel.getRowCount() > 0) {
            table.getSelectionModel().setSelectionInterval(0, 0);
        }
        clearFilterTextField();
    }

    @SuppressWarnings("rawtypes")
    private Object[][] createRows(Map map) {
        // A null or empty map yields a table with headers and no rows.
        if (map == null || map.size() == 0) {
            return new Object[][]{};
        }
        Object[][] results = new Object[map.size()][HEADERS.length];
        int i = 0;
        // n, the number of sample groups that have a region, is passed with each correlation to
        // calcPValue.
        int n = model.getParameter().getHavingRegionSampleGroups().length;
        for (Object entry : map.entrySet()) {
            Map.Entry<MiRNAGenePair, Float> e =
                    (Map.Entry<MiRNAGenePair, Float>) entry;
            MiRNAGenePair pair = e.getKey();
            Float score = e.getValue();
            results[i][0] = pair.getMiRNAName();
            results[i][1] = pair.getGeneName();
            results[i][2] = score;
            results[i][3] = calcPValue(score, n);
            logger.fine("pvalue = " + results[i][3]);
            i++;
        }
        // Rows are ordered by CorrelationComparator after filling, so the map's iteration order
        // does not matter.
        Arrays.sort(results, new CorrelationComparator());
        return results;
    }

    @Override
    public void dispose() {
        super.dispose();
        // dispose can run before any model was set, so the listener is detached only when a model
        // exists.
        if(model != null){
            model.setSelectionListener(null);
        }
        model = null;
    }

    @Override
    protected void back() {
        window.showOverview();
    }

    @Override
    protected void preview() {
        // getSelectedRow gives -1 when nothing is selected; otherwise the pair is rebuilt from the
        // miRNA and target columns of that row.
        int row = table.getSelectedRow();
        if (row >= 0) {
            String miRNA = (String) table.getValueAt(row, 0);
            String gene = (String) table.getValueAt(row, 1);
            model.preview(new MiRNAGenePair(miRNA, gene));
        }
    }

    @Override
    protected void setSelection() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            String miRNA = (String) table.getValueAt(row, 0);
            String gene = (String) table.getValueAt(row, 1);
            model.setSelectedPair(new MiRNAGenePair(miRNA, gene));
        } else {
            // Clearing the table selection also clears the model's selected pair.
            model.setSelectedPair(null);
        }
    }

    @Override
    protected String[] getHeaders() {
        return HEADERS;
    }

    @Override
    protected String getConfigPrefix() {
        return CONFIG_PREFIX;
    }

    @Override
    protected String getSaveFileName() {
        return SAVE_FILE_NAME;
    }
}
