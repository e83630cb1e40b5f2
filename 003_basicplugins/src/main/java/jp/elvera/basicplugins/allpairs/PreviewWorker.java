/*
 * Background job that turns the comparison result chosen in a PreviewPanel into a measurement
 * selection in the selected series. The constructor copies the panel's parameters, result and DEG
 * flag, then sets up the mappers and filters from those parameters. doInBackground reuses the
 * result if it already has the needed file, DEG or filter-passing; otherwise it recomputes that
 * single group pair. done then runs on the event thread: it reads the measurement list from the
 * file and replaces the series' measurement selection with the IDs in that list.
 */
package jp.elvera.basicplugins.allpairs;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.stream.Collectors;

import jp.elvera.basicplugins.anova.CorrectionMethod;
import jp.elvera.framework.IIdentified;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.PersistentExternalizable;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * SwingWorker that computes the previewed result and selects its measurements in the current series
 *
 */
final class PreviewWorker extends ComparisonWorker {
	private final ComparisonParameters parameters;
	private final ComparisonResult result;
	private final boolean degMode;

	final PreviewPanel owner;

	/**
	 * Constructor
	 *
	 * @param owner {@link PreviewPanel}
	 */
	PreviewWorker(final PreviewPanel owner) {
		super();
		this.owner = owner;
		// The values are copied now, so a later selection change in the panel cannot alter this
		// run. Parameters must be non-null here; PreviewPanel enables the action only when
		// parameters and a result with a non-zero count are set.
		this.parameters = owner.parameters;
		this.result = owner.result;
		this.degMode = owner.deg;

		initMappers(parameters.getMeasurementList().getSeries().getSampleSignalMap(), parameters.getTestType());
		initFilters(parameters.isPaired(), parameters.getThreshold(), parameters.getDirection(), parameters.isDegMode(), parameters.getMetric(), parameters.getAlpha());
	}

	@Override
	protected List<ComparisonResult> computeComparisons() {
		File file;
		if (degMode) {
			file = result.getDegFile();
		} else {
			file = result.getFpgFile();
		}

		// A null file means this list has not been written yet, so the base computation runs, with
		// caching on, for the one pair given by getGroups and getReferenceGroups.
		if (null == file) {
			return super.computeComparisons();
		} else {
			return Collections.singletonList(result);
		}
	}

	@Override
	protected void done() {
		try {
			final List<ComparisonResult> results = (List<ComparisonResult>) get();
			final IMeasurementList list = new DefaultMeasurementList();
			// Only the first result is read, because getGroups and getReferenceGroups each set up
			// a single group.
			final File file = degMode ? results.get(0).getDegFile() : results.get(0).getFpgFile();

			PersistentExternalizable.deserialize(list, file);

			final ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
			series.getMeasurementSelectionModel().replaceSelection(list.parallelStream().map(IIdentified::getID).collect(Collectors.toSet()));
		} catch (final InterruptedException e) {
			PreviewPanel.LOGGER.log(Level.INFO, "Catch InterruptedException.", e);
		} catch (final ExecutionException e) {
			PreviewPanel.LOGGER.log(Level.WARNING, "Catch ExecutionException.", e);
			// A failure in the background computation is logged as a warning and then rethrown
			// unchecked.
			throw new RuntimeException(e);
		} finally {
			// Runs on success and on failure, so the interceptor shown by PreviewAction never
			// stays up.
			FrameworkComponentUtilities.hideMouseInterceptor();
		}
	}

	@Override
	protected String getAnalysisName() {
		return owner.pluginName;
	}

	@Override
	protected int getTotalSteps() {
		// One step, because only the single previewed pair is computed.
		return 1;
	}

	@Override
	protected boolean isCacheEnabled() {
		return true;
	}

	@Override
	protected CorrectionMethod getCorrectionMethod() {
		return parameters.getMetric();
	}

	@Override
	protected FilterCriteria getFilterMode() {
		return parameters.getOutlierHandling();
	}

	@Override
	protected List<SampleMeasurementPredicate> getSamplePredicates() {
		// The raw list from ComparisonParameters is returned through an unchecked conversion, so
		// it must hold only SampleMeasurementPredicate objects.
		return parameters.getResults();
	}

	@Override
	protected IMeasurementList getMeasurements() {
		return parameters.getMeasurementList();
	}

	@Override
	protected ISampleGroup[] getGroups() {
		// Single-element arrays: the previewed result's case group here and its reference group
		// below.
		return new ISampleGroup[]{result.getGroup()};
	}

	@Override
	protected ISampleGroup[] getReferenceGroups() {
		return new ISampleGroup[]{result.getReferenceGroup()};
	}

	@Override
	protected Object doInBackground() {
		return computeComparisons();
	}
}
