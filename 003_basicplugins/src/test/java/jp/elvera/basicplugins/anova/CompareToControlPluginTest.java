/*
 * Tests the compare-to-control plugin on one group of three samples whose signals are ratios to a
 * control. It checks that each row's p-value is a one-sample t-test of the three values against 0.
 * It checks that each log fold change is log2 of the mean. It then checks that the saved list
 * holds only the twofold up and down rows.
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
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;

class CompareToControlPluginTest {

	/** Ratios to the control of G1 = S1..S3: M1 above 2, M3 below 0.5. */
	private static final float[][] SIGNALS = {
			{ 2.1f, 2.4f, 2.2f },
			{ 0.9f, 1.1f, 1 },
			{ 0.3f, 0.35f, 0.4f },
			{ 1.5f, 1.6f, 1.4f } };

	@Test
	void testsTheGroupAgainstZeroAndSavesTheSelectedAreas() throws Exception {
		TestSeries data = new TestSeries(SIGNALS, 3);
		CompareToControlPlugin plugin = TestSeries.plugin(CompareToControlPlugin.class);
		SwingUtilities.invokeAndWait(() -> plugin.execute(null));
		List<IMeasurement> rows = new ArrayList<>(data.list);
		for (int i = 0; i < rows.size(); i++) {
			double[] values = TestSeries.values(SIGNALS[TestSeries.row(rows.get(i).getID())], 0, 3);
			// TTest.tTest(mu, sample) is the two-sided one-sample test against mu, here 0.
			assertEquals(new TTest().tTest(0, values), plugin.pValues[i], 1e-6);
			// The first row's mean is 2.2333, giving log2 ≈ 1.16 (up). The third row's mean is
			// 0.35, giving ≈ −1.51 (down). The second and fourth give 0 and ≈ 0.58.
			assertEquals(Math.log(StatUtils.mean(values)) / Math.log(2), plugin.logFoldChanges[i], 1e-5);
		}
		IMeasurementList saved = TestSeries.savedList(
				() -> new PlotActionListener(plugin).actionPerformed(new ActionEvent(plugin.saveListButton, 0, "")));
		// The name carries only the fold threshold, both directions and the group; no p-value
		// cutoff appears in it.
		assertEquals("x2Up&Dn @[G1]", saved.getName());
		assertEquals(Set.of("M1", "M3"), TestSeries.ids(saved));
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
