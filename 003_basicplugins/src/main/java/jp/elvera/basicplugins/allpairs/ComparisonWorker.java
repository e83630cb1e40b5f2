/*
 * Compares each sample group against each reference group on a SwingWorker background thread and
 * returns a list of ComparisonResult. For each pair, computeComparisons narrows the measurements
 * with the per-sample predicates, then adds fold change and significance values and keeps only
 * measurements passing the value filters. It can serialize both lists to a temporary folder and,
 * with several reference groups, computes a correlation. initMappers and initFilters must be
 * called before the worker runs, because computeDegs reads the lists they set.
 */
package jp.elvera.basicplugins.allpairs;

import java.io.File;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingWorker;

import jp.elvera.basicplugins.anova.CorrectionMethod;
import jp.elvera.basicplugins.anova.TestMethod;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.io.PersistentExternalizable;
import jp.elvera.framework.math.BhFdr;
import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import lombok.SneakyThrows;

import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * バックグランドで比較処理を行います。<br>
 * 
 */
abstract class ComparisonWorker extends SwingWorker {

	private static final Logger logger = Logger.getLogger(ComparisonWorker.class
			.getName());

	/**
	 * A measurement reaches a DEG list only if every entry passes, so an empty list keeps all
	 * measurements.
	 */
	private List<MeasurementPredicate> measurementFilters;

	/**
	 * Applied in list order, so fold change is added before the significance values.
	 */
	private List<MeasurementTransform> measurementMappers;

	/**
	 * Measurement ID to the number of DEG lists containing it; cleared at the start of each run.
	 */
	protected final Map measurementCounts = new ConcurrentHashMap();

	protected abstract String getAnalysisName();

	/**
	 * Denominator of the progress percentage; setProgress accepts only 0 to 100, so this must be
	 * positive and at least the number of pairs actually compared.
	 */
	protected abstract int getTotalSteps();

	protected abstract boolean isCacheEnabled();

	protected abstract CorrectionMethod getCorrectionMethod();

	protected abstract FilterCriteria getFilterMode();

	protected abstract List getSamplePredicates();

	protected abstract IMeasurementList getMeasurements();

	protected abstract ISampleGroup[] getGroups();

	protected abstract ISampleGroup[] getReferenceGroups();

	final void initMappers(ISampleSignalMap signalMap, TestMethod testMethod) {
		measurementMappers = Arrays.asList(new MeasurementTransform[]{
			new FoldChangeMapper(signalMap),
			new SignificanceCalculator(signalMap, testMethod)});
	}

	final void initFilters(boolean foldChangeEnabled, float foldChangeThreshold,
			Direction direction, boolean significanceEnabled, CorrectionMethod correctionMethod,
			float significanceThreshold) {

		measurementFilters = new ArrayList();
		if (foldChangeEnabled) {
			measurementFilters.add(new FoldChangeFilter(foldChangeThreshold, direction));
		}
		if (significanceEnabled) {
			// With BH_FDR the threshold is checked against the "Q-Value" key that computeDegs puts
			// in place of the removed p-value; otherwise it is checked against the p-value key
			// itself.
			measurementFilters.add(new BelowThresholdCondition(
					CorrectionMethod.BH_FDR == correctionMethod ? "Q-Value"
							: SignificanceCalculator.pValueKey, significanceThreshold));
		}
	}

	/**
	 * Returns the input list itself when there are no sample predicates, which computeComparisons
	 * detects by identity; a filter mode other than USE or REMOVE yields an empty list.
	 */
	private IMeasurementList filterMeasurements(IMeasurementList measurements,
			ISampleGroup group, ISampleGroup referenceGroup) {

		List<SampleMeasurementPredicate> filters = getSamplePredicates();
		if (filters.isEmpty()) {
			return measurements;
		}

		final String name = MessageFormat.format("FPGs @[{0}] against [{1}]",
				group.getName(), referenceGroup.getName());
		final DefaultMeasurementList filteredMeasurements = new DefaultMeasurementList(
				name, name);

		final ISample[] groupSamples = group.getSamples();
		final ISample[] referenceGroupSamples = referenceGroup.getSamples();
		final Predicate<IMeasurement> measurementFilter;
		switch (getFilterMode()) {
			case USE:
				// USE keeps a measurement only if every predicate holds for every sample of both
				// groups.
				measurementFilter = (measurement) -> {
					return filters.stream().allMatch((filter) -> {
						return Arrays.stream(groupSamples).allMatch((sample) -> {
							return filter.test(sample, measurement);
						}) && Arrays.stream(referenceGroupSamples).allMatch((sample) -> {
							return filter.test(sample, measurement);
						});
					});
				};
				break;
			case REMOVE:
				// REMOVE drops a measurement if any single predicate holds for every sample of
				// both groups; a predicate failing on even one sample does not cause removal.
				measurementFilter = (measurement) -> {
					return filters.stream().noneMatch((filter) -> {
						return Arrays.stream(groupSamples).allMatch((sample) -> {
							return filter.test(sample, measurement);
						}) && Arrays.stream(referenceGroupSamples).allMatch((sample) -> {
							return filter.test(sample, measurement);
						});
					});
				};
				break;
			default:
				return filteredMeasurements;
		}

		filteredMeasurements.addAll(measurements.parallelStream().filter(measurementFilter)
				.map(DefaultMeasurement::new).collect(Collectors.toList()));
		return filteredMeasurements;
	}

