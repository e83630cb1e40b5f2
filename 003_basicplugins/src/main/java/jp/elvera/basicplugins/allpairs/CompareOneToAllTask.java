/*
 * Runs a comparison of every sample group in the dataset against the one group chosen in the owner
 * frame's parameter panel, as a background worker built on ComparisonWorker. The constructor
 * copies the panel's settings into fields and sets up the inherited mappers and filters, and the
 * overridden getters hand those fields back to the base class. When the work ends, done() fills
 * the result table and overlap counts, enables the two save actions, and always hides the progress
 * bar and the mouse interceptor.
 */
package jp.elvera.basicplugins.allpairs;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import jp.elvera.basicplugins.anova.CorrectionMethod;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class CompareOneToAllTask extends ComparisonWorker {

	private final IMeasurementList measurementList;

	private final ISampleGroup[] sampleGroups;

	private final ISampleGroup[] referenceGroups;

	private final FilterCriteria filter;

	private final List filterItems;

	private final CorrectionMethod parameters;

	final CompareOneToAllFrame panel;

	CompareOneToAllTask(CompareOneToAllFrame owner) {
		super();
		this.panel = owner;

		// Settings are read from the model once, here; the task keeps these references rather than
		// rereading the panel while it runs.
		ComparisonParameters model=owner.parametersPanel.getModel();
		this.measurementList = model.getMeasurementList();
		this.sampleGroups = model.getDataset().getSampleGroups();
		// The chosen group is the only reference group.
		this.referenceGroups = new ISampleGroup[] { model.getSampleGroup() };
		this.filter = model.getOutlierHandling();
		this.filterItems = model.getResults();
		this.parameters = model.getMetric();

		initMappers(measurementList.getSeries().getSampleSignalMap(), model.getTestType());
		initFilters(model.isPaired(), model.getThreshold(), model.getDirection(), model.isDegMode(),parameters, model.getAlpha());

		// Forwards SwingWorker progress updates to the frame's progress bar; other property events
		// are ignored.
		addPropertyChangeListener(e -> {
			if ("progress".equals(e.getPropertyName()))
			panel.progressBar.setValue((Integer) e.getNewValue());
		});
	}

	@Override
	protected void done() {
		try {
			panel.resultList = (List<ComparisonResult>) get();
			panel.resultTablePanel.setResults(panel.parametersPanel.getModel(), panel.resultList);
			// The overlap count is the number of results with at least one DEG.
			panel.overlapsPanel.getModel().setCounts(measurementCounts,
					(int) panel.resultList.parallelStream().filter(x -> 0 < x.getDegCount()).count());
			// Each save action is enabled only when the frame is within its sample group limit and
			// some result has a nonzero count of the matching kind; filter-passing lists also need
			// at least one filter item.
			panel.saveFilterPassingListsAction
					.setEnabled(isCacheEnabled() && !filterItems.isEmpty()
							&& panel.resultList.parallelStream().anyMatch(x -> 0 < x.getFpgCount()));
			panel.saveDEGListsAction
					.setEnabled(isCacheEnabled() && panel.resultList.parallelStream().anyMatch(x -> 0 < x.getDegCount()));

		} catch (InterruptedException e) {
			// An interrupted wait is logged and swallowed, while a failed computation is rethrown
			// unchecked.
			CompareOneToAllPlugin.logger.log(Level.INFO, "Catch InterruptedException.", e);
		} catch (ExecutionException e) {
			CompareOneToAllPlugin.logger.log(Level.WARNING, "Catch ExecutionException.", e);
			throw new RuntimeException(e);
		} finally {
			panel.progressBar.setVisible(false);
			panel.maxSampleGroupLabel.setVisible(!isCacheEnabled());
			FrameworkComponentUtilities.hideMouseInterceptor();
			CompareOneToAllPlugin.logger.fine("Compare One to All finished.");
		}
	}

	@Override
	protected String getAnalysisName() {
		return "Compare One to All";
	}

	@Override
	protected int getTotalSteps() {
		return getGroups().length;
	}

	@Override
	protected boolean isCacheEnabled() {
		return panel.isWithinSampleGroupLimit();
	}

	@Override
	protected ISampleGroup[] getGroups() {
		return sampleGroups;
	}

	@Override
	protected ISampleGroup[] getReferenceGroups() {
		return referenceGroups;
	}

	@Override
	protected CorrectionMethod getCorrectionMethod() {
		return parameters;
	}

	@Override
	protected FilterCriteria getFilterMode() {
		return filter;
	}

	@Override
	protected List getSamplePredicates() {
		return filterItems;
	}

	@Override
	protected IMeasurementList getMeasurements() {
		return measurementList;
	}

}
