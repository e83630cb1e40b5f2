/*
 * Save action for the all-pairs frame. It stops early when there is nothing to save, builds a list
 * name from the dataset, the outlier handling and the model's results, and asks before overwriting
 * an existing list with that name. Otherwise it blocks mouse input and passes frame.resultList to
 * SaveListsWorker2 with useAlternateData false, so the filter-passing files are the ones saved.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class SaveFilterListsAction2 extends ListSaveAction {
    final CompareAllPairsFrame frame;

    SaveFilterListsAction2(CompareAllPairsFrame frame) {
        super("Save Filter Passing Lists");
        this.frame = frame;
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        ComparisonParameters model = frame.parametersPanel.getModel();
        List resultsList = model.getResults();
        // Nothing is saved when the parameter model holds no results.
        if (resultsList.isEmpty()) {
            return;
        }

        // allMatch is also true for an empty resultList, so this returns both when there are no
        // results and when every filter-passing count is zero.
        if (frame.resultList.parallelStream().allMatch(val -> 0 == val.getFpgCount())) {
            return;
        }
        
        ISeries series = model.getMeasurementList().getSeries();
        IDataset dataset = model.getDataset();
        SeriesItemTreeNode parentNode = series.getMeasurementListTreeNode();
        // Example: dataset "Liver" with results printing as r1 and r2 gives "Filter Passing Genes
        // at all pairs of [Liver] - " followed by the outlier handling's short text and " r1, r2".
        StringBuilder listNameb = new StringBuilder();
        listNameb.append("Filter Passing Genes at all pairs of [").append(dataset.getName())
            .append("] - ").append(model.getOutlierHandling().toShortString())
            .append(" ").append(resultsList.stream().map(Object::toString)
                    .collect(Collectors.joining(", ")));
        String listName = listNameb.toString();
        
        // The && makes the dialog appear only when the name already exists; any answer other than
        // OK cancels the save.
        if (alreadyExists(parentNode, listName) && JOptionPane.OK_OPTION != JOptionPane
                .showConfirmDialog(frame, MessageFormat.format(
                        "\"{0}\" already exists.\nAre you sure you want to overwrite?", listName),
                        "Saving Lists", JOptionPane.OK_CANCEL_OPTION)) {
            return;
        }

        // The interceptor shown here is hidden again by SaveListsWorker2.done, including when that
        // method fails.
        FrameworkComponentUtilities.showMouseInterceptor((Component) e.getSource());
        new SaveListsWorker2(frame, series, dataset,
                parentNode, listName, frame.resultList, false).execute();
    }
}
