package jp.elvera.normalize;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleSignalMap.LogBase;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.model.SampleImpl;
import jp.elvera.model.SampleSignalMapImpl;
import jp.elvera.model.SignalImpl;
import jp.elvera.ui.component.ComponentUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The embedded normalise plug-ins of the setup tab, each run as the setup tab runs it (created by
 * EmbeddedNormalizePluginManager, reset or given its stored parameter, then executed on the signal
 * map) on a few signals whose results are worked out by hand. Rows are measurements M1.., columns
 * samples S1..; NaN stands for a missing value.
 */
class NormalizePluginsTest {

	private static final float NaN = Float.NaN;

	@BeforeAll
	static void installDefaults() {
		ComponentUtilities.installDefaults();
	}

	@Test
	void globalNormalizationScalesEachSampleToThe75thPercentileOfAll() {
		// all: 1 2 2 3 4 6, 75th percentile at position 0.75 * 7 = 5.25: 4 + 0.25 * (6 - 4) = 4.5;
		// S1 and S2: their maximum 3 and 6 (position 3 of 3), so S1 * 4.5 / 3 and S2 * 4.5 / 6
		assertProcessed(run("Global Normalization", null, map(LogBase.NONE, rows(1, 2), rows(2, 4), rows(3, 6))),
				rows(1.5f, 1.5f), rows(3, 3), rows(4.5f, 4.5f));
	}

	@Test
	void lowSignalCutoffTakesTheCutoffOnTheLogScale() {
		// cutoff 8 on log2 data is 3: 2 is replaced by 3, or removed
		String replace = "cutoffField=8//removeButton=false//replaceButton=true";
		assertProcessed(run("Low Signal Cutoff", replace, map(LogBase.BASE_2, rows(2, 5))), rows(3, 5));
		String remove = "cutoffField=8//removeButton=true//replaceButton=false";
		assertProcessed(run("Low Signal Cutoff", remove, map(LogBase.BASE_2, rows(2, 5))), rows(NaN, 5));
	}

	@Test
	void logTransformationTakesTheLogarithmAndRecordsItsBase() {
		SampleSignalMapImpl base2 = run("Log Transformation", null, map(LogBase.NONE, rows(8, 1, 0.25f, 0, -1)));
		assertProcessed(base2, rows(3, 0, -2, NaN, NaN));
		assertEquals(LogBase.BASE_2, base2.getLogBase());
		String base10 = "base2Button=false//baseEButton=false//base10Button=true";
		assertEquals(LogBase.BASE_10, run("Log Transformation", base10, map(LogBase.NONE, rows(100))).getLogBase());
	}

	@Test
	void centeringSubtractsTheMeanFromLogDataAndDividesLinearDataByTheMedian() {
		// log2: M1 mean 3; M2 mean of the value present only
		assertProcessed(run("Centering", null, map(LogBase.BASE_2, rows(2, 4), rows(NaN, 3))), rows(-1, 1), rows(NaN, 0));
		// linear: median of 2, 8 and 4 is 4
		assertProcessed(run("Centering", "medianButton=true//meanButton=false", map(LogBase.NONE, rows(2, 8, 4))),
				rows(0.5f, 2, 1));
	}

	@Test
	void importLogRatioDataKeepsTheValuesAndRecordsTheBase() {
		SampleSignalMapImpl map = run("Import Log Ratio Data", null, map(LogBase.NONE, rows(1.5f, Float.POSITIVE_INFINITY)));
		assertProcessed(map, rows(1.5f, NaN));
		assertEquals(LogBase.BASE_2, map.getLogBase());
	}

	@Test
	void quantileNormalizationGivesEachRankTheMeanOfThatRank() {
		// sorted S1 2 3 5 and S2 1 4 6: rank means 1.5, 3.5, 5.5
		assertProcessed(run("Quantile Normalization", null, map(LogBase.NONE, rows(5, 4), rows(2, 1), rows(3, 6))),
				rows(5.5f, 3.5f), rows(1.5f, 1.5f), rows(3.5f, 5.5f));
		// a sample with no values at all is left missing and does not change the others
		assertProcessed(run("Quantile Normalization", null, map(LogBase.NONE, rows(5, 4, NaN), rows(2, 1, NaN), rows(3, 6, NaN))),
				rows(5.5f, 3.5f, NaN), rows(1.5f, 1.5f, NaN), rows(3.5f, 5.5f, NaN));
	}

	@Test
	void fillMissingValuesPutsOneInBothChannels() {
		SampleSignalMapImpl map = twoColor(LogBase.NONE, table(rows(NaN, 2)), table(rows(3, NaN)));
		run("Fill Missing Values", null, map);
		assertProcessed(map, rows(1, 2));
		assertArrayEquals(table(rows(3, 1)), values(map, false));
	}

	@Test
	void lowSignalCutoffTwoColorReplacesLowRawSignalsOfEachChannel() {
		SampleSignalMapImpl map = twoColor(LogBase.NONE, table(rows(0.5f, 3)), table(rows(2, 0.25f)));
		run("Low Signal Cutoff 2 Color", null, map);
		assertProcessed(map, rows(1, 3));
		assertArrayEquals(table(rows(2, 1)), values(map, false));
	}

