/*
 * Tests the two-group comparison plugin with G1 = S1..S3 against G2 = S4..S6. The test sets the
 * second group, enables testing and refreshes. It compares each row's p-value and log2 fold change
 * with Student's t-test and mean ratios recomputed here. It saves the selected areas and checks
 * the list's name, members and linear fold change. It then switches to Welch's test with BH
 * correction and expects the plugin's p-value array to hold the BH q-values.
 */
package jp.elvera.basicplugins.anova;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.inference.TTest;
import org.junit.jupiter.api.Test;

import jp.elvera.basicplugins.TestSeries;
import jp.elvera.framework.math.BhFdr;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;

class Compare2GroupsPluginTest {

	/** G1 = S1..S3 against G2 = S4..S6: M1 up, M3 down, M2 and M4 about equal. */
	private static final float[][] SIGNALS = {
			{ 8, 9, 10, 2, 2.5f, 3 },
			{ 5, 6, 7, 5, 6, 8 },
			{ 1, 1.2f, 1.1f, 4, 4.5f, 5 },
			{ 3, 3.3f, 2.7f, 3.1f, 2.9f, 3 } };

	@Test
	void testsEveryMeasurementAndSavesTheSelectedAreas() throws Exception {
		TestSeries data = new TestSeries(SIGNALS, 3, 3);
		Compare2GroupsPlugin plugin = TestSeries.plugin(Compare2GroupsPlugin.class);
		SwingUtilities.invokeAndWait(() -> {
			// the selected list and sample group, then the second group as a drop sets it
			plugin.execute(null);
			plugin.group2 = data.groups[1];
			plugin.parameterPanel.getParameter().setTestEnabled(true);
			plugin.refresh();
		});
		// The plugin's pValues and foldChanges arrays are indexed in the iteration order of the
		// list, so the rows are copied in that order.
		List<IMeasurement> rows = new ArrayList<>(data.list);
		float[] welch = new float[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			float[] signals = SIGNALS[TestSeries.row(rows.get(i).getID())];
			double[] a = TestSeries.values(signals, 0, 3);
			double[] b = TestSeries.values(signals, 3, 6);
			float student = (float) new TTest().homoscedasticTTest(a, b);
			assertEquals(student, plugin.pValues[i], 1e-6);
			// Log2 of the mean ratio: the first row gives 9 / 2.5 = 3.6, and log2 3.6 ≈ 1.85.
			assertEquals(Math.log(StatUtils.mean(a) / StatUtils.mean(b)) / Math.log(2), plugin.foldChanges[i], 1e-5);
			// for Welch's test below
			welch[i] = (float) new TTest().tTest(a, b);
		}

		// x2 and P < 0.05: the up and down areas above the cutoff hold M1 and M3
		IMeasurementList saved = TestSeries.savedList(
				() -> new ButtonActionListener2(plugin).actionPerformed(new ActionEvent(plugin.saveListButton, 0, "")));
		// The name records the fold threshold, both directions, the two groups, the cutoff and the
		// test method.
		assertEquals("x2Up&Dn @[G1]/[G2], P<0.05 (Student's T-test (equal variance))", saved.getName());
		assertEquals(Set.of("M1", "M3"), TestSeries.ids(saved));
		for (IMeasurement m : saved) {
			float[] signals = SIGNALS[TestSeries.row(m.getID())];
			// The saved list stores the plain ratio of means, while the plugin's foldChanges array
			// holds its log2.
			assertEquals(StatUtils.mean(TestSeries.values(signals, 0, 3)) / StatUtils.mean(TestSeries.values(signals, 3, 6)),
					m.get("Fold Change"), 1e-5);
		}

		// Welch's test, reported as BH q-values
		SwingUtilities.invokeAndWait(() -> {
			plugin.parameterPanel.getParameter().setTestMethod(TestMethod.WELCH);
			plugin.parameterPanel.getParameter().setCorrectionMethod(CorrectionMethod.BH_FDR);
			plugin.refresh();
		});
		// BhFdr takes the Welch p-values in row order; after the refresh the plugin's pValues
		// array holds these q-values in place of p-values.
		float[] q = new BhFdr(welch).getQValue();
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(q[i], plugin.pValues[i], 1e-6);
		}
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
