package jp.elvera.normalize;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.model.ISeries;
import jp.elvera.model.SampleSignalMapImpl;
import jp.elvera.ui.analysis.AnalysisTestData;

/**
 * The embedded normalise plug-ins that read the selected series (its samples or measurement
 * lists), run as the setup tab runs them on a copy of its signals (GUI: needs a display). Rows
 * are measurements P1.., columns samples S1...
 */
class SeriesNormalizePluginsTest {

	@TempDir
	static Path dir;

	private static ISeries series;

	@BeforeAll
	static void loadSeries() throws Exception {
		series = AnalysisTestData.series(dir, "an-normalize " + System.nanoTime(), "No Normalization*",
				new float[][] { { 2, 4, 6 }, { 1, 1, 2 } });
	}

	@Test
	void transformSignalsAddsTheCoefficientToTheChosenList() {
		SampleSignalMapImpl map = run("Transform Signals", "add=true//coefficient=2//selectedMeasurementListID=All Measurements");
		assertProcessed(map, new float[] { 4, 6, 8 }, new float[] { 3, 3, 4 });
	}

	@Test
	void ratioToControlSamplesDividesByTheMeanOfTheGroupsControls() {
		// one group of S1, S2 and S3 whose control is S1
		String groups = id(0) + ":1," + id(1) + ":0," + id(2) + ":0;";
		SampleSignalMapImpl map = run("Ratio to Control Samples", "medianButton=false//meanButton=true//groupCount=1//groupInfo=" + groups);
		assertProcessed(map, new float[] { 1, 2, 3 }, new float[] { 1, 1, 2 });
	}

	private static String id(int sample) {
		return AnalysisTestData.sample(series, sample).getID();
	}

	private static SampleSignalMapImpl run(String label, String parameter) {
		return NormalizePluginsTest.run(label, parameter, new SampleSignalMapImpl(series.getSampleSignalMap()));
	}

	private static void assertProcessed(SampleSignalMapImpl map, float[]... expected) {
		for (int m = 0; m < expected.length; m++) {
			float[] actual = new float[expected[m].length];
			for (int s = 0; s < actual.length; s++) {
				actual[s] = map.getSignal(id(s), "P" + (m + 1)).getProcessedSignal();
			}
			assertArrayEquals(expected[m], actual, 1e-5f, "P" + (m + 1));
		}
	}
}