	@Test
	void ratioDividesChannel1ByChannel2() {
		assertProcessed(run("Ratio (Ch1/Ch2)", null, twoColor(LogBase.NONE, table(rows(6, 5)), table(rows(2, 0)))), rows(3, NaN));
	}

	@Test
	void lowessRemovesTheIntensityTrendOfTheLogRatio() {
		// channel 2 = 2^k and channel 1 = 4^k (k = 1..15): the log ratio k ln 2 rises linearly
		// with the intensity 1.5 k ln 2, the local fits follow that line, and every corrected
		// ratio is 1; the last measurement has no channel 2 value and keeps its signal
		int n = 16;
		float[][] ch1 = new float[n][];
		float[][] ch2 = new float[n][];
		float[][] expected = new float[n][];
		for (int m = 0; m < n - 1; m++) {
			ch1[m] = rows((float) Math.pow(4, m + 1));
			ch2[m] = rows((float) Math.pow(2, m + 1));
			expected[m] = rows(1);
		}
		ch1[n - 1] = rows(7);
		ch2[n - 1] = rows(NaN);
		expected[n - 1] = rows(7);
		assertProcessed(run("LOWESS (Ch1/Ch2)", null, twoColor(LogBase.NONE, ch1, ch2)), expected);
	}

	/**
	 * Runs the plug-in of that label as the setup tab does: the stored parameter, or the defaults.
	 */
	static SampleSignalMapImpl run(String label, String parameter, SampleSignalMapImpl map) {
		for (INormalizePlugin plugin : EmbeddedNormalizePluginManager.getPlugins()) {
			if (plugin.getLabel().equals(label)) {
				if (parameter == null) {
					plugin.resetParameter();
				} else {
					plugin.setParameter(parameter);
				}
				plugin.execute(map);
				return map;
			}
		}
		throw new AssertionError(label + " is not an embedded plug-in");
	}

	private static float[] rows(float... values) {
		return values;
	}

	private static float[][] table(float[]... rows) {
		return rows;
	}

	/** One-colour signals: channel 1 raw and processed signal are the same. */
	private static SampleSignalMapImpl map(LogBase base, float[]... signals) {
		SampleSignalMapImpl map = new SampleSignalMapImpl(series(signals.length, signals[0].length));
		for (int m = 0; m < signals.length; m++) {
			for (int s = 0; s < signals[m].length; s++) {
				map.setSignal("S" + (s + 1), "M" + (m + 1), new SignalImpl(signals[m][s], NaN, NaN, NaN, signals[m][s]));
			}
		}
		map.setLogBase(base);
		map.setCh1RawSignalSupported(true);
		return map;
	}

	/** Two-colour signals, the processed signal starting at channel 1 raw. */
	private static SampleSignalMapImpl twoColor(LogBase base, float[][] ch1, float[][] ch2) {
		SampleSignalMapImpl map = map(base, ch1);
		for (int m = 0; m < ch1.length; m++) {
			for (int s = 0; s < ch1[m].length; s++) {
				map.getSignal("S" + (s + 1), "M" + (m + 1)).setCh2RawSignal(ch2[m][s]);
			}
		}
		map.setCh2RawSignalSupported(true);
		return map;
	}

	/** A series of samples S1.. whose "All Measurements" are M1... */
	private static ISeries series(int measurements, int samples) {
		DefaultMeasurementList all = new DefaultMeasurementList("All Measurements", "All Measurements");
		for (int m = 0; m < measurements; m++) {
			all.add(new DefaultMeasurement("M" + (m + 1)));
		}
		ISample[] sampleArray = new ISample[samples];
		for (int s = 0; s < samples; s++) {
			sampleArray[s] = new SampleImpl("S" + (s + 1), "S" + (s + 1));
		}
		return (ISeries) Proxy.newProxyInstance(ISeries.class.getClassLoader(), new Class<?>[] { ISeries.class },
				(proxy, method, args) -> method.getName().equals("getMeasurementList") ? all
						: method.getName().equals("getSamples") ? sampleArray
						: method.getName().equals("equals") ? (Object) (proxy == args[0])
						: method.getName().equals("hashCode") ? (Object) 0 : null);
	}

	private static float[][] values(SampleSignalMapImpl map, boolean processed) {
		int measurements = map.getMeasurementIDList().size();
		int samples = map.getSampleIDList().size();
		float[][] values = new float[measurements][samples];
		for (int m = 0; m < measurements; m++) {
			for (int s = 0; s < samples; s++) {
				ISignal signal = map.getSignal("S" + (s + 1), "M" + (m + 1));
				values[m][s] = processed ? signal.getProcessedSignal() : signal.getCh2RawSignal();
			}
		}
		return values;
	}

	private static void assertProcessed(SampleSignalMapImpl map, float[]... expected) {
		float[][] actual = values(map, true);
		assertEquals(expected.length, actual.length);
		for (int m = 0; m < expected.length; m++) {
			assertArrayEquals(expected[m], actual[m], 1e-5f, "M" + (m + 1));
		}
	}
}
