/*
 * Tests the similar-pattern plugin with four groups of one sample each. Selecting M1 before
 * execute makes the first row the reference pattern. Every measurement's Pearson correlation with
 * that row is checked, and the saved list must hold only those at 0.9 and above.
 */
package jp.elvera.basicplugins.anova;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.junit.jupiter.api.Test;

import jp.elvera.basicplugins.TestSeries;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;

class FindSimilarPatternsPluginTest {

	/** Group means (one sample a group) over four groups. */
	private static final float[][] SIGNALS = {
			{ 1, 2, 3, 4 },
			{ 2, 4, 7, 8 },
			{ 4, 3, 2, 1 },
			{ 1, 3, 1, 3 } };

	@Test
	void correlatesEveryMeasurementWithTheSelectedPatternAndSavesTheClosest() throws Exception {
		TestSeries data = new TestSeries(SIGNALS, 1, 1, 1, 1);
		FindSimilarPatternsPlugin plugin = TestSeries.plugin(FindSimilarPatternsPlugin.class);
		SwingUtilities.invokeAndWait(() -> {
			// The selection is set before execute, so the plugin reads it when it opens.
			data.selection.setSelection("M1");
			plugin.execute(null);
		});
		double[] pattern = TestSeries.values(SIGNALS[0], 0, 4);
		for (IMeasurement m : data.list) {
			// From the other rows: (2,4,7,8) gives r ≈ 0.98, (4,3,2,1) gives −1 and (1,3,1,3)
			// gives 2 / √20 ≈ 0.45, so only the first two reach 0.9.
			double r = new PearsonsCorrelation().correlation(pattern, TestSeries.values(SIGNALS[TestSeries.row(m.getID())], 0, 4));
			// The correlations map is keyed by measurement ID and holds Float values.
			assertEquals(r, (Float) plugin.correlations.get(m.getID()), 1e-5);
		}
		// at first, correlations of 0.9 and above pass
		IMeasurementList saved = TestSeries.savedList(() -> new SaveListAction2(plugin).actionPerformed(null));
		assertEquals(Set.of("M1", "M2"), TestSeries.ids(saved));
		// M1 correlates with itself at exactly 1.
		assertEquals(1f, saved.stream().filter(m -> m.getID().equals("M1")).findFirst().get().get("Pearson Correlation"), 1e-5);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
