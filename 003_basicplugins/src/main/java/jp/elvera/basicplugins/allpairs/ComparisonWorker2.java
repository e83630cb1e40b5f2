/*
 * Runs the all-pairs comparison in the background for the window. The constructor takes the
 * measurement list, dataset and filter settings from the parameters panel and configures the
 * inherited mappers and filters. The overrides then hand those values to the base class, with
 * every sample group serving as both group and reference. When the run ends, done publishes the
 * results to the table, both charts and the overlaps model, and enables each save action only when
 * it has something to save.
 */
package jp.elvera.basicplugins.allpairs;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import jp.elvera.basicplugins.anova.CorrectionMethod;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.collections4.map.MultiKeyMap;

final class ComparisonWorker2
     extends ComparisonWorker {

    private final IMeasurementList measurementList;
    private final IDataset dataset;

    private final FilterCriteria sampleSelection;
    private final List filters;
    private final CorrectionMethod filterCriteria;

    final CompareAllPairsFrame frame;

    ComparisonWorker2(final CompareAllPairsFrame frame) {
        super();
        this.frame = frame;
        final ComparisonParameters parameters =
            frame.parametersPanel.getModel();

        // These values are read once, here, so edits made in the panel while a run is going do not
        // change that run.
        measurementList = parameters.getMeasurementList();
        dataset = parameters.getDataset();
        sampleSelection = parameters.getOutlierHandling();
        filters = parameters.getResults();
        filterCriteria = parameters.getMetric();

        // The series' sample-to-signal map and the test type go to initMappers, and the threshold,
        // direction, mode, metric and alpha go to initFilters. Both calls happen before execute
        // can start the run.
        initMappers(measurementList.getSeries().getSampleSignalMap(),
                    parameters.getTestType());
        initFilters(parameters.isPaired(),
                    parameters.getThreshold(),
                    parameters.getDirection(),
                    parameters.isDegMode(),
                    filterCriteria,
                    parameters.getAlpha());

        // add listener
        this.addPropertyChangeListener(event -> {
            // Only progress events update the bar; other property changes, such as the state, are
            // ignored.
            if ("progress".equals(event.getPropertyName())) { //$NON-NLS-1$
                frame.progressBar.setValue((Integer) event.getNewValue());
            }
        });
    }

    @Override
    protected String getAnalysisName() {
        return "Compare All Pairs";
    }

    @Override
    protected int getTotalSteps() {
        // There is one step per unordered pair: 5 groups give 4 x 5 / 2 = 10, and 0 groups give
        // 0. A single group is compared with itself, which is one step.
        final int groups = dataset.getSampleGroups().length;
        return 1 == groups ? 1 : (groups - 1) * groups / 2;
    }

    @Override
    protected boolean isCacheEnabled() {
        // The answer comes from the frame on every call, so it reflects the dataset selected in
        // the panel at that moment rather than the one captured in the constructor.
        return frame.canSaveLists();
    }

    @Override
    protected CorrectionMethod getCorrectionMethod() {
        return this.filterCriteria;
    }

    @Override
    protected FilterCriteria getFilterMode() {
        return this.sampleSelection;
    }

    @Override
    protected List getSamplePredicates() {
        return this.filters;
    }

    @Override
    protected IMeasurementList getMeasurements() {
        return measurementList;
    }

    @Override
    protected ISampleGroup[] getGroups() {
        return this.dataset.getSampleGroups();
    }

    @Override
    protected ISampleGroup[] getReferenceGroups() {
        // This returns the same groups as getGroups, so the reference set is every group as well.
        return this.dataset.getSampleGroups();
    }

    @Override
    protected void done() {
        try {
            // The result list is kept on the frame because the save actions read it later.
            frame.resultList = (List<ComparisonResult>) get();
            // Results are indexed by (group, reference group) for the charts. A later result for
            // the same pair replaces an earlier one.
            final MultiKeyMap resultMap = new MultiKeyMap();
            frame.resultList.forEach(r -> {
                resultMap.put(r.getGroup(),
                              r.getReferenceGroup(),
                              r);
            });
            // The parameters are read from the panel again at completion, for the result table and
            // the DEG chart.
            final ComparisonParameters parameters = frame.parametersPanel.getModel();
            frame.resultTablePanel.setResults(parameters,
                                               frame.resultList);
            frame.degChartPanel.setResults(parameters,
                                                resultMap);
            frame.correlationChartPanel.setResults(dataset.getSampleGroups(),
                                                   resultMap);
            // The second count is the number of pairs with at least one DEG. For example, 10 pairs
            // of which 3 have DEGs gives 3.
            frame.overlapsPanel.getModel().setCounts(this.measurementCounts,
                        (int) frame.resultList.parallelStream()
                            .filter(r ->
                                        0 < r.getDegCount())
                            .count());
            // Saving filter-passing lists needs caching, at least one filter, and a pair with a
            // filter-passing count above zero.
            frame.saveFilterPassingListsAction
                .setEnabled(isCacheEnabled() && !filters.isEmpty()
                                && frame.resultList.parallelStream()
                                    .anyMatch(r ->
                                                  0 < r
                                                          .getFpgCount()));
            frame.saveDEGListsAction
                .setEnabled(isCacheEnabled()
                                && frame.resultList.parallelStream()
                                    .anyMatch(r ->
                                                  0 < r
                                                          .getDegCount()));
        } catch (final InterruptedException ex) {
            // An interrupted get leaves the views as RunAction cleared them, and the finally block
            // still runs.
            ComparePairsPlugin.LOGGER.log(Level.INFO, "Catch InterruptedException.", ex);
            return;
        } catch (final ExecutionException ex) {
            // A failure inside the computation is logged and rethrown as an unchecked exception
            // once the finally block has run.
            ComparePairsPlugin.LOGGER.log(Level.WARNING, "Catch ExecutionException.", ex);
            throw new RuntimeException(ex);
        } finally {
            // This runs on every outcome. It hides the progress bar, shows the limit message when
            // lists cannot be saved, and removes the mouse interceptor that RunAction showed.
            this.frame.progressBar.setVisible(false);
            this.frame.maxSampleGroupLabel.setVisible(!isCacheEnabled());
            FrameworkComponentUtilities.hideMouseInterceptor();
            ComparePairsPlugin.LOGGER.fine("Compare All Pairs finished.");
        }
    }

}
