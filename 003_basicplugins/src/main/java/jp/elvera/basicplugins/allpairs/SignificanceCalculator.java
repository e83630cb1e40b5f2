/*
 * Computes a significance value for one measurement between two sample groups and stores it on the
 * measurement under the key taken from CorrectionMethod.PVALUE. The test is chosen once, from the
 * TestMethod: STUDENT and WELCH map to t-tests, and any other method maps to Mann-Whitney. NaN is
 * stored when either group has fewer than two samples or holds only NaN signals.
 */
package jp.elvera.basicplugins.allpairs;

import java.util.Arrays;
import java.util.stream.Stream;

import jp.elvera.basicplugins.anova.CorrectionMethod;
import jp.elvera.basicplugins.anova.TestMethod;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;

class SignificanceCalculator implements MeasurementTransform {

	static final String pValueKey = CorrectionMethod.PVALUE.toString();
	static final String qValueKey = "Q-Value";
	
	private final ISampleSignalMap sampleSignalMap;
    private final TestStrategy testStrategy;
	
    SignificanceCalculator(ISampleSignalMap sampleSignalMap, TestMethod testMethod) {
        this.sampleSignalMap = sampleSignalMap;
        switch (testMethod) {
            case STUDENT -> testStrategy = new StudentTStrategy();
            case WELCH -> testStrategy = new WelchTStrategy();
            default -> testStrategy = new MannWhitneyStrategy();
        }
    }
    
	@Override
    public IMeasurement transform(IMeasurement measurement, ISampleGroup group1, ISampleGroup group2) {
		float significance = Float.NaN;
		// Both groups need at least two samples. A group of one leaves the result NaN without any
		// signals being read.
		if(Stream.of(group1, group2).allMatch(g -> 1 < g.getSamples().length)) {
			final Float[] group1Signals = getSignals(measurement, group1);
			final Float[] group2Signals = getSignals(measurement, group2);
			// A group whose signals are all NaN also leaves the result NaN; one non-NaN value per
			// group is enough to run the test.
			if(
				Arrays.stream(group1Signals).anyMatch(f -> !Float.isNaN(f)) &&
				Arrays.stream(group2Signals).anyMatch(f -> !Float.isNaN(f))
			) {
				significance = testStrategy.test(
					getSignals(measurement, group1),
					getSignals(measurement, group2)
				);
			}
		}
		// The key is always written, so every transformed measurement carries a value, NaN when
		// the checks above skipped the test.
		measurement.put(pValueKey, significance);
		return measurement;
    }

	@Override
	public ISampleSignalMap getSignalMap() {
		return this.sampleSignalMap;
	}
	
}
