/*
 * Runs the all-pairs comparison plugin end to end on a fixed matrix of four measurements. Each
 * test opens the plugin's frame and starts the run on the Swing thread, then polls off that thread
 * until results appear. The first test keys each result as "group/reference" and checks its DEG
 * count, the correlation of group means, and the serialized DEG list, all against values
 * recomputed with Commons Math. It also checks the names of the saved lists. The second test
 * expects a data set with a single group to be compared with itself.
 */
package jp.elvera.basicplugins.allpairs;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.inference.TTest;
import org.junit.jupiter.api.Test;

import jp.elvera.basicplugins.TestSeries;
import jp.elvera.framework.io.PersistentExternalizable;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;

class ComparePairsPluginTest {

	/** G1 = S1, S2; G2 = S3, S4; G3 = S5, S6. */
	static final float[][] SIGNALS = {
			{ 1, 1.2f, 4, 4.4f, 1.1f, 1 },
			{ 5, 5.5f, 5.2f, 5.4f, 5.1f, 5.3f },
			{ 8, 8.4f, 2, 2.2f, 8.1f, 8.3f },
			{ 2, 2.1f, 2.05f, 2.2f, 6, 6.6f } };

	/**
	 * Mean of one measurement's two samples in a group: group g reads columns 2g and 2g+1, so
	 * group 1 of the first row gives (4 + 4.4) / 2 = 4.2.
	 */
	static double mean(String measurementId, int group) {
		return StatUtils.mean(TestSeries.values(SIGNALS[TestSeries.row(measurementId)], 2 * group, 2 * group + 2));
	}

	@Test
	void findsTheDegsOfEveryPairAndSavesTheirLists() throws Exception {
		// Three groups of two samples, matching the G1..G3 column pairs of SIGNALS.
		TestSeries data = new TestSeries(SIGNALS, 2, 2, 2);
		ComparePairsPlugin plugin = TestSeries.plugin(ComparePairsPlugin.class);
		// two-fold change and Student's t-test at P < 0.05
		plugin.paired = true;
		plugin.degMode = true;
		// A one-element array lets the lambda run by invokeAndWait hand the frame back out, since
		// a captured local must be effectively final.
		CompareAllPairsFrame[] frame = new CompareAllPairsFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			frame[0] = showing(CompareAllPairsFrame.class);
			new RunAction(frame[0]).actionPerformed(null);
		});
		// The run finishes after invokeAndWait returns, so the test polls; three groups give 3
		// choose 2 = 3 pairs.
		TestSeries.await(() -> frame[0].resultList != null && frame[0].resultList.size() == 3);

		Map<String, ComparisonResult> results = new HashMap<>();
		frame[0].resultList.forEach(r -> results.put(r.getGroup().getName() + "/" + r.getReferenceGroup().getName(), r));
		// Each unordered pair appears once, with the later group first and the earlier group as
		// reference.
		assertEquals(Set.of("G2/G1", "G3/G1", "G3/G2"), results.keySet());
		// For G2/G1 only the first and third rows pass twofold: 4.2 / 1.1 ≈ 3.8 up and 2.1 / 8.2 ≈
		// 0.26 down, while the others stay near 1.
		assertEquals(2, results.get("G2/G1").getDegCount());
		assertEquals(1, results.get("G3/G1").getDegCount());
		assertEquals(3, results.get("G3/G2").getDegCount());

		// the correlation of the group means of G2 and G1 over all measurements
		double[] g2 = data.list.stream().mapToDouble(m -> mean(m.getID(), 1)).toArray();
		double[] g1 = data.list.stream().mapToDouble(m -> mean(m.getID(), 0)).toArray();
		// Pearson correlation over all four measurements of the G2 means against the G1 means, to
		// 1e-5.
		assertEquals(new PearsonsCorrelation().correlation(g2, g1), results.get("G2/G1").getCorrelation(), 1e-5);

		// the DEG list of G2 against G1: M1 up, M3 down, with their fold change and p-value
		IMeasurementList degs = new DefaultMeasurementList();
		// The DEG list is read back from the file the result points to, not from memory.
		PersistentExternalizable.deserialize(degs, results.get("G2/G1").getDegFile());
		assertEquals(Set.of("M1", "M3"), TestSeries.ids(degs));
		for (IMeasurement m : degs) {
			float[] s = SIGNALS[TestSeries.row(m.getID())];
			assertEquals(mean(m.getID(), 1) / mean(m.getID(), 0), m.get("Fold Change"), 1e-5);
			// Equal-variance two-sided t-test of the G2 columns against the G1 columns, the same
			// order as the fold change.
			assertEquals(new TTest().homoscedasticTTest(TestSeries.values(s, 2, 4), TestSeries.values(s, 0, 2)),
					m.get("P-Value"), 1e-6);
		}

		SwingUtilities.invokeAndWait(() -> frame[0].saveDEGListsAction.actionPerformed(new ActionEvent(frame[0], 0, "")));
		// One list is added per pair, so saving waits for exactly three.
		TestSeries.await(() -> data.added.size() == 3);
		assertEquals(Set.of("DEGs @[G2] against [G1]", "DEGs @[G3] against [G1]", "DEGs @[G3] against [G2]"),
				data.added.stream().map(IMeasurementList::getName).collect(Collectors.toSet()));
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void comparesTheOnlyGroupOfADatasetWithItself() throws Exception {
		// One group holding all six samples, so no second group exists to compare against.
		new TestSeries(SIGNALS, 6);
		ComparePairsPlugin plugin = TestSeries.plugin(ComparePairsPlugin.class);
		CompareAllPairsFrame[] frame = new CompareAllPairsFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			frame[0] = showing(CompareAllPairsFrame.class);
			new RunAction(frame[0]).actionPerformed(null);
		});
		// Only non-null is awaited here, because the test expects a single self-comparison result.
		TestSeries.await(() -> frame[0].resultList != null);
		assertEquals("G1/G1", frame[0].resultList.get(0).getGroup().getName() + "/"
				+ frame[0].resultList.get(0).getReferenceGroup().getName());
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
