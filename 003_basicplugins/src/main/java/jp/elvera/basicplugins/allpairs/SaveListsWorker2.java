/*
 * Turns comparison results into measurement lists inside a series. The background step only logs,
 * and all changes to the series happen in done on the event thread. done adds a folder named
 * listName under parentNode, and inside it one "Comparing to [group]" folder per sample group,
 * each holding one list for every other group whose result exists and has a non-zero count. Lists
 * are read from the DEG file when useAlternateData is true and from the filter-passing file
 * otherwise. Folders left empty are removed, and the series is marked as continuously changing
 * while the additions run.
 */
package jp.elvera.basicplugins.allpairs;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

import jp.elvera.framework.io.PersistentExternalizable;
import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class SaveListsWorker2 extends SwingWorker<Void, Void> {
    final CompareAllPairsFrame frame;
    private final ISeries series;
    private final IDataset dataset;
    private final SeriesItemTreeNode parentNode;
    private final String listName;
    private final List<ComparisonResult> resultList;
    private final boolean useAlternateData;

    SaveListsWorker2(CompareAllPairsFrame frame, final ISeries series, final IDataset dataset,
            final SeriesItemTreeNode parentNode, final String listName, final List<ComparisonResult> list,
            final boolean useAlternateData) {
        this.frame = frame;
        this.series = series;
        this.dataset = dataset;
        this.parentNode = parentNode;
        this.listName = listName;
        this.resultList = list;
        this.useAlternateData = useAlternateData;
    }


    /**
     * Only logs how many results are about to be saved; it returns null because the worker
     * produces no value.
     */
    protected Void logStart() {
        ComparePairsPlugin.LOGGER.info("Started " + resultList.size() + " Measurement Lists.");
        return null;
    }

    @Override protected Void doInBackground() {
        return logStart();
    }


    @Override
    protected void done() {
        try {
            // get rethrows any failure from the background step as ExecutionException before the
            // series is touched.
            this.get();
            series.setInContinuousChanging(true);
            series.add(listName, AbstractSeries.createPathString(new TreePath(parentNode.getPath())));
            // The newly added folder is taken to be the last child of parentNode; the same pattern
            // finds each group folder below.
            final SeriesItemTreeNode addedPairNode = (SeriesItemTreeNode) parentNode.getLastChild();
            ISampleGroup[] sampleGroups = dataset.getSampleGroups();

            Arrays.stream(sampleGroups).forEach(group1 -> {
                String name = MessageFormat.format("Comparing to [{0}]", group1.getName());
                series.add(name, AbstractSeries.createPathString(new TreePath(addedPairNode.getPath())));
                final SeriesItemTreeNode addedNode  = (SeriesItemTreeNode) addedPairNode.getLastChild();
                TreePath parentPath = new TreePath(addedNode.getPath());

                Arrays.stream(sampleGroups).forEach(group2 -> {

                    // Finds the result whose reference group is group1 and whose compared group is
                    // group2; pairs with no match, such as a group compared with itself when no
                    // such result exists, are skipped.
                    Optional<ComparisonResult> resultOpt
                        = resultList.parallelStream().filter(re -> group1.equals(re.getReferenceGroup())
                                                            && group2.equals(re.getGroup()) ).findFirst();
                    if (!resultOpt.isPresent()) { return; }

                    DefaultMeasurementList measurementList = new DefaultMeasurementList();
                    ComparisonResult result = resultOpt.get();
                    if (useAlternateData) {
                        // A zero count skips the pair, so no empty lists are created.
                        if (0 == result.getDegCount()) { return; }
                        PersistentExternalizable.deserialize(measurementList, result.getDegFile());
                    } else {
                        if (0 == result.getFpgCount()) { return; }
                        PersistentExternalizable.deserialize(measurementList, result.getFpgFile());
                    }
                    // The loaded contents are copied into a new list carrying the same name, and
                    // that copy is what gets added to the series.
                    DefaultMeasurementList wrappedMl = new DefaultMeasurementList(null, measurementList.getName());
                    wrappedMl.addAll(measurementList);
                    series.add(wrappedMl, AbstractSeries.createPathString(parentPath));
                });

                // A group folder that received no lists is removed; for example, if every result
                // with reference A has a zero count, "Comparing to [A]" disappears.
                if (addedNode.isLeaf()) {
                    series.remove(AbstractSeries.createPathString(parentPath));
                }
            });
        } catch (final InterruptedException e) {
            // An interrupted get logs and returns without adding anything; the finally block still
            // runs.
            ComparePairsPlugin.LOGGER.log(Level.INFO, "Catch InterruptedException.", e);
            return;
        } catch (ExecutionException e) {
            // After logging, the failure is rethrown unchecked; the finally block still clears the
            // changing flag and hides the mouse interceptor first.
            ComparePairsPlugin.LOGGER.log(Level.WARNING, "Catch ExecutionException.", e);
            throw new RuntimeException(e);
        } finally {
            // This also runs when get throws before the flag was set to true, so the flag ends
            // false in every case.
            series.setInContinuousChanging(false);
            FrameworkComponentUtilities.hideMouseInterceptor();
            ComparePairsPlugin.LOGGER.info("Finished " + resultList.size() + " Measurement Lists.");
        }
    }
}
