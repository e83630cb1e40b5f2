package jp.elvera.plugins.findcorrelatedregions;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.advancedplugins.TestData.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.advancedplugins.TestSeries;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.plugins.common.PluginConfigWrapper;

import org.junit.jupiter.api.Test;

/**
 * Find Correlated Regions correlates, over the sample groups, each measurement's mean
 * signal with the scores of the entry overlapping it in the region lists associated with the
 * groups, and saves the measurements whose correlation is beyond the thresholds.
 */
class FindCorrelatedRegionsTest {

	@Test
	void savesTheMeasurementsCorrelatedWithOverlappingEntries() throws Exception {
		writeSettings();
		float[][] scores = { { 2, 4, 6 }, { 1, 2, 3 }, { 1, 5, 2 } };
		for (int g = 0; g < 3; g++) {
			TestData.region("C" + (g + 1), true, entry("e1", 1050, 1060, scores[0][g], Strand.PLUS),
					entry("e2", 2010, 2020, scores[1][g], Strand.PLUS), entry("e3", 3010, 3020, scores[2][g], Strand.PLUS));
		}
		new TestSeries(new float[][] { { 1, 2, 3 }, { 3, 2, 1 }, { 1, 2, 3 } }, Map.of(), 1, 1, 1);

		FindCorrelatedRegions plugin = TestData.plugin(FindCorrelatedRegions.class);
		IMeasurementList saved = runAndSave(plugin);
		assertEquals("Correlation to Region(<-0.9 or >0.9)", saved.getName());
		assertEquals(Set.of("M1", "M2"), TestData.ids(saved));
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void savesTheMeasurementsCorrelatedWithDownstreamEntriesWithinTheSavedDistance() throws Exception {
		PluginConfigWrapper config = writeSettings();
		// the position and distance chosen when the window was last used
		config.setProperty("findCorrelatedRegions.positionOfRegions", "Downstream");
		config.setProperty("findCorrelatedRegions.distance", 500);
		try {
			// M1 ends at 1099, so 1100..1599 holds "long" only; "far" ends before "long" but starts past it
			float[][] scores = { { 2, 4, 6 }, { 1, 5, 2 }, { 2, 4, 6 } };
			for (int g = 0; g < 3; g++) {
				TestData.region("C" + (g + 1), true, entry("long", 1500, 2700, scores[0][g], Strand.PLUS),
						entry("far", 1700, 1800, scores[1][g], Strand.PLUS), entry("late", 3800, 3900, scores[2][g], Strand.PLUS));
			}
			new TestSeries(new float[][] { { 1, 2, 3 }, { 3, 2, 1 }, { 1, 2, 3 } }, Map.of(), 1, 1, 1);

			FindCorrelatedRegions plugin = TestData.plugin(FindCorrelatedRegions.class);
			IMeasurementList saved = runAndSave(plugin);
			// "late" is beyond 500 of M3's end
			assertEquals(Set.of("M1", "M2"), TestData.ids(saved));
			SwingUtilities.invokeAndWait(plugin::dispose);
		} finally {
			config.setProperty("findCorrelatedRegions.positionOfRegions", "Overlapping");
			config.getConfig().clearProperty("findCorrelatedRegions.distance");
		}
	}

	@Test
	void calculatesTheCorrelationsOffTheEventThread() throws Exception {
		writeSettings();
		boolean[] readOnEventThread = { false };
		for (int g = 0; g < 3; g++) {
			TestData.region("C" + (g + 1), true, new BiologicalEntry("e1", "chr1", 1050, 1060, "e1", 2 * g, Strand.PLUS, new Block[0]) {
				@Override
				public float getScore() {
					readOnEventThread[0] |= SwingUtilities.isEventDispatchThread();
					return super.getScore();
				}
			});
		}
		new TestSeries(new float[][] { { 1, 2, 3 }, { 3, 2, 1 }, { 1, 2, 3 } }, Map.of(), 1, 1, 1);

		FindCorrelatedRegions plugin = TestData.plugin(FindCorrelatedRegions.class);
		assertEquals(Set.of("M1"), TestData.ids(runAndSave(plugin)));
		// the region scores are read by the calculation, which must leave the window responsive
		assertFalse(readOnEventThread[0]);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void closingTheWindowDuringTheCalculationLeavesNoMouseBlock() throws Exception {
		writeSettings();
		for (int g = 0; g < 3; g++) {
			TestData.region("C" + (g + 1), true, entry("e1", 1050, 1060, g, Strand.PLUS));
		}
		new TestSeries(new float[][] { { 1, 2, 3 }, { 3, 2, 1 }, { 1, 2, 3 } }, Map.of(), 1, 1, 1);

		FindCorrelatedRegions plugin = TestData.plugin(FindCorrelatedRegions.class);
		SwingUtilities.invokeAndWait(() -> plugin.execute(null));
		TestData.await(() -> plugin.window != null && plugin.window.isShowing() && button(plugin.window, "Run").isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			button(plugin.window, "Run").doClick();
			plugin.window.dispatchEvent(new WindowEvent(plugin.window, WindowEvent.WINDOW_CLOSING));
		});
		TestData.awaitMouseUnblocked();
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	/** Writes the settings of the window's last use; returns them. */
	private static PluginConfigWrapper writeSettings() {
		PluginConfigWrapper config = TestData.settings();
		config.setProperty("findCorrelatedRegions.lowerThreshold", "-0.9");
		config.setProperty("findCorrelatedRegions.upperThresholds", "0.9");
		// the sample groups associated with region lists when the window was last used
		config.setProperty("findCorrelatedRegions.selectedSampleGroups", "G1,G2,G3");
		config.setProperty("findCorrelatedRegions.selectedRegions", "C1,C2,C3");
		return config;
	}

	/** Opens the window, runs and returns the list that Save List saves. */
	private static IMeasurementList runAndSave(FindCorrelatedRegions plugin) throws Exception {
		SwingUtilities.invokeAndWait(() -> plugin.execute(null));
		TestData.await(() -> plugin.window != null && plugin.window.isShowing() && button(plugin.window, "Run").isEnabled());
		SwingUtilities.invokeAndWait(() -> button(plugin.window, "Run").doClick());
		TestData.await(() -> button(plugin.window, "Save List").isEnabled());
		return TestData.savedList(() -> button(plugin.window, "Save List").doClick());
	}
}
