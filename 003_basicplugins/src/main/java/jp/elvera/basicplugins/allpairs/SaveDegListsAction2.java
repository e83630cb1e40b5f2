/*
 * Action that builds a list name from the dataset and the comparison settings, asks before
 * overwriting an existing entry with that name, and hands the saving of the frame's results to
 * SaveListsWorker2 in the background.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class SaveDegListsAction2
     extends ListSaveAction {

    final CompareAllPairsFrame frame;

    SaveDegListsAction2(final CompareAllPairsFrame frame) {
        super("Save DEG Lists");
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Nothing is saved when no pair has DEGs, and an empty result list also returns here.
        if (frame.resultList.parallelStream()
            .allMatch(r -> 0 == r.getDegCount())) {
            return;
        }

        final ComparisonParameters parameters =
            this.frame.parametersPanel.getModel();
        final ISeries series =
            parameters.getMeasurementList().getSeries();
        final IDataset dataset = parameters.getDataset();
        final SeriesItemTreeNode folder = series.getMeasurementListTreeNode();
        final StringBuilder sb = new StringBuilder();
        // For example, dataset D, not paired, with DEG mode on gives "DEGs at all pairs of [D] -
        // DEGs - " followed by the test type, the metric, " < " and alpha.
        sb.append("DEGs at all pairs of [")
            .append(dataset.getName())
            .append("] - ")
            .append("DEGs - ");
        final boolean paired = parameters.isPaired();
        if (paired) {
            sb.append("x")
                .append(parameters.getThreshold())
                .append(" ")
                .append(parameters.getDirection().toShortString());
        }
        if (parameters.isDegMode()) {
            // The comma is written only when the fold part was written before it.
            if (paired) {
                sb.append(", ");
            }
            sb.append(parameters.getTestType())
                .append(" ")
                .append(parameters.getMetric())
                .append(" < ")
                .append(parameters.getAlpha());
        }
        final String listNamePrefix = sb.toString();
        if (alreadyExists(folder, listNamePrefix)) {
            // 0 is the OK choice, so Cancel or closing the dialog stops the save.
            if (0
                != JOptionPane
                    .showConfirmDialog(this.frame,
                                       MessageFormat.format("\"{0}\" already exists.\n"
                                                                + "Are you sure you want to overwrite?",
                                                            listNamePrefix),
                                       "Saving Lists",
                                       JOptionPane.OK_CANCEL_OPTION)) {
                return;
            }
        }
        // Input is blocked on the clicked component before the save worker starts.
        FrameworkComponentUtilities
            .showMouseInterceptor((Component) e.getSource());
        new SaveListsWorker2(frame, series, dataset, folder, listNamePrefix, frame.resultList, true).execute();
    }

}
