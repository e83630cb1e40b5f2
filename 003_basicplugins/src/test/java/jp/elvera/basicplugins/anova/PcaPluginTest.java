/*
 * Tests the PCA plugin over three groups of two samples. The helper opens the window, runs it
 * through the button listener, and polls until the table fills. The first test compares each
 * component's shown variance share with eigenvalues computed here from the covariance of the group
 * means. It then saves the components and checks their count, name and length. The second test
 * adds a row with no signal in the last group and expects the same first component as the six
 * complete rows give.
 */
package jp.elvera.basicplugins.anova;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.correlation.Covariance;
import org.junit.jupiter.api.Test;

import jp.elvera.basicplugins.TestSeries;
import jp.elvera.framework.model.IProfile;

class PcaPluginTest {

	/** Six measurements over three groups of two samples. */
	private static final float[][] SIGNALS = {
			{ 1, 2, 5, 6, 9, 10 },
			{ 3, 4, 3.5f, 4.5f, 3, 4 },
			{ 1, 1.5f, 1.2f, 1.4f, 5, 6 },
			{ 2, 8, 3, 7, 4, 6 },
			{ 9, 9, 5, 5, 1, 2 },
			{ 2, 2, 7, 7, 2, 2 } };

	@Test
	void decomposesTheGroupMeansAndSavesTheComponentsAsProfiles() throws Exception {
		PcaPlugin plugin = run(SIGNALS);

		double[] eigenvalues = eigenvalues();
		double total = Arrays.stream(eigenvalues).sum();
		for (int pc = 0; pc < 2; pc++) {
			// The shown value is a formatted percentage, so the percent sign and grouping commas
			// are stripped before parsing.
			String shown = plugin.table.getValueAt(pc, 1).toString().replace("%", "").replace(",", "");
			// Each share is 100·λ / Σλ over all eigenvalues.
			assertEquals(100 * eigenvalues[pc] / total, Double.parseDouble(shown), 1e-3);
		}

		// The profiles are taken from the profileList field of the save window that the Save
		// button opens.
		List<?> profiles = (List<?>) TestSeries.saved(
				() -> new ButtonActionListener(plugin).actionPerformed(new ActionEvent(plugin.saveButton, 0, "")),
				"jp.elvera.framework.ui.SaveProfilesWindow", w -> TestSeries.field(w, "profileList"));
		// One profile per component row of the table.
		assertEquals(plugin.table.getRowCount(), profiles.size());
		assertEquals(String.format("PC1(%.1f%%)", 100 * eigenvalues[0] / total), ((IProfile) profiles.get(0)).getName());
		// Each profile holds one value per measurement, six here.
		assertEquals(SIGNALS.length, ((IProfile) profiles.get(0)).size());
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void leavesOutAMeasurementWithNoSignalInALaterGroup() throws Exception {
		// copyOf grows the array by one null slot, which the next line fills.
		float[][] signals = Arrays.copyOf(SIGNALS, SIGNALS.length + 1);
		signals[SIGNALS.length] = new float[] { 1, 2, 8, 9, Float.NaN, Float.NaN };
		PcaPlugin plugin = run(signals);

		// the same components as the complete measurements alone give
		double[] eigenvalues = eigenvalues();
		double total = Arrays.stream(eigenvalues).sum();
		String shown = plugin.table.getValueAt(0, 1).toString().replace("%", "").replace(",", "");
		assertEquals(100 * eigenvalues[0] / total, Double.parseDouble(shown), 1e-3);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	/** Opens the window over the signals in three groups of two samples and runs it. */
	private static PcaPlugin run(float[][] signals) throws Exception {
		new TestSeries(signals, 2, 2, 2);
		PcaPlugin plugin = TestSeries.plugin(PcaPlugin.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			new ButtonActionListener(plugin).actionPerformed(new ActionEvent(plugin.runButton, 0, ""));
		});
		// The decomposition finishes after the click, so the test polls until the table has rows.
		TestSeries.await(() -> plugin.table.getRowCount() > 0);
		return plugin;
	}

	/** The variance of each component: eigenvalues of the covariance of the group means of {@link #SIGNALS}. */
	private static double[] eigenvalues() {
		// Each row of means holds one group, with one column per measurement. Covariance treats
		// rows as observations, so the result is a 6×6 matrix from 3 observations, of rank at most
		// 2. That is why only the first two components are checked.
		double[][] means = new double[3][SIGNALS.length];
		for (int g = 0; g < 3; g++) {
			for (int m = 0; m < SIGNALS.length; m++) {
				means[g][m] = StatUtils.mean(TestSeries.values(SIGNALS[m], 2 * g, 2 * g + 2));
			}
		}
		return new EigenDecomposition(new Covariance(means).getCovarianceMatrix()).getRealEigenvalues();
	}
}