	/**
	 * Pearson r between each measurement's mean signal in the group (x) and in the reference group
	 * (y), skipping pairs with a NaN mean; e.g. means (1,2), (2,4), (3,6) give r = 1. Lists of
	 * zero or one measurement return NaN unchanged.
	 */
	private float computeCorrelation(IMeasurementList measurements,
			ISampleGroup group, ISampleGroup referenceGroup) {

		final ISampleSignalMap signalMap = referenceGroup.getSeries().getSampleSignalMap();
		float correlation = Float.NaN;
		if (1 < measurements.size()) {
			SimpleRegression correlationAnalyser = new SimpleRegression();
			measurements.parallelStream().forEach((measurement) -> {
				final float x = meanSignal(signalMap, measurement, group);
				final float y = meanSignal(signalMap, measurement, referenceGroup);
				if (!Float.isNaN(x) && !Float.isNaN(y)) {
					// SimpleRegression is not thread-safe
					synchronized (correlationAnalyser) {
						correlationAnalyser.addData(x, y);
					}
				}
			});
			correlation = (float) correlationAnalyser.getR();
		}
		return correlation;
	}

	private IMeasurementList computeDegs(IMeasurementList measurements,
			ISampleGroup group, ISampleGroup referenceGroup) {

		// Each measurement starts as a new DefaultMeasurement built from it, and the reduction
		// over the mapper stream applies every mapper to it in turn.
		List<DefaultMeasurement> degs = measurements.parallelStream().map((measurement) -> {
			return measurementMappers.stream().reduce(
					new DefaultMeasurement(measurement),
					(m, mapper) -> {
						return (DefaultMeasurement) mapper.transform(m, group, referenceGroup);
					},
					(m, unused) -> {
						final DefaultMeasurement newMeasurement =
								new DefaultMeasurement(measurement);
						Stream.of(m, unused).forEach(newMeasurement::putAll);
						return newMeasurement;
					});
		}).collect(Collectors.toList());

		// Q-values need all p-values of the pair at once, so each p-value is removed and the
		// q-value at index i is written back to degs.get(i); collect keeps encounter order, which
		// keeps the indexes aligned.
		if (CorrectionMethod.BH_FDR == getCorrectionMethod()) {
			final Float[] pValues = degs.stream().map((m) -> {
				return m.remove(SignificanceCalculator.pValueKey);
			}).toArray(Float[]::new);

			final float[] qValues = new BhFdr(
					ArrayUtils.toPrimitive(pValues)).getQValue();
			for (int i = 0, size = degs.size(); i < size; i++) {
				degs.get(i).put("Q-Value", qValues[i]);
			}
		}

		final String name = MessageFormat.format("DEGs @[{0}] against [{1}]",
				group.getName(), referenceGroup.getName());
		final DefaultMeasurementList result = new DefaultMeasurementList(name, name);
		// The filters see the log2 fold change; only survivors are turned into a linear ratio,
		// e.g. log2 value 1 becomes 2 and -1 becomes 0.5, while NaN stays NaN.
		result.addAll(degs.parallelStream().filter((m) -> {
			return measurementFilters.stream().allMatch((p) -> {
				return p.test(m);
			});
		}).map((m) -> {
			final float fc = m.get(FoldChangeMapper.FOLD_CHANGE);
			if (!Float.isNaN(fc)) {
				m.put(FoldChangeMapper.FOLD_CHANGE, (float) Math.pow(2, fc));
			}
			return m;
		}).collect(Collectors.toList()));
		return result;
	}

	/**
	 * A sample with no signal for the measurement enters the mean as NaN.
	 */
	private Float meanSignal(ISampleSignalMap signalMap, IMeasurement measurement,
			ISampleGroup group) {

		return SubioMath.getMean(Arrays.stream(group.getSamples()).map((sample) -> {
			final ISignal signal = signalMap.getSignal(sample.getID(), measurement.getID());
			return null == signal ? Float.NaN : signal.getProcessedSignal();
		}).toArray(Float[]::new));
	}

	/**
	 * Hex form of the SHA-512 digest of the list name, 128 characters, used as the cache file
	 * name, so lists with the same name share a file; digest() resets the digest, letting the same
	 * instance serve the next call.
	 */
	private String hashMeasurements(MessageDigest digest, IMeasurementList measurements) {
		StringBuilder sb = new StringBuilder();
		digest.update(measurements.getName().getBytes());
		byte[] hash = digest.digest();

		for (byte b : hash) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * SneakyThrows lets the checked exception of MessageDigest.getInstance pass without a throws
	 * clause.
	 */
	@SneakyThrows
	protected List computeComparisons() {
		// Held in an array so the lambda below can increment it.
		final int[] progress = {0};
		final int maxProgress = getTotalSteps();

		final MultiKeyMap comparisonMap = new MultiKeyMap();
		final List comparisonResults = new ArrayList();
		measurementCounts.clear();

		final ISampleGroup[] groups = getGroups();
		final ISampleGroup[] referenceGroups = getReferenceGroups();
		final IMeasurementList measurements = getMeasurements();
		final String basePathString = getAnalysisName();
		final boolean cacheEnabled = isCacheEnabled();
		final MessageDigest digest = MessageDigest.getInstance("SHA-512");

		Arrays.stream(referenceGroups).forEach((referenceGroup) -> {

			Arrays.stream(groups).forEach((group) -> {

				// with several reference groups, each unordered pair is compared once
				if (1 < referenceGroups.length && (group == referenceGroup
						|| comparisonMap.containsKey(group, referenceGroup)
						|| comparisonMap.containsKey(referenceGroup, group))) {
					return;
				}
				// Marks the pair as seen; containsKey finds it even though the stored value is
				// null. With a single reference group nothing is skipped, including a group equal
				// to the reference.
				comparisonMap.put(group, referenceGroup, null);

				IMeasurementList fpgs = filterMeasurements(measurements, group, referenceGroup);
				File fpgFile = null;
				if (cacheEnabled) {
					fpgFile = Paths.get(IOUtils.FOLDER_TEMPORARY, basePathString,
							"FPG", hashMeasurements(digest, fpgs)).toFile();
					// An existing file with the same hash is reused and not rewritten.
					if (!fpgFile.exists()) {
						// The unfiltered input came back, so a new DefaultMeasurementList with the
						// input's ID and name is serialized instead of the list from
						// getMeasurements.
						if (measurements == fpgs) {
							fpgs = new DefaultMeasurementList(measurements.getID(),
									measurements.getName());
							fpgs.addAll(measurements.parallelStream().map(DefaultMeasurement::new)
									.collect(Collectors.toList()));
						}
						PersistentExternalizable.serialize(fpgs, fpgFile);
					}
				}

				final IMeasurementList degs = computeDegs(fpgs, group, referenceGroup);
				File degFile = null;
				if (cacheEnabled) {
					degFile = Paths.get(IOUtils.FOLDER_TEMPORARY, basePathString,
							"DEG", hashMeasurements(digest, degs)).toFile();
					if (!degFile.exists()) {
						PersistentExternalizable.serialize(degs, degFile);
					}
				}

				float correlation = Float.NaN;
				// Correlation is computed on the filtered list only with several reference groups;
				// otherwise the result carries NaN.
				if (1 < referenceGroups.length) {
					correlation = computeCorrelation(fpgs, group, referenceGroup);
				}

				degs.parallelStream().forEach((measurement) -> {
					final String id = measurement.getID();
					if (measurementCounts.containsKey(id)) {
						measurementCounts.put(id, (int) measurementCounts.get(id) + 1);
					} else {
						measurementCounts.put(id, 1);
					}
				});

				comparisonResults.add(new ComparisonResult(this, group, referenceGroup,
						fpgFile, fpgs.getName(), fpgs.size(), correlation,
						degFile, degs.getName(), degs.size()));

				// Integer percent, e.g. the 3rd of 12 comparisons gives 25; skipped pairs do not
				// advance it.
				setProgress(++progress[0] * 100 / maxProgress);
				logger.fine(MessageFormat.format("{0}: {1}/{2} processed.",
						basePathString, progress[0], maxProgress));
			});
		});

		return comparisonResults;
	}

	/**
	 * Runs on the SwingWorker background thread; the result list is read through get().
	 */
	@Override
	protected Object doInBackground() {
		return computeComparisons();
	}
}
